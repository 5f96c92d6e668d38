/*
 * Runs the real start path under Robolectric against a school server started in the test: it
 * resolves the launcher intent, lets the splash start the next screen, then builds that screen and
 * waits for the server's answer to be drawn.
 */
package com.alridex.veda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.preference.PreferenceManager;

import com.alridex.veda.activities.SplashScreen;
import com.alridex.veda.online_classs.OnlineClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/**
 * The app's start, as Android makes it: the launcher intent from the manifest opens SplashScreen,
 * which opens the online classes of the logged-in student. Prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheOnlineClasses() throws Exception {
        // Started before any request and stopped in finally, so a failed assertion does not leave
        // it running.
        SchoolServer server = SchoolServer.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            // These are the keys the class list request reads; apply updates the in-memory
            // preferences at once, before any screen reads them.
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString("app_user_id", "101").putString("publicKey", "key-101").apply();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
            ResolveInfo launcherActivity = application.getPackageManager().resolveActivity(launcher, 0);
            assertEquals(SplashScreen.class.getName(), launcherActivity.activityInfo.name);

            Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
            // Robolectric records started intents instead of launching them, so the next screen is
            // built by hand from that intent.
            Intent next = shadowOf(application).getNextStartedActivity();
            assertEquals(OnlineClassActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            Activity screen = Robolectric.buildActivity(OnlineClassActivity.class, next).setup().get();
            // The answer comes back on another thread and is delivered through the main looper, so
            // the looper is idled until a Join button or a toast appears, or ten seconds pass.
            Screens.idleUntil(() -> Screens.text(screen.getWindow().getDecorView()).contains("Join") || ShadowToast.getLatestToast() != null);
            String shown = Screens.text(screen.getWindow().getDecorView());
            System.out.println("--- " + screen.getClass().getSimpleName() + " shows:\n" + shown
                    + (ShadowToast.getLatestToast() != null ? "toast: " + ShadowToast.getTextOfLatestToast() + "\n" : "") + "---");
            assertTrue(shown, shown.contains("Math | A"));
        } finally {
            server.stop();
        }
    }
}

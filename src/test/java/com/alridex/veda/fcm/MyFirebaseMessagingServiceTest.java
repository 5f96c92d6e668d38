/*
 * Calls the messaging service's callbacks directly with built messages and checks what follows:
 * posted notifications and their tap intents, the unread and badge counters in default
 * preferences, local broadcasts sent instead of notifications while an activity is resumed, and
 * the requests that reach a school server started for each test.
 */
package com.alridex.veda.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Screens;
import com.alridex.veda.activities.SplashScreen;
import com.alridex.veda.forgotpassword.ForgotPasswordActivity;
import com.alridex.veda.helper.MyApplication;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JUnit makes a new instance for each test, so these fields, and the broadcasts list, start
     * empty every time.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
    private final NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
    private final List<Intent> broadcasts = new ArrayList<>();
    private SchoolServer server;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start();
        // Passing null works because the pause callback ignores its argument and only clears the
        // shared field.
        new MyApplication().onActivityPaused(null); // an earlier test may have left an activity resumed
        // create() runs the service's onCreate, as Android would before delivering any message.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The user name becomes part of per-user keys, as in "unreadNotificationana" and
        // "loggedInana" checked below.
        preferences.edit().putString("userName", "ana").putString("app_user_id", "101").putString("publicKey", "key-101").apply();
        // A home app whose badge ShortcutBadger supports: Apex, which takes the count by broadcast.
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // The home activity with its MAIN and HOME filter makes that package resolve as the home
        // app, and the receiver gives the count broadcast somewhere to go.
        ComponentName home = new ComponentName("com.anddoes.launcher", "com.anddoes.launcher.Launcher");
        packageManager.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, homeFilter);
        ComponentName counter = new ComponentName("com.anddoes.launcher", "com.anddoes.launcher.Counter");
        packageManager.addReceiverIfNotPresent(counter);
        packageManager.addIntentFilterForReceiver(counter, new IntentFilter("com.anddoes.launcher.COUNTER_CHANGED"));
        // Keeps every local broadcast on this action so tests can count and read them; with no
        // activity resumed the tests expect none.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("1000"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes keys and values in alternating order, so an odd count throws on the last key.
     */
    private void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle(); // local broadcasts are delivered on the main looper
        // Pushes come apart in time: the next one comes in a later millisecond, each one's id.
        for (long posted = System.currentTimeMillis(); System.currentTimeMillis() == posted; ) ;
    }

    @Test
    public void inTheBackgroundPostsANotificationThatOpensSplashScreen() {
        // ji "11" lies past the known codes, yet the tap intent still expects type "notification";
        // with no activity resumed a notification is posted and both counters reach one.
        receive("title", "Holiday", "message", "School is closed", "ji", "11", "notification_id", "7");

        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Holiday", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("School is closed", notification.extras.getString(Notification.EXTRA_TEXT));
        // Robolectric keeps the intent wrapped in the PendingIntent, so its target and extras can
        // be read back.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("pushNotification", tap.getStringExtra("pushNotification"));
        assertEquals("notification", tap.getStringExtra("notificationType"));
        assertEquals("7", tap.getStringExtra("notificationId"));
        assertTrue(preferences.getBoolean("unreadNotificationana", false));
        assertEquals(1, preferences.getInt("unreadNotificationCount", 0));
        assertEquals(1, preferences.getInt("badge_count", 0));
        assertTrue(broadcasts.isEmpty());

        // Only "notification" messages count as unread; every message bumps the badge.
        receive("ji", "2");
        // A message with no title still posts its own notification.
        assertEquals(2, shadowOf(notificationManager).getAllNotifications().size());
        assertEquals(1, preferences.getInt("unreadNotificationCount", 0));
        assertEquals(2, preferences.getInt("badge_count", 0));
    }

    @Test
    public void eachNotificationKeepsItsPlaceAndItsOwnTap() {
        // Two notifications of different types, "homework" and "events" going by the code table
        // tested below.
        receive("title", "Homework", "ji", "2", "notification_id", "5");
        receive("title", "Events", "ji", "3", "notification_id", "6");
        // The user swipes the first away; the next message must not take the second one's place.
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            // Cancelled by the id it was posted with, as a swipe would remove it.
            if (shown.getNotification().extras.getString(Notification.EXTRA_TITLE).equals("Homework")) notificationManager.cancel(shown.getId());
        }
        // The new post must leave Events in place; the check below expects both titles.
        receive("title", "Suggestion", "ji", "4", "notification_id", "8");

        List<String> titles = new ArrayList<>();
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            String title = shown.getNotification().extras.getString(Notification.EXTRA_TITLE);
            titles.add(title);
            if (title.equals("Events")) { // the older one, tapped after a newer one of another type came
                Intent tap = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
                assertEquals("events", tap.getStringExtra("notificationType"));
                assertEquals("6", tap.getStringExtra("notificationId"));
            }
        }
        // Sorted so the check does not rest on the order the manager returns.
        titles.sort(null);
        assertEquals(List.of("Events", "Suggestion"), titles);
    }

    @Test
    public void withAnActivityInFrontBroadcastsInsteadOfNotifying() {
        ActivityController<ForgotPasswordActivity> activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        receive("title", "Homework", "message", "Page 12", "ji", "2");

        assertEquals(1, broadcasts.size());
        assertEquals("Homework", broadcasts.get(0).getStringExtra("title"));
        assertEquals("Page 12", broadcasts.get(0).getStringExtra("message"));
        assertEquals("homework", broadcasts.get(0).getStringExtra("type"));
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        // No notification and no badge change while the activity is in front.
        assertEquals(0, preferences.getInt("badge_count", 0));

        // After pause nothing is visible, so the same message now posts a notification and adds no
        // broadcast.
        activity.pause();
        receive("ji", "2");
        assertEquals(1, broadcasts.size());
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void sendsTheSeenMessageOnlyWhenLoggedInAndOnline() throws Exception {
        // Not logged in yet, so the test expects no seen message for this one.
        receive("ji", "0");
        preferences.edit().putBoolean("loggedInana", true).apply();
        ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        // A null active network reads as offline, so this logged-in message must send nothing
        // either.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        receive("ji", "1");
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        // Logged in and online: the only case expected to send, for the stored user id 101.
        receive("ji", "0");

        Screens.idleUntil(() -> server.received.contains("seen 101"));
        // The list must hold that one entry alone, so neither earlier message reached the server.
        assertEquals(List.of("seen 101"), server.received);
    }

    @Test
    public void aNewTokenIsRegisteredWithTheSchoolServer() throws Exception {
        service.onNewToken("token-abc");

        // The token goes out asynchronously, so the looper is idled until the server logs
        // something.
        Screens.idleUntil(() -> !server.received.isEmpty());
        assertEquals(List.of("token " + AppConstants.appId + " token-abc"), server.received);
    }

    @Test
    public void jiCodesMapToTypesAndAMissingKeyKeepsNoEarlierValue() {
        // Kept resumed so each message below arrives as a broadcast whose type extra can be read.
        Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        // Indexed by ji code: codes 0 and 1 both give "notification", and 10 gives "day_report".
        String[] types = {"notification", "notification", "homework", "events", "suggestion", "appreciation",
                "online_class", "assignment", "reading_material", "records", "day_report"};
        for (int ji = 0; ji < types.length; ji++) {
            receive("title", "T" + ji, "ji", String.valueOf(ji));
            assertEquals(types[ji], broadcasts.get(ji).getStringExtra("type"));
        }
        // A code past the table falls back to "notification".
        receive("ji", "42");
        assertEquals("notification", broadcasts.get(11).getStringExtra("type"));
        // With no title key the extra is empty, not the previous message's "T10".
        assertEquals("", broadcasts.get(11).getStringExtra("title"));
    }
}

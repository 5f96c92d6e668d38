/*
 * Drives the online-class list under Robolectric against the local SchoolServer and the
 * us.zoom.sdk classes. setUp starts the server, uninitializes ZoomSDK and stores the student's id,
 * key and details. It then opens the screen and waits until the first class row is bound. The Zoom
 * tests call joinZoomAndEnd, which initializes the SDK, joins through row 0 and leaves the
 * meeting; MeetingService posts each status change to the main looper, so the helper idles the
 * looper for the end of the class to be handled. Tests then check the attendance lines in
 * `received`, the started intents, the list, and dialogs and toasts.
 */
package com.alridex.veda.online_classs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.asia_pacific_school.R;
import com.alridex.veda.Screens;
import com.alridex.veda.viewHolder.OnlineClassViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import school.SchoolServer;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.ZoomSDK;

@RunWith(RobolectricTestRunner.class)
public class OnlineClassActivityTest {
    /**
     * The meeting_id of row 0's class, which is also the meeting number that joinMeetingWithParams
     * parses with Long.parseLong and the last segment of the browser link.
     */
    private static final String ZOOM_CLASS = "85012345678";
    private final Application application = RuntimeEnvironment.getApplication();
    private SchoolServer server;
    private ActivityController<OnlineClassActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start();
        // Runs before each open, so tests start without the SDK and take the browser path unless
        // they initialize it, as joinZoomAndEnd does.
        ZoomSDK.uninitialize();
        // app_user_id and publicKey must match a user in school-data.json; otherwise findUser
        // returns null and the server answers getOnlineClasses and onlineClassAttendance with
        // "Unknown user or key". The other keys build the Zoom display name: "Ana", "5", "B", "12"
        // and "x" give "Ana-5B-12-x".
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("app_user_id", "101").putString("publicKey", "key-101").putString("name", "Ana")
                .putString("class", "5").putString("section", "B").putString("roll", "12").putString("userName", "x").apply();
        open();
    }

    @After
    public void tearDown() {
        // Pauses the screen that open() built last, since each open replaces controller.
        controller.pause();
        server.stop();
    }

    private void open() throws InterruptedException {
        // Each call builds a new activity and replaces controller and list, so the helpers below
        // act on the latest screen.
        controller = Robolectric.buildActivity(OnlineClassActivity.class).setup();
        // The list is taken as the first child of android.R.id.content, that is, the view the
        // activity set as its content.
        list = (RecyclerView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is bound only after the classes arrive from the server, so this also waits for
        // getOnlineClasses.
        Screens.idleUntil(() -> row(0) != null);
    }

    private OnlineClassViewHolder row(int position) {
        // Gives null for a position with no bound holder, which the waits treat as not loaded yet.
        return (OnlineClassViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private TextView dialogText(int id) {
        // Reads from the most recently shown dialog, so it must be called right after the dialog
        // in question appears.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void listsTheStudentsClasses() throws InterruptedException {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Math | A", row(0).tvSubjectName.getText().toString());
        // Dates are shown as day, short month, year and 12-hour time, for example "16 Dec 2026,
        // 01:05 PM".
        assertEquals("16 Dec 2026, 09:30 AM", row(0).tvClassDateTime.getText().toString());
        assertEquals("Science", row(1).tvSubjectName.getText().toString());
        assertEquals("16 Dec 2026, 01:05 PM", row(1).tvClassDateTime.getText().toString());
        // The logos are set after the rows are bound, so both image views are waited on before
        // their pixels are read.
        Screens.idleUntil(() -> row(0).meetingImageType.getDrawable() != null && row(1).meetingImageType.getDrawable() != null);
        assertEquals(0xFF2D8CFF, logoColour(row(0))); // the Zoom placeholder
        assertEquals(0xFF6264A7, logoColour(row(1))); // the Teams placeholder
    }

    private static int logoColour(OnlineClassViewHolder row) {
        // Samples the pixel at (20, 20), which needs the bitmap to be at least 21 pixels wide and
        // high.
        return ((BitmapDrawable) row.meetingImageType.getDrawable()).getBitmap().getPixel(20, 20);
    }

    @Test
    public void zoomWithoutTheSdkSendsAttendanceAndOpensTheBrowser() throws InterruptedException {
        // Without initialize, joining a Zoom class is expected to open the meeting link in a
        // browser and to send attendance ending in 1.
        row(0).btnJoinClass.performClick();

        Intent browser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://zoom.example/j/" + ZOOM_CLASS, browser.getDataString());
        // The attendance request finishes after the click returns, so the log is waited on before
        // it is compared.
        Screens.idleUntil(() -> !server.received.isEmpty());
        assertEquals(List.of("attendance 101 " + ZOOM_CLASS + " 1"), server.received);
    }

    private void joinZoomAndEnd(Runnable beforeTheEnd) throws InterruptedException {
        // With the SDK initialized, the click joins through MeetingService, which posts CONNECTING
        // and then INMEETING with the meeting number to the main looper.
        ZoomSDK.getInstance().initialize(application);
        row(0).btnJoinClass.performClick();
        // Holds once the INMEETING report has run, which makes the current meeting number
        // non-zero, and once the attendance request has either been logged or failed with a toast.
        Screens.idleUntil(() -> ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingNumber() != 0
                && (!server.received.isEmpty() || ShadowToast.getLatestToast() != null));
        Thread.sleep(300); // the attendance answer reaches the adapter just after the server records it
        // Runs while the meeting is still going, so a test can read the join parameters or change
        // the server or the network before the end is handled.
        beforeTheEnd.run();
        // Posts DISCONNECTING with the current meeting number and then IDLE with 0; the idle on
        // the next line delivers both reports to the listeners.
        ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        shadowOf(application.getMainLooper()).idle();
    }

    @Test
    public void zoomJoinsWithTheStudentsNameAndTheEndedClassLeavesTheList() throws InterruptedException {
        joinZoomAndEnd(() -> {
            JoinMeetingParams params = ZoomSDK.getInstance().getMeetingService().getJoinMeetingParams();
            assertEquals(ZOOM_CLASS, params.meetingNo);
            assertEquals("m4th", params.password);
            // The display name joins, with hyphens, the name, the class followed by the section,
            // the roll and the user name.
            assertEquals("Ana-5B-12-x", params.displayName);
            JoinMeetingOptions options = ZoomSDK.getInstance().getMeetingService().getJoinMeetingOptions();
            assertEquals(96, options.meeting_views_options);
            assertTrue(options.no_invite && options.no_audio && !options.no_titlebar);
            assertTrue(ZoomSDK.getInstance().getMeetingSettingsHelper().muteMyMicrophone);
            assertEquals(List.of("attendance 101 " + ZOOM_CLASS + " 1"), server.received);
            // With the SDK initialized, no browser is started.
            assertNull(shadowOf(application).getNextStartedActivity());
        });

        // The class that ended has left the list, which leaves Science as row 0. No dialog
        // follows, because attendance was confirmed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Science", row(0).tvSubjectName.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unconfirmedAttendanceIsOfferedAgainWhenTheClassEnds() throws Exception {
        // The server is down during the join, so attendance fails with NETWORK_ERROR. The hook
        // restarts the server before the class ends, so the retry offered at the end can succeed.
        server.stop();
        joinZoomAndEnd(() -> {
            try {
                // Assigned to the field so that tearDown stops this new server.
                server = SchoolServer.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(Screens.NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(controller.get().getString(R.string.online_attendance_request_retry_message), dialogText(android.R.id.message).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(() -> !server.received.isEmpty());
        // The retried attendance ends in 0, unlike the 1 sent at join.
        assertEquals(List.of("attendance 101 " + ZOOM_CLASS + " 0"), server.received);

        // Dismiss leads to the contact-school dialog.
        open();
        // The open() above loaded the list while the first part's server was still up. Stopping
        // the server now makes this join's attendance fail, and the retry dialog's negative button
        // must lead to the "Attendance failed" alert.
        server.stop();
        joinZoomAndEnd(() -> {
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the negative button posted before the next dialog's title is read.
        shadowOf(application.getMainLooper()).idle();
        assertEquals("Attendance failed", dialogText(androidx.appcompat.R.id.alertTitle).getText().toString());

        // Offline at the end: straight to the contact-school dialog.
        server = SchoolServer.start();
        // A server is started just before this call, because open waits on the class list.
        open();
        server.stop();
        ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
        // The network is taken away inside the hook, before the end, and this is expected to skip
        // the retry and show the contact-school message directly.
        joinZoomAndEnd(() -> shadowOf(connectivityManager).setActiveNetworkInfo(null));
        assertEquals(controller.get().getString(R.string.attendance_failed_contact_school_admin), dialogText(android.R.id.message).getText().toString());
        // Restarted so that tearDown has a running server to stop.
        server = SchoolServer.start();
    }

    @Test
    public void aClassLeftUnconfirmedOnAnEarlierScreenOpensNoDialogWhenTheNextEnds() throws Exception {
        // The first screen joins with the server down and is then destroyed while its attendance
        // is still unconfirmed.
        server.stop();
        joinZoomAndEnd(() -> {
        });
        controller.pause().stop().destroy();
        server = SchoolServer.start();
        open();
        // Cleared because joinZoomAndEnd's wait also ends on any latest toast, which would
        // otherwise still be the first join's NETWORK_ERROR.
        ShadowToast.reset();
        // Counted so that the check after the second class ends shows no dialog was added, not
        // even a retry for the first screen's class.
        int shown = ShadowDialog.getShownDialogs().size();
        joinZoomAndEnd(() -> {
        });
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // This join's attendance succeeded, so its class left the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void teamsOpensTheAppOrItsStorePageOnceAttendanceIsConfirmed() throws Exception {
        row(1).btnJoinClass.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Joining Teams first shows a progress dialog while attendance is sent; the wait ends when
        // that dialog closes.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Screens.idleUntil(() -> !progress.isShowing());
        // The Teams class is logged with its meeting_id and the value 0.
        assertEquals(List.of("attendance 101 19-meeting-teams 0"), server.received);
        // With no Teams package installed, the next started activity is the app's store page.
        assertEquals("market://details?id=com.microsoft.teams", shadowOf(application).getNextStartedActivity().getDataString());

        PackageInfo teams = new PackageInfo();
        teams.packageName = "com.microsoft.teams";
        // Registers a Teams package with a launcher activity and a MAIN/LAUNCHER filter, so the
        // package manager can resolve a launch intent for it.
        shadowOf(application.getPackageManager()).installPackage(teams);
        ComponentName launcher = new ComponentName("com.microsoft.teams", "com.microsoft.teams.Launcher");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        row(1).btnJoinClass.performClick();
        // A second attendance line shows that this click's request has finished before the started
        // activity is read.
        Screens.idleUntil(() -> server.received.size() == 2);
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        // The launched Teams activity must carry the meeting link as its data.
        assertEquals("https://teams.example/l/meetup-join/19", opened.getDataString());
    }
}

/*
 * Drives the forgot-password screen under Robolectric against a local SchoolServer, which answers
 * from school-data.json and logs in `received` each request it acts on. setUp gives each test a
 * fresh server and then a fresh activity, and it stores the public key in preferences before the
 * activity is built. The lookup tests go through lookUp, which types a user name, clicks the
 * button and waits for the progress dialog to close. They then read the fragment, dialog or toast
 * the screen produced, along with the server's log. tearDown pauses the activity and then stops
 * the server.
 */
package com.alridex.veda.forgotpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alridex.asia_pacific_school.R;
import com.alridex.veda.Screens;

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

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    /**
     * A new server is made for each test, so its `received` log starts empty; tests compare it
     * against whole lists or check that it is empty.
     */
    private SchoolServer server;
    private ActivityController<ForgotPasswordActivity> controller;
    private ForgotPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start();
        // apply() updates the in-memory preferences at once, so the activity built next sees the
        // key. The server copies it from the publicKey header into lines such as "numbers ana
        // key-101".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("publicKey", "key-101").apply();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked straight away.
        controller = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The server is stopped after the activity is paused, so the next test's setUp can bind
        // the same port again.
        controller.pause();
        server.stop();
    }

    /**
     * Waits only on the dialog read right after the click. For an empty name no dialog is shown,
     * so progress is null and the condition holds at once.
     */
    private void lookUp(String userName) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.userNameET)).setText(userName);
        activity.findViewById(R.id.btn_login).performClick();
        // Read once, before waiting. Reading the latest dialog inside the condition instead would
        // pick up a later dialog, such as the "Sorry!!" alert, which stays showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        Screens.idleUntil(() -> progress == null || !progress.isShowing());
    }

    /**
     * Gives null when no fragment with that tag has been added; the tests use this to check that a
     * fragment was never opened or has been closed.
     */
    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void opensInTheStoredSchoolColour() {
        // setUp writes only publicKey, so this test expects the colour found under "primaryColor"
        // to equal R.color.colorPrimary, and it checks each themed view against that colour.
        int schoolColour = Color.parseColor(PreferenceManager.getDefaultSharedPreferences(activity).getString("primaryColor", ""));
        assertEquals(activity.getColor(R.color.colorPrimary), schoolColour);
        assertEquals(schoolColour, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        LayerDrawable button = (LayerDrawable) activity.findViewById(R.id.btn_login).getBackground();
        // The first layer of the button's background must carry a PorterDuff colour filter in the
        // school colour.
        assertEquals(schoolColour, ((PorterDuffColorFilter) button.getDrawable(0).getColorFilter()).getColor());
        float[] darker = new float[3];
        Color.colorToHSV(schoolColour, darker);
        // Scaling the HSV value by 0.8 gives the expected status bar colour. For #FF0000 (hue 0,
        // saturation 1, value 1) the value drops to 0.8, which gives #CC0000, since 0.8 × 255 =
        // 204.
        darker[2] *= 0.8f;
        assertEquals(Color.HSVToColor(darker), activity.getWindow().getStatusBarColor());
        assertEquals("Forgot Password", activity.getTitle().toString());
    }

    @Test
    public void anEmptyUserNameSendsNothing() throws InterruptedException {
        // An empty name must neither show the progress dialog nor reach the server.
        lookUp("");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void validNumbersOpenThePhoneNumberFragment() throws InterruptedException {
        lookUp("ana");

        Fragment phone = fragment("phoneVerifyFragment");
        assertEquals(R.id.phoneVerifyContainer, phone.getId());
        // The order follows the server, which adds mobile_number, father_mobile_number and
        // mother_mobile_number in that order when each is present. The same list must arrive in
        // the fragment's "phone" argument.
        assertEquals(List.of("9841234567", "9779861234567", "9801234567"), phone.requireArguments().getStringArrayList("phone"));
        assertEquals("ana", phone.requireArguments().getString("userName"));
        // The fragment's view must show the numbers joined by newlines.
        assertEquals("9841234567\n9779861234567\n9801234567", ((TextView) phone.requireView()).getText().toString());
        assertEquals(List.of("numbers ana key-101"), server.received); // with the stored key
    }

    @Test
    public void noValidNumberShowsTheSorryDialogThatClosesTheScreen() throws InterruptedException {
        lookUp("dipa");

        // The test expects "dipa" to produce the "Sorry!!" alert and no phone fragment, and it
        // expects the alert's positive button to finish the activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry!!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(fragment("phoneVerifyFragment"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before isFinishing is read.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownUserGetsTheServersMessage() throws InterruptedException {
        lookUp("zoe");
        // The server answers an unknown user name with status false and this message, and the
        // screen is expected to show the message as a toast.
        assertEquals("No student was found with this user name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOrServerDownShowsTheNetworkError() throws InterruptedException {
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the screen is expected to show NETWORK_ERROR without sending
        // anything.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        lookUp("ana");
        assertEquals(Screens.NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());

        // Cleared so that the next assertion reads the toast from the second lookup, not the one
        // left by the first.
        ShadowToast.reset();
        // A network is back but the server is stopped, so the request reaches no server. The
        // expected result is the same toast and no phone fragment.
        shadowOf(connectivityManager).setActiveNetworkInfo(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        server.stop();
        lookUp("ana");
        assertEquals(Screens.NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(fragment("phoneVerifyFragment"));
    }

    @Test
    public void iHaveACodeOpensTheResetFragmentThatBackAndUpClose() {
        activity.findViewById(R.id.iHaveCodeView).performClick();
        // A fragment transaction runs from the main looper, so the looper is idled before the
        // fragment is looked up.
        shadowOf(activity.getMainLooper()).idle();
        Fragment reset = fragment("passwordResetFragment");
        assertTrue(reset instanceof ResetPasswordFragment);
        assertEquals(R.id.phoneVerifyContainer, reset.getId());
        // The reset fragment opened by this link must get "haveCode" true and sit in the same
        // container as the phone fragment.
        assertTrue(reset.requireArguments().getBoolean("haveCode"));

        // Back, and on the second pass the up arrow, must each remove the fragment; the last check
        // shows that up does not finish the activity.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(fragment("passwordResetFragment"));

        activity.findViewById(R.id.iHaveCodeView).performClick();
        shadowOf(activity.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(android.R.id.home); // the toolbar's up arrow
        shadowOf(activity.getMainLooper()).idle();
        assertNull(fragment("passwordResetFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyTenDigitNumbersWithAnAcceptedPrefixPass() throws InterruptedException {
        // 981, 982, 961 at length 10; 962, 985 at length 10 and 988 at length 15
        lookUp("bikash");
        assertEquals(List.of("9811234567", "9821234567", "9611234567"), fragment("phoneVerifyFragment").requireArguments().getStringArrayList("phone"));
        // The second list is read from the fragment found under the same tag, so that fragment
        // must now hold chandra's numbers. The server log keeps both requests, in order.
        lookUp("chandra");
        assertEquals(List.of("9621234567", "009779881234567", "9851234567"), fragment("phoneVerifyFragment").requireArguments().getStringArrayList("phone"));
        assertEquals(List.of("numbers bikash key-101", "numbers chandra key-101"), server.received);
    }
}

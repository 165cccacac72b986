/*
 * Robolectric tests of LoginActivity and OptionActivity against the StandInServer that
 * StandInTestBase starts. logIn fills the two fields and clicks the button, and the tests poll the
 * main looper for the asynchronous reply before checking the stored logged flag and driver id.
 * home marks driver 7 as logged in and opens OptionActivity. OptionActivity's version check either
 * stores the server's version, set through server.data, or raises an update alert. Logout goes
 * through a confirm dialog before it clears the flag.
 */
package com.valnelia.kktravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2, 3 and 4: log in, the home screen's version check, and its menu.
 */
public class HomeTest extends StandInTestBase {

    private LoginActivity logIn(String mobno, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_mobno)).setText(mobno);
        ((EditText) activity.findViewById(R.id.ed_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresDriverAndOpensHome() throws Exception {
        LoginActivity activity = logIn("9822000007", "ramesh@7");
        // Login answers asynchronously, so the test polls for finishing rather than checking it at
        // once.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(FirstActivity.pref.getBoolean(app.getString(R.string.pref_logged), false));
        // The test never writes a driver id, so this 7 comes from the login flow's handling of the
        // server's answer.
        assertEquals(7, FirstActivity.pref.getInt(app.getString(R.string.pref_driver_id), 0));
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsAreNotSent() throws Exception {
        LoginActivity activity = logIn("9822000007", "wrong");
        waitFor(() -> "Invalid Mobile No Or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Uses contains rather than getBoolean, because a refused login must write no logged key
        // at all.
        assertFalse(FirstActivity.pref.contains(app.getString(R.string.pref_logged)));

        activity = logIn("9822000007", "");
        assertEquals("Please Enter Mobile No And Password", ShadowToast.getTextOfLatestToast());
        // The empty-field toast is checked without waiting, which shows that validation happens
        // before any request is sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private OptionActivity home() throws Exception {
        loggedInAs(7);
        return Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    @Test
    public void newerServerVersionAsksForUpdate() throws Exception {
        // A server version that the app treats as newer brings up the update alert and leaves
        // pref_version empty.
        server.data.put("version", "4.1.3");
        OptionActivity activity = home();
        assertEquals("Version : 1.2", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        waitFor(() -> alertMessage().equals("Smart Ticket New Version Is Available"));
        assertEquals("", pref(R.string.pref_version));
    }

    @Test
    public void olderServerVersionIsStored() throws Exception {
        // This server version raises no alert and is stored exactly as given.
        server.data.put("version", "2.1.1");
        home();
        waitFor(() -> pref(R.string.pref_version).equals("2.1.1"));
        assertEquals("", alertMessage());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // Stopping the server before the screen opens makes the version request fail, which ends
        // in the retry alert.
        server.stop();
        home();
        waitFor(() -> alertMessage().equals("Error While Loading Data"));
    }

    @Test
    public void logoutClearsLoggedFlagAndCloses() throws Exception {
        OptionActivity activity = home();
        // Runs the main-looper work still pending from setup before the menu item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertEquals("Do You Want To Logout App?", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // The default here is true, so the assertion passes only if logout wrote false explicitly.
        assertFalse(FirstActivity.pref.getBoolean(app.getString(R.string.pref_logged), true));
        assertTrue(activity.isFinishing());
    }
}

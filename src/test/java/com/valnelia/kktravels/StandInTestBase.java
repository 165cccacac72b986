/*
 * Base for the Robolectric tests that talk to the StandInServer. Before each test it grants
 * location permissions, points FirstActivity.pref at the app's preferences and starts a server
 * loaded from stubs/data.json; after each test it stops that server. Its helpers let subclasses
 * poll the main looper until asynchronous answers arrive, and read or click the newest dialog.
 */
package com.valnelia.kktravels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Each test runs against a fresh stand-in server (stubs/), reached through stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected Application app;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the two location permissions are granted for every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // FirstActivity.pref is static, so setting it here lets screens opened directly, without
        // FirstActivity, use the same preferences the tests read.
        FirstActivity.pref = app.getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
        // A fresh server per test keeps server.data edits from leaking into the next test.
        server = new StandInServer("stubs/data.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void loggedInAs(int driverId) {
        FirstActivity.pref.edit().putBoolean(app.getString(R.string.pref_logged), true)
                .putInt(app.getString(R.string.pref_driver_id), driverId).apply();
    }

    protected String pref(int key) {
        return FirstActivity.pref.getString(app.getString(key), "");
    }

    // Server answers reach the main looper from AsyncTask's and Volley's threads.
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds. Each pass sleeps 20 ms and then runs queued main-looper
        // work, so the loop makes about 750 passes at most.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // True once no "Please Wait..." dialog shows: the screen's server calls have all answered.
    protected static boolean answered() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    // The message of the newest AlertDialog shown, or "" while it is another dialog.
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" for progress or custom dialogs, so a waitFor on a message keeps polling
        // through them.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return "";
        }
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    protected static void clickAlert(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the click's follow-up work, such as a dialog or activity that it opens.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

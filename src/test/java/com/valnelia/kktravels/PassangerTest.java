/*
 * Robolectric tests of TripActivity's passenger list on a started trip. Swiping a row marks the
 * passenger picked or canceled on the StandInServer, and tapping a row offers a call. The SMS menu
 * texts the ticked passengers, and the stop menu ends the trip after asking for the ending km.
 * startedTrip sets the trip as started in server.data and in the preferences before the activity
 * opens, then waits for the list to bind. In every flow the test calls locate before waiting on
 * the resulting alert or toast, and the same coordinates come back in the SMS text and the stored
 * end location.
 */
package com.valnelia.kktravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StandInServer;

/**
 * Jobs 8, 9, 11 and 12: swiping passengers, ending the trip, texting and calling passengers.
 */
public class PassangerTest extends StandInTestBase {

    /**
     * Reads the server's live JSON, so changes the app makes through the server show up here
     * directly.
     */
    private JSONObject trip(int index) throws Exception {
        return server.data.getJSONArray("trips").getJSONObject(index);
    }

    private TripActivity startedTrip() throws Exception {
        loggedInAs(7);
        // Setting the start on the server and in the preferences, with a start km of 1200, opens
        // the activity in its started state without going through TripStartActivity.
        trip(0).put("TripStart", "Y");
        FirstActivity.pref.edit().putString(app.getString(R.string.pref_tripstart), "Y")
                .putFloat(app.getString(R.string.pref_tripstartkm), 1200f).apply();
        TripActivity activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_Order);
        // The row must be bound before swipe can reach its view holder, and no progress dialog may
        // still be showing.
        waitFor(() -> answered() && rv.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /**
     * Drags a row across the list with one down event, ten moves and one up event, starting 10 px
     * in from one edge and ending 10 px from the other. toRight starts at the left edge.
     */
    private static void swipe(TripActivity activity, int position, boolean toRight) {
        RecyclerView rv = activity.findViewById(R.id.rv_Order);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        float from = toRight ? 10 : rv.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each step advances one tenth of the width less 20 px. On a 1000 px list, a left
            // swipe starts at x = 990 and moves 98 px per step, reaching 10 at i = 10.
            float x = from + (toRight ? 1 : -1) * i * (rv.getWidth() - 20) / 10f;
            rv.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toRight ? rv.getWidth() - 10 : 10, y, 0));
        // Advancing the main looper two seconds lets posted animation and swipe callbacks finish
        // before the test moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Feeds a fixed GPS fix through the shadow LocationManager; idling afterwards delivers it to
     * the app's listeners.
     */
    private void locate() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.52);
        location.setLongitude(73.85);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeLeftPicksThePassengerOnTheServer() throws Exception {
        TripActivity activity = startedTrip();
        swipe(activity, 0, false);
        locate();
        // The alert appears only after the server accepts the update, and PickStatus is then read
        // back from server.data.
        waitFor(() -> alertMessage().equals("Anil Picked Successfully"));
        JSONObject anil = trip(0).getJSONArray("passengers").getJSONObject(0);
        assertEquals("P", anil.getString("PickStatus"));
    }

    @Test
    public void swipeRightCancelsAndAnUpdatedRowIsNotSentAgain() throws Exception {
        TripActivity activity = startedTrip();
        swipe(activity, 0, true);
        locate();
        waitFor(() -> alertMessage().equals("Anil Canceled Successfully"));
        assertEquals("C", trip(0).getJSONArray("passengers").getJSONObject(0).getString("PickStatus"));

        // Dismissing the alert leads to the list being reloaded. The second swipe on the canceled
        // row is then refused locally with a toast, which is checked without waiting on the
        // server.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        RecyclerView rv = activity.findViewById(R.id.rv_Order);
        waitFor(() -> answered() && rv.findViewHolderForAdapterPosition(0) != null);
        swipe(activity, 0, false);
        locate();
        assertEquals("You Have Already Updated This Passanger", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeBeforeTheStartSendsNothing() throws Exception {
        loggedInAs(7);
        TripActivity activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_Order);
        waitFor(() -> answered() && rv.findViewHolderForAdapterPosition(0) != null);
        shadowOf(activity).clickMenuItem(R.id.start);
        // Confirming the start dialog does not by itself start the trip, so the later swipe still
        // leaves PickStatus at N.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        swipe(activity, 0, false);
        locate();
        // Extra looper time gives any request a chance to land before the test asserts that
        // nothing changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("N", trip(0).getJSONArray("passengers").getJSONObject(0).getString("PickStatus"));
    }

    @Test
    public void tappingARowDialsThePassenger() throws Exception {
        TripActivity activity = startedTrip();
        ((RecyclerView) activity.findViewById(R.id.rv_Order)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Do You Want To Call Anil", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:9811100001", intent.getData().toString());
    }

    @Test
    public void smsGoesToEachTickedWaitingPassenger() throws Exception {
        TripActivity activity = startedTrip();
        shadowOf(activity).clickMenuItem(R.id.sms);
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        // Confirming with no box ticked is refused with a toast, and nothing is sent.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please, Select Passanger", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.sms);
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        spinner = ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        // Ticking adapter positions 1 and 2 produces two messages in server.outbox, in list order.
        for (int position = 1; position <= 2; position++) {
            View row = spinner.getAdapter().getView(position, null, spinner);
            row.findViewById(R.id.checkbox).performClick();
        }
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        locate();
        // Both messages and the closing of the progress dialog are awaited, because the sends are
        // asynchronous.
        waitFor(() -> server.outbox.size() == 2 && answered());
        assertTrue(server.outbox.get(0).startsWith("9811100001: Dear Anil"));
        assertTrue(server.outbox.get(1).startsWith("9811100002: Dear Priya"));
        assertTrue(server.outbox.get(1).contains("Toyota Innova MH12AB1234 with driver Ramesh Patil (9822000007) is on its way, now at 18.52,73.85"));
        assertEquals("SMS Send Successfully..", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the stop menu, confirms it, and returns the ending-km field of the dialog that
     * follows. Callers then click btn_complete_trip on that same latest dialog.
     */
    private EditText endingKmDialog(TripActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.stop);
        assertEquals("Do You Want to Complete Today's Trip?", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog().findViewById(R.id.ed_endkm);
    }

    /**
     * Marking both passengers as picked or canceled in server.data before the list loads leaves
     * none waiting, which ending the trip requires.
     */
    private TripActivity startedTripWithEveryoneUpdated() throws Exception {
        JSONArray passengers = trip(0).getJSONArray("passengers");
        passengers.getJSONObject(0).put("PickStatus", "P");
        passengers.getJSONObject(1).put("PickStatus", "C");
        return startedTrip();
    }

    @Test
    public void endTripReachesTheServerOnceEveryoneIsUpdated() throws Exception {
        TripActivity activity = startedTripWithEveryoneUpdated();
        EditText endKm = endingKmDialog(activity);
        endKm.setText("1100");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_trip).performClick();
        // 1100 is below the start km of 1200 set by startedTrip, so it is refused without a
        // request.
        assertEquals("Ending KM is Less Than Trip Starting KM,Please Enter Correct Ending KM", ShadowToast.getTextOfLatestToast());
        // A lone dot gets the same refusal as an empty field.
        endKm.setText(".");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_trip).performClick();
        assertEquals("Please Enter Ending KM", ShadowToast.getTextOfLatestToast());

        // 1350 passes both checks; the end location stored later is the fix supplied by locate.
        endKm.setText("1350");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_trip).performClick();
        locate();
        waitFor(() -> alertMessage().equals("Trip Completed Successfully"));
        assertEquals("Y", trip(0).getString("DestComplete"));
        // A delta of 0 demands the exact value, and 1350 is exactly representable as a float.
        assertEquals(1350f, FirstActivity.pref.getFloat(app.getString(R.string.pref_tripendkm), 0f), 0f);
        assertEquals("18.52,73.85", pref(R.string.pref_tripendlocation));

        // The final OK resets both trip flags to N and closes the screen.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("N", pref(R.string.pref_tripstart));
        assertEquals("N", pref(R.string.pref_destcomp));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endTripFailureSendsTheEndAgain() throws Exception {
        TripActivity activity = startedTripWithEveryoneUpdated();
        endingKmDialog(activity).setText("1350");
        server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_trip).performClick();
        locate();
        waitFor(() -> alertMessage().equals("Error While Saving Data"));
        // A new server on the same data file takes over after the failure, so the retry from the
        // alert succeeds.
        server = new StandInServer("stubs/data.json");
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alertMessage().equals("Trip Completed Successfully"));
        assertEquals("Y", trip(0).getString("DestComplete"));
    }

    @Test
    public void endTripIsRefusedWhileAPassengerWaits() throws Exception {
        TripActivity activity = startedTrip();
        endingKmDialog(activity).setText("1350");
        // A passenger still at N blocks the end locally: the toast appears and DestComplete stays
        // N on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_trip).performClick();
        assertEquals("Please Update Passanger Picked or Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals("N", trip(0).getString("DestComplete"));
    }
}

/*
 * Robolectric tests for DieselTokenActivity, TripActivity and TripStartActivity against the
 * StandInServer. dieselToken and trip log in a driver id that selects a record in the server data,
 * open the screen, and wait until its data has loaded. visible rebuilds the options menu on a
 * RoboMenu to read whether start or stop would show. The start test runs the whole path: confirm
 * the start menu, pass the resulting intent to TripStartActivity, enter a km, then pause and
 * resume TripActivity so it reloads in the started state.
 */
package com.valnelia.kktravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * Jobs 5, 6 and 7: the diesel token, the trip list and starting the trip.
 */
public class TripTest extends StandInTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DieselTokenActivity dieselToken(int driverId) throws Exception {
        loggedInAs(driverId);
        DieselTokenActivity activity = Robolectric.buildActivity(DieselTokenActivity.class).setup().get();
        // Either the token text fills in or a toast shows, so one wait serves both the found case
        // and the not-found case.
        waitFor(() -> !text(activity, R.id.tv_token_no).isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void dieselTokenShowsTheTripAndHidesReceiptNa() throws Exception {
        DieselTokenActivity activity = dieselToken(7);
        assertEquals("16/Dec/2026", text(activity, R.id.ed_date));
        assertEquals("06:30 AM", text(activity, R.id.ed_time));
        assertEquals("Shivaji Nagar Fuels", text(activity, R.id.ed_petrol_pump));
        assertEquals("Ramesh Patil", text(activity, R.id.ed_driver_name));
        assertEquals("Toyota Innova", text(activity, R.id.ed_vehicle_name));
        assertEquals("MH12AB1234", text(activity, R.id.ed_vehicle_no));
        assertEquals("40.0", text(activity, R.id.ed_qty));
        assertEquals("DT-4411", text(activity, R.id.tv_token_no));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_receipt).getVisibility());
        assertEquals("RC-9087", text(activity, R.id.tv_receipt_no));

        activity = dieselToken(8);
        assertEquals("DT-4412", text(activity, R.id.tv_token_no));
        // Driver 8's record shows no receipt, so its receipt layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_receipt).getVisibility());
    }

    @Test
    public void noTripIsDataNotAvailable() throws Exception {
        // Driver id 9 matches no record, which the screen reports with a toast.
        dieselToken(9);
        assertEquals("Data Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dieselTokenLoadFailureOffersTryAgain() throws Exception {
        // The server is down before the screen opens, so the first load fails; a new server then
        // answers the retry from the alert.
        server.stop();
        loggedInAs(7);
        DieselTokenActivity activity = Robolectric.buildActivity(DieselTokenActivity.class).setup().get();
        waitFor(() -> alertMessage().equals("Error While Loading Data"));
        server = new StandInServer("stubs/data.json");
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(activity, R.id.tv_token_no).equals("DT-4411"));
    }

    private ActivityController<TripActivity> trip(int driverId) throws Exception {
        loggedInAs(driverId);
        ActivityController<TripActivity> controller = Robolectric.buildActivity(TripActivity.class).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv_Order);
        // Waiting for the adapter as well as for the progress dialog to close means the list is
        // bound before any row is read.
        waitFor(() -> answered() && rv.getAdapter() != null);
        return controller;
    }

    private static boolean visible(TripActivity activity, int item) {
        // A fresh RoboMenu passed through both callbacks gives the visibility that
        // onPrepareOptionsMenu sets, without touching the activity's own menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(item).isVisible();
    }

    private static String row(TripActivity activity, int position, int id) {
        RecyclerView rv = activity.findViewById(R.id.rv_Order);
        // Idling lays out pending rows so the view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void tripListShowsOutboundPassengersWithStart() throws Exception {
        TripActivity activity = trip(7).get();
        RecyclerView rv = activity.findViewById(R.id.rv_Order);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Anil Kumar Deshmukh", row(activity, 0, R.id.tv_pass_name));
        assertEquals("Deccan Gymkhana, Pune", row(activity, 0, R.id.tv_address));
        assertEquals("16/Dec/2026", text(activity, R.id.ed_date));
        assertEquals("Pune-To-Mumbai", text(activity, R.id.ed_trip));
        assertEquals("Toll receipts to office", text(activity, R.id.ed_remark));
        // Before the start, pref_tripstart is N, start shows, stop is hidden and the start-km
        // layout is gone.
        assertEquals("N", pref(R.string.pref_tripstart));
        assertTrue(visible(activity, R.id.start));
        assertFalse(visible(activity, R.id.stop));
        assertEquals(View.GONE, activity.findViewById(R.id.lay_start_km).getVisibility());
    }

    @Test
    public void returnLegListsMumbaiPassengers() throws Exception {
        TripActivity activity = trip(8).get();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_Order)).getAdapter().getItemCount());
        assertEquals("Sneha V More", row(activity, 0, R.id.tv_pass_name));
        assertEquals("Camp, Pune", row(activity, 0, R.id.tv_address));
        assertEquals("Mumbai-To-Pune", text(activity, R.id.ed_trip));
        assertEquals("Pick up at gate 2", text(activity, R.id.ed_remark));
        // Driver 8's trip is the return leg, for which pref_destcomp is stored as Y.
        assertEquals("Y", pref(R.string.pref_destcomp));
    }

    private TripStartActivity tripStart(Intent intent, String km) {
        TripStartActivity activity = Robolectric.buildActivity(TripStartActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_startkm)).setText(km);
        activity.findViewById(R.id.btn_start_trip).performClick();
        return activity;
    }

    @Test
    public void startTripReachesTheServerAndTheStartedState() throws Exception {
        ActivityController<TripActivity> controller = trip(7);
        TripActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.start);
        assertEquals("Do You Want to Start Today's Trip?", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripStartActivity.class.getName(), intent.getComponent().getClassName());
        // The confirm passes the trip type and destcomp as extras, and TripStartActivity is opened
        // with that same intent below.
        assertEquals("P", intent.getStringExtra("triptype"));
        assertEquals("N", intent.getStringExtra("destcomp"));

        TripStartActivity start = tripStart(intent, "1200");
        // TripStartActivity finishes only after the server answers, so the test polls for it.
        waitFor(start::isFinishing);
        assertEquals(1200f, FirstActivity.pref.getFloat(app.getString(R.string.pref_tripstartkm), 0f), 0f);
        assertEquals("Y", server.data.getJSONArray("trips").getJSONObject(0).getString("TripStart"));

        // Pausing and resuming makes TripActivity reload, which switches it to the started state.
        controller.pause().resume();
        waitFor(() -> pref(R.string.pref_tripstart).equals("Y"));
        waitFor(() -> activity.findViewById(R.id.lay_start_km).getVisibility() == View.VISIBLE);
        // The start km is shown as a float string, so 1200 appears as 1200.0.
        assertEquals("1200.0", text(activity, R.id.ed_startkm));
        assertTrue(visible(activity, R.id.stop));
        assertFalse(visible(activity, R.id.start));
    }

    @Test
    public void emptyStartingKmIsRefused() {
        TripStartActivity start = tripStart(new Intent(), "");
        assertEquals("Please Enter Starting KM", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());

        // Resetting clears the earlier toast, so the check that follows proves the dot input
        // raised its own.
        ShadowToast.reset();
        start = tripStart(new Intent(), ".");
        assertEquals("Please Enter Starting KM", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
    }
}

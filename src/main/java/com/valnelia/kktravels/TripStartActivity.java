/*
 * Takes the trip's starting km, stores it in the shared preferences, and when online posts
 * "driverid|TravelDate|triptype|destcomp|startkm" to the server through StartTrip. The three
 * middle values come unchanged from the starting intent, and the driver id comes from the
 * preferences. A "0" answer shows a save error and any other answer closes this screen; failures
 * are written to the app's log with the screen's prefix.
 */
package com.valnelia.kktravels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnelia.kktravels.connectivity.ConnectivityTest;
import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.log.WriteLog;

import org.json.JSONObject;

/**
 * Records the trip's starting km and tells the server that the trip (or, with destcomp "Y", its
 * return leg) has started. TripActivity starts it with TravelDate, triptype and destcomp.
 */
public class TripStartActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btn_start_trip;
    private Constant constant;
    private EditText ed_startkm;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_start);
        init();
        this.btn_start_trip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start_trip) {
            // The whole text must match format_km: "12", "12." and ".5" pass, while "" and "." are
            // refused here before parseFloat could throw.
            if (!this.ed_startkm.getText().toString().matches(Constant.format_km)) {
                this.toast.setText("Please Enter Starting KM");
                this.toast.show();
                return;
            }
            float startkm = Float.parseFloat(this.ed_startkm.getText().toString());
            // The km is saved before the network check, so it stays stored even when the device is
            // offline and the post is never sent.
            SharedPreferences.Editor editor = FirstActivity.pref.edit();
            editor.putFloat(getString(R.string.pref_tripstartkm), startkm);
            editor.apply();
            if (ConnectivityTest.getNetStat(getApplicationContext())) {
                // A driver id of 0 is sent when no id was stored at login.
                int driverid = FirstActivity.pref.getInt(getString(R.string.pref_driver_id), 0);
                // startkm is appended as a float, so an entry of "12" travels as "12.0".
                new StartTrip().execute(driverid + "|" + getIntent().getStringExtra("TravelDate") + "|"
                        + getIntent().getStringExtra("triptype") + "|" + getIntent().getStringExtra("destcomp") + "|" + startkm);
            } else {
                this.toast.setText("You Are Offline");
                this.toast.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        new Constant(this).doFinish();
    }

    private void init() {
        this.constant = new Constant(this);
        this.toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.ed_startkm = findViewById(R.id.ed_startkm);
        this.btn_start_trip = findViewById(R.id.btn_start_trip);
        FirstActivity.pref = getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    public class StartTrip extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            constant.showPD();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any network or HTTP error turns into an empty answer, which onPostExecute then
                // fails to parse.
                return Constant.post("http://app-server.example/DRV_V2/service.svc/StartTrip", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("StartTrip_" + e.getMessage());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hides the dialog that onPreExecute showed, whatever the answer.
            constant.showPD();
            try {
                String result = new JSONObject(s).getString("StartTripResult").replace("\"", "");
                writeLog("StartTrip_result_" + result);
                // Only an exact "0" after quote removal counts as failure; any other parsed value,
                // even text, closes the screen.
                if (result.equals("0")) {
                    toast.setText("Error While Saving Data");
                    toast.show();
                } else {
                    constant.doFinish();
                    // The transition is set right after finish so that it applies to this screen
                    // closing.
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            } catch (Exception e) {
                writeLog("StartTrip_" + e.getMessage());
                e.printStackTrace();
                toast.setText("Something Went Wrong");
                toast.show();
            }
        }
    }

    private void writeLog(String strLog) {
        new WriteLog().writeLog(getApplicationContext(), "TripStartActivity_" + strLog);
    }
}

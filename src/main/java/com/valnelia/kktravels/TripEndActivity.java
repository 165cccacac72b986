/*
 * Trip-end screen. Its one button checks the entered ending kilometres against Constant.format_km,
 * then writes the end reading, date, time, an empty end location and the trip state "C" into the
 * shared preferences before closing. PassangerItemTouchHelper treats only "Y" as a running trip,
 * so once "C" is stored, passenger swipes report "N".
 */
package com.valnelia.kktravels;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.db.DBHandler;
import com.valnelia.kktravels.log.WriteLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripEndActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btn_complete_trip;
    private Constant constant;
    private DBHandler db;
    private EditText ed_endkm;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_end);
        init();
        this.btn_complete_trip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_complete_trip) {
            // Input that fails the format pattern only shows a toast; nothing is written and the
            // screen stays open.
            if (!this.ed_endkm.getText().toString().matches(Constant.format_km)) {
                this.toast.setText("Please Enter Ending KM");
                this.toast.show();
                return;
            }
            // Parsing happens only after the pattern check. For example, if the pattern accepts
            // "1250.5", it is stored as the float 1250.5.
            float endkm = Float.parseFloat(this.ed_endkm.getText().toString());
            // Locale.ENGLISH fixes English month abbreviations and plain digits whatever the
            // device language. The date is day/abbreviated month/four-digit year, and the time is
            // 24-hour HH:mm.
            String strendDate = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(new Date());
            String strendTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
            SharedPreferences.Editor editor = FirstActivity.pref.edit();
            editor.putFloat(getString(R.string.pref_tripendkm), endkm);
            editor.putString(getString(R.string.pref_tripenddate), strendDate);
            Constant.showLog("enddate  + endtime :" + strendDate + strendTime);
            editor.putString(getString(R.string.pref_tripendtime), strendTime);
            editor.putString(getString(R.string.pref_tripendlocation), "");
            // apply saves all these keys together in one asynchronous write, after which other
            // screens read the trip state as "C".
            editor.putString(getString(R.string.pref_tripstart), "C");
            editor.apply();
            new Constant(this).doFinish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            // The toast uses the application context, which outlives this activity, so it still
            // shows after the screen has finished.
            this.toast.setText("Trip Completed..");
            this.toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        new Constant(this).doFinish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            new Constant(this).doFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        this.constant = new Constant(this);
        this.db = new DBHandler(getApplicationContext());
        this.toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.ed_endkm = findViewById(R.id.ed_endkm);
        this.btn_complete_trip = findViewById(R.id.btn_complete_trip);
    }

    private void showDia(int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        if (status == 0) {
            builder.setMessage("Do You Want To Exit App?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    private void writeLog(String strLog) {
        new WriteLog().writeLog(getApplicationContext(), "TripEndActivity_" + strLog);
    }
}

/*
 * Logs the driver in: onClick checks that both fields are filled and that the device is online,
 * then DriverLogin posts "mobile|password" to the server in the background. A "0" answer shows an
 * error. Any other answer is stored as the driver id, with a logged-in flag, in the shared
 * preferences, and the option screen replaces this one. The same Constant shows the progress
 * dialog before the post and hides it after, and every failure is written to the app's log.
 */
package com.valnelia.kktravels;

import android.content.Context;
import android.content.Intent;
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
 * The driver logs in with mobile number and password; the server answers the driver's id, or
 * "0" when they don't match.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText ed_mobno, ed_password;
    private Button btn_login;
    private Constant constant;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init must run before the listener is set, since onClick and DriverLogin use the views,
        // toast, constant and preference handle it assigns.
        init();
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            String mobno = ed_mobno.getText().toString();
            String password = ed_password.getText().toString();
            // Only empty input is refused here; the number and password are sent as typed, joined
            // by "|" in that order.
            if (mobno.equals("") || password.equals("")) {
                toast.setText("Please Enter Mobile No And Password");
                toast.show();
            } else if (ConnectivityTest.getNetStat(getApplicationContext())) {
                new DriverLogin().execute(mobno + "|" + password);
            } else {
                toast.setText("You Are Offline");
                toast.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        new Constant(this).doFinish();
    }

    private void init() {
        constant = new Constant(this);
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ed_mobno = findViewById(R.id.ed_mobno);
        ed_password = findViewById(R.id.ed_password);
        btn_login = findViewById(R.id.btn_login);
        // Assigns the static preference handle that onPostExecute writes through, so it is set
        // before any login answer arrives.
        FirstActivity.pref = getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    public class DriverLogin extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            constant.showPD();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return Constant.post("http://app-server.example/DRV_V2/service.svc/DriverLogin", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("DriverLogin_" + e.getMessage());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The second showPD call on the same Constant hides the dialog opened in onPreExecute.
            constant.showPD();
            try {
                // An empty answer from a failed post makes JSONObject throw, which lands in the
                // catch below. Quotes inside the value are removed, so a returned string such as
                // "\"42\"" becomes 42.
                String result = new JSONObject(s).getString("DriverLoginResult").replace("\"", "");
                writeLog("DriverLogin_result_" + result);
                if (result.equals("0")) {
                    toast.setText("Invalid Mobile No Or Password");
                    toast.show();
                } else {
                    SharedPreferences.Editor editor = FirstActivity.pref.edit();
                    editor.putBoolean(getString(R.string.pref_logged), true);
                    // If the result is neither "0" nor a number, parseInt throws before apply, so
                    // neither the flag nor the id is saved.
                    editor.putInt(getString(R.string.pref_driver_id), Integer.parseInt(result));
                    editor.apply();
                    startActivity(new Intent(getApplicationContext(), OptionActivity.class));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    // Finishing after startActivity removes the login screen, so going back from
                    // the option screen does not return here.
                    constant.doFinish();
                }
            } catch (Exception e) {
                writeLog("DriverLogin_" + e.getMessage());
                e.printStackTrace();
                toast.setText("Something Went Wrong");
                toast.show();
            }
        }
    }

    private void writeLog(String log) {
        new WriteLog().writeLog(getApplicationContext(), "LoginActivity_" + log);
    }
}

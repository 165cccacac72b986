/*
 * Shows the diesel token for the signed-in driver's trip. On create it builds a pipe-terminated
 * request from the driver id kept in shared preferences and posts it as JSON in a background task.
 * The task parses the returned trip rows into a list of TripDetailsClass and copies the last row's
 * fields into the read-only form. The activity fields such as tripdate, tokenno and qty are the
 * shared state: onPostExecute writes them on the UI thread and setData then pushes them into the
 * views. A failed load shows a retry dialog that starts a fresh task with the same request;
 * without a network only a toast appears.
 */
package com.valnelia.kktravels;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelia.kktravels.connectivity.ConnectivityTest;
import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.db.DBHandler;
import com.valnelia.kktravels.log.WriteLog;
import com.valnelia.kktravels.model.TripDetailsClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DieselTokenActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText ed_date, ed_time, ed_petrol_pump, ed_driver_name, ed_vehicle_name, ed_vehicle_no, ed_qty;
    private LinearLayout lay_receipt;
    private TextView tv_token_no, tv_receipt_no;
    private Toast toast;
    /**
     * Values copied from the parsed trip rows and shown by setData; each row in the loop
     * overwrites them, so with several rows the form shows the last one. All start empty so the
     * views never receive null text.
     */
    private String currentDate = "", currentTime = "", receiptno = "", tokenno = "", vehiclename = "", vehicleno = "", petrolpump = "", tripdate = "", triptime = "", traveldate = "", drivername = "";
    private Calendar calendar = Calendar.getInstance();
    private DBHandler db;
    private Constant constant;
    private List<TripDetailsClass> list;
    /**
     * Taken from the row's integer Qty but held as a float, so the form shows it with a decimal,
     * e.g. 20 is displayed as "20.0".
     */
    private float qty = 0;
    /**
     * Read from shared preferences with 0 as the default when no id is stored; that 0 still goes
     * into the request unchanged.
     */
    private int driverid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diesel_token);

        // init must run first because it assigns FirstActivity.pref, which the next line reads, so
        // the preference lookup works even when FirstActivity has not set the static field in this
        // process.
        init();

        driverid = FirstActivity.pref.getInt(getString(R.string.pref_driver_id),0);

        try {
            // Formatted with an English locale so month names and the AM/PM marker do not follow
            // the device language.
            currentDate = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(calendar.getTime());
            currentTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The receipt block stays hidden until a response arrives whose receipt number is
        // something other than "NA".
        lay_receipt.setVisibility(View.GONE);

        if (ConnectivityTest.getNetStat(getApplicationContext())) {
            // The request body is the driver id followed by a pipe, e.g. id 42 gives "42|".
            String data = driverid + "|";
            new GetTripDetail().execute(data);
        } else {
            toast.setText("You Are Offline");
            toast.show();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both leave through Constant.doFinish, so they close the
        // screen the same way.
        new Constant(this).doFinish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            new Constant(this).doFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the helpers, binds the views and reopens the shared preferences; onCreate calls it
     * once, before anything reads the views or prefs.
     */
    private void init() {
        constant = new Constant(this);
        db = new DBHandler(getApplicationContext());
        // One toast is kept and its text replaced for each message, instead of a new toast being
        // made every time.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        ed_date = findViewById(R.id.ed_date);
        ed_time = findViewById(R.id.ed_time);
        ed_petrol_pump = findViewById(R.id.ed_petrol_pump);
        ed_driver_name = findViewById(R.id.ed_driver_name);
        ed_vehicle_name = findViewById(R.id.ed_vehicle_name);
        tv_token_no = findViewById(R.id.tv_token_no);
        tv_receipt_no = findViewById(R.id.tv_receipt_no);
        ed_vehicle_no = findViewById(R.id.ed_vehicle_no);
        ed_qty = findViewById(R.id.ed_qty);
        list = new ArrayList<>();

        lay_receipt = findViewById(R.id.lay_receipt);

        FirstActivity.pref = getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called only after at least one row was parsed, so every field it copies holds that row's
     * value.
     */
    private void setData() {
        ed_date.setText(tripdate);
        ed_time.setText(triptime);
        ed_petrol_pump.setText(petrolpump);
        ed_driver_name.setText(drivername);
        ed_vehicle_name.setText(vehiclename);
        ed_vehicle_no.setText(vehicleno);
        ed_qty.setText(String.valueOf(qty));
        tv_token_no.setText(tokenno);

        // "NA" marks a missing receipt; any other value, including an empty string, makes the
        // receipt block visible with that number.
        if (receiptno.equals("NA")) {
            lay_receipt.setVisibility(View.GONE);
        } else {
            lay_receipt.setVisibility(View.VISIBLE);
            tv_receipt_no.setText(receiptno);
        }
    }

    /**
     * Loads trip rows off the UI thread. onPreExecute blocks the screen with a non-cancelable
     * progress dialog, doInBackground returns the raw body or an empty string, and onPostExecute
     * parses it and dismisses the dialog on both its success and error paths.
     */
    public class GetTripDetail extends AsyncTask<String, Void, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(DieselTokenActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpPost post = new HttpPost("http://license.example/KKTDRV_V2/service.svc/getPassangerData");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            String response = "";

            try {
                // Builds a body of the form {"rData":{"details":"<request>"}}, e.g.
                // {"rData":{"details":"42|"}}.
                JSONStringer json = new JSONStringer()
                        .object()
                        .key("rData")
                        .object()
                        .key("details").value(params[0])
                        .endObject()
                        .endObject();
                StringEntity entity = new StringEntity(json.toString());
                post.setEntity(entity);
                HttpParams param = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(param, Constant.TIMEOUT_CON);
                HttpConnectionParams.setSoTimeout(param, Constant.TIMEOUT_SO);
                HttpClient client = new DefaultHttpClient(param);
                HttpResponse httpresp = client.execute(post);
                Constant.showLog("Saving : " + httpresp.getStatusLine().getStatusCode());
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for any status of 300 or above, so an error status
                // lands in the catch and yields an empty string, the same as a network failure.
                response = responseHandler.handleResponse(httpresp);
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("GetTripDetail_" + e.getMessage());
                // An empty result makes the JSONObject parse in onPostExecute throw, which leads
                // to the retry dialog.
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                Constant.showLog(json);
                JSONObject object = new JSONObject(json);
                // The result field holds the array as an escaped string; removing every backslash
                // turns e.g. [{\"MastId\":1}] into [{"MastId":1}], which JSONArray can parse.
                String data = object.getString("getPassangerDataResult").replace("\\","");

                JSONArray jsonArray=new JSONArray(data);

                Constant.showLog(data + "-" + jsonArray.length());

                // An empty array is the no-data case: the receipt block stays hidden and a toast
                // is shown instead of a form update.
                if (jsonArray.length() >= 1) {
                    JSONArray jarray = new JSONArray(data);

                    if (jarray.length() >= 1) {
                        // Cleared before refilling so that a retry does not append the same rows
                        // twice.
                        list.clear();
                        for (int j = 0; j < jarray.length(); j++) {
                            TripDetailsClass tdc = new TripDetailsClass();

                            // Every key is read with getInt or getString, so one missing key or a
                            // non-numeric value throws and the whole load ends in the retry
                            // dialog.
                            tdc.setMastid(jarray.getJSONObject(j).getInt("MastId"));
                            tdc.setPass_name(jarray.getJSONObject(j).getString("First_Name"));
                            tdc.setPass_name_middle(jarray.getJSONObject(j).getString("Middle_Name"));
                            tdc.setPass_name_last(jarray.getJSONObject(j).getString("Last_Name"));
                            tdc.setDrivername(jarray.getJSONObject(j).getString("driver_name"));
                            drivername = jarray.getJSONObject(j).getString("driver_name");
                            tdc.setTripdate(jarray.getJSONObject(j).getString("newtrip_date"));
                            // The raw value is parsed with Constant.format_save and rewritten in a
                            // display format; text that does not match format_save throws and
                            // takes the same error path.
                            tripdate = Constant.format_display.format(Constant.format_save.parse(jarray.getJSONObject(j).getString("newtrip_date")));
                            tdc.setTriptime(jarray.getJSONObject(j).getString("newtrip_time"));
                            triptime = Constant.format_time.format(Constant.format_save.parse(jarray.getJSONObject(j).getString("newtrip_time")));
                            tdc.setDriverid(jarray.getJSONObject(j).getInt("DriverId"));
                            tdc.setTripid(jarray.getJSONObject(j).getInt("TripId"));
                            tdc.setVehicleid(jarray.getJSONObject(j).getInt("VehicleId"));
                            tdc.setTriptype(jarray.getJSONObject(j).getInt("TripType"));
                            tdc.setPetroliumPump(jarray.getJSONObject(j).getString("PetroliumPump"));
                            petrolpump = jarray.getJSONObject(j).getString("PetroliumPump");
                            tdc.setDiselToken(jarray.getJSONObject(j).getString("DiselToken"));
                            tokenno = jarray.getJSONObject(j).getString("DiselToken");
                            tdc.setTraveldate(jarray.getJSONObject(j).getString("TravelDate"));
                            traveldate = jarray.getJSONObject(j).getString("TravelDate");
                            tdc.setQty(jarray.getJSONObject(j).getInt("Qty"));
                            qty = jarray.getJSONObject(j).getInt("Qty");
                            tdc.setRemark(jarray.getJSONObject(j).getString("Remark"));
                            tdc.setPickLoc(jarray.getJSONObject(j).getString("PickLoc"));
                            tdc.setMob_no(jarray.getJSONObject(j).getString("MobNo"));
                            tdc.setPicAddress(jarray.getJSONObject(j).getString("PickupAddress"));
                            tdc.setDropAddress(jarray.getJSONObject(j).getString("DropAddress"));
                            tdc.setType(jarray.getJSONObject(j).getString("Type"));
                            tdc.setTicketType(jarray.getJSONObject(j).getString("TicketType"));
                            tdc.setPickStatus(jarray.getJSONObject(j).getString("PickStatus"));
                            tdc.setVehiclename(jarray.getJSONObject(j).getString("make"));
                            vehiclename = jarray.getJSONObject(j).getString("make");
                            tdc.setVehicleno(jarray.getJSONObject(j).getString("veh_no"));
                            vehicleno = jarray.getJSONObject(j).getString("veh_no");

                            // ReceiptNo is kept only in the activity field, not on the
                            // TripDetailsClass entry.
                            receiptno = jarray.getJSONObject(j).getString("ReceiptNo");

                            list.add(tdc);
                        }

                        setData();
                    }
                } else {
                    lay_receipt.setVisibility(View.GONE);
                    toast.setText("Data Not Available");
                    toast.show();
                }
                // Dismissed on both the data and no-data branches; the catch below dismisses it on
                // failure.
                pd.dismiss();

                writeLog("GetTripDetail_result_" + data);
            } catch (Exception e) {
                writeLog("GetTripDetail_" + e.getMessage());
                e.printStackTrace();
                pd.dismiss();
                // Code 3 selects the retry dialog in showDia.
                showDia(3);
            }
        }
    }

    /**
     * Builds a dialog that cannot be cancelled by back or an outside touch, so the user must press
     * a button; n of 0 and 3 set its message and buttons.
     */
    private void showDia(int n) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setCancelable(false);

        if (n == 0) {
            build.setMessage("Do You Want To Exit App?");
            build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            build.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (n == 3) {
            build.setMessage("Error While Loading Data");
            build.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checks connectivity again and, if online, sends the same driver id request
                    // as onCreate; the new task clears the list before refilling it.
                    if (ConnectivityTest.getNetStat(getApplicationContext())) {
                        new GetTripDetail().execute(driverid + "|");
                    } else {
                        toast.setText("You Are Offline");
                        toast.show();
                    }
                    dialog.dismiss();
                }
            });
            build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        build.create().show();
    }

    /**
     * Prefixes each entry with "DieselTokenActivity_" so it names the screen it came from.
     */
    private void writeLog(String log) {
        new WriteLog().writeLog(getApplicationContext(), "DieselTokenActivity_" + log);
    }

}

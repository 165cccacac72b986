/*
 * Shows a driver's passenger list for the current trip leg and takes the trip through its stages:
 * start, a pick/drop or cancel update for each passenger, optional SMS notices, and completion
 * with an ending odometer reading. GetTripDetail loads the rows from the server. It also rewrites
 * the shared preference flags that control the menu, the swipe helper and which leg the status
 * checks use (drop when dest_complete is "Y", pickup otherwise). Every status change, trip end or
 * SMS send first sets dataFlag and asks LocationProvider for a position. handleNewLocation then
 * builds a pipe-separated request string and runs one of the AsyncTasks, which posts it as JSON,
 * splits the reply on "-" and opens a numbered showDia dialog for success or retry.
 */
package com.valnelia.kktravels;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.valnelia.kktravels.adapter.CheckableSpinnerAdapter;
import com.valnelia.kktravels.adapter.ProductListRecyclerAdapter;
import com.valnelia.kktravels.connectivity.ConnectivityTest;
import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.db.DBHandler;
import com.valnelia.kktravels.interfaces.RecyclerViewToActivityInterface;
import com.valnelia.kktravels.interfaces.checkBoxListener;
import com.valnelia.kktravels.interfaces.spinnnerValueListener;
import com.valnelia.kktravels.location.LocationProvider;
import com.valnelia.kktravels.log.WriteLog;
import com.valnelia.kktravels.model.CustomSpinnerClass;
import com.valnelia.kktravels.model.TripDetailsClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as the click target for adapter rows, the listener for swipes from
 * PassangerItemTouchHelper, the receiver of SMS passenger choices from CheckableSpinnerAdapter,
 * and the location callback. The fields carry state between these callbacks and the async tasks,
 * so most methods read a value an earlier step left behind, such as pos_status set by a swipe and
 * read only after the location arrives.
 */
public class TripActivity extends AppCompatActivity implements View.OnClickListener,
        RecyclerViewToActivityInterface,
        PassangerItemTouchHelper.RecyclerItemTouchHelperListener ,checkBoxListener,
        spinnnerValueListener,LocationProvider.LocationCallback1 {

    private EditText ed_date,ed_time,ed_trip,ed_remark,ed_startkm;
    private RecyclerView rv_Order;
    private Constant constant;
    private Toast toast;
    private List<Integer> posLs;
    private List<String> passList,SendSMSPassMobLs;
    private DBHandler db;
    private Calendar calendar = Calendar.getInstance();
    /**
     * dest_complete is set from the last server row and chooses the leg. "Y" makes every pending
     * check use drop status and the drop address; any other value uses pick status and the pickup
     * address.
     */
    private String dest_complete="",sahara_start="",trip_start="";
    /**
     * The remarks start as the literal text "null" because setAdaperRecyclerData only copies a
     * remark into the field when it differs from that text, which also covers a server that sends
     * "null".
     */
    private String triptype="",remark="null",sahara_remark="null",tripdate="",triptime="";
    private String traveldate="";
    private String PassMobNO="",PicStatus="";
    /**
     * pkUrl and endUrl keep the last request strings so retry dialogs 6 and 9 can resend exactly
     * what failed without reading the location again. curr_location holds the text from the latest
     * location callback and goes into every request.
     */
    private String pkUrl="",endUrl="",SMSUrl="",curr_location="";
    private String passName="",tripComp="",driver_name="";
    private String driver_mobno="",vehiclename="",vehicle_no="";
    /**
     * dataFlag must be set before provider.connect(), because the location callback reads it to
     * decide which action to finish. pos_status is the adapter position of the swiped row.
     * mastAuto, Mastid, detAuto and detId are copied from a row and sent with its status update.
     */
    private int driverid=0,tripid=0,Mastid=0,dataFlag=0,count=0,pos_status=0,detAuto=0,detId=0,mastAuto=0;
    /**
     * Holds the validated ending reading between the confirm button and the location callback that
     * sends it.
     */
    private float endKm=0;
    private TripDetailsClass tripDetailsClass;
    private LinearLayout lay_remark,lay_start_km;
    private ArrayList<CustomSpinnerClass> listVOs;
    private LocationProvider provider;
    /**
     * Kept so setStartDateTime can swap the start and stop items at once; it stays null until
     * onCreateOptionsMenu has run.
     */
    private Menu optionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        // init has to run before the LocationProvider and the fetch below, since it creates the
        // toast, the list and the RecyclerView they use.
        init();
        provider=new LocationProvider(TripActivity.this,TripActivity.this,TripActivity.this);
        // All the trip flags read across this class come from this shared static preferences
        // instance.
        FirstActivity.pref=getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
        driverid=FirstActivity.pref.getInt(getString(R.string.pref_driver_id),0);

        try {
            // The date and time are captured once at creation, in English-locale formats.
            // currentTime is what setAdaperRecyclerData later shows, so the time field does not
            // advance while the screen stays open.
            DateFormat datetime_Format= new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
            DateFormat time_Format= new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            currentDate=datetime_Format.format(calendar.getTime());
            currentTime=time_Format.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swiping is enabled here only when the stored trip-start flag is "Y"; otherwise it is
        // attached later, when the user confirms the start in dialog 1. The helper receives the
        // list so it can read the swiped row.
        if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("Y")){
            PassangerItemTouchHelper itemTouchHelper=new PassangerItemTouchHelper(TripActivity.this,0,
                    ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT,
                    TripActivity.this,list);
            new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(rv_Order);
        }

        // The request body is the driver id followed by "|", so driver 7 sends "7|". onResume runs
        // right after onCreate, so opening the screen starts this fetch twice.
        if (ConnectivityTest.getNetStat(getApplicationContext())){
            String param=driverid+"|";
            new GetTripDetail().execute(param);
        }else{
            toast.setText("You Are Offline");
            toast.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the menu lets onPrepareOptionsMenu choose start or stop from flags the start
        // screen may have changed. The fetch then reloads the rows and flags from the server.
        invalidateOptionsMenu();

        if (ConnectivityTest.getNetStat(getApplicationContext())){
            String param=driverid+"|";
            new GetTripDetail().execute(param);
        }else{
            toast.setText("You Are Offline");
            toast.show();
        }

    }

    /**
     * Back and Home both leave through Constant.doFinish rather than the default finish.
     */
    @Override
    public void onBackPressed() {
        Constant constant=new Constant(TripActivity.this);
        constant.doFinish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip_menu,menu);
        optionMenu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only "Y" shows stop and hides start; "N" and "C" show start. Any other stored value,
        // including empty, leaves the items as the menu file declares them.
        if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("N")){
            menu.findItem(R.id.start).setVisible(true);
            menu.findItem(R.id.stop).setVisible(false);

        }else if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("Y")){
            menu.findItem(R.id.start).setVisible(false);
            menu.findItem(R.id.stop).setVisible(true);

        }else if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("C")){
            menu.findItem(R.id.start).setVisible(true);
            menu.findItem(R.id.stop).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Constant constant=new Constant(TripActivity.this);
                constant.doFinish();
                break;
            case R.id.start:
                // Starting needs loaded rows. The adapter is rebuilt first so the list under the
                // confirmation dialog is current.
                if (list.size()!=0){
                    setAdaperRecyclerData();
                    showDia(1);
                }else {
                    toast.setText("Data Not Available");
                    toast.show(); }
                break;
            case R.id.stop:
                showDia(2);
                break;
            case R.id.sms:
                // SMS is refused once the drop leg is flagged complete in preferences, and it
                // needs a started trip. If numbers are still selected from an earlier pick, the
                // prompt opens directly. Otherwise the code counts rows still pending on the
                // current leg (status neither "P" nor "C") and prompts only if at least one
                // exists. Example: statuses "P", "C" and one other value give count 1, so dialog
                // 11 opens.
                if (!FirstActivity.pref.getString(getString(R.string.pref_destcomp),"").equals("Y")){
                    if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("Y")){
                        if (SendSMSPassMobLs.size()!=0){
                            showDia(11);
                        }else{
                            count=0;
                            for (TripDetailsClass tdc:list){
                                if (dest_complete.equals("Y")){
                                    if (!tdc.getDropstatus().equals("P")&&
                                            !tdc.getDropstatus().equals("C")){
                                        count++;
                                    }
                                }else{
                                    if (!tdc.getPickStatus().equals("P") &&
                                            !tdc.getPickStatus().equals("C")){
                                        count++; } } }
                            if (count!=0){
                                showDia(11);
                            }else{
                                toast.setText("All Passangers Have Picked.No Passangers Available To Send SMS");
                                toast.show(); } }
                    }else{
                        if (list.size()==0){
                            toast.setText("Data Not Available");
                            toast.show();
                        }else{
                            toast.setText("Please Start Trip");
                            toast.show(); } }
                }else{
                    toast.setText("Cant Send SMS, As You Are Not Going to Pick Any Customer..");
                    toast.show(); }
                break; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the shared helpers and empty lists. The single Toast is reused for every message by
     * changing its text, so a new message replaces the one on screen.
     */
    private void init(){
        constant=new Constant(TripActivity.this);
        db=new DBHandler(getApplicationContext());
        toast=Toast.makeText(getApplicationContext(),"",Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
        ed_date=findViewById(R.id.ed_date);
        ed_time=findViewById(R.id.ed_time);
        ed_trip=findViewById(R.id.ed_trip);
        ed_remark=findViewById(R.id.ed_remark);
        ed_startkm=findViewById(R.id.ed_startkm);
        lay_remark=findViewById(R.id.lay_remark);
        lay_start_km=findViewById(R.id.lay_start_km);

        list=new ArrayList<>();
        list_all=new ArrayList<>();

        rv_Order=findViewById(R.id.rv_Order);
        LinearLayoutManager lnrMng=new LinearLayoutManager(getApplicationContext());
        rv_Order.setLayoutManager(lnrMng);
        rv_Order.setItemAnimator(new DefaultItemAnimator());

        passList=new ArrayList<>();
        listVOs=new ArrayList<>();
        posLs=new ArrayList<>();
        SendSMSPassMobLs=new ArrayList<>();
        FirstActivity.pref=getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);

    }

    /**
     * Shows one of the numbered dialogs. All are non-cancelable, so the user must press a button.
     * Flags 1 and 2 confirm start and completion; 3, 6, 9 and 12 retry the fetch, status update,
     * trip end and SMS; 5, 7, 14 and 15 report a status update; 8 finishes the trip; 10 offers a
     * call; 11 offers SMS; 16 asks for location settings.
     */
    public void showDia(int flag){
        AlertDialog.Builder builder=new AlertDialog.Builder(TripActivity.this);
        builder.setCancelable(false);

        if (flag==0){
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
                    dialog.dismiss(); } });
        } else if (flag==1) {
            builder.setMessage("Do You Want to Start Today's Trip?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Attaching here makes the rows swipeable only after the user confirms.
                    // setStartDateTime then opens the start screen.
                    PassangerItemTouchHelper itemTouchHelper=new PassangerItemTouchHelper(TripActivity.this,0,
                            ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT,TripActivity.this,list);
                    new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(rv_Order);

                    setStartDateTime();
                    dialog.dismiss(); }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==2) {
            builder.setMessage("Do You Want to Complete Today's Trip?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Completion goes through showEndingKmPop, which will not finish while any
                    // passenger is still pending.
                    rv_Order.setClickable(false);
                    rv_Order.setFocusable(false);
                    showEndingKmPop();

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }else if (flag==3){
            builder.setMessage("Error While Loading Data");
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        String param=driverid+"|";
                        new GetTripDetail().execute(param);
                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    dialog.dismiss(); }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==4) {
            builder.setMessage("Please,Start Trip to Update Picked Status Of Passanger");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setAdaperRecyclerData();
                    dialog.dismiss(); }
            });

        } else if (flag==5) {
            builder.setMessage(passName +" Picked Successfully");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After a successful pick the trip is reloaded, and the SMS picker opens if
                    // anyone is still pending pickup. GetTripDetail runs asynchronously, so the
                    // count below reads the list as it stands before the reload replaces it.
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        String param=driverid+"|";
                        new GetTripDetail().execute(param);
                    }else{
                        toast.setText("You Are Offline");
                        toast.show();
                    }

                    count=0;
                    for (TripDetailsClass tdc:list){
                        if (!tdc.getPickStatus().equals("P")&&
                                !tdc.getPickStatus().equals("C")){
                            count++;

                        }
                    }

                    if (count!=0){
                        showSmsPop();
                    }

                    dialog.dismiss();

                }
            });

        } else if (flag==6) {
            builder.setMessage("Error While Saving Data");
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityTest.getNetStat(getApplicationContext())){

                        // Resends the saved pkUrl, so the retry reports the same status, time and
                        // location as the failed attempt.
                        new PassangerPicked().execute(pkUrl);
                        Constant.showLog("pkUrl:"+pkUrl);
                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    dialog.dismiss(); }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==7) {
            builder.setMessage(passName +" Canceled Successfully");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same reload and pending-pickup check as dialog 5, run after a cancel.
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        String param=driverid+"|";
                        new GetTripDetail().execute(param);

                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    count=0;
                      for (TripDetailsClass tdc:list){
                            if (!tdc.getPickStatus().equals("P")&&
                                    !tdc.getPickStatus().equals("C")){
                                count++; } }
                        if (count!=0){
                            showSmsPop(); }
                    dialog.dismiss();
                }
            });

        } else if (flag==8) {
            builder.setMessage("Trip Completed Successfully");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the current mastAuto and resets both trip flags to "N", so the menu
                    // and swipe gating treat the next visit as not started.
                    SharedPreferences.Editor editor=FirstActivity.pref.edit();
                    editor.putInt(getString(R.string.pref_tripmastid),mastAuto);
                    editor.putString(getString(R.string.pref_tripstart),"N");
                    editor.putString(getString(R.string.pref_destcomp),"N");
                    editor.apply();
                    lay_remark.setVisibility(View.GONE);
                    dialog.dismiss();
                    Constant constant=new Constant(TripActivity.this);
                    constant.doFinish();
                    overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left); }
            });
        } else if (flag==9) {
            builder.setMessage("Error While Saving Data");
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        // Reuses the stored endUrl. The end-of-trip preferences already written by
                        // setEndTripsmsPopValue are left as they are.
                        new endTrip().execute(endUrl);
                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    dialog.dismiss(); } });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==10) {
            builder.setMessage("Do You Want To Call "+ tripDetailsClass.getPass_name());
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ACTION_DIAL only opens the dialer with the number filled in; the driver
                    // still places the call. The number comes from the row last tapped in
                    // onItemClick.
                    Intent intent=new Intent(Intent.ACTION_DIAL,Uri.fromParts("tel",
                            tripDetailsClass.getMob_no(),null));
                    startActivity(intent); } });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==11) {
            builder.setMessage("Do You Want To Send SMS to Passanger You Are Going To Pick? ");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The SMS picker opens only while the stored trip-start flag is "Y".
                    if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("Y")){

                        showSmsPop();
                    }
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==12) {
            builder.setMessage("Error While Sending SMS");
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retrying repeats the whole send path: a fresh location request, then one
                    // request for every number still in SendSMSPassMobLs.
                    constant=new Constant(TripActivity.this);
                    constant.showPD();
                    dataFlag=4;
                    if (ConnectivityTest.getNetStat(getApplicationContext())){

                        provider.connect();
                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (flag==14) {
            builder.setMessage(passName +" Droped Successfully");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        String param=driverid+"|";
                        new GetTripDetail().execute(param);

                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    count=0;
                    for (TripDetailsClass tdc:list){
                        if (!tdc.getDropstatus().equals("P")&&
                                !tdc.getDropstatus().equals("C")){
                            count++; }
                    }

                    dialog.dismiss();
                }
            });

        } else if (flag==15) {
            builder.setMessage(passName +" Canceled Successfully");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        String param=driverid+"|";
                        new GetTripDetail().execute(param);

                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                    count=0;
                    for (TripDetailsClass tdc:list){
                        if (!tdc.getDropstatus().equals("P")&&
                                !tdc.getDropstatus().equals("C")){
                            count++; }
                    }

                    dialog.dismiss();
                }
            });

        } else if (flag==16) {
            builder.setMessage("Location Not Available,Please Enable Location to Proceed");
            builder.setPositiveButton("Enable Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location settings with request code 1.
                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent,1);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }

        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    public void setAdaperRecyclerData(){

        // Clearing the adapter first forces a fresh adapter bound to list, which rebinds every
        // row, including one left displaced by a refused swipe.
        rv_Order.setAdapter(null);
        adapter=new ProductListRecyclerAdapter(getApplicationContext(),list);
        adapter.setOnClickListener1(this);
        rv_Order.setAdapter(adapter);

        if (list.size()!=0){
            ed_date.setText(tripdate);
            ed_time.setText(currentTime);
            // The trip label and remark follow the leg. When dest_complete is "Y", the field shows
            // the first route label and the SaharaRemark value; otherwise it shows the second
            // label and the Remark value. A remark equal to "null" leaves the field unchanged. The
            // date shown is the last row's trip date.
            if (dest_complete.equals("Y")){
                ed_trip.setText("Mumbai-To-Pune");
                if (!sahara_remark.equals("null")){
                    ed_remark.setText(sahara_remark); }
            }else{
                ed_trip.setText("Pune-To-Mumbai");
                if (!remark.equals("null")){
                    ed_remark.setText(remark); }  }
        }
    }

    /**
     * Builds a checkable item, titled with the passenger's first name, for every row. The adapter
     * is created with an empty selection set and with the activity as its listener.
     */
    private void setSpinnerValueChecked(){
        final List<CheckableSpinnerAdapter.SpinnerItem> passLs=new ArrayList<>();

        HashSet<Integer> alreadySelected=new HashSet<>();
        CustomSpinnerClass customSpinnerClass;
        listVOs.clear();

        for (TripDetailsClass tdc:list){

            customSpinnerClass=new CustomSpinnerClass();
            customSpinnerClass.setTitle(tdc.getPass_name());
            customSpinnerClass.setSelected(false);
            listVOs.add(customSpinnerClass);
        }

        for (CustomSpinnerClass customSpinnerClass1:listVOs){
            final String title=customSpinnerClass1.getTitle();
            passLs.add(new CheckableSpinnerAdapter.SpinnerItem(
                    customSpinnerClass1,
                    title));

        }

        CheckableSpinnerAdapter<CustomSpinnerClass> spinnerAdapter=
                new CheckableSpinnerAdapter<>(TripActivity.this,
                        "Select Passanger",
                        passLs,
                        alreadySelected,
                        TripActivity.this);
    }

    /**
     * Swaps the menu items immediately instead of waiting for the preferences, and passes the
     * travel date, trip type and leg flag to TripStartActivity. When the user returns, onResume
     * reloads the flags from the server.
     */
    private void setStartDateTime(){

        optionMenu.findItem(R.id.start).setVisible(false);
        optionMenu.findItem(R.id.stop).setVisible(true);
        Intent intent=new Intent(TripActivity.this,TripStartActivity.class);
        intent.putExtra("TravelDate",traveldate);
        intent.putExtra("triptype",triptype);
        intent.putExtra("destcomp",dest_complete);
        Constant.showLog("Ss"+curr_location);

        startActivity(intent);
        overridePendingTransition(R.anim.enter,R.anim.exit);
    }

    /**
     * Builds the SMS picker from the passengers still pending on the current leg. Each item title
     * is the full name, then "^", then the pickup or drop address for that leg. As the user checks
     * items, the spinner adapter reports them through getSelectedPassNamestoSendSMS, which fills
     * SendSMSPassMobLs before SEND is pressed.
     */
    private void showSmsPop(){

        // passList is a field and is cleared here, so each opening starts from the current rows.
        passList.clear();

        AlertDialog.Builder builder=new AlertDialog.Builder(TripActivity.this);
        View view=getLayoutInflater().inflate(R.layout.send_sms_item, null);
        builder.setView(view);
        final List<String> returnValues = new ArrayList<>();
        Spinner spinner=view.findViewById(R.id.spinner);

        ArrayList<CustomSpinnerClass> listVOs=new ArrayList<>();
        List<CheckableSpinnerAdapter.SpinnerItem> passLs=new ArrayList<>();

        HashSet<Integer> alreadySelected=new HashSet<>();
        CustomSpinnerClass customSpinnerClass;
        listVOs.clear();
        List<TripDetailsClass> newList = new ArrayList<>();
        for (TripDetailsClass tdc:list){
            if (dest_complete.equals("Y")){
                if (!tdc.getDropstatus().equals("P")&&
                        !tdc.getDropstatus().equals("C")){
                    passList.add(tdc.getPass_name());
                    newList.add(tdc);
                }
            }else{
                if (!tdc.getPickStatus().equals("P") &&
                        !tdc.getPickStatus().equals("C")){
                    passList.add(tdc.getPass_name());
                    newList.add(tdc);
                }
            }
        }

        // For each pending first name, every pending row with that first name becomes an item. Two
        // pending rows both named "A" therefore give 2 × 2 = 4 items.
        for (String pasName : passList) {
            for (TripDetailsClass tdc:newList){

                if (pasName.equals(tdc.getPass_name())){

                    customSpinnerClass = new CustomSpinnerClass();
                    String address = "";

                    if (dest_complete.equals("Y")){
                        address = tdc.getDropAddress();
                    }else{
                        address = tdc.getPicAddress();
                    }

                    // Title is "full name^address"
                    customSpinnerClass.setTitle(tdc.getPass_name()+" "+
                            tdc.getPass_name_middle()+" "+tdc.getPass_name_last()+"^"+address);

                    customSpinnerClass.setSelected(false);
                    listVOs.add(customSpinnerClass);
                }
            }
        }

        for (CustomSpinnerClass customSpinnerClass1 : listVOs) {
            final String title = customSpinnerClass1.getTitle();
            passLs.add(new CheckableSpinnerAdapter.SpinnerItem(
                    customSpinnerClass1,
                    title));

        }

        CheckableSpinnerAdapter<CustomSpinnerClass> spinnerAdapter=
                new CheckableSpinnerAdapter<>(TripActivity.this,
                        "Select Passanger",
                        passLs,
                        alreadySelected,
                        TripActivity.this);
        spinner.setAdapter(spinnerAdapter);

        builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SEND proceeds only when at least one number is selected. It sets dataFlag 4 and
                // requests a location, and the messages go out from handleNewLocation.
                if (SendSMSPassMobLs.size()!=0){
                    constant=new Constant(TripActivity.this);
                    constant.showPD();
                    dataFlag=4;
                    if (ConnectivityTest.getNetStat(getApplicationContext())){

                        provider.connect();
                    }else{
                        toast.setText("You Are Offline");
                        toast.show(); }
                }else{
                    toast.setText("Please, Select Passanger");
                    toast.show();
                }
                dialog.dismiss();  } });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    private void showPop(){
        AlertDialog.Builder builder=new AlertDialog.Builder(TripActivity.this);
        View view=getLayoutInflater().inflate(R.layout.endkm_item, null);
        builder.setView(view);
        EditText ed_endkm=view.findViewById(R.id.ed_endkm);
        Button btn_complete_trip=view.findViewById(R.id.btn_complete_trip);

        builder.setTitle("Trip Ending KM");
        builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    /**
     * The confirm button is wired after show() and the dialog has no builder buttons. It therefore
     * stays open on validation errors and closes only when the request path starts online.
     */
    private void showEndingKmPop(){
        AlertDialog.Builder builder=new AlertDialog.Builder(TripActivity.this);
        View view=getLayoutInflater().inflate(R.layout.endkm_item_new, null);
        builder.setView(view);
        final EditText ed_endkm=view.findViewById(R.id.ed_endkm);
        Button btn_complete_trip=view.findViewById(R.id.btn_complete_trip);

        builder.setIcon(R.drawable.ic_speed_meter);

        SpannableStringBuilder TITLE =
                new SpannableStringBuilder("Trip Ending KM");

        builder.setTitle(TITLE);
        AlertDialog alertDialog=builder.create();
        alertDialog.show();

        btn_complete_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order: no passenger may still be pending on this leg, the text
                // must match Constant.format_km, and the reading must not be below the stored
                // start km (0 when none is stored). Example: with a start of 1250.0, input 1200 is
                // refused; input 1300 passes, sets endKm to 1300.0 and sets dataFlag 3.
                count=0;
                for (TripDetailsClass tdc:list){

                    if (dest_complete.equals("Y")) {
                        if (!tdc.getDropstatus().equals("P") &&
                                !tdc.getDropstatus().equals("C")){
                            count++;
                        }
                    }else{
                        if (!tdc.getPickStatus().equals("P") &&
                                !tdc.getPickStatus().equals("C")){
                            count++; } } }

                if (count!=0){
                    toast.setText("Please Update Passanger Picked or Cancel");
                    toast.show();
                }else if (!ed_endkm.getText().toString().matches(Constant.format_km)){
                    toast.setText("Please Enter Ending KM");
                    toast.show();
                }else if (Float.valueOf(ed_endkm.getText().toString())<
                        FirstActivity.pref.getFloat(getString(R.string.pref_tripstartkm),0f)){

                    toast.setText("Ending KM is Less Than Trip Starting KM,Please Enter Correct Ending KM");
                    toast.show();
                } else{

                    endKm=Float.valueOf(ed_endkm.getText().toString());

                    constant=new Constant(TripActivity.this);
                    constant.showPD();
                    dataFlag=3;
                    if (ConnectivityTest.getNetStat(getApplicationContext())){
                        alertDialog.dismiss();
                        provider.connect();
                    }else{
                        // When offline, the dialog stays open so the reading can be confirmed
                        // again later.
                        toast.setText("You Are Offline");
                        toast.show(); }
                }
            }
        });
    }

    /**
     * list holds the rows for the current leg. It is the same object handed to the adapter and the
     * swipe helper, so GetTripDetail clearing and refilling it changes what they read.
     */
    private List<TripDetailsClass> list,list_all;
    private ProductListRecyclerAdapter adapter;
    private String currentDate="",currentTime="";

    @Override
    public void onItemClick(TripDetailsClass tdc) {
        // The tapped row is kept in tripDetailsClass for dialog 10. A call is offered only once
        // the trip has started.
        tripDetailsClass=tdc;
        Constant.showLog("str: "+tripDetailsClass.getMob_no());

        if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("Y")){
            showDia(10);
        }
    }

    @Override
    public void LtRSwiped(RecyclerView.ViewHolder viewHolder,int direction,int position,
                          String flag) {

        // A flag of "N" from the swipe helper means nothing is updated. Otherwise the cancel path
        // starts: dataFlag 1 and the row position are stored, a location is requested, and
        // setPassangerDataStatus1 finishes the work from handleNewLocation.
        if (!flag.equals("N")){
            constant=new Constant(TripActivity.this);
            constant.showPD();
            dataFlag=1;
            this.pos_status=position;
            if (ConnectivityTest.getNetStat(getApplicationContext())){
                provider.connect();
            }else{
                toast.setText("You Are Offline");
                toast.show(); }
        }
    }

    @Override
    public void RtLSwiped(RecyclerView.ViewHolder viewHolder, int direction,
                          int position, String flag) {

        // Same as the left-to-right swipe but with dataFlag 2, which leads to
        // setPassangerDataStatus2 and status "P".
        if (!flag.equals("N")){
            constant=new Constant(TripActivity.this);
            constant.showPD();
            dataFlag=2;
            this.pos_status=position;
            if (ConnectivityTest.getNetStat(getApplicationContext())){
                provider.connect();
            }else{
                toast.setText("You Are Offline");
                toast.show(); }
        }
    }

    /**
     * Marks the swiped row "C" on the current leg. It copies the row and refuses rows already "P"
     * or "C". Otherwise it stores the row's ids in fields, swaps the row in the adapter and posts
     * the status request. pos_status must still index the row that was swiped.
     */
    private void setPassangerDataStatus1(){
        TripDetailsClass tdcObj=list.get(pos_status);
        TripDetailsClass tdc=new TripDetailsClass();
        String getStatus="";

        tdc.setPass_name(tdcObj.getPass_name());
        tdc.setMob_no(tdcObj.getMob_no());
        tdc.setPicAddress(tdcObj.getPicAddress());
        tdc.setDropAddress(tdcObj.getDropAddress());
        tdc.setTripid(tdcObj.getTripid());
        tdc.setMob_no(tdcObj.getMob_no());
        tdc.setCollection(tdcObj.getCollection());
        tdc.setCollectionSt(tdcObj.getCollectionSt());
        tdc.setType(tdcObj.getType());
        tdc.setMastAuto(tdcObj.getMastAuto());
        tdc.setDetAuto(tdcObj.getDetAuto());
        tdc.setDetId(tdcObj.getDetId());
        tdc.setMastid(tdcObj.getMastid());
        if (dest_complete.equals("Y")){
            getStatus=tdcObj.getDropstatus();
        }else{
            getStatus=tdcObj.getPickStatus();
        }

        // The check reads the original row, so a row already marked "P" or "C" gets a toast
        // instead of a second request, and the rebuilt adapter redraws it.
        if (getStatus.equals("P") || getStatus.equals("C")){
            toast.setText("You Have Already Updated This Passanger");
            toast.show();
            setAdaperRecyclerData();

        } else {
            if (dest_complete.equals("Y")){
                tdc.setDropstatus("C");
                PicStatus=tdc.getDropstatus();
            }else{
                tdc.setPickStatus("C");
                PicStatus=tdc.getPickStatus();
            }

            passName=tdc.getPass_name();
            tripid=tdc.getTripid();
            detAuto=tdc.getDetAuto();
            detId=tdc.getDetId();
            mastAuto=tdc.getMastAuto();
            Mastid=tdc.getMastid();
            PassMobNO=tdc.getMob_no();
            triptype=tdc.getType();

            // Removing and re-adding at pos_status puts the updated copy back in the same place,
            // carrying the new status.
            adapter.removePassanger(pos_status);
            adapter.AddPassanger(tdc,pos_status,"C");

            if (ConnectivityTest.getNetStat(getApplicationContext())){

                // The field order is driver id, travel date, new status, current time, location
                // text, trip id, trip type, mastAuto, Mastid, detAuto, detId. Example: driver 7,
                // status "C", trip 40, type "P" and ids 3, 9, 21, 5 give
                // "7|<date>|C|<time>|<location>|40|P|3|9|21|5".
                pkUrl=driverid+"|"+traveldate+"|"+PicStatus+"|"+Constant.format_time.format(new Date())+"|"
                        +curr_location+"|"+tripid+"|"+triptype+"|"+mastAuto
                        +"|"+Mastid+"|"+detAuto+"|"+detId;
                new PassangerPicked().execute(pkUrl);
                Constant.showLog("pkUrl:"+pkUrl);
            }else{
                toast.setText("You Are Offline");
                toast.show(); }
        }
    }

    /**
     * Marks the swiped row "P" on the current leg, with the same refusal check, field updates,
     * adapter swap and request format as setPassangerDataStatus1.
     */
    private void setPassangerDataStatus2(){
        TripDetailsClass tdcObj=list.get(pos_status);

        TripDetailsClass tdc=new TripDetailsClass();
        String getStatus="";
        tdc.setPass_name(tdcObj.getPass_name());
        tdc.setMob_no(tdcObj.getMob_no());
        tdc.setPicAddress(tdcObj.getPicAddress());
        tdc.setCollection(tdcObj.getCollection());
        tdc.setCollectionSt(tdcObj.getCollectionSt());
        tdc.setTripid(tdcObj.getTripid());
        tdc.setMob_no(tdcObj.getMob_no());
        tdc.setType(tdcObj.getType());
        tdc.setMastAuto(tdcObj.getMastAuto());
        tdc.setDetAuto(tdcObj.getDetAuto());
        tdc.setDetId(tdcObj.getDetId());
        tdc.setMastid(tdcObj.getMastid());

        if (dest_complete.equals("Y")){
            getStatus=tdcObj.getDropstatus();
        }else{
            getStatus=tdcObj.getPickStatus();
        }

        if (getStatus.equals("P") ||
                getStatus.equals("C")){
            toast.setText("You Have Already Updated This Passanger");
            toast.show();
            setAdaperRecyclerData();

        } else {

            if (dest_complete.equals("Y")){
                tdc.setDropstatus("P");
                PicStatus=tdc.getDropstatus();
            }else{
                tdc.setPickStatus("P");
                PicStatus=tdc.getPickStatus();
            }

            passName=tdc.getPass_name();
            tripid=tdc.getTripid();
            PassMobNO=tdc.getMob_no();
            detAuto=tdc.getDetAuto();
            detId=tdc.getDetId();
            mastAuto=tdc.getMastAuto();
            Mastid=tdc.getMastid();
            triptype=tdc.getType();

            adapter.removePassanger(pos_status);
            adapter.AddPassanger(tdc,pos_status,"P");

            if (ConnectivityTest.getNetStat(getApplicationContext())){

                pkUrl=driverid+"|"+traveldate+"|"+PicStatus+"|"+Constant.format_time.format(new Date())+"|"
                        +curr_location+"|"+tripid+"|"+triptype+"|"+mastAuto
                        +"|"+Mastid+"|"+detAuto+"|"+detId;
                new PassangerPicked().execute(pkUrl);
                Constant.showLog("pkUrl:"+pkUrl);
            }else{
                toast.setText("You Are Offline");
                toast.show(); }
        }
    }

    /**
     * Runs once the location for completion arrives. It stores the end km, end date (dd/MMM/yyyy),
     * 24-hour end time, end location and the complete flag "Y" in preferences. It then posts the
     * driver id, "Y", travel date, location and km. Example: driver 7 ending at 1300.0 km sends
     * "7|Y|<date>|<location>|1300.0".
     */
    private void setEndTripsmsPopValue(){
        tripComp="Y";
        String date="",time="";

        DateFormat datetime_Format= new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        DateFormat time_Format= new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        date=datetime_Format.format(new Date());
        time=time_Format.format(new Date());

        SharedPreferences.Editor editor=FirstActivity.pref.edit();
        editor.putFloat(getString(R.string.pref_tripendkm),endKm);
        editor.putString(getString(R.string.pref_tripenddate),date);
        Constant.showLog("enddate  + endtime :"+date+time);
        editor.putString(getString(R.string.pref_tripendtime),time);
        editor.putString(getString(R.string.pref_tripendlocation),curr_location);
        editor.putString(getString(R.string.pref_destcomp),tripComp);
        editor.apply();

        endUrl=driverid+"|"+tripComp+"|"+traveldate+"|"
                +curr_location+"|"+endKm;
        new endTrip().execute(endUrl);

    }

    /**
     * Starts one sendSMS task per selected number, each with its own progress dialog and its own
     * reply handling, so three numbers mean three posts and up to three result messages. Each
     * request carries the number, current location, driver name and mobile, and the vehicle make
     * and number from the last fetched row.
     */
    private void sendMessage(){
        if (ConnectivityTest.getNetStat(getApplicationContext())){

            for (int i=0;i<SendSMSPassMobLs.size();i++){

                SMSUrl=SendSMSPassMobLs.get(i)+"|"+curr_location+"|"+driver_name+
                        "|"+driver_mobno+"|"+vehiclename+"|"+vehicle_no;
                Constant.showLog("SMSUrl: "+SMSUrl);
                new sendSMS(i).execute(SMSUrl);
            }
        }else{
            toast.setText("You Are Offline");
            toast.show(); }
    }

    /**
     * Rebuilds SendSMSPassMobLs by comparing each row's "first middle last" name with each
     * returned string. An empty selection leaves the list empty, which makes SEND ask for a
     * passenger. Rows sharing a full name each add their number, and a name returned twice adds
     * its number twice.
     */
    @Override
    public void getSelectedPassNamestoSendSMS(List<String> returnValue) {

        SendSMSPassMobLs.clear();
        if (returnValue.size()!=0){

            for (TripDetailsClass tdc:list){
                for (int i=0;i<returnValue.size();i++){
                    String fullName=tdc.getPass_name()+" "+tdc.getPass_name_middle()+" "
                            +tdc.getPass_name_last();
                    if (fullName.equals(returnValue.get(i))){
                        SendSMSPassMobLs.add(tdc.getMob_no());
                    }
                }
            }
        }
    }

    /**
     * Called by LocationProvider once a position is resolved. It disconnects, keeps the location
     * text for the request strings, then dispatches on dataFlag. Any exception from the chosen
     * step is caught here, so a failure there only prints a trace and disconnects.
     */
    @Override
    public void handleNewLocation(Location mLastLocation,String curr_location) {
        try {
            constant.showPD();
            provider.disconnect();
            Constant.showLog("handleNewLocation");
            this.curr_location=curr_location;
            Constant.showLog(curr_location);

            // dataFlag: 1 = cancel swipe, 2 = pick/drop swipe, 3 = end trip, 4 = send SMS
            if (dataFlag==1){
                setPassangerDataStatus1();
            }else if (dataFlag==2){
                setPassangerDataStatus2();
            }else if (dataFlag==3){
                setEndTripsmsPopValue();
            }else if (dataFlag==4){
                sendMessage();
            }
        }catch (Exception e){
            provider.disconnect();
            e.printStackTrace();
        }
    }

    @Override
    public void locationAvailable() {
        Constant.showLog("Location Available");
        writeLog("Location Available");
    }

    /**
     * When no location can be had, the provider is disconnected and dialog 16 opens; the action
     * that asked for the location is not carried out.
     */
    @Override
    public void locationUnavailable() {
        try {
            constant.showPD();
            provider.disconnect();

            Constant.showLog("Trip_activity_locationUnavailable");
            writeLog("locationUnavailable");
        }catch (Exception e){
            provider.disconnect();
            e.printStackTrace();
        }
        showDia(16);

    }

    /**
     * Every log line is prefixed with "TripActivity_" so this screen's entries stand apart in the
     * WriteLog output.
     */
    private void writeLog(String msg){
        WriteLog writeLog=new WriteLog();
        writeLog.writeLog(getApplicationContext(),"TripActivity_"+msg);
    }

    @Override
    public List<Integer> setPosition(List<Integer> position) {
        // Keeps the positions reported by the spinner adapter and returns the same list.
        posLs=position;
        Constant.showLog("ls.size"+posLs.size());
        return posLs;
    }

    @Override
    public void setSeletedPass(String selMobNo) {

    }

    private void callAllocationMaster(){

    }

    /**
     * Loads the driver's trip rows. The posted body is {"rData":{"details":"<driverId>|"}}, and
     * the reply drives the list, the shared trip fields and the stored flags.
     */
    public class GetTripDetail extends AsyncTask<String,Void,String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(TripActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The headers declare JSON both ways. The timeouts come from Constant, so all four
            // tasks share them.
            HttpPost post=new HttpPost("http://app-server.example/DRV_V2/service.svc/getPassangerData");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            DefaultHttpClient client=null;
            try {
                JSONStringer jsonStringer=new JSONStringer()
                        .object().key("rData").object()
                        .key("details").value(params[0])
                        .endObject().endObject();

                post.setEntity(new StringEntity(jsonStringer.toString()));

                BasicHttpParams basicHttpParams=new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constant.TIMEOUT_CON);
                HttpConnectionParams.setSoTimeout(basicHttpParams,Constant.TIMEOUT_SO);
                client=new DefaultHttpClient(basicHttpParams);
                HttpResponse response=client.execute(post);
                Constant.showLog("Saving : "+response.getStatusLine().getStatusCode());

                BasicResponseHandler basicResponseHandler=new BasicResponseHandler();
                // BasicResponseHandler throws for a status of 300 or more, so that case also falls
                // to the catch and returns "".
                String result=basicResponseHandler.handleResponse(response);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("GetTripDetail_"+e.getMessage());
            }finally {
                try {
                    if (client!=null){
                        client.getConnectionManager().shutdown();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    writeLog("GetTripDetail_doInBackground_finally_"+e.getMessage());
                }
            }

            // An empty string makes new JSONObject fail in onPostExecute, which then shows the
            // generic error toast.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                Constant.showLog(s);
                String result="";
                JSONObject jsonObject=new JSONObject(s);
                // The result field holds a JSON array encoded as a string. Stripping backslashes
                // turns its escaped quotes back into plain ones before it is parsed.
                result=jsonObject.getString("getPassangerDataResult").replace("\\","");

                JSONArray jsonArray=new JSONArray(result);

                Constant.showLog(result+"-"+jsonArray.length());
                // Each row overwrites the shared trip fields (mastAuto, tripdate, dest_complete,
                // triptype, driver and vehicle details), so the last row's values are the ones
                // used afterwards.
                if (jsonArray.length()>=1){
                    TripDetailsClass tdc;
                    list.clear();
                    for (int i=0;i<jsonArray.length();i++){
                        tdc=new TripDetailsClass();
                        tdc.setMastid(jsonArray.getJSONObject(i).getInt("MastId"));
                        mastAuto=jsonArray.getJSONObject(i).getInt("MastAuto");
                        tdc.setMastAuto(jsonArray.getJSONObject(i).getInt("MastAuto"));
                        tdc.setDetAuto(jsonArray.getJSONObject(i).getInt("detAuto"));
                        tdc.setDetId(jsonArray.getJSONObject(i).getInt("detId"));

                        tdc.setPass_name(jsonArray.getJSONObject(i).getString("First_Name"));
                        tdc.setPass_name_middle(jsonArray.getJSONObject(i).getString("Middle_Name"));
                        tdc.setPass_name_last(jsonArray.getJSONObject(i).getString("Last_Name"));

                        tdc.setDrivername(jsonArray.getJSONObject(i).getString("driver_name"));
                        driver_name=jsonArray.getJSONObject(i).getString("driver_name");

                        tdc.setDriver_mobno(jsonArray.getJSONObject(i).getString("driver_mobno"));
                        driver_mobno=jsonArray.getJSONObject(i).getString("driver_mobno");

                        tdc.setCollection(jsonArray.getJSONObject(i).getString("collection_through"));
                        tdc.setCollectionSt(jsonArray.getJSONObject(i).getString("collectionSt"));


                        tdc.setTripdate(jsonArray.getJSONObject(i).getString("newtrip_date"));
                        // Date and time arrive in Constant.format_save and are reformatted for
                        // display. A parse failure aborts the whole load through the catch.
                        tripdate=Constant.format_display.format(
                                Constant.format_save.parse(
                                        jsonArray.getJSONObject(i).getString("newtrip_date")));

                        tdc.setTriptime(jsonArray.getJSONObject(i).getString("newtrip_time"));
                        triptime=Constant.format_time.format(
                                Constant.format_save.parse(
                                        jsonArray.getJSONObject(i).getString("newtrip_time")));

                        tdc.setDriverid(jsonArray.getJSONObject(i).getInt("DriverId"));
                        tdc.setTripstart(jsonArray.getJSONObject(i).getString("TripStart"));
                        trip_start=jsonArray.getJSONObject(i).getString("TripStart");
                        sahara_start=jsonArray.getJSONObject(i).getString("SaharaStart");
                        tdc.setSahara_start(jsonArray.getJSONObject(i).getString("SaharaStart"));
                        tdc.setTripid(jsonArray.getJSONObject(i).getInt("TripId"));
                        tdc.setVehicleid(jsonArray.getJSONObject(i).getInt("VehicleId"));
                        tdc.setTriptype(jsonArray.getJSONObject(i).getInt("TripType"));
                        tdc.setPetroliumPump(jsonArray.getJSONObject(i).getString("PetroliumPump"));
                        tdc.setDiselToken(jsonArray.getJSONObject(i).getString("DiselToken"));
                        tdc.setTraveldate(jsonArray.getJSONObject(i).getString("TravelDate"));
                        traveldate=jsonArray.getJSONObject(i).getString("TravelDate");
                        tdc.setQty(jsonArray.getJSONObject(i).getInt("Qty"));
                        tdc.setRemark(jsonArray.getJSONObject(i).getString("Remark"));
                        remark=jsonArray.getJSONObject(i).getString("Remark");
                        tdc.setSahara_remark(jsonArray.getJSONObject(i).getString("SaharaRemark"));
                        sahara_remark=jsonArray.getJSONObject(i).getString("SaharaRemark");
                        tdc.setPickLoc(jsonArray.getJSONObject(i).getString("PickLoc"));
                        tdc.setMob_no(jsonArray.getJSONObject(i).getString("MobNo"));
                        tdc.setPicAddress(jsonArray.getJSONObject(i).getString("PickupAddress"));
                        tdc.setDropAddress(jsonArray.getJSONObject(i).getString("DropAddress"));

                        triptype=jsonArray.getJSONObject(i).getString("Type");
                        tdc.setTicketType(jsonArray.getJSONObject(i).getString("TicketType"));
                        tdc.setPickStatus(jsonArray.getJSONObject(i).getString("PickStatus"));
                        tdc.setDropstatus(jsonArray.getJSONObject(i).getString("DropStatus"));
                        tdc.setDestComplete(jsonArray.getJSONObject(i).getString("DestComplete"));
                        dest_complete=jsonArray.getJSONObject(i).getString("DestComplete");
                        tdc.setVehiclename(jsonArray.getJSONObject(i).getString("make"));
                        vehiclename=jsonArray.getJSONObject(i).getString("make");
                        tdc.setVehicleno(jsonArray.getJSONObject(i).getString("veh_no"));
                        vehicle_no=jsonArray.getJSONObject(i).getString("veh_no");

                        // Which rows are kept depends on the leg and the row's Type. With
                        // DestComplete "Y", an "M" row is added and the trip-start flag is taken
                        // from SaharaStart. A "P" row instead resets both flags to "N" and empties
                        // the list built so far. With any other DestComplete, only "P" rows are
                        // kept and the flag is taken from TripStart; "M" rows are skipped.
                        if (dest_complete.equals("Y")){
                            if (triptype.equals("M")){
                                triptype="M";
                                tdc.setType(triptype);
                                list.add(tdc);

                                SharedPreferences.Editor editor=FirstActivity.pref.edit();
                                editor.putInt(getString(R.string.pref_tripmastid),mastAuto);
                                editor.putString(getString(R.string.pref_tripstart),sahara_start);
                                editor.putString(getString(R.string.pref_destcomp),dest_complete);
                                editor.apply();

                            }else if (triptype.equals("P")){
                                triptype="P";
                                tdc.setType(triptype);
                                list.add(tdc);

                                SharedPreferences.Editor editor=FirstActivity.pref.edit();
                                editor.putInt(getString(R.string.pref_tripmastid),mastAuto);
                                editor.putString(getString(R.string.pref_tripstart),"N");
                                editor.putString(getString(R.string.pref_destcomp),"N");
                                editor.apply();
                                list.clear();

                            }
                        }else{
                            if (triptype.equals("P")){
                                triptype="P";
                                tdc.setType(triptype);
                                list.add(tdc);

                                SharedPreferences.Editor editor=FirstActivity.pref.edit();
                                editor.putInt(getString(R.string.pref_tripmastid),mastAuto);
                                editor.putString(getString(R.string.pref_tripstart),trip_start);
                                editor.putString(getString(R.string.pref_destcomp),dest_complete);
                                editor.apply();
                            }
                        }
                    }

                    // The menu and the start-km row are refreshed from the flags just written. The
                    // start km shown is the value stored in preferences, and the field is made
                    // read-only.
                    invalidateOptionsMenu();

                    if (FirstActivity.pref.getString(getString(R.string.pref_tripstart),"").equals("Y")){
                        lay_start_km.setVisibility(View.VISIBLE);
                        Float startKm=FirstActivity.pref.getFloat(getString(R.string.pref_tripstartkm),0f);
                        ed_startkm.setText(String.valueOf(startKm));
                        ed_startkm.setFocusable(false);
                        ed_startkm.setClickable(false);
                    }else{
                        lay_start_km.setVisibility(View.GONE);
                    }

                    setAdaperRecyclerData();
                }else{
                    // An empty array clears both flags to "N", so the menu offers start again.
                    toast.setText("Data Not Available");
                    toast.show();

                    SharedPreferences.Editor editor=FirstActivity.pref.edit();
                    editor.putString(getString(R.string.pref_tripstart),"N");
                    editor.putString(getString(R.string.pref_destcomp),"N");
                    editor.apply();
                    invalidateOptionsMenu();
                }
                pd.dismiss();
                writeLog("GetTripDetail_result_"+result);

            }catch (Exception e){
                writeLog("GetTripDetail_"+e.getMessage());
                e.printStackTrace();
                pd.dismiss();

                toast.setText("Something Went Wrong");
                toast.show();
            }
        }

    }

    /**
     * Posts one SMS request string. The index passed to the constructor is kept in size.
     */
    public class sendSMS extends AsyncTask<String,Void,String>{

        ProgressDialog pd;
        private int size=0;

        public sendSMS(int size){
            this.size=size;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(TripActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpPost post=new HttpPost("http://app-server.example/DRV_V2/service.svc/SendSMS");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            DefaultHttpClient client=null;
            try {
                JSONStringer jsonStringer=new JSONStringer()
                        .object().key("rData").object()
                        .key("details").value(params[0])
                        .endObject().endObject();

                post.setEntity(new StringEntity(jsonStringer.toString()));

                BasicHttpParams basicHttpParams=new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constant.TIMEOUT_CON);
                HttpConnectionParams.setSoTimeout(basicHttpParams,Constant.TIMEOUT_SO);
                client=new DefaultHttpClient(basicHttpParams);
                HttpResponse response=client.execute(post);
                Constant.showLog("Saving : "+response.getStatusLine().getStatusCode());

                BasicResponseHandler basicResponseHandler=new BasicResponseHandler();
                String result=basicResponseHandler.handleResponse(response);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("sendSMS_doInBackground_"+e.getMessage());
            }finally {
                try {
                    if (client!=null){

                        client.getConnectionManager().shutdown();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    writeLog("sendSMS_doInBackground_finally_"+e.getMessage());
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                Constant.showLog(s);
                String result="";
                JSONObject jsonObject=new JSONObject(s);
                result=jsonObject.getString("SendSMSResult").replace("\"","");
                Constant.showLog(result);
                pd.dismiss();
                writeLog("sendSMS_result_"+result+"_"+s);

                // The reply is stripped of quotes and split on "-". A first token of "0", "+2" or
                // "+3" opens retry dialog 12; anything else counts as sent. Example: "+2-x"
                // retries, while "1-x" shows the success toast.
                String[] msg=result.split("\\-");

                pd.dismiss();
                if (msg.length>0){
                    if (msg[0].equals("0")||msg[0].equals("+2")||msg[0].equals("+3")){
                        showDia(12);

                    }else{
                        toast.setText("SMS Send Successfully..");
                        toast.show(); }
                }else{
                    showDia(12); }
                pd.dismiss();
                writeLog("sendSMS_result_"+result);

            }catch (Exception e){
                writeLog("sendSMS_onPostExecute_"+e.getMessage());
                e.printStackTrace();
                pd.dismiss();
                toast.setText("Something Went Wrong");
                toast.show();

            }
        }
    }

    /**
     * Posts the pick/drop or cancel string built in setPassangerDataStatus1 or
     * setPassangerDataStatus2.
     */
    public class PassangerPicked extends AsyncTask<String,Void,String>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(TripActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpPost post=new HttpPost("http://app-server.example/DRV_V2/service.svc/PassangerStatus");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            DefaultHttpClient client=null;
            try {
                JSONStringer jsonStringer=new JSONStringer()
                        .object().key("rData").object()
                        .key("details").value(params[0])
                        .endObject().endObject();

                post.setEntity(new StringEntity(jsonStringer.toString()));

                BasicHttpParams basicHttpParams=new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constant.TIMEOUT_CON);
                HttpConnectionParams.setSoTimeout(basicHttpParams,Constant.TIMEOUT_SO);
                client=new DefaultHttpClient(basicHttpParams);
                HttpResponse response=client.execute(post);
                Constant.showLog("Saving : "+response.getStatusLine().getStatusCode());

                BasicResponseHandler basicResponseHandler=new BasicResponseHandler();
                String result=basicResponseHandler.handleResponse(response);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("PassangerPicked_doInBackground_"+e.getMessage());
            }finally {
                try {
                    if (client!=null){
                        client.getConnectionManager().shutdown();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    writeLog("PassangerPicked_doInBackground_finally_"+e.getMessage());
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                Constant.showLog(s);
                String result="";
                JSONObject jsonObject=new JSONObject(s);
                result=jsonObject.getString("PassangerStatusResult").replace("\"","");
                Constant.showLog(result);
                pd.dismiss();
                writeLog("StartTrip_result_"+result+"_"+s);

                String[] msg=result.split("\\-");
                pd.dismiss();
                if (msg.length>0){
                    // Uses the same success test as sendSMS. On success, PicStatus and the leg
                    // choose the dialog: "P" gives 14 on the drop leg or 5 otherwise, and "C"
                    // gives 15 or 7. A parse failure shows the toast and also retry dialog 6.
                    if (msg[0].equals("0")||msg[0].equals("+2")||msg[0].equals("+3")){
                        showDia(6);
                    }else{
                        if (PicStatus.equals("P")){
                            if (dest_complete.equals("Y")){
                                showDia(14);
                            }else{
                                showDia(5);
                            }

                        }else if (PicStatus.equals("C")){
                            if (dest_complete.equals("Y")){
                                showDia(15);
                            }else{
                                showDia(7); }
                        } }
                }else{
                    showDia(6); }
                pd.dismiss();
                writeLog("PassangerPicked_result_"+result);
            }catch (Exception e){
                writeLog("PassangerPicked_onPostExecute_"+e.getMessage());
                e.printStackTrace();
                pd.dismiss();

                toast.setText("Something Went Wrong");
                toast.show();
                showDia(6);
            }
        }

    }

    /**
     * Posts the completion string from setEndTripsmsPopValue. Success opens dialog 8, which clears
     * the trip flags and leaves the screen; a failure token or parse error opens retry dialog 9.
     */
    public class endTrip extends AsyncTask<String,Void,String>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(TripActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpPost post=new HttpPost("http://app-server.example/DRV_V2/service.svc/endTrip");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            DefaultHttpClient client=null;
            try {
                JSONStringer jsonStringer=new JSONStringer()
                        .object().key("rData").object()
                        .key("details").value(params[0])
                        .endObject().endObject();

                post.setEntity(new StringEntity(jsonStringer.toString()));

                BasicHttpParams basicHttpParams=new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(basicHttpParams, Constant.TIMEOUT_CON);
                HttpConnectionParams.setSoTimeout(basicHttpParams,Constant.TIMEOUT_SO);
                client=new DefaultHttpClient(basicHttpParams);
                HttpResponse response=client.execute(post);
                Constant.showLog("Saving : "+response.getStatusLine().getStatusCode());

                BasicResponseHandler basicResponseHandler=new BasicResponseHandler();
                String result=basicResponseHandler.handleResponse(response);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                writeLog("endTrip_doInBackground_"+e.getMessage());
            }finally {
                try {
                    if (client!=null){
                        client.getConnectionManager().shutdown();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    writeLog("endTrip_doInBackground_finally_"+e.getMessage());
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                Constant.showLog(s);
                String result="";
                JSONObject jsonObject=new JSONObject(s);
                result=jsonObject.getString("endTripResult").replace("\"","");
                Constant.showLog(result);
                pd.dismiss();
                writeLog("endTrip_result_"+result+"_"+s);

                String[] msg=result.split("\\-");
                pd.dismiss();
                if (msg.length>0){
                    if (msg[0].equals("0")||msg[0].equals("+2")||msg[0].equals("+3")){
                        showDia(9);
                    }else{
                        showDia(8); }
                }else{
                    showDia(9); }
                pd.dismiss();
                writeLog("endTrip_result_"+result);

            }catch (Exception e){
                writeLog("endTrip_onPostExecute_"+e.getMessage());
                e.printStackTrace();
                pd.dismiss();
                toast.setText("Something Went Wrong");
                toast.show();
                showDia(9);
            } } }

}

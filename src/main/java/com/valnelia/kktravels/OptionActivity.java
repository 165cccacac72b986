/*
 * Main option screen. On creation it wires its views, schedules a job and reads the installed
 * version. When online, it asks a server for the current version and offers a store update if the
 * server's leading version number is higher. Two buttons restyle themselves as a pair and open the
 * trip or diesel-token screens, while menu items and server failures route through showDia, which
 * builds one non-cancelable dialog chosen by an integer code. The error-report path copies the log
 * file, then mails it from AsyncTasks that share an AtomicInteger, so only the last finished send
 * can report success.
 */
package com.valnelia.kktravels;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelia.kktravels.connectivity.ConnectivityTest;
import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.interfaces.ServerCallback;
import com.valnelia.kktravels.log.CopyLog;
import com.valnelia.kktravels.log.WriteLog;
import com.valnelia.kktravels.mail.GMailSender;
import com.valnelia.kktravels.model.Utility;
import com.valnelia.kktravels.volleyrequests.VolleyRequests;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class OptionActivity extends AppCompatActivity implements View.OnClickListener {
    private Button bt_dieseltoken;
    private Button bt_trip;
    private Constant constant;
    private Toast toast;
    private TextView tv_version;
    /**
     * Holds versionCode + "." + versionName once onCreate reads the package. It stays "0" if that
     * lookup fails, so loadData then compares against a leading number of 0 and any positive
     * server number offers an update.
     */
    private String version = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        // init must run first: the version label, the offline toast and loadData's progress dialog
        // all use the views and helpers it creates.
        init();
        Utility.scheduledJob(this);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: versionCode 12 and versionName "2.1" give "12.2.1". Only the part before
            // the first dot, the code, is later compared, while the label shows just the name.
            this.version = packageInfo.versionCode + "." + packageInfo.versionName;
            this.tv_version.setText("Version : " + packageInfo.versionName);
            Constant.showLog(this.version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            writeLog("OptionActivity_" + e.getMessage());
        }
        // When offline the version check is skipped entirely; the user only sees the toast and can
        // still use the buttons wired below.
        if (ConnectivityTest.getNetStat(getApplicationContext())) {
            loadData();
        } else {
            this.toast.setText("You Are Offline");
            this.toast.show();
        }
        this.bt_trip.setOnClickListener(this);
        this.bt_dieseltoken.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item only opens a confirmation dialog; the real work happens in that dialog's
        // button handler. Returning super's result keeps default handling for other items.
        if (item.getItemId() == R.id.refresh) {
            showDia(1);
        } else if (item.getItemId() == R.id.report_error) {
            showDia(3);
        } else if (item.getItemId() == R.id.logout) {
            showDia(0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are restyled as a pair before the target screen opens. The tapped one turns
        // red with white text, the other white with red text, and each gets a matching icon.
        switch (v.getId()) {
            case R.id.bt_dieseltoken:
                this.bt_dieseltoken.setBackgroundResource(R.drawable.back_lay_red);
                this.bt_dieseltoken.setTextColor(getResources().getColor(R.color.white));
                this.bt_trip.setBackgroundResource(R.drawable.back_lay_white);
                this.bt_trip.setTextColor(getResources().getColor(R.color.red2));
                Drawable img_diesel = getApplicationContext().getResources().getDrawable(R.drawable.ic_diesel);
                // setCompoundDrawables uses whatever bounds the drawable already has, so each icon
                // is sized to 40 by 40 pixels first.
                img_diesel.setBounds(0, 0, 40, 40);
                this.bt_dieseltoken.setCompoundDrawables(img_diesel, null, null, null);
                Drawable img_trip_red = getApplicationContext().getResources().getDrawable(R.drawable.ic_trip_red);
                img_trip_red.setBounds(0, 0, 40, 40);
                this.bt_trip.setCompoundDrawables(img_trip_red, null, null, null);
                startActivity(new Intent(this, DieselTokenActivity.class));
                return;
            case R.id.bt_trip:
                this.bt_trip.setBackgroundResource(R.drawable.back_lay_red);
                this.bt_trip.setTextColor(getResources().getColor(R.color.white));
                this.bt_dieseltoken.setBackgroundResource(R.drawable.back_lay_white);
                this.bt_dieseltoken.setTextColor(getResources().getColor(R.color.red2));
                Drawable img_car = getApplicationContext().getResources().getDrawable(R.drawable.ic_sedan_car_front);
                img_car.setBounds(0, 0, 40, 40);
                this.bt_trip.setCompoundDrawables(img_car, null, null, null);
                Drawable img_petrol_red = getApplicationContext().getResources().getDrawable(R.drawable.ic_petrolpump_red);
                img_petrol_red.setBounds(0, 0, 40, 40);
                this.bt_dieseltoken.setCompoundDrawables(img_petrol_red, null, null, null);
                startActivity(new Intent(this, TripActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not fall through to the default handling; it delegates to a fresh Constant
        // helper's doFinish instead.
        new Constant(this).doFinish();
    }

    private void init() {
        // One toast is reused, so new text replaces the shown message instead of queuing another.
        this.toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.constant = new Constant(this);
        this.bt_trip = findViewById(R.id.bt_trip);
        this.bt_dieseltoken = findViewById(R.id.bt_dieseltoken);
        this.tv_version = findViewById(R.id.tv_version);
        // Refreshes the shared static preferences handle that the callbacks below read and write.
        FirstActivity.pref = getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Asks the server for its current version string. Through the callbacks it then records that
     * string, offers an update with code 4, or offers a retry with code 5.
     */
    private void loadData() {
        Constant.showLog("http://license.service.example/KKTDRV_V2/service.svc/GetVersion");
        this.constant.showPD();
        new VolleyRequests(this).checkVersion("http://license.service.example/KKTDRV_V2/service.svc/GetVersion", new ServerCallback() {
            @Override
            public void onSuccess(Object result) {
                OptionActivity.this.constant.showPD();
                String newversion = (String) result;
                // A null result or the string "0" skips the comparison, leaving stored preferences
                // and the UI untouched.
                if (newversion != null && !newversion.equals("0")) {
                    // Compare version codes; a newer one on the server asks for an update
                    String[] oldversionSplit = OptionActivity.this.version.split("\\.");
                    String[] newversionSplit = newversion.split("\\.");
                    // Only index 0 of each split is compared. Against local "12.2.1", server
                    // "13.2.2" gives 12 < 13 and opens the update dialog; server "11.9" gives 12 >
                    // 11 and saves "11.9" under pref_version; equal leading numbers do nothing.
                    // Integer.parseInt throws if either leading part is not a plain integer.
                    int oldVsyncNo = Integer.parseInt(oldversionSplit[0]);
                    int newVsyncNo = Integer.parseInt(newversionSplit[0]);
                    if (oldVsyncNo > newVsyncNo) {
                        SharedPreferences.Editor editor = FirstActivity.pref.edit();
                        editor.putString(OptionActivity.this.getString(R.string.pref_version), newversion);
                        editor.apply();
                    } else if (oldVsyncNo < newVsyncNo) {
                        OptionActivity.this.showDia(4);
                    }
                }
            }

            @Override
            public void onFailure(Object result) {
                OptionActivity.this.constant.showPD();
                // Any request failure opens the retry dialog, which checks connectivity again
                // before calling loadData.
                OptionActivity.this.showDia(5);
            }
        });
    }

    /**
     * Builds and shows one dialog per call, chosen by status: 0 logout, 1 refresh, 2 exit, 3 error
     * report, 4 update, 5 load failure. setCancelable(false) means back or an outside tap cannot
     * close it; only its buttons dismiss it.
     */
    private void showDia(int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        if (status == 1) {
            builder.setMessage("Do You Want To Refresh Data?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OptionActivity.this.toast.setText("Data Refreshed Successfully");
                    OptionActivity.this.toast.show();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (status == 2) {
            builder.setMessage("Do You Want To Exit App?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OptionActivity.this.doFinish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (status == 0) {
            builder.setMessage("Do You Want To Logout App?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout only clears the logged flag in the shared preferences and closes this
                    // screen. apply writes the change asynchronously, so closing does not wait on
                    // disk.
                    SharedPreferences.Editor editor = FirstActivity.pref.edit();
                    editor.putBoolean(OptionActivity.this.getResources().getString(R.string.pref_logged), false);
                    editor.apply();
                    dialog.dismiss();
                    OptionActivity.this.doFinish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (status == 3) {
            builder.setMessage("Do You Want To Report Error?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Connectivity is checked at tap time, not when the dialog opened, because the
                    // mail send needs the network.
                    if (ConnectivityTest.getNetStat(OptionActivity.this.getApplicationContext())) {
                        OptionActivity.this.exportfile();
                    } else {
                        OptionActivity.this.toast.setText("You Are Offline");
                        OptionActivity.this.toast.show();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (status == 4) {
            // The update dialog has no negative button and cannot be cancelled, so its only button
            // leads to the store.
            builder.setTitle("Update App");
            builder.setMessage("Smart Ticket New Version Is Available");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new Constant(OptionActivity.this).doFinish();
                    String packageName = OptionActivity.this.getPackageName();
                    // The market: scheme is tried first. If no installed app handles it,
                    // ActivityNotFoundException switches to the web-store URL for the same
                    // package.
                    try {
                        OptionActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        OptionActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    dialog.dismiss();
                }
            });
        } else if (status == 5) {
            builder.setMessage("Error While Loading Data");
            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ConnectivityTest.getNetStat(OptionActivity.this.getApplicationContext())) {
                        OptionActivity.this.loadData();
                    } else {
                        OptionActivity.this.toast.setText("You Are Offline");
                        OptionActivity.this.toast.show();
                    }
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
        builder.create().show();
    }

    /**
     * Runs one send per recipient. Every instance shares the caller's workCounter, which starts at
     * the recipient count and drops by one as each send finishes on the UI thread.
     */
    private class sendMail extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        String respMailId;
        GMailSender sender;
        private final AtomicInteger workCounter;

        sendMail(AtomicInteger workCounter, String mailId, GMailSender sender) {
            this.respMailId = mailId;
            this.sender = sender;
            this.workCounter = workCounter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This non-cancelable progress dialog stays up until onPostExecute dismisses it,
            // whichever branch runs there.
            this.pd = new ProgressDialog(OptionActivity.this);
            this.pd.setCancelable(false);
            this.pd.setMessage("Please Wait...");
            this.pd.show();
        }

        @Override
        protected String doInBackground(String... path) {
            try {
                this.sender.sendMail(Constant.mail_subject, Constant.mail_body, Constant.automailID, this.respMailId);
                return "1";
            } catch (Exception e) {
                OptionActivity.this.writeLog("OptionActivity_sendMailClass_" + e.getMessage());
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The decrement happens on every completion, success or failure. Example: with one
                // recipient the counter goes from 1 to 0, so a successful send shows "File
                // Exported Successfully".
                int count = this.workCounter.decrementAndGet();
                Constant.showLog("sendMail Work Counter " + count);
                if (result.equals("1")) {
                    if (count == 0) {
                        OptionActivity.this.writeLog("OptionActivity_sendMailClass_Mail_Send_Successfully");
                        Constant.showLog("sendMail END MULTI THREAD");
                        Constant.showLog("sendMail Work Counter END " + count);
                        OptionActivity.this.toast.setText("File Exported Successfully");
                    } else {
                        OptionActivity.this.writeLog("OptionActivity_sendMailClass_Mail_Send_UnSuccessfull1");
                        OptionActivity.this.toast.setText("Error While Sending Mail");
                    }
                } else {
                    OptionActivity.this.toast.setText("Error While Exporting Log File");
                    OptionActivity.this.writeLog("OptionActivity_sendMailClass_Mail_Send_UnSuccessfull");
                }
                OptionActivity.this.toast.show();
                // The progress dialog is dismissed in both the normal and the exception path, so
                // the screen is not left behind it.
                this.pd.dismiss();
            } catch (Exception e) {
                OptionActivity.this.writeLog("OptionActivity_sendMailClass_" + e.getMessage());
                e.printStackTrace();
                this.pd.dismiss();
            }
        }
    }

    /**
     * Closes this activity and sets its exit animation; overridePendingTransition right after
     * finish applies the slide pair to the closing transition. The gc call is only a request to
     * the runtime.
     */
    private void doFinish() {
        finish();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().freeMemory();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Mailing depends on the copy: sendMail1 runs only when CopyLog reports success. On failure
     * the outcome is written to the log and the user gets no message.
     */
    void exportfile() {
        if (new CopyLog().copyLog(getApplicationContext())) {
            writeLog("OptionActivity_exportfile_Log_File_Exported");
            sendMail1();
            return;
        }
        writeLog("OptionActivity_exportfile_Error_While_Log_File_Exporting");
    }

    void sendMail1() {
        try {
            // Folder lookup, sender setup and attachment all sit in one try, so any failure here
            // shows the export-error toast and starts no send.
            File folder = Constant.checkFolder(Constant.folder_name);
            File logfile = new File(folder, Constant.log_file_name);
            GMailSender sender = new GMailSender(Constant.automailID, Constant.autoamilPass);
            Constant.showLog("Attached Log File :- " + logfile.getAbsolutePath());
            sender.addAttachment(folder.getAbsolutePath() + File.separator + Constant.log_file_name, Constant.log_file_name, Constant.mail_body);
            String[] to = {Constant.mailReceipient};
            // The counter starts at the recipient count so the last finishing task sees zero.
            // Blank addresses are skipped without starting a task.
            AtomicInteger workCounter = new AtomicInteger(to.length);
            for (String i : to) {
                if (!i.equals("")) {
                    Constant.showLog("send Mail Recp :- " + i);
                    new sendMail(workCounter, i, sender).execute("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast.setText("Error While Exporting Log File");
            toast.show();
        }
    }

    /**
     * Every entry goes through WriteLog with "OptionActivity_" put in front of the given text.
     */
    private void writeLog(String strLog) {
        new WriteLog().writeLog(getApplicationContext(), "OptionActivity_" + strLog);
    }
}

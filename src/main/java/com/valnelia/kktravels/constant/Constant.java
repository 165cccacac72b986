/*
 * Holds the app-wide timeouts, date formats, file names and mail settings. Each screen gets its
 * own Constant, which shows or hides that screen's progress dialog and finishes it. The static
 * post builds the JSON body every server call uses, sends it on a fresh client with the timeouts
 * below, and returns the answer text or throws.
 */
package com.valnelia.kktravels.constant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONStringer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Settings shared by every screen, the progress dialog and finish of one screen, and the post
 * to the server.
 */
public class Constant {

    /**
     * Milliseconds that post waits to connect; after that it waits up to TIMEOUT_SO for data on
     * the socket.
     */
    public static final int TIMEOUT_CON = 30000;
    public static final int TIMEOUT_SO = 60000;

    public static final SimpleDateFormat format_save = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat format_display = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat format_time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    // A km as the numberDecimal fields take it and Float.parseFloat reads it: empty or "." is none.
    public static final String format_km = "\\d+\\.?\\d*|\\.\\d+";

    /**
     * CopyLog places the export copy of the log in this folder under external storage; WriteLog
     * writes the log itself under this file name in the app's files folder.
     */
    public static final String folder_name = "KKTravels";
    public static final String log_file_name = "KKTravels_Log.txt";

    // The account that mails the log, and who receives it. Placeholders: the company's own
    // account is not part of this source.
    public static final String automailID = "driverlog@kktravels.example";
    public static final String autoamilPass = "driverlog";
    public static final String mailReceipient = "support@kktravels.example";
    public static final String mail_subject = "KK Travels Driver App Log";
    public static final String mail_body = "Log file of the KK Travels driver app is attached.";

    private Activity activity;
    private ProgressDialog pd;

    public Constant(Activity activity) {
        this.activity = activity;
    }

    public void doFinish() {
        activity.finish();
    }

    // Every caller calls it twice: the first call shows the dialog, the second hides it.
    public void showPD() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        } else {
            // A new dialog is made each time and the user cannot cancel it, so only the paired
            // call closes it.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
        }
    }

    public static void showLog(String log) {
        Log.d("KKTravels", log);
    }

    public static File checkFolder(String folder_name) {
        File folder = new File(Environment.getExternalStorageDirectory(), folder_name);
        // The result of mkdirs is ignored: an existing folder is fine, and a failure shows up only
        // when the folder is used.
        folder.mkdirs();
        return folder;
    }

    // Posts {"rData":{"details":...}} to one of the server's calls, as the screens do, and
    // returns its answer.
    public static String post(String url, String details) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-type", "application/json");
        // JSONStringer escapes the text, so details such as "12|abc" go as
        // {"rData":{"details":"12|abc"}}.
        post.setEntity(new StringEntity(new JSONStringer().object().key("rData").object()
                .key("details").value(details).endObject().endObject().toString()));
        BasicHttpParams param = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(param, TIMEOUT_CON);
        HttpConnectionParams.setSoTimeout(param, TIMEOUT_SO);
        DefaultHttpClient client = new DefaultHttpClient(param);
        try {
            // BasicResponseHandler returns the body as text and throws for a status of 300 or
            // above, so an error answer reaches the caller as an exception.
            return new BasicResponseHandler().handleResponse(client.execute(post));
        } finally {
            // The client is made per call, so its connections are shut down whether the call
            // returns or throws.
            client.getConnectionManager().shutdown();
        }
    }
}

/*
 * Entry screen that asks for the app's runtime permissions one at a time. Once all are granted, it
 * sends the user to OptionActivity or LoginActivity depending on a stored logged-in flag, then
 * closes itself. checkpermmission asks for the first missing permission and returns.
 * onRequestPermissionsResult runs it again after each grant, so the chain moves one permission
 * forward per answer until doThis runs. The static pref and PREF_NAME are shared with other
 * screens, which read FirstActivity.pref directly.
 */
package com.valnelia.kktravels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.valnelia.kktravels.constant.Constant;
import com.valnelia.kktravels.log.WriteLog;
import com.valnelia.kktravels.permission.GetPermission;

public class FirstActivity extends AppCompatActivity {

    private Toast toast;
    private Constant constant;
    private Context context;
    /**
     * Static so other activities can read it directly; it stays null until this activity or
     * another screen, such as DieselTokenActivity.init, assigns it.
     */
    public static SharedPreferences pref;
    public static String PREF_NAME="Tickets";
    private GetPermission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        writeLog("FirstActivity called");
        setContentView(R.layout.activity_first);

        // Assigned before checkpermmission because doThis reads it immediately when every
        // permission is already granted.
        pref=getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        permission=new GetPermission();
        constant=new Constant(FirstActivity.this);
        context=getApplicationContext();

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        checkpermmission();
    }

    /**
     * Checks in a fixed order: camera, read storage, write storage, phone state, fine location,
     * coarse location. Each call requests only the first missing permission, and doThis runs only
     * when none are missing.
     */
    private void checkpermmission() {
        writeLog("permission checked");

        if (!permission.checkCameraPermission(getApplicationContext()))
        {
            permission.requestCameraPermission(getApplicationContext(),FirstActivity.this);
        }
        else if(!permission.checkReadExternalStoragePermission(getApplicationContext()))
        {
            permission.requestReadExternalPermission(getApplicationContext(),FirstActivity.this);
        }
        else if(!permission.checkWriteExternalStoragePermission(getApplicationContext()))
        {
            permission.requestWriteExternalPermission(getApplicationContext(),FirstActivity.this);
        }
        else if(!permission.checkReadPhoneStatePermission(getApplicationContext()))
        {
            permission.requestReadPhoneStatPermission(getApplicationContext(),FirstActivity.this);
        }
        else if(!permission.checkFineLocationPermission(getApplicationContext()))
        {
            permission.requestFineLocationPermission(getApplicationContext(),FirstActivity.this);
        }
        else if(!permission.checkCoarseLocationPermission(getApplicationContext()))
        {
            permission.requestCoarseLocationPermission(getApplicationContext(),FirstActivity.this);
        }
        else
        {
            doThis();
        }
    }

    private void doThis() {
        // A missing flag and a stored false both lead to login; only a stored true opens
        // OptionActivity.
        if(pref.contains(getString(R.string.pref_logged)))
        {
            if(pref.getBoolean(getString(R.string.pref_logged),false))
            {
                startActivity(new Intent(getApplicationContext(),OptionActivity.class));
                writeLog("goes to OptionActivity");
            }
            else
            {
                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                writeLog("goes to LoginActivity");
            }
        }
        else
        {
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
            writeLog("goes to LoginActivity");
        }

        overridePendingTransition(R.anim.enter, R.anim.exit);
        // Finishing here removes this screen from the back stack, so pressing back on the next
        // screen does not return to it.
        doFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A permission refused is not asked again at once: that would ask without end.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A grant for codes 1 to 5 runs the whole chain again, which skips the permissions already
        // granted and asks for the next missing one; code 6 goes straight to doThis.
        switch (requestCode){
            case 1:checkpermmission();break;
            case 2:checkpermmission();break;
            case 3:checkpermmission();break;
            case 4:checkpermmission();break;
            case 5:checkpermmission();break;
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doThis();
                }
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        // finish only marks the activity to close, so the toast cancel, transition and log below
        // still run.
        finish();
        toast.cancel();
        overridePendingTransition(R.anim.enter, R.anim.exit);
        writeLog("Activity finished");
    }

    private void writeLog(String log) {
        new WriteLog().writeLog(getApplicationContext(), "FirstActivity_"+log);
    }

}

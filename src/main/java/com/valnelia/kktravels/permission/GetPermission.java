/*
 * Pairs a check method and a request method for each of six runtime permissions, and routes all of
 * them through two private helpers. check compares ContextCompat's answer with PERMISSION_GRANTED,
 * and request asks for one permission under a fixed code. A caller checks first and requests only
 * when the check is false. The grant or refusal arrives later in the activity's
 * onRequestPermissionsResult, not as a return value. The class holds no state, so any instance
 * behaves the same.
 */
package com.valnelia.kktravels.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks the permissions that FirstActivity needs, one at a time. The request codes 1 to
 * 6 are the ones that FirstActivity.onRequestPermissionsResult tells apart.
 */
public class GetPermission {

    /**
     * Returns true only when the permission is already granted; a denied permission and one never
     * asked both give false.
     */
    private boolean check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(Activity activity, String permission, int requestCode) {
        // Sends a one-element array, so each system dialog and each result callback covers exactly
        // one permission, and the code alone tells the activity which one answered.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public boolean checkCameraPermission(Context context) {
        return check(context, Manifest.permission.CAMERA);
    }

    public void requestCameraPermission(Context context, Activity activity) {
        request(activity, Manifest.permission.CAMERA, 1);
    }

    public boolean checkReadExternalStoragePermission(Context context) {
        return check(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestReadExternalPermission(Context context, Activity activity) {
        request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 2);
    }

    public boolean checkWriteExternalStoragePermission(Context context) {
        return check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestWriteExternalPermission(Context context, Activity activity) {
        request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
    }

    public boolean checkReadPhoneStatePermission(Context context) {
        return check(context, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestReadPhoneStatPermission(Context context, Activity activity) {
        request(activity, Manifest.permission.READ_PHONE_STATE, 4);
    }

    public boolean checkFineLocationPermission(Context context) {
        return check(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestFineLocationPermission(Context context, Activity activity) {
        // Fine and coarse location are asked as separate requests under codes 5 and 6, each with
        // its own result.
        request(activity, Manifest.permission.ACCESS_FINE_LOCATION, 5);
    }

    public boolean checkCoarseLocationPermission(Context context) {
        return check(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestCoarseLocationPermission(Context context, Activity activity) {
        request(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 6);
    }
}

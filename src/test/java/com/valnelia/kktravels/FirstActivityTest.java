/*
 * Robolectric tests for how FirstActivity routes at start-up. With every permission in ALL
 * granted, it opens LoginActivity, or OptionActivity once the logged flag is set in its shared
 * preferences. With the camera permission denied, it requests that permission under code 1.
 * nextActivity builds and sets up a fresh FirstActivity on each call, so a preference written
 * between two calls is read by the second launch.
 */
package com.valnelia.kktravels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * The six permissions that GetPermission covers; granting all of them lets FirstActivity skip
     * every request.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private String nextActivity() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void allPermissionsGrantedOpensLoginOrHomeByLoggedFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing yet stored under pref_logged, the first launch must go to the login screen.
        shadowOf(app).grantPermissions(ALL);
        assertEquals(LoginActivity.class.getName(), nextActivity());

        // apply writes into the same preferences object that the next FirstActivity reads, so the
        // second launch sees the flag.
        app.getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.pref_logged), true).apply();
        assertEquals(OptionActivity.class.getName(), nextActivity());
    }

    @Test
    public void cameraNotGrantedIsAskedWithRequestCodeOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        // Denying after the blanket grant leaves only the camera missing, so the first request
        // seen must be code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that a denied result triggers no new request: the last request is still
        // the very same object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}

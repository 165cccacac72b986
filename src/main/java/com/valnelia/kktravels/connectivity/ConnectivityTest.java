/*
 * Reports the device online only when an active network exists and is connected; no active network
 * at all counts as offline.
 */
package com.valnelia.kktravels.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityTest {

    public static boolean getNetStat(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

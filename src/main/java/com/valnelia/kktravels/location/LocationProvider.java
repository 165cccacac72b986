/*
 * Registers for GPS updates only when that provider is enabled, reporting the choice to the
 * callback first. Every fix is then passed on as a Location and its "latitude,longitude" text
 * until disconnect.
 */
package com.valnelia.kktravels.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Gets one fix from Android's GPS provider and hands it to the screen as "latitude,longitude".
 * The screen calls disconnect() once it has the fix.
 */
public class LocationProvider implements LocationListener {

    public interface LocationCallback1 {
        void handleNewLocation(Location mLastLocation, String curr_location);

        void locationAvailable();

        void locationUnavailable();
    }

    private LocationManager locationManager;
    private LocationCallback1 callback;

    public LocationProvider(Context context, Activity activity, LocationCallback1 callback) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    public void connect() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callback.locationUnavailable();
            return;
        }
        callback.locationAvailable();
        // A minimum time and distance of 0 ask for every fix, so handleNewLocation can run many
        // times before disconnect.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void disconnect() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix at latitude 12.5 and longitude 77.25 arrives as "12.5,77.25".
        callback.handleNewLocation(location, location.getLatitude() + "," + location.getLongitude());
    }
}

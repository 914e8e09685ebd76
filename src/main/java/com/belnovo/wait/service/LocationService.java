/*
 * A started service that records the device location. On its first start it stores the last known
 * fix of each provider present, GPS then network, and registers for updates, and every update goes
 * through saveLocation. The static isRunning flag is set in onCreate and cleared in onDestroy, so
 * other code can check whether an instance exists.
 */
package com.belnovo.wait.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.belnovo.wait.AppPreference;

/**
 * Keeps the last known location in AppPreference ("LAST_LATITUDE" / "LAST_LONGITUDE"), where
 * UserModel.GetLastGeoPoint reads it.
 */
public class LocationService extends Service {
    /**
     * Static, so it tracks the service for the whole process rather than one instance.
     */
    private static boolean isRunning = false;

    /**
     * Updates come at most once per 60,000 ms and only after a move of at least 10 m.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 10;

    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call; this check registers the providers only
        // once per service instance.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (mLocationManager.getAllProviders().contains(provider)) {
                    // GPS is stored before network, so when both have a last fix, the network one
                    // overwrites it.
                    saveLocation(mLocationManager.getLastKnownLocation(provider));
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mLocationListener);
                }
            }
        }
        // Asks the system to recreate the service after killing it; the intent is not used, so a
        // null intent on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so no updates arrive after the service is destroyed.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void saveLocation(Location location) {
        // getLastKnownLocation can return null; the previously stored coordinates are then kept.
        if (location != null) {
            // Stored as strings because SharedPreferences has no double type;
            // UserModel.GetLastGeoPoint parses them back.
            AppPreference.setStr("LAST_LATITUDE", String.valueOf(location.getLatitude()));
            AppPreference.setStr("LAST_LONGITUDE", String.valueOf(location.getLongitude()));
        }
    }
}

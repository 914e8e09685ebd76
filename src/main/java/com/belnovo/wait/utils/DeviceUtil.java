/*
 * Device checks: whether a connected network is active, and a reverse-geocoded address line for a
 * coordinate, using the application context from WaitApp.
 */
package com.belnovo.wait.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnovo.wait.WaitApp;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case reads
        // as offline.
        return info != null && info.isConnected();
    }

    /**
     * The first address line of the place at the point, or "" when the geocoder finds none.
     */
    public static String getLocationName(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(WaitApp.getContext(), Locale.getDefault());
        try {
            // Asks for at most one match. An IOException, for example with no network, is logged
            // and also ends in the empty string.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0)
                return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}

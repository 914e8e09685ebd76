/*
 * Checks the location path. With both location permissions granted and a last known GPS fix,
 * MainActivity starts LocationService, which then reports that fix and each later fix, so
 * UserModel.GetLastGeoPoint returns them. After the service is destroyed, a boot broadcast starts
 * it again. location builds a fix, and assertPoint idles the main looper before reading the stored
 * point.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.service.LocationService;
import com.belnovo.wait.ui.activity.MainActivity;
import com.parse.ParseGeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationService, started by the list and at boot, keeps the last location for UserModel.GetLastGeoPoint. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void locationReachesGetLastGeoPointAndBootStartsTheService() {
        TestSupport.useLocalFoursquare();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // This fix is the last known location the service finds when it starts.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.7583, -73.9857));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The service is built from the very intent the list screen started and is run with start
        // id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // isRunning is true after the start and false again after destroy.
        assertTrue(LocationService.isRunning());
        assertPoint(40.7583, -73.9857);

        // A new fix replaces the stored point.
        locations.simulateLocation(location(40.7681, -73.9819));
        assertPoint(40.7681, -73.9819);

        service.destroy();
        assertFalse(LocationService.isRunning());
        // The boot broadcast must start the service again, and idle delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static void assertPoint(double latitude, double longitude) {
        // Idles first so updates posted to the main looper are applied; the 1e-9 tolerance demands
        // the point equal the fix.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ParseGeoPoint point = UserModel.GetLastGeoPoint();
        assertEquals(latitude, point.getLatitude(), 1e-9);
        assertEquals(longitude, point.getLongitude(), 1e-9);
    }
}

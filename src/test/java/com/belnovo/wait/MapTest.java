/*
 * Checks the map screen for a venue put in MapActivity's static field. The user's saved place is
 * shown by name, and the map holds a venue marker and a Me marker, with the camera between them.
 * Start opens navigation and saves the venue on the user; signed out, it asks the user to sign in.
 * PlaceGeocoder replaces the geocoder so a place's name is just its coordinates.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.ui.activity.MapActivity;
import com.belnovo.wait.ui.dialog.SignInDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Map, my place name, Start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.PlaceGeocoder.class)
public class MapTest {
    /** ShadowGeocoder answers per instance; DeviceUtil makes a new Geocoder each call. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Returns one address whose line is latitude,longitude, so the shown name follows directly
         * from the saved coordinates.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void mapShowsBothPlacesAndStartSavesTheVenueAndNavigates() throws Exception {
        ParseUser user = TestSupport.signUp("Map Tester");
        // The user's place comes from these preferences, and the geocoder turns them into the text
        // 40.758,-73.9855.
        AppPreference.setStr("LAST_LATITUDE", "40.758");
        AppPreference.setStr("LAST_LONGITUDE", "-73.9855");
        EstablishmentModel venue = new EstablishmentModel();
        venue.id = "test-venue-" + System.nanoTime();
        venue.lonLat = new ParseGeoPoint(40.7614, -73.9776);
        // The activity reads the venue from this static field, so it must be set before the
        // activity is built.
        MapActivity.mEstablishment = venue;
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

        assertEquals("40.758,-73.9855", ((EditText) map.findViewById(R.id.edt_current)).getText().toString());
        // A one-slot array lets the anonymous callback hand the map back.
        final GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap ready) {
                google[0] = ready;
            }
        });
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A zoom above 0 shows the screen has already set its camera.
                return google[0] != null && google[0].cameraPosition.zoom > 0;
            }
        });
        GoogleMap m = google[0];
        // Marker 0 is the venue and marker 1 the user, titled Me.
        assertEquals(2, m.markers.size());
        assertAt(40.7614, -73.9776, m.markers.get(0).position);
        assertEquals("Me", m.markers.get(1).title);
        assertAt(40.758, -73.9855, m.markers.get(1).position);
        LatLng c = m.cameraPosition.target;
        // The camera target lies strictly between the two places on both axes.
        assertTrue(c.latitude > 40.758 && c.latitude < 40.7614 && c.longitude > -73.9855 && c.longitude < -73.9776);

        map.findViewById(R.id.btn_start).performClick();
        // Navigation gets the venue's coordinates with six decimals each.
        assertEquals("google.navigation:q=40.761400,-73.977600", shadowOf(map).getNextStartedActivity().getDataString());
        user.fetch(); // waits for the queued Start save
        // The server must now hold the venue id on the user.
        assertEquals(venue.id, TestSupport.parse("GET", "users/" + user.getObjectId(), null).getString("establishmentId"));

        ParseUser.logOut();
        // Signed out, Start opens SignInDialog instead of navigating.
        map.findViewById(R.id.btn_start).performClick();
        assertEquals(SignInDialog.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertAt(double latitude, double longitude, LatLng at) {
        // Compares the coordinates as text, so they must match exactly and a failure shows both
        // values.
        assertEquals(latitude + "," + longitude, at.latitude + "," + at.longitude);
    }
}

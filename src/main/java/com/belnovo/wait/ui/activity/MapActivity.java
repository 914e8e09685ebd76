/*
 * Shows the chosen establishment and the user's last known position on a map. Start records the
 * establishment on the signed-in user and opens navigation through AppGlobals.OpenDriveApp.
 * mEstablishment must be set before this activity starts, because onCreate reads it. The markers
 * and camera are set up only once getMapAsync calls onMapReady.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belnovo.wait.AppGlobals;
import com.belnovo.wait.R;
import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.ui.dialog.SignInDialog;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MyMath;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

public class MapActivity extends BaseActionBarActivity implements OnMapReadyCallback, View.OnClickListener {

	public static MapActivity instance = null;
	/**
	 * Static input set by the caller; its name, id and lonLat are read in initialize, onClick and
	 * showMap.
	 */
	public static EstablishmentModel mEstablishment;
	EditText edt_establishment, edt_current;
	private GoogleMap googleMap;
	/**
	 * Read again in initialize, which overwrites this initial value.
	 */
	ParseGeoPoint currPoint = UserModel.GetLastGeoPoint();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SetTitle(R.string.map, -1);
		ShowActionBarIcons(true, R.id.action_back);
		setContentView(R.layout.activity_map);

		edt_establishment = (EditText) findViewById(R.id.edt_establishment);
		edt_current = (EditText) findViewById(R.id.edt_current);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
        
		findViewById(R.id.btn_start).setOnClickListener(this);
		
		initialize();
	}

	private void initialize() {
		currPoint = UserModel.GetLastGeoPoint();

		edt_establishment.setText(mEstablishment.name);
		// Turns the last known position into a place name for the current-location field.
		String current = DeviceUtil.getLocationName(currPoint.getLatitude(),currPoint.getLongitude());
		edt_current.setText(current);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_start:
			ParseUser user = ParseUser.getCurrentUser();
			if (user != null) {
				// The save runs without a callback, so navigation opens without waiting for it. A
				// user who is not signed in gets the sign-in dialog instead.
				user.put("establishmentId", mEstablishment.id);
				user.saveInBackground();

				AppGlobals.OpenDriveApp(instance,mEstablishment.lonLat);
			}else
				SignInDialog.OpenMe();
			break;

		default:
			break;
		}

	}

	@Override
	public void onMapReady(GoogleMap mGoogleMap) {
		googleMap = mGoogleMap;

		// Initializes the maps library and clears the map before showMap adds markers.
		MapsInitializer.initialize(instance);
		googleMap.clear();
		showMap();
	}

	/**
	 * Adds a red marker for the establishment when it has a point and a green "Me" marker for the
	 * last position. The bounds then include both points plus two corners placed by MyMath.move at
	 * ±range from their centre, with range = 2000·√2/2 ≈ 1414.2. This way the camera never frames
	 * less than that box, even when the two points coincide.
	 */
	private void showMap() {
		ParseGeoPoint establishmentPoint = mEstablishment.lonLat;
		if (establishmentPoint != null) {
			googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(establishmentPoint.getLatitude(),establishmentPoint.getLongitude()))
					.snippet(mEstablishment.name).anchor(0.5f, 0.9f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
		}

		ParseGeoPoint currPoint = UserModel.GetLastGeoPoint();
		googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(currPoint.getLatitude(),currPoint.getLongitude()))
				.title("Me")
				.anchor(0.5f, 0.875f)
				.snippet("")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));

		// When the establishment has no point, the bounds start from the current position alone.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (establishmentPoint != null) {
			LatLng establishpoint = new LatLng(establishmentPoint.getLatitude(),establishmentPoint.getLongitude());
			builder.include(establishpoint);
		}
		if (currPoint != null) {
			LatLng curpoint = new LatLng(currPoint.getLatitude(),currPoint.getLongitude());
			builder.include(curpoint);
		}
		LatLngBounds bounds = builder.build();
        
		Double diameter = 2000.0;
		Double range = (diameter * Math.sqrt(2)) / 2;
		LatLng center = bounds.getCenter();
		LatLng northEast = MyMath.move(center, range, range);
		LatLng southWest = MyMath.move(center, -range, -range);
		builder.include(northEast);
		builder.include(southWest);

		bounds = builder.build();
		@SuppressWarnings("deprecation")
		final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
		// The bounds update is applied on the first camera change, and the listener then removes
		// itself so later panning by the user is left alone.
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				googleMap.moveCamera(cu);
				googleMap.animateCamera(cu);
				googleMap.setOnCameraChangeListener(null);
			}
		});
	}
}

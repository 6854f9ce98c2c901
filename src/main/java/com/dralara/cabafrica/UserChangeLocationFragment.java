/*
 * Pickup search screen: a found address and its coordinates become the shared pickup point, and
 * then the user home screen restarts. Going back restarts it with the pickup point unchanged.
 */
package com.dralara.cabafrica;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.google.android.gms.maps.model.LatLng;

public class UserChangeLocationFragment extends LocationSearchFragment {

	@Override
	int layoutId() {
		return R.layout.user_change_location_layout;
	}

	@Override
	void onAddress(String address, LatLng latLng) {
		LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = address;
		// These are set after the base class has restored the old pickup coordinates, so these are
		// the values kept.
		LatitudeLongitude.PICKUP_LOC_LAT = latLng.latitude;
		LatitudeLongitude.PICKUP_LOC_LONG = latLng.longitude;
		restartHome();
	}

	@Override
	void goBack() {
		restartHome();
	}
}

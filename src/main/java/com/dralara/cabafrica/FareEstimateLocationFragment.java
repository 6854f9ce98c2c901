/*
 * Fare-estimate search screen: a found address is stored as the shared fare-estimate address. Both
 * a found address and going back restart the user home screen.
 */
package com.dralara.cabafrica;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.google.android.gms.maps.model.LatLng;

public class FareEstimateLocationFragment extends LocationSearchFragment {

	@Override
	int layoutId() {
		return R.layout.fare_estimate_location_layout;
	}

	@Override
	void onAddress(String address, LatLng latLng) {
		LatitudeLongitude.FARE_ESTIMATE_ADDRESS = address;
		restartHome();
	}

	@Override
	void goBack() {
		restartHome();
	}
}

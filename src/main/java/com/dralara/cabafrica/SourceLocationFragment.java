/*
 * Source search screen: a found address becomes the shared source address. Both a found address
 * and going back lead to a fresh source-destination screen.
 */
package com.dralara.cabafrica;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.google.android.gms.maps.model.LatLng;

public class SourceLocationFragment extends LocationSearchFragment {

	@Override
	int layoutId() {
		return R.layout.source_location_layout;
	}

	@Override
	void onAddress(String address, LatLng latLng) {
		LatitudeLongitude.SOURCE_LOCATION_ADDRESS = address;
		restartSourceDest();
	}

	@Override
	void goBack() {
		restartSourceDest();
	}
}

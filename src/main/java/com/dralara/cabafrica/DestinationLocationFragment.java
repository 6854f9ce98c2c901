/*
 * Destination search screen: a found address becomes the shared destination address. Both a found
 * address and going back lead to a fresh source-destination screen.
 */
package com.dralara.cabafrica;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.google.android.gms.maps.model.LatLng;

public class DestinationLocationFragment extends LocationSearchFragment {

	@Override
	int layoutId() {
		return R.layout.destination_location_layout;
	}

	@Override
	void onAddress(String address, LatLng latLng) {
		LatitudeLongitude.DEST_LOCATION_ADDRESS = address;
		restartSourceDest();
	}

	@Override
	void goBack() {
		restartSourceDest();
	}
}

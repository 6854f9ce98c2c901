package com.dralara.cabafrica;

import com.app.pickup.locationmanager.LatitudeLongitude;

public class SourceLocationFragment extends LocationSearchFragment {

	@Override
	int layoutId() {
		return R.layout.source_location_layout;
	}

	@Override
	void onAddress(String address) {
		LatitudeLongitude.SOURCE_LOCATION_ADDRESS = address;
		restartSourceDest();
	}

	@Override
	void goBack() {
		restartSourceDest();
	}
}

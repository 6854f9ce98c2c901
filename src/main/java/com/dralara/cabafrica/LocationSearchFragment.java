/*
 * Base for the address search screens: it inflates the subclass layout and geocodes the typed
 * address. A found address goes to onAddress, and the back image calls goBack. Subclasses choose
 * the layout and where the result is stored. They leave through restartHome or restartSourceDest,
 * which start a new screen and finish the hosting activity.
 */
package com.dralara.cabafrica;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.pickup.locationmanager.AddressOrLatLong;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.utils.CommonUtilities;
import com.google.android.gms.maps.model.LatLng;

public abstract class LocationSearchFragment extends Fragment {

	abstract int layoutId();

	/**
	 * Called only with a non-empty trimmed address that geocoded to a non-null point.
	 */
	abstract void onAddress(String address, LatLng latLng);

	abstract void goBack();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View locationView = inflater.inflate(layoutId(), container, false);
		final EditText etAddress = (EditText) locationView.findViewById(R.id.et_location_address);
		Button btnSearch = (Button) locationView.findViewById(R.id.btn_location_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = etAddress.getText().toString().trim();
				// The input is trimmed first, so an entry of blanks alone counts as empty.
				if (address.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter address");
				} else {
					// The look-up also moves the shared pickup point: it stays, and a pickup form moves it itself
					Double pickupLat = LatitudeLongitude.PICKUP_LOC_LAT, pickupLong = LatitudeLongitude.PICKUP_LOC_LONG;
					LatLng latLng = AddressOrLatLong.getLatLongFromAddress(getActivity(), address);
					LatitudeLongitude.PICKUP_LOC_LAT = pickupLat;
					LatitudeLongitude.PICKUP_LOC_LONG = pickupLong;
					// A null point means the look-up found nothing; onAddress is not called and
					// the screen stays open.
					if (latLng == null) {
						CommonUtilities.toastShort(getActivity(), "Unable to find this address");
					} else {
						onAddress(address, latLng);
					}
				}
			}
		});
		ImageView imgBack = (ImageView) locationView.findViewById(R.id.img_location_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		return locationView;
	}

	/**
	 * Finishing the host after starting the new screen keeps the back button from returning to
	 * this search screen.
	 */
	void restartHome() {
		startActivity(new Intent(getActivity(), UserHomeFragmentActivity.class));
		getActivity().finish();
	}

	void restartSourceDest() {
		Intent intent = new Intent(getActivity(), SourceDestFragmentActivity.class);
		// Always sends the value navForClearNo under the key navForClear to the source-destination
		// screen.
		intent.putExtra("navForClear", "navForClearNo");
		startActivity(intent);
		getActivity().finish();
	}
}

/*
 * Shows the signed-in user's name and picture from the session, marks the device's current
 * position from GPSTracker on the map, and reverse-geocodes that position into address, area and
 * postcode lines. getAddress does every map and text update. onCreate calls it once, and after
 * that a background thread calls it every 20 seconds by handing each call to the UI thread. The
 * thread is kept in a field so that onBackPressed and onDestroy can interrupt it and end the
 * refresh loop.
 */
package com.dralara.cabafrica;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pickup.locationmanager.GPSTracker;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DriverLocation extends Activity {

	GoogleMap googleMap;
	TextView tvPresentLocationAddr, tvPresentLocationArea,
			tvPresentLocationZip;
	GPSTracker gps;

	String driverFLName, loggedUserImgUrl;
	/**
	 * Refresh loop started by runLocationThread; it stays null until then and is interrupted to
	 * stop it.
	 */
	Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_location);

		loggedUserImgUrl = SessionManagement1.getUserImage(DriverLocation.this);
		driverFLName = SessionManagement1.getUserFandLName(DriverLocation.this);

		TextView tvDriverName = (TextView) findViewById(R.id.tv_driver_location_title);
		TextView tvCancel = (TextView) findViewById(R.id.tv_driver_location_cancel);
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.fr_driver_location_map)).getMap();
		ImageView ivDriverDp = (ImageView) findViewById(R.id.iv_driver_location_driver_dp);
		tvPresentLocationAddr = (TextView) findViewById(R.id.tv_driver_location_adress);
		tvPresentLocationArea = (TextView) findViewById(R.id.tv_driver_location_area_name);
		tvPresentLocationZip = (TextView) findViewById(R.id.tv_driver_location_zip);

		tvDriverName.setText(driverFLName);

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Glide shows loading_black_dark while the image loads and icon_profile_round if the URL
		// fails to load.
		Glide.with(DriverLocation.this)
				.load(Uri.parse(loggedUserImgUrl)).asBitmap()
				.placeholder(R.drawable.loading_black_dark)
				.error(R.drawable.icon_profile_round).into(ivDriverDp);

		// Fills the screen straight away, because the thread's first refresh only comes after its
		// opening 20-second sleep.
		getAddress();

		// every 20 seconds, update the screen with new information
		// about the driver.
		runLocationThread();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Interrupting ends the loop in one of two ways: it wakes the sleep with
		// InterruptedException, or it sets the flag that the while condition checks.
		if (thread != null)
			thread.interrupt();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null)
			thread.interrupt();
	}

	private void getAddress() {
		// A new tracker is built on every call, including each 20-second refresh.
		gps = new GPSTracker(DriverLocation.this);

		// check if GPS enabled
		if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			LatLng latLng = new LatLng(latitude, longitude);

			// Removes the previous refresh's marker so that only the current position is marked.
			googleMap.clear();
			googleMap
					.addMarker(new MarkerOptions().position(latLng)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_marker_current_location)));

			// The zoom level of 12 is fixed, so any zoom the user applied is reset on each
			// refresh.
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(latitude, longitude), 12));

			Geocoder gcd = new Geocoder(DriverLocation.this, Locale.getDefault());
			List<Address> address;

			try {
				// Asks for at most one match, and only that first address fills the text views.
				address = gcd.getFromLocation(latitude, longitude, 1);
				// With no match the method returns after the marker has already moved, leaving the
				// previous address text on screen.
				if (address == null || address.isEmpty())
					return;
				String currentLocation = address.get(0).getAddressLine(0);
				String currentCity = address.get(0).getLocality();
				String currentState = address.get(0).getAdminArea();
				String currentPincode = address.get(0).getPostalCode();
				String currentCountry = address.get(0).getCountryName();

				tvPresentLocationAddr.setText(currentLocation);
				// A missing locality, state, postcode or country is appended as the text null; for
				// example, a missing locality gives null, followed by the state.
				tvPresentLocationArea.setText(currentCity + ", " + currentState);
				tvPresentLocationZip
						.setText(currentPincode + ", " + currentCountry);

			} catch (IOException e) {
				// A geocoder failure is only logged; the marker has already moved but the text
				// keeps its old values.
				e.printStackTrace();
			}
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
	}

	private void runLocationThread() {
		Log.e("Came", "Came");
		thread = new Thread() {
			@Override
			public void run() {
				try {
					// Sleeps before each refresh, so updates come 20 seconds apart, starting 20
					// seconds after onCreate.
					while (!isInterrupted()) {
						Thread.sleep(20000);
						// getAddress touches the map and views, so it is posted to the UI thread
						// instead of running on this thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.e("AdressThread", "AdressThread");
								getAddress();
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};
		thread.start();
	}

}

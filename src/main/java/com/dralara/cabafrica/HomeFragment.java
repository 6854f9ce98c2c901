/*
 * Builds the start screen: it inflates the home layout, checks the location providers, and either
 * prompts for location settings or stores the tracker's position in the shared static coordinates
 * and an address session. It then reverse-geocodes those static coordinates to a city name for the
 * city session, storing a fixed fallback city if that fails. The login button opens a two-choice
 * dialog that starts one of two login activities. The register button swaps in the registration
 * fragment.
 */
package com.dralara.cabafrica;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.pickup.locationmanager.AddressOrLatLong;
import com.app.pickup.locationmanager.GPSTracker;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.AddressSession;
import com.app.pickup.sessionmgmt.CitySession;
import com.app.pickup.utils.CommonUtilities;

import java.util.List;
import java.util.Locale;

public class HomeFragment extends Fragment {
	
	Button btnRegisterHome, btnLoginHome;
	View homeView;
	GPSTracker gpsTracker;
	boolean isGpsEnabled = false;
	boolean isNetworkEnabled = false;
	LocationManager locationManager;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		homeView = inflater.inflate(R.layout.home_layout, container, false);
		
		btnLoginHome = (Button)homeView.findViewById(R.id.btn_login_hl);
		btnRegisterHome = (Button)homeView.findViewById(R.id.btn_register_hl);
		
		
		//Current Location
		
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Each provider is queried in its own try, so a failure reading one still lets the other
		// be read; a flag whose query throws keeps its false default.
		try {
			isGpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		gpsTracker = new GPSTracker(getActivity());
		
		// With neither provider on, only the settings alert is shown, and the static coordinates
		// keep whatever they held before this call.
		if(!isGpsEnabled && !isNetworkEnabled){
			gpsTracker.showSettingsAlert();
		} else {
			
			// A reading of exactly (0.0, 0.0) counts as no fix, but one non-zero axis is enough;
			// for example latitude 0.0 with longitude 36.8 passes.
			if (gpsTracker.canGetLocation() && (gpsTracker.getLatitude() != 0.0 || gpsTracker.getLongitude() != 0.0)) {
				
				LatitudeLongitude.CURRENT_LAT = gpsTracker.getLatitude();
				LatitudeLongitude.CURRENT_LONG = gpsTracker.getLongitude();
				
				String currentLoc = AddressOrLatLong.getAddressFromLatLong(getActivity(), LatitudeLongitude.CURRENT_LAT, LatitudeLongitude.CURRENT_LONG);
				
				// The address is followed by three empty strings and then the same current
				// latitude/longitude pair three times, all converted to text.
				AddressSession.createAddressSession(getActivity(), currentLoc, "", "", "", String.valueOf(LatitudeLongitude.CURRENT_LAT), String.valueOf(LatitudeLongitude.CURRENT_LONG), String.valueOf(LatitudeLongitude.CURRENT_LAT), String.valueOf(LatitudeLongitude.CURRENT_LONG), String.valueOf(LatitudeLongitude.CURRENT_LAT), String.valueOf(LatitudeLongitude.CURRENT_LONG));
			}
			
		}
		
		// Geocoding reads the static coordinates even when this call did not update them, so it
		// may resolve a position stored earlier or the fields' initial values.
		try {
			
			Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
			try {
				// Only one match is requested, and the locality of that first match becomes the
				// city.
				List<Address> addresses = gcd.getFromLocation(LatitudeLongitude.CURRENT_LAT, LatitudeLongitude.CURRENT_LONG, 1);
				
				String currentCity = addresses.get(0).getLocality();
				Log.e("currentCity", currentCity);
				CitySession.createCitySession(getActivity(), currentCity);
			} catch (NullPointerException e) {
				e.printStackTrace();
				CommonUtilities.toastLong(getActivity(), "Geocoder is not working... Please restart your mobile");
				
				CitySession.createCitySession(getActivity(), "Chennai");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CitySession.createCitySession(getActivity(), "Chennai");
		}
		
		btnLoginHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginAlert("Taxi Booking");
			 }
		});
		
		
		
		btnRegisterHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterFragment registerFragment = new RegisterFragment();
				
				FragmentManager fragmentManager = getFragmentManager();
			    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			    // Replacing the activity's root content view makes the registration fragment fill
			    // the screen, and adding the transaction to the back stack lets Back return to
			    // this fragment.
			    fragmentTransaction.replace(android.R.id.content, registerFragment);
			    fragmentTransaction.addToBackStack(null);
			    fragmentTransaction.commit();
			}
		});
		
		return homeView;
	}
	
	/**
	 * Builds and shows a dialog whose positive button starts the driver login screen and whose
	 * negative button starts the user login screen, each through an explicit intent passed to
	 * startActivity.
	 */
	private void showLoginAlert(String title) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// set title
		builder.setTitle(title);
		// set dialog message
		builder.setMessage("Hi choose your login as")
	         .setPositiveButton("Driver", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	            	 Intent driver_intent = new Intent(getActivity(), DriverLoginFragment.class);
	                 startActivity(driver_intent);
	             }
	         })
	         .setNegativeButton("User", new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int id) {
	            	 Intent cab_intent = new Intent(getActivity(), LoginFragmentActivity.class);
	                 startActivity(cab_intent);
	             }
	         });
		// create alert dialog
		AlertDialog alertDialog = builder.create();

		// show it
		alertDialog.show();
	}
	
}

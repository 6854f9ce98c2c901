/*
 * Takes a one-time location snapshot when constructed and offers a dialog that leads to the system
 * location settings. The constructor records whether the GPS or network provider is on and copies
 * the last known fix into fields. The getters only return those stored values, so a newer fix
 * needs a new instance.
 */
package com.app.pickup.locationmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSTracker {

	private final Context mContext;
	/**
	 * True when at least one of the GPS and network providers is enabled, even if no fix was
	 * found.
	 */
	private boolean canGetLocation = false;
	/**
	 * Stays 0.0, as does longitude, when neither provider has a last known fix or location
	 * permission is refused.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;

	public GPSTracker(Context context) {
		this.mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		try {
			// A GPS fix is preferred; the network provider is asked only when GPS has none.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}

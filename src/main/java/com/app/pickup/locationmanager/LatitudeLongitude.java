/*
 * Static fields hold the current and pickup coordinates and the address text chosen on each search
 * screen; any screen may read or overwrite them.
 */
package com.app.pickup.locationmanager;

public class LatitudeLongitude {

	public static Double CURRENT_LAT = 0.0;
	public static Double CURRENT_LONG = 0.0;
	public static Double PICKUP_LOC_LAT = 0.0;
	public static Double PICKUP_LOC_LONG = 0.0;

	public static String CURRENT_LOCATION_ADDRESS = "";
	public static String PICK_UP_LOCATION_ADDRESS = "";
	public static String DEST_LOCATION_ADDRESS = "";
	public static String FARE_ESTIMATE_ADDRESS = "";
	public static String SOURCE_LOCATION_ADDRESS = "";
	public static String DROP_LOCATION_ADDRESS = "";
}

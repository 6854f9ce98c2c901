/*
 * Converts between place names and coordinates with the platform Geocoder, and gives the
 * great-circle distance between two points in miles, kilometres or nautical miles.
 */
package com.app.pickup.locationmanager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class AddressOrLatLong {

    /**
     * Uses the first of up to five geocoder matches and also stores its coordinates in the shared
     * LatitudeLongitude pickup fields; any exception, including get(0) on an empty result list, is
     * caught and null is returned.
     */
    public static LatLng getLatLongFromAddress(Context ctx, String strAddr) {

        Geocoder coder = new Geocoder(ctx);
        List<Address> addresses;
        LatLng location = null;

        try {
            addresses = coder.getFromLocationName(strAddr, 5);
            if (addresses == null) {
                location = null;
            } else {
                Address address = addresses.get(0);
                LatitudeLongitude.PICKUP_LOC_LAT = address.getLatitude();
                LatitudeLongitude.PICKUP_LOC_LONG = address.getLongitude();

                Log.e("addr-utils-lat", LatitudeLongitude.PICKUP_LOC_LAT.toString());
                Log.e("addr-utils-long", LatitudeLongitude.PICKUP_LOC_LONG.toString());

                location = new LatLng(address.getLatitude(), address.getLongitude());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return location;
    }


    /**
     * Joins every line of the first matching address, each followed by a space; returns "" when
     * nothing matches or the geocoder throws IOException.
     */
    public static String getAddressFromLatLong(Context ctx, Double latitude, Double longitude) {

        String strAdd = "";
        StringBuilder strReturnedAddress = new StringBuilder();
        Geocoder geocoder = new Geocoder(ctx);

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // getMaxAddressLineIndex() is the index of the last line, so it is included
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(address.getAddressLine(i)).append(" ");
                    Log.e("Address-from-latlng", strReturnedAddress.toString());
                }
                strAdd = strReturnedAddress.toString();
            } else {

                Log.e("No address found", "No Address returned!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Spherical law of cosines: a one-degree arc is 60 nautical miles, times 1.1515 for statute
     * miles. For example, two equator points one degree apart give 69.09 miles, or about 111.19
     * with "K". Any unit other than "K" or "N", null included, returns miles.
     */
    public static double distanceCalc(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine slightly above 1 for identical points, which would make
        // acos return NaN.
        dist = Math.acos(Math.min(dist, 1.0));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            // Converts statute miles to nautical miles.
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}

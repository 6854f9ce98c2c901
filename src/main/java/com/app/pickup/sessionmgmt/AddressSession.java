/*
 * Saves and restores one set of trip addresses and coordinates, all as Strings, in a private
 * preferences file named AddressData. createAddressSession writes ten keys in one commit,
 * getAddressSharedData reads the same ten back into a map, and clearAddressPrefs wipes the file.
 * Each method reopens the static addressPref from its Context, so no call order is required.
 */
package com.app.pickup.sessionmgmt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class AddressSession {


    /**
     * Reassigned from the passed Context at the start of every method, so it only holds the last
     * handle and is never read before being set.
     */
    static SharedPreferences addressPref;

    /**
     * A null value removes that key, because SharedPreferences.Editor.putString treats null like
     * remove; the read side then reports that key as null.
     */
    public static void createAddressSession(Context context, String strCurrentLoc, String strPickLoc,
                                            String strDropLoc, String strFareLoc, String currentLat,
                                            String currentLng, String pickupLat, String pickupLng,
                                            String dropLat, String dropLng) {

        addressPref = context.getSharedPreferences("AddressData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addressPref.edit();

        editor.putString("currentLoc", strCurrentLoc);
        editor.putString("pickLoc", strPickLoc);
        editor.putString("dropLoc", strDropLoc);
        editor.putString("fareLoc", strFareLoc);
        editor.putString("currentLat", currentLat);
        editor.putString("currentLng", currentLng);
        editor.putString("pickupLat", pickupLat);
        editor.putString("pickupLng", pickupLng);
        editor.putString("dropLat", dropLat);
        editor.putString("dropLng", dropLng);


        // commit writes synchronously and returns a success flag that is not checked here.
        editor.commit();
    }

    /**
     * The map always has all ten keys; an unsaved or removed one maps to null, so callers must
     * null-check each value, for instance pickupLat before parsing it.
     */
    public static HashMap<String, String> getAddressSharedData(Context context) {
        addressPref = context.getSharedPreferences("AddressData", Context.MODE_PRIVATE);
        HashMap<String, String> getSPData = new HashMap<String, String>();
        getSPData.put("currentLoc", addressPref.getString("currentLoc", null));
        getSPData.put("pickLoc", addressPref.getString("pickLoc", null));
        getSPData.put("dropLoc", addressPref.getString("dropLoc", null));
        getSPData.put("fareLoc", addressPref.getString("fareLoc", null));
        getSPData.put("currentLat", addressPref.getString("currentLat", null));
        getSPData.put("currentLng", addressPref.getString("currentLng", null));
        getSPData.put("pickupLat", addressPref.getString("pickupLat", null));
        getSPData.put("pickupLng", addressPref.getString("pickupLng", null));
        getSPData.put("dropLat", addressPref.getString("dropLat", null));
        getSPData.put("dropLng", addressPref.getString("dropLng", null));
        return getSPData;
    }


    public static void clearAddressPrefs(Context context) {
        addressPref = context.getSharedPreferences("AddressData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addressPref.edit();
        editor.clear();
        editor.commit();
    }
}

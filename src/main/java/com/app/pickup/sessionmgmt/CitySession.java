/*
 * Stores the current city under the key currentcity in the app's default preferences.
 * SessionManagement1 uses the same file, so its clearSharedPrefs wipes the city too.
 */
package com.app.pickup.sessionmgmt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CitySession {


    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    public static void createCitySession(Context context, String currentCity) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("currentcity", currentCity);
        editor.commit();
    }


    /**
     * Returns an empty string, not null, when no city has been saved.
     */
    public static String getUserCurrrentCity(Context ctx) {
        return getSharedPreferences(ctx).getString("currentcity", "");
    }

    /**
     * Removes only currentcity and leaves other default-preference keys alone.
     */
    public static void clearCitySharedPrefs(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.remove("currentcity");
        editor.commit();
    }

}

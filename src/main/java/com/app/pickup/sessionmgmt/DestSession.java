/*
 * Keeps a single destination string in its own private preferences file, DestData, separate from
 * the default preferences used for the login session.
 */
package com.app.pickup.sessionmgmt;

import android.content.Context;
import android.content.SharedPreferences;

public class DestSession {

    static SharedPreferences destPref;



    public static void createDestSession(Context context, String strDestination) {

        destPref = context.getSharedPreferences("DestData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = destPref.edit();


        editor.putString("destination", strDestination);


        editor.commit();
    }


    /**
     * Yields an empty string when no destination was saved or after clearDestPrefs.
     */
    public static String getDestAddr(Context ctx) {
        destPref = ctx.getSharedPreferences("DestData", Context.MODE_PRIVATE);
        return destPref.getString("destination", "");
    }


    /**
     * Clears the entire DestData file, which holds only the destination key written here.
     */
    public static void clearDestPrefs(Context ctx) {
        destPref = ctx.getSharedPreferences("DestData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = destPref.edit();
        editor.clear();
        editor.commit();
    }

}

/*
 * Keeps details of one booking in progress in a private preferences file named TempData: booking,
 * car and car type ids, image, customer name and route. createTempSession overwrites the seven
 * keys in one commit, getTempSharedData returns them as a map, and clearTempPrefs empties the
 * file.
 */
package com.app.pickup.sessionmgmt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class TempSession {

    static SharedPreferences tempPreferences;


    /**
     * Parameter order (image before customername, locations last) differs from the write order
     * below. This has no effect, since each value goes to its own key. A null argument removes
     * that key.
     */
    public static void createTempSession(Context context, String bookingID,
                                         String carID, String carTypeID,
                                         String image,
                                            String customername, String pickupLocation,
                                            String dropLocation) {

        tempPreferences = context.getSharedPreferences("TempData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tempPreferences.edit();


        editor.putString("bookingID", bookingID);
        editor.putString("carID", carID);
        editor.putString("carTypeID", carTypeID);
        editor.putString("pickupLocation", pickupLocation);
        editor.putString("dropLocation", dropLocation);
        editor.putString("image", image);
        editor.putString("customername", customername);

        editor.commit();
    }


    /**
     * All seven keys are always present in the returned map, with null for any that were never
     * saved or were cleared.
     */
    public static HashMap<String, String> getTempSharedData(Context context) {
        tempPreferences = context.getSharedPreferences("TempData", Context.MODE_PRIVATE);
        HashMap<String, String> getSPData = new HashMap<String, String>();
        getSPData.put("bookingID", tempPreferences.getString("bookingID", null));
        getSPData.put("carID", tempPreferences.getString("carID", null));
        getSPData.put("carTypeID", tempPreferences.getString("carTypeID", null));
        getSPData.put("pickupLocation", tempPreferences.getString("pickupLocation", null));
        getSPData.put("dropLocation", tempPreferences.getString("dropLocation", null));
        getSPData.put("image", tempPreferences.getString("image", null));
        getSPData.put("customername", tempPreferences.getString("customername", null));
        return getSPData;
    }


    public static void clearTempPrefs(Context context) {
        tempPreferences = context.getSharedPreferences("TempData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tempPreferences.edit();
        editor.clear();
        editor.commit();
    }

}

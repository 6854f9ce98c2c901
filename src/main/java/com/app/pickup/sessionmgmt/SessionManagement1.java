/*
 * Persists the logged-in user's profile in the app's default preferences and reads each value back
 * through one getter per key. createSession writes all fields in a single commit. Every getter
 * returns an empty string for a missing key, so reads before login do not yield null. The same
 * default file also holds the city from CitySession, so clearSharedPrefs removes that as well.
 */
package com.app.pickup.sessionmgmt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SessionManagement1 {



    /**
     * Every method goes through this helper, so all keys share one preferences file; moving to
     * another file means changing only this method.
     */
    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    /**
     * The loginPwd argument is not written. The loginPwd key is removed instead, so
     * getUserPassword returns an empty string after this call. A null for any other value removes
     * its key, and the getters then report it as an empty string.
     */
    public static void createSession(Context context,String loginID,String loginTypeID,String loginimgURL,
                                     String loginPwd,String FandLName,String loginEmail,
                                     String loginFName,String loginLName,String loginMobile,String socialUserImage) {

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        editor.putString("loginID", loginID);
        editor.putString("loginTypeID", loginTypeID);
        editor.remove("loginPwd");
        editor.putString("loginimgURL", loginimgURL);
        editor.putString("FandLName", FandLName);
        editor.putString("loginEmail", loginEmail);
        editor.putString("loginFName",loginFName);
        editor.putString("loginLName", loginLName);
        editor.putString("loginMobile", loginMobile);
        editor.putString("socialUserImage",socialUserImage);

        editor.commit();
    }

    public static String getUserID(Context ctx) {
        return getSharedPreferences(ctx).getString("loginID", "");
    }
    public static String getUserTypeID(Context ctx) {
        return getSharedPreferences(ctx).getString("loginTypeID", "");
    }
    public static String getUserEmail(Context ctx){
        return getSharedPreferences(ctx).getString("loginEmail", "");
    }

    public static String getUserPassword(Context ctx){
        return getSharedPreferences(ctx).getString("loginPwd", "");
    }

    public static String getUserImage(Context ctx){
        return getSharedPreferences(ctx).getString("loginimgURL", "");
    }
    public static String getUserFandLName(Context ctx){
        return getSharedPreferences(ctx).getString("FandLName", "");
    }

    public static String getUserFirstName(Context ctx){
        return getSharedPreferences(ctx).getString("loginFName", "");
    }
    public static String getUserLastName(Context ctx){
        return getSharedPreferences(ctx).getString("loginLName", "");
    }
    public static String getUserMobile(Context ctx){
        return getSharedPreferences(ctx).getString("loginMobile", "");
    }

    public static String getUserSocialImage(Context ctx){
        return getSharedPreferences(ctx).getString("socialUserImage", "");
    }

    /**
     * Logs each session value at error level under its key name. userName and userFirstLastName
     * both read FandLName, so they always print the same value, and the password is not logged.
     */
    public static void printDefaultSessionData(Context context) {
        String userid = getUserID(context);
        String userName = getUserFandLName(context);
        String userTypeDd = getUserTypeID(context);
        String userEmail = getUserEmail(context);
        String userImage = getUserImage(context);
        String userSocialImage = getUserSocialImage(context);
        String userFirstName = getUserFirstName(context);
        String userLastName = getUserLastName(context);
        String userFirstLastName = getUserFandLName(context);
        String userMobileNumber = getUserMobile(context);

        Log.e("default session data", "----------------------------------");
        Log.e("userid", userid);
        Log.e("userName", userName);
        Log.e("userTypeDd", userTypeDd);
        Log.e("userEmail", userEmail);
        Log.e("userImage", userImage);
        Log.e("userSocialImage", userSocialImage);
        Log.e("userFirstName", userFirstName);
        Log.e("userLastName", userLastName);
        Log.e("userFirstLastName", userFirstLastName);
        Log.e("userMobileNumber", userMobileNumber);
    }

    /**
     * Empties every key in the default preferences file, including any written outside this class.
     */
    public static void clearSharedPrefs(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.clear();
        editor.commit();
    }

}

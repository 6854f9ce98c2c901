/*
 * Holds app-wide state as public static fields that any class can read and overwrite, with no
 * reset logic here. Values start as empty strings, null, "1" or zero, so readers must allow for
 * those defaults.
 */
package com.app.pickup.utils;

import android.app.ProgressDialog;
import android.widget.TextView;

public class GlobalDataUtils {
	
	
	public static  String DESTINATION_HINT = null;
	public static String USER_ID= "";
	public static String CAR_NAME = "";
	public static String CAR_NUMBER = "";
	public static String CAR_TYPE = "";
	public static String CAR_RENTAL = "";
	/**
	 * Unlike most ID fields, this one and VEHICLE_ID start at "1" rather than empty.
	 */
	public static String CAR_TYPE_ID = "1";
	public static String CAR_ID = "";
	public static String VEHICLE_ID = "1";
	public static String ON_BACK_PRESSED = "0";
	public static String BOOKING_ID_GLOBAL = "";
	public static String TC_BACK = "";
	public static String FPWD_BACK = "";
	public static String VEHICLE_NAME = "";
	public static String TAXI_TYPE_GLOBAL = null;
	public static  String NAV_USER_HOME_TO_STATUS = null;
	public static String USER_ID_FOR_PUSH = "";
	public static String DRIVER_IMG_URL = "";
	public static String STRAMOUNT = "";
	public static String TOTALAMOUNT = "";
	public static String USERPHONE = "";
	public static String WALLETAMOUNT = "";
    public static String total_amount_detail="";
	public static final String INTERNET_ALERTMSG = "Please check your internet connection...";
	/**
	 * Null until some caller assigns it; check before use.
	 */
	public static ProgressDialog dialog1;

	public static String tipAmountForVol = "";
	public static int sum_tip = 0;
	public static int sum = 0;
	public static TextView tv_user_payment_now;
}

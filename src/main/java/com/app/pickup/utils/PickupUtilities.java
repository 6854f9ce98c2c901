/*
 * Builds the app's server endpoint URLs from one base address. The base comes from the JVM system
 * property pickup.server, or the built-in address when that is unset. It is read once at class
 * initialization, so later property changes affect no URL here.
 */
package com.app.pickup.utils;

//*****************************************************************
public class PickupUtilities 
{
	
	/**
	 * Must end with a slash, since each path below is appended without one.
	 */
	public static final String CONST_SERVER_URL = System.getProperty("pickup.server", "https://www.rideservice.example/");
	
	public static final String pushNotifParam = "CABAFRRIC";
	public static final String INTERNET_ALERTMSG = "Please check your internet connection...";
	public static final String ALERTMSG = "Ride Service";
	
	public static final String GET_RIDE_STATUS = CONST_SERVER_URL + "bookings/get_ride_status.json";
	
	public static final String LAST_RIDE_PAYMENT_TIPS = CONST_SERVER_URL + "bookings/get_last_ride.json";
	
	public static final String SEND_TIPS_URL = CONST_SERVER_URL + "bookings/tips.json";

	public static final String USER_COMMENTS = CONST_SERVER_URL + "bookings/comments.json";

	public static final String RESEND_OTP = CONST_SERVER_URL + "users/resend_otp.json";
	public static final String SUBMIT_OTP = CONST_SERVER_URL + "users/otp_login.json";

	public static final String GET_PAYMENT_CONFIRMATION(String BOOKING_ID)
	{
		// The booking ID becomes a raw path segment before .json. For example, ID 42 gives
		// <base>bookings/pay_confirmation/42.json.
		final String VAR_URL = CONST_SERVER_URL+"bookings/pay_confirmation"+"/"+BOOKING_ID+".json";
		return VAR_URL;
	}

	public static final String GET_WALLET_PAYMENT(String BOOKING_ID)
	{
		final String VAR_URL = CONST_SERVER_URL+ "bookings/wallet_payment" +"/" +BOOKING_ID+".json";
		return VAR_URL;
	}

	public static final String ADD_MOB_URL(String USER_ID)
	{
		final String VAR_URL = CONST_SERVER_URL+"users/post_user_details"+"/"+USER_ID+".json";
		return VAR_URL;	
	}

	public static final String TAXI_DRIVER_VEHICLES_LIST_URL(String access_token, String Vehicle_id)
	{
		// Unlike the other builders, this adds no .json suffix and places the token and vehicle id
		// as two consecutive path segments.
		final String VAR_URL = CONST_SERVER_URL+"cars/get_vehicle_baselists"+"/"+access_token+"/"+Vehicle_id;
		return VAR_URL;	
	}
	
}

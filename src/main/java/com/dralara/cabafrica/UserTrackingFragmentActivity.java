/*
 * Shows a rider the driver assigned to their confirmed booking and follows that driver on a map.
 * onCreate marks the pickup point and wires the cancel, call and back buttons. loadBookingId then
 * fetches the booking, and when its status is "ride confirm" it fills the driver, car and rating
 * views and makes the first userTrackingDriver call. A background thread repeats that call every
 * 20 seconds, and each reply moves the car marker and extends a red route line. driver_lat is
 * shared state: setting it to 0.0 marks the ride as started and stops the position requests, while
 * bookingID, set by loadBookingId, is used in both the tracking and cancel URLs.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.locationmanager.AddressOrLatLong;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTrackingFragmentActivity extends FragmentActivity {
	LatLng driverLatLng=null;
	GoogleApiClient mGoogleApiClient;
	Location mCurrentLocation;
	LocationRequest mLocationRequest;
	ArrayList<LatLng> directionPoints;
	/**
	 * Both intervals are 1000 * 60 = 60000 ms, so the location request asks for updates no more
	 * often than once a minute.
	 */
	private static final long INTERVAL = 1000 * 60 ;
	private static final long FASTEST_INTERVAL = 1000 * 60 ;
	Thread driverPollThread=null;
	Marker driverMarker;
	/**
	 * These start at 10.0 rather than 0.0 because the poll loop treats driver_lat == 0.0 as "ride
	 * started, stop polling", and a zero start would block polling before the first fix arrives.
	 */
	Double driver_lat=10.0,driver_lng=10.0;
	String TELPHONENUMBER="";
	GoogleMap googleMap;
	ImageView ivUserIMG;
	Bitmap bitmapUserImage;
	float rev_count;
	ConnectionDetector cd;
	Boolean isInternetPresent=false;
	TextView tvDriverName,tvCarName,tvCarNumber,tvMobileNumber;
	String sessionLOGIN_USER_ID,sessionLOGIN_TYPE_ID,sessionProfileIMG;
	RatingBar userTrackingTotalRating;
	String bookingID;
	/**
	 * Builds a high-accuracy request using the one-minute interval and fastest interval defined
	 * above.
	 */
	protected void createLocationRequest() {
	    mLocationRequest = new LocationRequest();
	    mLocationRequest.setInterval(INTERVAL);
	    mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tracking_layout);
		directionPoints=new ArrayList<LatLng>();
		cd=new ConnectionDetector(getApplicationContext());
		isInternetPresent=cd.isConnectingToInternet();
		if(isInternetPresent==false)
		{
		CommonUtilities.toastShort(getApplicationContext(), "You don't have internet connection.");	
		}
		createLocationRequest();
		sessionUserTrackingFragAct();
		googleMap=((MapFragment) getFragmentManager().findFragmentById(
				R.id.map_user_tracking_layout)).getMap();
		// When no pickup address was chosen, the marker is placed at the geocoded current-location
		// address instead, with the same icon in both cases.
		if(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS.equals("")){
			LatLng bookingAddressLatLng=AddressOrLatLong.getLatLongFromAddress(UserTrackingFragmentActivity.this, LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
			 Marker bookingPlaceMarker=googleMap.addMarker(new MarkerOptions()
             .position(bookingAddressLatLng));
			 bookingPlaceMarker.setIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_current_location));
		}
		else
		{
			LatLng bookingAddressLatLng=AddressOrLatLong.getLatLongFromAddress(UserTrackingFragmentActivity.this, LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
			 Marker bookingPlaceMarker=googleMap.addMarker(new MarkerOptions()
            .position(bookingAddressLatLng));
			 bookingPlaceMarker.setIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_current_location));
		}
		tvDriverName=(TextView) findViewById(R.id.tv_cust_name_user_tracking_layout);
		tvCarName=(TextView) findViewById(R.id.tv_car_name_user_tracking_layout);
		tvCarNumber=(TextView) findViewById(R.id.tv_car_number_user_tracking_layout);
		tvMobileNumber=(TextView) findViewById(R.id.tv_driver_contact_number_user_tracking_layout);
		ivUserIMG=(ImageView) findViewById(R.id.img_profile_pic_user_tracking_layout);
		userTrackingTotalRating=(RatingBar) findViewById(R.id.userTrackingTotalRating);
		TextView tvCancelTrip=(TextView) findViewById(R.id.tv_cancel_trip_user_tracking_layout);
	    tvCancelTrip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAlertForCancelTrip("Ride Now");
			}
		});
	    ImageView imgCall=(ImageView) findViewById(R.id.img_dial_user_tracking_layout);
	    imgCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number comes from the text view that loadBookingId fills, so tapping before
				// the booking loads finds an empty string and does nothing. ACTION_CALL places the
				// call directly instead of opening the dialer.
				TELPHONENUMBER=tvMobileNumber.getText().toString();
				if(!TELPHONENUMBER.equals("")){
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" +TELPHONENUMBER));
				startActivity(intent);
				}
			}
		});
	    ImageView imgBackFromTracking=(ImageView) findViewById(R.id.img_back_user_tracking);
	    imgBackFromTracking.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This activity is not finished here, so it stays on the back stack and its poll
				// thread keeps running until onDestroy.
				Intent intent=new Intent(UserTrackingFragmentActivity.this,UserHomeFragmentActivity.class);
				startActivity(intent);
				
			}
		});
	    
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		
		loadBookingId();
		
		// Polls the driver's position every 20 seconds until the ride has started
		driverPollThread=new Thread(){
			
			public void run(){
				try{
					// The loop ends either through the isInterrupted check or, more often, through
					// the InterruptedException that sleep throws when onDestroy interrupts the
					// thread mid-sleep.
					while(!isInterrupted()){
						Thread.sleep(20000);
						// The sleep happens on this thread, but the request is started from the UI
						// thread, because userTrackingDriver creates and executes an AsyncTask.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// driver_lat is 0.0 only after the ride-start alert has been
								// reached, so once the ride has started every later tick does
								// nothing.
								if(driver_lat==0.0 || driver_lat==0.0)
								{
								}
								
								else
								{
									// bookingID is set by the loadBookingId response, and this
									// tick builds its URL from whatever value it holds at that
									// moment.
									String driver_lat_lng_url=PickupUtilities.CONST_SERVER_URL + "bookings/usercarlatlon/"+bookingID+".json";
									
									userTrackingDriver(driver_lat_lng_url);
								}
							}
						});
					}
				}
				catch(InterruptedException e)
				{
					
				}
			}
		};
		driverPollThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends the poll thread so that no more ticks post work to a destroyed
		// activity.
		driverPollThread.interrupt();
	}
    
    /**
     * Each call adds a fresh car marker at driver_lat/driver_lng and stores it in driverMarker.
     * The caller removes the previous one first. The camera zooms to level 20 on driverLatLng,
     * which userTrackingDriver sets to the same coordinates just before calling.
     */
    private void addMarker() {
		MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_car));
		
		options.position(new LatLng(driver_lat, driver_lng));
		driverMarker = googleMap.addMarker(options);
		googleMap
		.animateCamera(CameraUpdateFactory.newLatLngZoom(driverLatLng,
				(float) 20.0));
	}

	/**
	 * The list holds every driver fix received so far, so each call draws a new red, 10-pixel
	 * polyline through the whole path. For example, after three polls it connects three points.
	 */
	public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        
		Polyline newPolyline = null;
       int flg=0;
        PolylineOptions rectLine = new PolylineOptions().width(10).color(
                Color.RED);
        
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }
        if(flg!=0){
        newPolyline.remove();
        }
        
        newPolyline =googleMap.addPolyline(rectLine);
        
    }
	
	private void sessionUserTrackingFragAct() {
		sessionLOGIN_USER_ID=SessionManagement1.getUserID(UserTrackingFragmentActivity.this);
		sessionLOGIN_TYPE_ID=SessionManagement1.getUserTypeID(UserTrackingFragmentActivity.this);
		sessionProfileIMG=SessionManagement1.getUserImage(UserTrackingFragmentActivity.this);
	}
	
	private void loadBookingId() {
		// The user ID goes into the URL path, while the user type ID is sent as a form parameter
		// by getParams below.
		String load_booking_url = PickupUtilities.CONST_SERVER_URL + "users/bookingdetail/"+sessionLOGIN_USER_ID+".json";
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		StringRequest loadBookingId = new StringRequest(Request.Method.POST,
				load_booking_url, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String LoadBookingIdResponse) {
						// The progress dialog is dismissed before parsing, so it also closes when
						// the JSON turns out to be malformed.
						if(LoadBookingIdResponse!=null)
						{
							dialog.dismiss();
							JSONObject bookingConfirmObj=null;
							String Error;
							try {
								bookingConfirmObj=new JSONObject(LoadBookingIdResponse);
								// Error is compared as the string "true". Any other value is
								// treated as success and the code goes on to read data.booking.
								Error=bookingConfirmObj.getString("Error");
								if(Error.equals("true")) {
									final String message = bookingConfirmObj.getString("message");
									showAlertForNoTracking("Ride Now",CommonUtilities.capitalize(message));
								}
							else{
								final JSONObject dataObje = bookingConfirmObj.getJSONObject("data");
								final JSONObject bookingObj= dataObje.getJSONObject("booking");
								final String rideStatus = bookingObj.getString("is_status");
								// Only "ride confirm" shows the tracking details. Any other
								// booking status goes straight to the ride-started alert, which
								// leads to the ride-start screen.
								if(rideStatus.equals("ride confirm")) {
								bookingID = bookingObj.getString("id");
								final JSONObject driverObj = dataObje.getJSONObject("driver");
								final String driverUserName = driverObj.getString("username").trim();
								final JSONObject userProfileObj = driverObj.getJSONObject("user_profile");
								final String driverMobile = userProfileObj.getString("mobile");
								final JSONObject carObj = dataObje.getJSONObject("car");
								final String carName = carObj.getString("name");
								final String carNumber = carObj.getString("number");
								final String fname = userProfileObj.getString("first_name").trim();
								final String lname = userProfileObj.getString("last_name").trim();
								final String driver_name = fname+" "+lname;
								// The full name is shown unless the joined first and last name
								// equals "" or "null", in which case the username is shown
								// instead.
								if(driver_name.equals(""))
								{
									tvDriverName.setText(driverUserName);
								}
								else if(driver_name.equals("null")){
									tvDriverName.setText(driverUserName);
								}
								else
								{
									tvDriverName.setText(driver_name);
								}
								tvCarName.setText(carName);
								tvCarNumber.setText(carNumber);
								tvMobileNumber.setText(driverMobile);
								// This first tracking call places the car marker at once, instead
								// of waiting 20 seconds for the first poll tick.
								String driver_lat_lng_url=PickupUtilities.CONST_SERVER_URL + "bookings/usercarlatlon/"+bookingID+".json";
								
								userTrackingDriver(driver_lat_lng_url);
								final String driverimage = dataObje.getString("driverimage");
								if(driverimage.equals("")){
									ivUserIMG.setImageResource(R.drawable.icon_profile_round);
								}
								else
								{
									new LoadImage().execute(driverimage);
								}
								// An unparseable rating falls back to zero. For example, "4.5"
								// shows four and a half stars, while "" throws
								// NumberFormatException and shows none.
								final String rating = dataObje.getString("rating");
								try {
									rev_count = Float.parseFloat(rating);
								} catch (NumberFormatException e) {
									rev_count = 0;
								}
								// Only the third layer of the rating bar's layered drawable, index
								// 2, is tinted black.
								LayerDrawable stars = (LayerDrawable) userTrackingTotalRating.getProgressDrawable();
								stars.getDrawable(2).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
								userTrackingTotalRating.setRating(rev_count);}
								else
								{
									showAlertForStartRide("Ride Now");
								}
							}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						else
						{
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						if (volleyerror != null) {
							dialog.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> loadBookingIdParamsMap = new HashMap<String, String>();
				// The body is sent as form fields, matching the Content-Type header set in
				// getHeaders.
				loadBookingIdParamsMap.put("usertypeid", sessionLOGIN_TYPE_ID);
				return loadBookingIdParamsMap;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headerBookingId = new HashMap<String, String>();
				headerBookingId.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headerBookingId;
			}
		};
		RequestQueue requestQueue = CommonUtilities.getRequestQueue(this);
		requestQueue.add(loadBookingId);
		// Dropping any cache entry stored under this URL keeps a later visit from being answered
		// with an old booking state.
		requestQueue.getCache().remove(load_booking_url);
	}
	

	private void userTrackingDriver(String get_driver_lat_lng_url) {
		class DrivetLatLngAsyncTask extends AsyncTask<String, String, String>
		{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// The network call runs on the background thread. onPostExecute then parses the
				// reply and updates the map on the UI thread.
				String driver_lat_lng_response=CommonUtilities.POST_METHOD_URL(params[0]);
				return driver_lat_lng_response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result!=null){
					JSONObject driver_lat_lat_obj;
					JSONObject data_obj;
					try {
						driver_lat_lat_obj=new JSONObject(result);
						// These values are not used, but getString throws JSONException when a key
						// is missing, so a reply without Error or message is dropped without
						// moving the marker.
						driver_lat_lat_obj.getString("Error");
						driver_lat_lat_obj.getString("message");
						
						if(driver_lat_lat_obj.has("data")){
						 data_obj=driver_lat_lat_obj.getJSONObject("data");
						 
						 // In "ride confirm", the reply is read as parallel arrays of latitude and
						 // longitude strings.
						 if(data_obj.getString("status").equals("ride confirm")){
							 JSONArray lat_array=data_obj.getJSONArray("latitude");
							 // Each pass overwrites driver_lat, so only the last element is kept.
							 // For example, ["6.51","6.52"] leaves 6.52. An empty array keeps the
							 // previous value.
							 for(int i=0;i<lat_array.length();i++){
								 String lat=lat_array.getString(i);
								 driver_lat=Double.parseDouble(lat);
							 }
							 JSONArray lng_array=data_obj.getJSONArray("longitude");
							 for(int j=0;j<lng_array.length();j++){
								 String lng=lng_array.getString(j);
								 driver_lng=Double.parseDouble(lng);
							 }
							 driverLatLng=new LatLng(driver_lat, driver_lng);
							 // The new fix is appended to the shared route list before redrawing,
							 // so the line grows by one point per successful poll.
							 directionPoints.add(driverLatLng);
							 handleGetDirectionsResult(directionPoints);
							 // The old marker is removed before addMarker creates a new one, so
							 // only one car icon is shown.
							 if(driverMarker!=null)
							 {
								driverMarker.remove(); 
								addMarker();
							 }
							 else {
							 addMarker();
							}
						 }
						 else if(driver_lat!=0.0 && (data_obj.getString("status").equals("ride start") || data_obj.getString("status").equals("ride end")))
						 {
							 // Shown once: driver_lat 0.0 also stops the 20-second position poll
							 driver_lat=0.0;
							 showAlertForStartRide("Ride Now");
						 }
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			
		}
		new DrivetLatLngAsyncTask().execute(get_driver_lat_lng_url);
	}

	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * A failed download is only logged. The task then returns whatever bitmapUserImage already
		 * held, which is null unless an earlier load succeeded.
		 */
		protected Bitmap doInBackground(String... args) {
			try {
				bitmapUserImage = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());	
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmapUserImage;
		}
		
		protected void onPostExecute(Bitmap image) {
			if(image != null){
				// The downloaded picture is cropped to a circle before display, and the field is
				// replaced with the cropped copy.
				bitmapUserImage=CommonUtilities.getCircleBitmap(image);
				ivUserIMG.setImageBitmap(bitmapUserImage);
				
			} else{
				Log.d("LoadImage","Image Does Not exist or Network Error");
			}
		}
	}
	
	private void showAlertForNoTracking(String title, String message) {
		AlertDialog.Builder builder=new AlertDialog.Builder(UserTrackingFragmentActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dia, int arg1) {
				dia.dismiss();
				// With no booking to track, OK opens the home screen. The dialog cannot be
				// dismissed any other way because it is not cancelable.
				Intent intent=new Intent(UserTrackingFragmentActivity.this,UserHomeFragmentActivity.class);
				startActivity(intent);
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
		
	}
	
	private void showAlertForStartRide(String title) {
		AlertDialog.Builder builder=new AlertDialog.Builder(UserTrackingFragmentActivity.this);
		builder.setTitle(title);
		builder.setMessage("Your ride has been started.");
		builder.setCancelable(false);
		builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dia, int arg1) {
				// Stops the periodic driver position polling
				driver_lat=0.0;
				dia.dismiss();
				// This is reached both from a non-confirmed status in loadBookingId and from the
				// "ride start" or "ride end" status in the poll replies.
				Intent intent=new Intent(UserTrackingFragmentActivity.this,UserRideStartFragmentActivity.class);
				startActivity(intent);
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
		
	}
	public void showAlertForCancelTrip(String title) {
		AlertDialog.Builder builder=new AlertDialog.Builder(UserTrackingFragmentActivity.this);
		builder.setTitle(title);
		builder.setMessage("Are you sure to cancel the trip?");
		builder.setCancelable(false);
		// Yes sends the cancel request at once. The request builds its URL from bookingID, which
		// loadBookingId sets.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadUserCancelTrip();
			}
		});
		builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dia, int arg1) {
				dia.dismiss();
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
		
		
	}
	
	private void loadUserCancelTrip() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		// The booking ID and user ID both go in the path. Unlike loadBookingId, this request sends
		// no form parameters or custom headers.
		String user_cancel_trip_url = PickupUtilities.CONST_SERVER_URL + "bookings/usercancel/"+bookingID+"/"+sessionLOGIN_USER_ID+".json";
		StringRequest cancel_trip_request = new StringRequest(Request.Method.POST,
				user_cancel_trip_url, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String CancelTripResponse) {
						if(CancelTripResponse!=null)
						{
							dialog.dismiss();
							JSONObject user_cancel_trip_obj;
							String error, message;
							try {
								user_cancel_trip_obj = new JSONObject(CancelTripResponse);
								 error = user_cancel_trip_obj.getString("Error");
								 message = user_cancel_trip_obj.getString("message");
								 // On success a fixed text is shown. Otherwise the server's
								 // message is shown, and the home screen opens in both cases. A
								 // JSON parse failure leaves the user on this screen.
								 if(error.equals("false")){
										CommonUtilities.toastShort(UserTrackingFragmentActivity.this, "Your ride has been cancelled.");
									}
									else
									{
										CommonUtilities.toastShort(UserTrackingFragmentActivity.this, message);
									}
									Intent intent=new Intent(UserTrackingFragmentActivity.this,UserHomeFragmentActivity.class);
									startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

						}
						else
						{
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						// The dialog is dismissed on either branch, so any Volley failure closes
						// the progress dialog.
						if (volleyerror != null) {
							dialog.dismiss();
						}
						else
						{
							dialog.dismiss();
						}
					}
				});
		RequestQueue cancel_trip_queue = CommonUtilities.getRequestQueue(this);
		cancel_trip_queue.add(cancel_trip_request);
		cancel_trip_queue.getCache().remove(user_cancel_trip_url);
	
	}
	
	@Override
	public void onBackPressed() {
	    // The count is read from the platform fragment manager, which holds the map fragment.
	    int count = getFragmentManager().getBackStackEntryCount();
	   
	    // Back is ignored when there is no fragment to pop
	    if (count == 0) {
	    }  else {
	        super.onBackPressed();
	    }

	}
	
}

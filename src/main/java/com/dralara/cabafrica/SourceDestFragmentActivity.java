/*
 * Lets a rider confirm pickup and destination on a map, estimate the fare and request a ride.
 * onCreate fills both address labels from static LatitudeLongitude fields, which this screen
 * reads, updates and clears. initilizeMap then geocodes those addresses into pickuplatLng and
 * destlatLng and places markers. The fare and request handlers read those coordinates: fare opens
 * UserFareEstimateFragment with them in a Bundle, and request asks for confirmation, then posts
 * the ride in an AsyncTask using the LOGIN_ID that sessionData loads. Tapping either label swaps
 * in a location-picking fragment and hides the confirm panel.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pickup.locationmanager.AddressOrLatLong;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SourceDestFragmentActivity extends FragmentActivity {
	
	GoogleMap googleMap;
	String TAG = "SDFA";
	String pickupAddress = "";
	String destinationAddress = "";
	/**
	 * Both are set only in initilizeMap. pickuplatLng is set whenever the map is obtained, and
	 * destlatLng only when a destination address was already known at that moment; the fare and
	 * request handlers read both.
	 */
	LatLng pickuplatLng,destlatLng;
	TextView tvSourcePickUp,tvDestPickUp;
	RelativeLayout layoutSourceDest,btnFareEstimate;
	ImageView imgSourcePickUp,imgDestPickUp;
	Marker destLocMarker = null;
	/**
	 * Holds the "navForClear" extra from the starting intent. The value "navForClearYes" resets
	 * the destination label after it has been filled.
	 */
	String nav;
	ConnectionDetector cd;
	Button btnRequestCar;
	Double startLat 	= 0.0;
	Double startLng 	= 0.0;
	Double endLat 		= 0.0;
	/**
	 * These hold the coordinates copied just before a fare estimate or a request; endLag holds the
	 * destination longitude.
	 */
	Double endLag 		= 0.0;
	/**
	 * sessionData replaces this with the stored user ID during onCreate, before any request can be
	 * built. The ID is inserted into the request URL path.
	 */
	String LOGIN_ID		= " ";
	Boolean isInternetPresent = false;
	
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.source_dest_layout);
		
		layoutSourceDest = (RelativeLayout)findViewById(R.id.pick_confirm_layout);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			CommonUtilities.toastShort(getApplicationContext(), "Please check your internet connection...");
		}
		sessionData();
		nav = getIntent().getStringExtra("navForClear");
		tvSourcePickUp = (TextView)findViewById(R.id.tv_source_pickup);
		tvDestPickUp = (TextView)findViewById(R.id.tv_dest_pickup);
	
		tvSourcePickUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(new SourceLocationFragment());
				layoutSourceDest.setVisibility(View.GONE);
			}
		});
		
		tvDestPickUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(new DestinationLocationFragment());
				layoutSourceDest.setVisibility(View.GONE);
			}
		});
		
		
		imgSourcePickUp = (ImageView)findViewById(R.id.img_add_dest_pickup);
		imgDestPickUp = (ImageView)findViewById(R.id.img_close_dest_pickup);
		
		imgSourcePickUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDestView();
			}
		});
		 
		imgDestPickUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDestView();
				LatitudeLongitude.DEST_LOCATION_ADDRESS = "";
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
				destinationAddress  = "";
				if(destLocMarker != null){
					destLocMarker.remove();
				}
				tvDestPickUp.setText("Destination");
			}
		});
		
		// The pickup comes from the saved pickup coordinates when their latitude is nonzero,
		// otherwise from the current coordinates. Either pair is reverse-geocoded and stored as
		// the shared pickup address. A latitude of exactly 0.0 counts as no pickup chosen.
		if (!(LatitudeLongitude.PICKUP_LOC_LAT == 0.0)) {
			LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(this, LatitudeLongitude.PICKUP_LOC_LAT, LatitudeLongitude.PICKUP_LOC_LONG);
			pickupAddress = LatitudeLongitude.PICK_UP_LOCATION_ADDRESS;
			// Labels show at most 35 characters. For example, a 50-character address appears as
			// its first 35 characters plus "...", 38 characters in all, while pickupAddress keeps
			// the full text.
			if (pickupAddress.length()>35) {
				tvSourcePickUp.setText(pickupAddress.substring(0, 35)+"...");
			}else{
				tvSourcePickUp.setText(pickupAddress);
			}
		}else{
			LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(this, LatitudeLongitude.CURRENT_LAT, LatitudeLongitude.CURRENT_LONG);
			pickupAddress = LatitudeLongitude.PICK_UP_LOCATION_ADDRESS;
			if (pickupAddress.length()>35) {
				tvSourcePickUp.setText(pickupAddress.substring(0, 35)+"...");
			}else{
				tvSourcePickUp.setText(pickupAddress);
			}
		}
		
		// Check wether SOURCE_LOCATION_ADDRESS came or not 
		if (!LatitudeLongitude.SOURCE_LOCATION_ADDRESS.equals("")) {
			// An address chosen on the source-picking screen overrides the geocoded one. Clearing
			// SOURCE_LOCATION_ADDRESS afterwards makes the override apply to this launch only.
			LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = LatitudeLongitude.SOURCE_LOCATION_ADDRESS;
			pickupAddress = LatitudeLongitude.SOURCE_LOCATION_ADDRESS;
			LatitudeLongitude.SOURCE_LOCATION_ADDRESS = "";
			if (pickupAddress.length() > 35) {
				tvSourcePickUp.setText(pickupAddress.substring(0, 35)+"...");
			}else{
				tvSourcePickUp.setText(pickupAddress);
			}
		}
		
 		// With no destination address, only the pickup row stays visible. Otherwise the
 		// destination row is shown and its label is filled using the same 35-character cut.
 		if (LatitudeLongitude.DEST_LOCATION_ADDRESS.equals("")) {
			hideDestView();
		}else if(LatitudeLongitude.DEST_LOCATION_ADDRESS.length()>0) {
			showDestView();
			destinationAddress = LatitudeLongitude.DEST_LOCATION_ADDRESS;
			Log.e("destinat",destinationAddress);
			if (destinationAddress.length()>35) {
				tvDestPickUp.setText(destinationAddress.substring(0,35)+"...");
			}else{
				tvDestPickUp.setText(destinationAddress);
			}
		}else{
			if(LatitudeLongitude.FARE_ESTIMATE_ADDRESS.length()>0){
				showDestView();
				destinationAddress = LatitudeLongitude.FARE_ESTIMATE_ADDRESS;
				LatitudeLongitude.DEST_LOCATION_ADDRESS = LatitudeLongitude.FARE_ESTIMATE_ADDRESS;
				if (destinationAddress.length()>35) {
					tvDestPickUp.setText(destinationAddress.substring(0,35)+"...");
					Log.e("Came3","Came3");
				}else{
					tvDestPickUp.setText(destinationAddress);
					Log.e("Came4","Came4");
				}
			}
			
		}

		// Only the label is reset; destinationAddress keeps its value. The fare and request
		// handlers also check for the "Destination" label text, so they still refuse until a new
		// destination is picked.
		if (nav.equals("navForClearYes")) {
			tvDestPickUp.setText("Destination");
			Log.e("came","came");
		}
		
		// Map setup errors are caught and only printed, so the screen still opens; onResume calls
		// initilizeMap again.
		try {
			initilizeMap();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		btnFareEstimate = (RelativeLayout)findViewById(R.id.btn_fare_estimate_source_dest);
		btnRequestCar	=(Button)findViewById(R.id.btn_request_car_source_dest);
		btnRequestCar.setTypeface(CommonUtilities.fontStyle(this));
		
		btnFareEstimate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String textdest = tvDestPickUp.getText().toString();
				// Either condition blocks the action: an empty destinationAddress, or a label that
				// still reads "Destination", as it does after the close icon or a navForClearYes
				// launch.
				if (destinationAddress.equals("") || textdest.equals("Destination")) {
					CommonUtilities.toastShort(SourceDestFragmentActivity.this, "Please choose Destination Address");
				}else {
					startLat = pickuplatLng.latitude;
					startLng = pickuplatLng.longitude;
					endLat 	 = destlatLng.latitude;
					endLag 	 = destlatLng.longitude;
					
					UserFareEstimateFragment fareEstimateFragment = new UserFareEstimateFragment();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					// The estimate fragment replaces whatever sits in container_source_dest. It
					// reads the coordinates and both addresses from the Bundle keys set below.
					transaction.replace(R.id.container_source_dest, fareEstimateFragment);
					Bundle bundle = new Bundle();
					bundle.putDouble("start_lat", startLat);
					bundle.putDouble("start_lng", startLng);
					bundle.putDouble("end_lat", endLat);
					bundle.putDouble("end_lng", endLag);
					bundle.putString("start_address", LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
					bundle.putString("end_address", LatitudeLongitude.DEST_LOCATION_ADDRESS);
					fareEstimateFragment.setArguments(bundle);
					transaction.commit();
				}
			}
		});

		btnRequestCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String textdest = tvDestPickUp.getText().toString();
				if (destinationAddress.equals("") || textdest.equals("Destination")) 
				{
					CommonUtilities.toastShort(SourceDestFragmentActivity.this, "Please choose Destination Address");
				}else{

					// The request is sent only after the user confirms in the dialog.
					SourceDestFragmentActivity.this.showAlertForRequestCar(SourceDestFragmentActivity.this, "Ride Booking");
				}
			}
		});
		
		
		ImageView imgBackFromSD = (ImageView)findViewById(R.id.img_back_source_dest);
		imgBackFromSD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Goes straight to the user home screen and clears the destination and
				// fare-estimate addresses, so the next visit starts without a destination. This
				// activity is not finished here.
				intent = new Intent(SourceDestFragmentActivity.this,UserHomeFragmentActivity.class);
				startActivity(intent);
				LatitudeLongitude.DEST_LOCATION_ADDRESS = "";
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS ="";
			}
		});
		
		
	}
	
	public void changeFragment(Fragment targetFragment) {

	    // Replaces the content of container_source_dest under the tag "fragment" with a fade. The
	    // transaction is not added to a back stack.
	    getSupportFragmentManager()
	            .beginTransaction()
	            .replace(R.id.container_source_dest, targetFragment, "fragment")
	            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
	            .commit();
	}
	
	/**
	 * Show source and dest view
	 */
	public void showDestView(){
		tvSourcePickUp.setVisibility(View.VISIBLE);
		tvDestPickUp.setVisibility(View.VISIBLE);
		imgSourcePickUp.setVisibility(View.VISIBLE);
		imgDestPickUp.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * hide source dest view
	 */
	public void hideDestView(){
		tvSourcePickUp.setVisibility(View.VISIBLE);
		// Only the destination label and its close icon are hidden; the pickup row stays visible
		// in both states.
		tvDestPickUp.setVisibility(View.GONE);
		imgSourcePickUp.setVisibility(View.VISIBLE);
		imgDestPickUp.setVisibility(View.GONE);
	}
	
	private void initilizeMap() 
	{
    	
        // The null check makes setup run once per instance. The onResume call only retries when no
        // map could be obtained earlier, so markers are not added twice.
        if (googleMap == null) {
        	googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_source_dest)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
            	CommonUtilities.toastShort(this, "Sorry! unable to create maps");
            }else{
            	// Pickup coordinates come from forward-geocoding the pickup address text, not from
            	// the saved latitude and longitude, so the marker sits wherever that address
            	// resolves.
            	pickuplatLng = AddressOrLatLong.getLatLongFromAddress(this,LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
            	
		    	MarkerOptions pickuLocMarker = new MarkerOptions().position(pickuplatLng);
		    	pickuLocMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_pickup));
		    	googleMap.addMarker(pickuLocMarker);
		    	
		    	CameraPosition cameraPosition = new CameraPosition.Builder().target(pickuplatLng).zoom(15).build();
		        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		    	
		        // destLocMarker is kept so the close icon can remove it. When no destination is
		        // known yet, destlatLng stays unset.
		        if (!destinationAddress.equals("")) {
		        	destlatLng = AddressOrLatLong.getLatLongFromAddress(this, destinationAddress);
		        	// the look-up moves the shared pickup point too: it stays at the pickup
		        	LatitudeLongitude.PICKUP_LOC_LAT = pickuplatLng.latitude;
		        	LatitudeLongitude.PICKUP_LOC_LONG = pickuplatLng.longitude;
		        	
		        	 destLocMarker = googleMap.addMarker(new MarkerOptions().position(destlatLng));
			    	 destLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_destination));
				}
            }
        }
    } 
	
	
	/**
	 * Each argument is passed by position to execute and read back by index in doInBackground. The
	 * order here, in the execute call and in params[0] to params[7] must stay the same.
	 */
	private void requestCar(final String bookingplace,final String cartypeid,final String droplan,final String droplat,
			final String droplocation,final String pickuplan,final String pickuplat,final String pickuplocation){
		
		class RequestCarAsynTask extends AsyncTask<String, Void, String> {
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The non-cancelable dialog blocks the screen until onPostExecute dismisses it,
				// including when the POST returns null.
				dialog = new ProgressDialog(SourceDestFragmentActivity.this);
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				Log.e("ParmsArray",""+ Arrays.toString(params));
				
				String booking_place = params[0];
				String car_type_id = params[1];
				String drop_lan = params[2];
				String drop_lat = params[3];
				String drop_location = params[4];
				String pickup_lan = params[5];
				String pickup_lat = params[6];
				String pickup_location = params[7];
				
				Log.e("PARAM_booking_place",booking_place + "");
				Log.e("PARAM_car_type_id",car_type_id + "");
				Log.e("PARAM_drop_lan",drop_lan + "");
				Log.e("PARAM_drop_lat",drop_lat + "");
				Log.e("PARAM_drop_location",drop_location + "");
				Log.e("PARAM_pickup_lan",pickup_lan + "");
				Log.e("PARAM_pickup_lat",pickup_lat + "");
				Log.e("PARAM_pickup_location",pickup_location + "");
		

		        BasicNameValuePair bookingPlace = new BasicNameValuePair("bookingplace" , booking_place);
		        BasicNameValuePair cartypeId = new BasicNameValuePair("cartypeid" , car_type_id);
		        BasicNameValuePair dropLan = new BasicNameValuePair("droplan" , drop_lan);
		        BasicNameValuePair dropLat = new BasicNameValuePair("droplat" , drop_lat);
		        BasicNameValuePair dropLocation = new BasicNameValuePair("droplocation" , drop_location);
		        BasicNameValuePair pickupLan = new BasicNameValuePair("pickuplan" , pickup_lan);
		        BasicNameValuePair pickupLat = new BasicNameValuePair("pickuplat" , pickup_lat);
		        BasicNameValuePair pickupLocation = new BasicNameValuePair("pickuplocation" , pickup_location);
		        
		        List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
		        listValuePairs.add(bookingPlace);
		        listValuePairs.add(cartypeId);
		        listValuePairs.add(dropLan);
		        listValuePairs.add(dropLat);
		        listValuePairs.add(dropLocation);
		        listValuePairs.add(pickupLan);
		        listValuePairs.add(pickupLat);
		        listValuePairs.add(pickupLocation);
		        
		        Log.e("listValuePairs", listValuePairs.toString());
		        
		        // The user ID forms the last path segment; for example, ID 42 gives a URL ending
		        // in "ride_nows/add/42.json".
		        String REQUEST_CAR = PickupUtilities.CONST_SERVER_URL + "ride_nows/add/"+LOGIN_ID+".json";
				Log.e("request_car_url", REQUEST_CAR);
					
				
				// Runs on the background thread. The form pairs go to that URL, and the raw
				// response text, possibly null, is handed to onPostExecute.
				String POST_RES = CommonUtilities.POST_METHOD(listValuePairs,REQUEST_CAR);
				Log.e("POST_RES",POST_RES + "");
			
				return POST_RES;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// A null result only closes the dialog, with no message. The response must be JSON
				// with "Error" and "message" keys; a missing key throws JSONException, which is
				// printed and leaves the user on this screen. An Error of "true" shows the
				// server's message; any other value counts as success and opens the user home
				// screen.
				if (result != null) {
					Log.d("result-request-car", result);
					try {
						JSONObject request_car_obj = new JSONObject(result);
						String error = request_car_obj.getString("Error");
						String message = request_car_obj.getString("message");
						if (error.equals("true")) {
							CommonUtilities.toastShort(SourceDestFragmentActivity.this, message);
						}else {
							CommonUtilities.toastShort(SourceDestFragmentActivity.this, "Your request has been submitted successfully");
							Intent intent = new Intent(SourceDestFragmentActivity.this, UserHomeFragmentActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		new RequestCarAsynTask().execute(bookingplace,cartypeid,droplan,droplat,droplocation,pickuplan,pickuplat,pickuplocation);
	}
	
	public  void showAlertForRequestCar(Context context, String title) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		 builder.setTitle(title);
	 	 builder.setMessage("Are you sure to submit request?");
		
	 
		 // add the buttons
		 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		  @Override
		 public void onClick(DialogInterface dialog, int which) {
		  // User clicked OK button
			  startLat = pickuplatLng.latitude;
			  startLng = pickuplatLng.longitude;
				endLat 	 = destlatLng.latitude;
				endLag 	 = destlatLng.longitude;
				Log.e("req-car-endLag",endLag.toString());
				Log.e("req-car-endLat",endLat.toString());
				Log.e("req-car-startLng",startLng.toString());
				Log.e("req-car-startLat",startLat.toString());
				Log.e("CAR_TYPE_ID",GlobalDataUtils.CAR_TYPE_ID.toString());
				Log.e("CURRENT_LOCATION_ADDRESS",LatitudeLongitude.CURRENT_LOCATION_ADDRESS.toString());
				Log.e("DEST_LOCATION_ADDRESS",LatitudeLongitude.DEST_LOCATION_ADDRESS.toString());
				Log.e("PICK_UP_LOCATION_ADDRESS",LatitudeLongitude.PICK_UP_LOCATION_ADDRESS.toString());
				Log.e("CAR_TYPE_ID", GlobalDataUtils.CAR_TYPE_ID + "");
				
				requestCar(LatitudeLongitude.CURRENT_LOCATION_ADDRESS, GlobalDataUtils.CAR_TYPE_ID,endLag.toString(),
						endLat.toString(),LatitudeLongitude.DEST_LOCATION_ADDRESS,startLng.toString(),startLat.toString(),
						LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
		  }
		 });
		 builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int id) {
		          // "No" only closes the dialog; nothing is sent.
		          dialog.cancel();
		      }
		  });

		    AlertDialog alertDialog = builder.create();
		    alertDialog.show();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Map setup runs again on every resume; the null check inside keeps it from adding markers
		// again once the map exists.
		initilizeMap();
	} 
	
	private void sessionData(){
		LOGIN_ID = SessionManagement1.getUserID(SourceDestFragmentActivity.this);
	}
	
	@Override
	public void onBackPressed() {
	    // Counts the framework fragment manager's back stack, not the support manager that
	    // changeFragment uses. When the count is zero, the back press is swallowed and the
	    // activity stays open.
	    int count = getFragmentManager().getBackStackEntryCount();
	    if (count != 0) {
	        super.onBackPressed();
	    }
	}
}

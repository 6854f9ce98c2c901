/*
 * Rider home screen: it shows a map under a fixed pin, asks the server which vehicles of the
 * chosen type are near the pickup point, and fills in the arrival time, capacity and minimum fare.
 * Screen state is shared with other screens through static fields of LatitudeLongitude and
 * GlobalDataUtils, which onCreate reads and overwrites. onCreate reads the location and the
 * session. The side menu is built only after the user's photo request finishes, or at once when
 * there is no photo URL. Building the menu starts a thread that queries the ride status once a
 * second and opens payment when a ride ends. onStart and onStop restart and stop that poll, and
 * most actions swap a fragment into R.id.container and hide the map.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.locationmanager.AddressOrLatLong;
import com.app.pickup.locationmanager.GPSTracker;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.map.CustomMapFragment;
import com.app.pickup.map.MapWrapperLayout;
import com.app.pickup.sessionmgmt.CitySession;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pickup.ResideMenu.ResideMenu;
import com.pickup.ResideMenu.ResideMenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map drag callback and the Google API client callbacks itself, so this one
 * instance receives both the end of each map drag and the sign-in connection events.
 */
public class UserHomeFragmentActivity extends FragmentActivity implements MapWrapperLayout.OnDragListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

	/**
	 * Stays null until setUpUserMenu runs, which happens only after the photo request completes or
	 * when there is no photo URL; the menu button and dispatchTouchEvent both check for null.
	 */
	private ResideMenu resideMenu;
	private ResideMenuItem itemHistory;
	private ResideMenuItem itemLogout;
	private ResideMenuItem itemPayment;
	private ResideMenuItem itemPromotions;
	private ResideMenuItem itemSettings;
	private ResideMenuItem itemUsername;
	/**
	 * Empty entries added after LOGOUT at the bottom of the left menu.
	 */
	private ResideMenuItem itemSpacer1,itemSpacer2;
	private ResideMenuItem itemTracking,itemStartRide;

	//Custom drag map
	private GoogleMap googleMap;
	/**
	 * The pin overlay that stays fixed over the map; its height is used in onWindowFocusChanged to
	 * find the screen point under the pin's tip.
	 */
	RelativeLayout mMarkerImageView;
	private View mMarkerParentView;
	/**
	 * The size fields start at -1 and are set only when the window gains focus.
	 */
	private int imageParentWidth = -1;
	private int imageParentHeight = -1;
	private int imageHeight = -1;
	/**
	 * centerX and centerY give the screen point that onDrag turns into a map position. Before the
	 * first focus change they are still -1.
	 */
	private int centerX = -1;
	private int centerY = -1;
	/**
	 * Options for the current-location marker. initilizeMap and the go-to-current-location button
	 * rebuild it before adding it to the map.
	 */
	MarkerOptions markerCL;
	ImageView imgTaxi,imgBoda,imgTuk;
	TextView tvCarEta,tvCarMaxSize,tvCarMinFare;
	ImageView imgRefreshList,imgGoToCurrentLocation;
	TextView tvCurrentAddress,tvFindPickUpCars,tvSetPickUpTime,tvNoCarAvailable;
	RelativeLayout taxiTypeSelectionLayout,rLayoutCarsAvailable,rLayoutNoCarsAvailable;
	ImageView imgSetPickUpLoc,imgUserX,imgUserExec,imgUserLux;

	private CustomMapFragment mCustomMapFragment;

	String LOGIN_ID = "";
	String LOGIN_IMAGE_URL = "";
	String LOGIN_USERNAME = "";
	String LOGINTYPEID = "";

	GPSTracker gps;
	Marker carMarker1 = null,carMarker2,carMarker3;
	/**
	 * Car positions from the latest car-location response; cleared when a response arrives and
	 * grown by one for each car that has both coordinates.
	 */
	ArrayList<LatLng> carsArrayList = new ArrayList<LatLng>();
	/**
	 * Starts non-null, so onCreate takes the branch that recomputes it. It holds the kilometres
	 * between source and destination that the fare alert prints.
	 */
	Double distance = 10.214;

	/**
	 * Static, so other screens and the logout item can interrupt whichever poll is running; each
	 * call to startStatusPoll overwrites it with the new thread.
	 */
	public static Thread statusPollThread;
	private Thread statusPoll; // this screen's poll: statusPollThread is shared, and a newer home screen replaces it
	String lastRideStatus = ""; // booking, status id and ride status that the poll last acted on
	RelativeLayout mapLayout;
	/**
	 * Y position of the last ACTION_DOWN on the bottom sheet, compared with the ACTION_UP position
	 * to tell a swipe up from anything else.
	 */
	private float startY;
	RelativeLayout fareEstimateBottomLayout,fareEstimateCarsLayout,fareEstimateLayout;
	Button btnFareEstimate;
	/**
	 * Request code for the sign-in resolution activity, matched again in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 0;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a sign-in resolution activity is showing, so onConnectionFailed does not launch a
	 * second one.
	 */
	private boolean mIntentInProgress;
	/**
	 * Set by signInWithGplus; onConnectionFailed resolves a failure only while this is set, and
	 * onConnected or a cancelled resolution clears it.
	 */
	private boolean mSignInClicked;
	private ConnectionResult mConnectionResult;
	Bitmap bitmapUserImage;
	/**
	 * The gplus fields are filled by getProfileInformation once the client connects; gplusToken is
	 * set later by the background token task.
	 */
	String gplusPersonName = "";
	String gplusPersonPhotoUrl = "";
	String gplusPersonGooglePlusProfile = "";
	String gplusEmail = "";
	String gplusPersonID = "";
	String gplusToken = "";
	String BOOKINGID = "";
	/**
	 * Read from CitySession in getCurrentCity at the start of onCreate, before any request sends
	 * it as the "city" parameter.
	 */
	String CURRENT_CITY = "";
	ConnectionDetector cd;
	/**
	 * Checked once in onCreate only; requests are still sent when it is false.
	 */
	Boolean isInternetPresent = false;

	/**
	 * Fallback photo URL, used when the stored image URL is 10 characters or shorter.
	 */
	String socialImage = "";

	/**
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_pickup_layout);


		// The Facebook SDK is initialised here because the logout menu item later calls
		// LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Logs a Base64 SHA digest of each signing certificate of this package. Both exceptions
		// are swallowed, so a failure here does not stop the screen from loading.
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.dralara.cabafrica", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// Must run before loadCarLocationFinder and fareEstimate, which both send CURRENT_CITY.
		getCurrentCity();

		//GPS Tracker Class
		gps = new GPSTracker(UserHomeFragmentActivity.this);
		// With a fix, the shared static coordinates are replaced. Without one they keep their
		// earlier values, which may still be zero, and a settings prompt is shown.
		if(gps.canGetLocation()){
			LatitudeLongitude.CURRENT_LAT = gps.getLatitude();
			LatitudeLongitude.CURRENT_LONG = gps.getLongitude();

			Log.e("current_lat", LatitudeLongitude.CURRENT_LAT+"");
			Log.e("current_long", LatitudeLongitude.CURRENT_LONG+"");

		}else{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

		// The check only warns with a toast; nothing below is skipped when there is no connection.
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if(!isInternetPresent){
			CommonUtilities.toastShort(getApplicationContext(), "You don't have internet connection.");
		}

		//google plus api client initialization
		mGoogleApiClient = new GoogleApiClient.Builder(UserHomeFragmentActivity.this)
		.addConnectionCallbacks(UserHomeFragmentActivity.this)
		.addOnConnectionFailedListener(UserHomeFragmentActivity.this)
		.addApi(Plus.API, Plus.PlusOptions.builder().build())
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.build();

		// The row for choosing the taxi subtype; it is shown for plain taxis and hidden for the
		// two other vehicle types.
		taxiTypeSelectionLayout = (RelativeLayout)findViewById(R.id.rl_taxi_type_layout);

		imgTaxi = (ImageView) findViewById(R.id.img_uberx1);
		imgBoda = (ImageView) findViewById(R.id.img_uberexec);
		imgTuk = (ImageView) findViewById(R.id.img_uberlux);

		imgRefreshList = (ImageView) findViewById(R.id.img_user_home_refresh_list);
		// Kept local because only its click listener below uses it.
		ImageView ivStatus = (ImageView) findViewById(R.id.img_user_home_status);
		imgGoToCurrentLocation =(ImageView) findViewById(R.id.iv_user_home_current_location);

		tvCarEta = (TextView) findViewById(R.id.tv_eta_uh);
		tvCarMaxSize = (TextView) findViewById(R.id.tv_max_size_uh);

		tvCarMinFare = (TextView) findViewById(R.id.tv_min_fare_uh);
		tvCurrentAddress = (TextView) findViewById(R.id.tv_pickup_location_address);


		rLayoutCarsAvailable = (RelativeLayout) findViewById(R.id.marker_layout_1);
		rLayoutNoCarsAvailable = (RelativeLayout) findViewById(R.id.marker_layout_3);

		imgSetPickUpLoc = (ImageView) findViewById(R.id.img_select_pickup_location);
		tvSetPickUpTime = (TextView) findViewById(R.id.img_select_pickup_time);
		tvFindPickUpCars = (TextView) findViewById(R.id.tv_set_location);
		tvNoCarAvailable = (TextView) findViewById(R.id.tv_no_cars);

		//Choose pickup location
		imgSetPickUpLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The destination address is cleared after startActivity returns. The new activity
				// is created later, so it starts with no destination.
				Intent i = new Intent(UserHomeFragmentActivity.this,SourceDestFragmentActivity.class);
				Bundle bundle = new Bundle();
				i.putExtra("navForClear", "navForClearNo");
				bundle.putString("pickupaddresss", LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
				startActivity(i);
				LatitudeLongitude.DEST_LOCATION_ADDRESS = "";
			}
		});

		// Binds the map before anything below can draw on googleMap, including the car-location
		// response handler.
		initializeUI();

		//get Current User details from sessions
		sessionData();

		Log.e("Current-Lat", LatitudeLongitude.CURRENT_LAT.toString());
		Log.e("Current-Long", LatitudeLongitude.CURRENT_LONG.toString());

		// Hidden by every action that swaps a fragment into the container, so the map does not
		// show behind that fragment.
		mapLayout = (RelativeLayout)findViewById(R.id.user_home_pickup_layout);
		mapLayout.setVisibility(View.VISIBLE);

		fareEstimateBottomLayout = (RelativeLayout)findViewById(R.id.user_home_pickup_layout_bottom);
		fareEstimateCarsLayout = (RelativeLayout)findViewById(R.id.cars_layout);
		fareEstimateLayout = (RelativeLayout)findViewById(R.id.cars_layout_22);

		// The bottom sheet starts collapsed, with the fare layout hidden.
		fareEstimateBottomLayout.setVisibility(View.VISIBLE);
		fareEstimateCarsLayout.setVisibility(View.VISIBLE);
		fareEstimateLayout.setVisibility(View.GONE);

		// A swipe is judged only at ACTION_UP. For example, down at y 400 and up at y 250 gives
		// endY < startY, which counts as a swipe up and expands the fare layout; a swipe down or a
		// tap at the same y collapses it. Returning true for ACTION_DOWN is what lets this
		// listener receive the later ACTION_UP.
		fareEstimateBottomLayout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN: 
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float endY = event.getY();
					if(endY < startY){
						System.out.println("Move UP");
						fareEstimateBottomLayout.setVisibility(View.VISIBLE);
						fareEstimateCarsLayout.setVisibility(View.VISIBLE);
						fareEstimateLayout.setVisibility(View.VISIBLE);
					}else{
						fareEstimateBottomLayout.setVisibility(View.VISIBLE);
						fareEstimateCarsLayout.setVisibility(View.VISIBLE);
						fareEstimateLayout.setVisibility(View.GONE);
					}
					break;
				}
				return true; 
			}
		});

		btnFareEstimate = (Button) findViewById(R.id.btn_get_fare_estimate);
		btnFareEstimate.setTypeface(CommonUtilities.fontStyle(UserHomeFragmentActivity.this));
		btnFareEstimate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button and the map are hidden before FareEstimateLocationFragment replaces
				// the container content.
				btnFareEstimate.setVisibility(View.GONE);
				mapLayout.setVisibility(View.GONE);
				changeFragment(new FareEstimateLocationFragment());
			}
		});

		// Runs when a fare-estimate address was left in the shared state. The destination is
		// geocoded from that address and the source from the pickup address, or from the current
		// address when no pickup is set. The kilometres between them are computed and the server
		// is asked for the fare.
		if(!LatitudeLongitude.FARE_ESTIMATE_ADDRESS.equals("")){
			LatitudeLongitude.DEST_LOCATION_ADDRESS = LatitudeLongitude.FARE_ESTIMATE_ADDRESS;
			LatLng destlatLng = AddressOrLatLong.getLatLongFromAddress(UserHomeFragmentActivity.this,LatitudeLongitude.FARE_ESTIMATE_ADDRESS);
			LatLng sourcelatLng;
			if(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS.equals("")){
				sourcelatLng = AddressOrLatLong.getLatLongFromAddress(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
			}else
				sourcelatLng = AddressOrLatLong.getLatLongFromAddress(UserHomeFragmentActivity.this,LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);

			// distance is non-null after initialisation, so on a first pass the else branch runs,
			// overwriting it before fareEstimate reads it in its alert.
			if(distance == null){
				Log.d("distance", "distance == null");
			}else{
				Log.d("distance", "distance");
				distance = AddressOrLatLong.distanceCalc(sourcelatLng.latitude, sourcelatLng.longitude, destlatLng.latitude,destlatLng.longitude, "K");
				fareEstimate(GlobalDataUtils.CAR_TYPE_ID, CURRENT_CITY, String.valueOf(destlatLng.latitude), String.valueOf(destlatLng.longitude), String.valueOf(sourcelatLng.latitude), String.valueOf(sourcelatLng.longitude));
			}
		}

		ImageView imgOpenMenu = (ImageView)findViewById(R.id.img_user_home_pickup_menu);
		imgOpenMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the photo request finishes there is no menu, so the tap is ignored.
				if(resideMenu != null)
					resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});

		// A non-zero pickup latitude means a pickup point was chosen earlier. The current address
		// is reverse-geocoded from that point, and the label shows the pickup address when one is
		// set, or that geocoded address when it is empty. Otherwise the GPS position is
		// reverse-geocoded and shown.
		if(LatitudeLongitude.PICKUP_LOC_LAT != 0.00){
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(UserHomeFragmentActivity.this,LatitudeLongitude.PICKUP_LOC_LAT,LatitudeLongitude.PICKUP_LOC_LONG);
			if(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS.equals("")){
				tvCurrentAddress.setText(LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
			}else if(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS != null){
				tvCurrentAddress.setText(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
			}else{
				tvCurrentAddress.setText(LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
			}
			loadCarLocationFinder();
		}else{
			Log.e("test", "test2");
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG);
			Log.e("User-home-currentlocation", LatitudeLongitude.CURRENT_LAT+"");
			Log.e("User-home-currentlocation", LatitudeLongitude.CURRENT_LONG+"");
			tvCurrentAddress.setText(LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
			loadCarLocationFinder();
		}

		// Tapping the address label or the search icon hides the map and swaps in
		// UserChangeLocationFragment, with no back stack entry.
		tvCurrentAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapLayout.setVisibility(View.GONE);
				UserChangeLocationFragment userChangeLocationFragment = new UserChangeLocationFragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container, userChangeLocationFragment);
				fragmentTransaction.commit();
			}
		});

		ImageView imgSearch = (ImageView) findViewById(R.id.img_search_user_location);
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapLayout.setVisibility(View.GONE);
				UserChangeLocationFragment userChangeLocationFragment = new UserChangeLocationFragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container, userChangeLocationFragment);
				fragmentTransaction.commit();
			}
		});

		// Each creation of this screen resets the shared selection to vehicle 1, car type 1 and
		// subtype "TaxiX", dropping any earlier choice before cars are loaded again.
		imgUserX = (ImageView) findViewById(R.id.img_uberx);
		imgUserX.setImageResource(R.drawable.icon_car_common);
		imgUserExec = (ImageView) findViewById(R.id.img_taxi_exec);
		imgUserLux = (ImageView) findViewById(R.id.img_taxi_lux);
		GlobalDataUtils.VEHICLE_ID = "1";
		GlobalDataUtils.CAR_TYPE_ID = "1";
		GlobalDataUtils.TAXI_TYPE_GLOBAL = "TaxiX";
		loadCarLocationFinder();
		imgUserX.setImageResource(R.drawable.icon_car_common);
		imgUserExec.setImageResource(R.drawable.icon_no_car_common_new);
		imgUserLux.setImageResource(R.drawable.icon_no_car_common_new);
		showDefaultVehicleTypeLayout();
		// The taxi button restores the car type from the remembered subtype. "TaxiX" gives car
		// type 1, "TaxiExec" 2 and "TaxiLux" 3, with vehicle 1 for each. For example, choosing
		// Exec, then Boda, then Taxi again sends car type 2. Cars are then reloaded once more
		// after the branch, and the subtype row is shown.
		imgTaxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalDataUtils.VEHICLE_ID = "1";
				GlobalDataUtils.CAR_TYPE_ID = "1";
				Log.d("taxiX", "came");
				if(GlobalDataUtils.TAXI_TYPE_GLOBAL != null){
					 if(GlobalDataUtils.TAXI_TYPE_GLOBAL.equals("TaxiX")){
						GlobalDataUtils.VEHICLE_ID = "1";
						GlobalDataUtils.CAR_TYPE_ID = "1";
						loadCarLocationFinder();
					}else if(GlobalDataUtils.TAXI_TYPE_GLOBAL.equals("TaxiExec")){
						GlobalDataUtils.VEHICLE_ID = "1";
						GlobalDataUtils.CAR_TYPE_ID = "2";
						loadCarLocationFinder();
					}else if(GlobalDataUtils.TAXI_TYPE_GLOBAL.equals("TaxiLux")){
						GlobalDataUtils.VEHICLE_ID = "1";
						GlobalDataUtils.CAR_TYPE_ID = "3";
						loadCarLocationFinder();
					}
				}
				
				loadCarLocationFinder();
				imgTaxi.setImageResource(R.drawable.icon_car_common);
				imgBoda.setImageResource(R.drawable.icon_no_car_common_new);
				imgTuk.setImageResource(R.drawable.icon_no_car_common_new);
				taxiTypeSelectionLayout.setVisibility(View.VISIBLE);
			}
		});

		// Boda is sent as vehicle 2, car type 4; the subtype row is hidden because it applies to
		// taxis only.
		imgBoda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalDataUtils.VEHICLE_ID = "2";
				GlobalDataUtils.CAR_TYPE_ID = "4";
				loadCarLocationFinder();
				imgBoda.setImageResource(R.drawable.bike);
				imgTaxi.setImageResource(R.drawable.icon_no_car_common_new);
				imgTuk.setImageResource(R.drawable.icon_no_car_common_new);
				taxiTypeSelectionLayout.setVisibility(View.GONE);
			}
		});

		// Tuk is sent as vehicle 3, car type 5, and also hides the subtype row.
		imgTuk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalDataUtils.VEHICLE_ID = "3";
				GlobalDataUtils.CAR_TYPE_ID = "5";
				loadCarLocationFinder();
				imgBoda.setImageResource(R.drawable.icon_no_car_common_new);
				imgTaxi.setImageResource(R.drawable.icon_no_car_common_new);
				imgTuk.setImageResource(R.drawable.auto);
				taxiTypeSelectionLayout.setVisibility(View.GONE);
			}
		});
		
		// The three subtype buttons also record TAXI_TYPE_GLOBAL, which the taxi button reads to
		// restore this choice.
		imgUserX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalDataUtils.VEHICLE_ID = "1";
				GlobalDataUtils.CAR_TYPE_ID = "1";
				GlobalDataUtils.TAXI_TYPE_GLOBAL = "TaxiX";
				loadCarLocationFinder();
				imgUserX.setImageResource(R.drawable.icon_car_common);
				imgUserExec.setImageResource(R.drawable.icon_no_car_common_new);
				imgUserLux.setImageResource(R.drawable.icon_no_car_common_new);
			}
		});

		imgUserExec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalDataUtils.VEHICLE_ID = "1";
				GlobalDataUtils.CAR_TYPE_ID = "2";
				GlobalDataUtils.TAXI_TYPE_GLOBAL = "TaxiExec";
				loadCarLocationFinder();
				imgUserX.setImageResource(R.drawable.icon_no_car_common_new);
				imgUserExec.setImageResource(R.drawable.icon_car_common);
				imgUserLux.setImageResource(R.drawable.icon_no_car_common_new);
			}
		});

		imgUserLux.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalDataUtils.VEHICLE_ID = "1";
				GlobalDataUtils.CAR_TYPE_ID = "3";
				GlobalDataUtils.TAXI_TYPE_GLOBAL = "TaxiLux";
				loadCarLocationFinder();
				imgUserX.setImageResource(R.drawable.icon_no_car_common_new);
				imgUserExec.setImageResource(R.drawable.icon_no_car_common_new);
				imgUserLux.setImageResource(R.drawable.icon_car_common);
			}
		});

		imgRefreshList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCarLocationFinder();
			}
		});

		ivStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the fragment is created, so UserRequestStatusFragment can
				// tell it was opened from this screen.
				GlobalDataUtils.NAV_USER_HOME_TO_STATUS = "fulFilled";
				UserRequestStatusFragment userRequestStatusFragment = new UserRequestStatusFragment();
				FragmentManager fragmentManager2 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
				fragmentTransaction2.replace(R.id.container, userRequestStatusFragment);
				fragmentTransaction2.commit();
			}
		});

		// The button hides itself; onDrag shows it again once the pickup differs from the GPS
		// position. Both branches do the same work: fetch the map from the fragment again, add a
		// current-location marker and zoom to level 16 on the GPS position.
		imgGoToCurrentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgGoToCurrentLocation.setVisibility(View.GONE);

				if(googleMap == null){
					mCustomMapFragment = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.map));
					googleMap = mCustomMapFragment.getMap();
					markerCL = new MarkerOptions()// Creating a marker
					.position(new LatLng(LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG))
					.title(LatitudeLongitude.CURRENT_LOCATION_ADDRESS);

					markerCL.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location)); // Changing marker icon

					// add the marker on map
					googleMap.addMarker(markerCL);

					CameraUpdate center =
							CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.CURRENT_LAT,
									LatitudeLongitude.CURRENT_LONG), 16);

					googleMap.animateCamera(center);
				}else{
					mCustomMapFragment = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.map));
					googleMap = mCustomMapFragment.getMap();
					markerCL = new MarkerOptions()// Creating a marker
					.position(new LatLng(LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG))
					.title(LatitudeLongitude.CURRENT_LOCATION_ADDRESS);

					markerCL.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location)); // Changing marker icon

					// add the marker on map
					googleMap.addMarker(markerCL);

					CameraUpdate center =
							CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.CURRENT_LAT,
									LatitudeLongitude.CURRENT_LONG), 16);

					googleMap.animateCamera(center);
				}
			}
		});
	}

	/**
	 * Clears the menu's ignored-view list, then replaces the container content with a fade and the
	 * tag "fragment", without adding a back stack entry.
	 */
	public  void changeFragment(Fragment targetFragment) {
		if(resideMenu != null)
			resideMenu.clearIgnoredViewList();
		this.getSupportFragmentManager().beginTransaction().replace(R.id.container, targetFragment, "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	/**
	 * Map setup errors are caught and printed, so the pin views below are still bound.
	 */
	private void initializeUI() {
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMarkerParentView = findViewById(R.id.marker_view_incl);
		mMarkerImageView = (RelativeLayout) findViewById(R.id.marker_layout_2);
	}

	/**
	 * Runs on every focus change, when the views have been measured. The pin tip is taken as half
	 * the parent width across and half the parent height plus half the pin height down. For
	 * example, a 1080 by 1600 parent and a 120-high pin give the point (540, 860).
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// --- Height & Width of the marker layout

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		imageParentWidth = mMarkerParentView.getWidth();
		imageParentHeight = mMarkerParentView.getHeight();
		imageHeight = mMarkerImageView.getHeight();

		// --- center of the marker layout
		centerX = imageParentWidth / 2;
		centerY = imageParentHeight / 2 + imageHeight / 2;
	}

	/**
	 * The map is fetched and the drag listener attached only while googleMap is null, so repeat
	 * calls do not add another listener or marker. The camera target is chosen afterwards on every
	 * call, comparing the stored pickup latitude with zero and with the GPS latitude.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			// google map fragment
			mCustomMapFragment = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.map));
			mCustomMapFragment.setOnDragListener(this);

			googleMap = mCustomMapFragment.getMap();
			markerCL = new MarkerOptions()// Creating a marker
			.position(new LatLng(LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG))
			.title(LatitudeLongitude.CURRENT_LOCATION_ADDRESS);

			markerCL.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location)); // Changing marker icon

			// add the marker on map
			googleMap.addMarker(markerCL);

			// check if map is created successfully or not
			if (googleMap == null) {
				CommonUtilities.toastShort(this, "Sorry! unable to create maps");
			}
		}
		// The pickup differs from the GPS latitude and is non-zero. The pickup coordinates are
		// refreshed by geocoding an address: the current address when no pickup address is set,
		// otherwise the pickup address. The camera then moves there.
		if(LatitudeLongitude.PICKUP_LOC_LAT != LatitudeLongitude.CURRENT_LAT && LatitudeLongitude.PICKUP_LOC_LAT != 0.00 && LatitudeLongitude.PICKUP_LOC_LAT != 0.00){
			if(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS.equals("")){
				LatLng latLng = AddressOrLatLong.getLatLongFromAddress(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
				LatitudeLongitude.PICKUP_LOC_LAT = latLng.latitude;
				LatitudeLongitude.PICKUP_LOC_LONG = latLng.longitude;
				CameraUpdate center =
						CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.PICKUP_LOC_LAT,
								LatitudeLongitude.PICKUP_LOC_LONG), 16);

				googleMap.animateCamera(center);
				tvCurrentAddress.setText(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
			}else{
				LatLng latLng = AddressOrLatLong.getLatLongFromAddress(UserHomeFragmentActivity.this,LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
				LatitudeLongitude.PICKUP_LOC_LAT = latLng.latitude;
				LatitudeLongitude.PICKUP_LOC_LONG = latLng.longitude;
				CameraUpdate center =
						CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.PICKUP_LOC_LAT,
								LatitudeLongitude.PICKUP_LOC_LONG), 16);

				googleMap.animateCamera(center);
				tvCurrentAddress.setText(LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
			}
		}else if(LatitudeLongitude.PICKUP_LOC_LAT == 00.00){
			CameraUpdate center =
					CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.CURRENT_LAT,
							LatitudeLongitude.CURRENT_LONG), 16);

			googleMap.animateCamera(center);
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG);
		}else if(LatitudeLongitude.PICKUP_LOC_LAT == 00.00){
			CameraUpdate center =
					CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.CURRENT_LAT,
							LatitudeLongitude.CURRENT_LONG), 16);

			googleMap.animateCamera(center);
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG);
		}else if(LatitudeLongitude.PICKUP_LOC_LAT == LatitudeLongitude.CURRENT_LAT && LatitudeLongitude.PICKUP_LOC_LONG == LatitudeLongitude.CURRENT_LONG){
			CameraUpdate center =
					CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.CURRENT_LAT,
							LatitudeLongitude.CURRENT_LONG), 16);

			googleMap.animateCamera(center);
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG);
		}
		else{
			CameraUpdate center =
					CameraUpdateFactory.newLatLngZoom(new LatLng(LatitudeLongitude.CURRENT_LAT,
							LatitudeLongitude.CURRENT_LONG), 16);

			googleMap.animateCamera(center);
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = AddressOrLatLong.getAddressFromLatLong(UserHomeFragmentActivity.this,LatitudeLongitude.CURRENT_LAT,LatitudeLongitude.CURRENT_LONG);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Update the current location address ...
	private void updateLocation(LatLng centerLatLng) {
		if (centerLatLng != null) {
			LatitudeLongitude.CURRENT_LOCATION_ADDRESS = "";
			Geocoder geocoder = new Geocoder(UserHomeFragmentActivity.this,	Locale.getDefault());

			// Create a list to contain the result address
			List<Address> addresses = new ArrayList<Address>();
			try {
				/*
				 * Return 1 address.
				 */
				addresses = geocoder.getFromLocation(centerLatLng.latitude,centerLatLng.longitude, 1);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				// Get the first address
				Address address = addresses.get(0);
				// The first four address lines are joined with commas, skipping missing ones. For
				// example, lines "A", "B", null and "D" give "A,B,D".
				String addressIndex0,addressIndex1,addressIndex2,addressIndex3=null;
				if(address.getAddressLine(0) != null)
					addressIndex0 = address.getAddressLine(0);
				else
					addressIndex0 = null;
				if(address.getAddressLine(1) != null)
					addressIndex1 = address.getAddressLine(1);
				else
					addressIndex1 = null;
				if(address.getAddressLine(2) != null)
					addressIndex2 = address.getAddressLine(2);
				else
					addressIndex2 = null;
				if(address.getAddressLine(3) != null)
					addressIndex3 = address.getAddressLine(3);
				else
					addressIndex3 = null;

				String completeAddress = addressIndex0;
				if(addressIndex1 != null)
					completeAddress = String.format("%s,%s",completeAddress,addressIndex1);
				if(addressIndex2 != null)
					completeAddress = String.format("%s,%s",completeAddress,addressIndex2);
				if(addressIndex3 != null)
					completeAddress = String.format("%s,%s",completeAddress,addressIndex3);
				// completeAddress stays null only when all four lines are null; then the label
				// keeps its old text and the shared address stays empty.
				if (completeAddress != null) {
					tvCurrentAddress.setText(completeAddress);
					LatitudeLongitude.CURRENT_LOCATION_ADDRESS = completeAddress;
					AddressOrLatLong.getLatLongFromAddress(UserHomeFragmentActivity.this,completeAddress);
					// The refresh icon is hidden while the pickup equals the GPS position and
					// shown otherwise.
					if(LatitudeLongitude.PICKUP_LOC_LAT == LatitudeLongitude.CURRENT_LAT && LatitudeLongitude.PICKUP_LOC_LONG == LatitudeLongitude.CURRENT_LONG){
						imgRefreshList.setVisibility(View.GONE);
					}else{
						imgRefreshList.setVisibility(View.VISIBLE);
					}
					loadCarLocationFinder();
				}
			}
		}
	}

	/**
	 * Acts only when the drag ends. It needs a map and a projection to turn the pin point into
	 * coordinates; if the window has not yet had focus, that point is still (-1, -1).
	 */
	@Override
	public void onDrag(MotionEvent motionEvent) {
		// ACTION_UP means that the dragging is stopped or finished,if you want to the same while dragging
		// then use ACTION_MOVE instead of ACTION_UP
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			Projection projection = null;
			if (googleMap != null && googleMap.getProjection() != null) {
				projection = googleMap.getProjection();
			}

			if (projection != null) {
				// The go-to-current-location button appears only when the stored pickup differs
				// from the GPS position.
				if(LatitudeLongitude.PICKUP_LOC_LAT == LatitudeLongitude.CURRENT_LAT && LatitudeLongitude.PICKUP_LOC_LONG == LatitudeLongitude.CURRENT_LONG){
					Log.e("map drag", "gone drag came");
					imgGoToCurrentLocation.setVisibility(View.GONE);
				}else{
					Log.e("map drag", "on drag came");
					imgGoToCurrentLocation.setVisibility(View.VISIBLE);
				}
				LatLng centerLatLng = projection.fromScreenLocation(new Point(centerX, centerY));
				updateLocation(centerLatLng);
			}
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The menu is built once the user's photo has loaded (or failed); until then touches go to the screen
		return resideMenu != null ? resideMenu.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}
	/**
	 * Returns null until the menu has been built.
	 */
	public ResideMenu getResideMenu(){
		return resideMenu;
	}

	/**
	 * The menu open and close callbacks do nothing.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {

		}
		@Override
		public void closeMenu() {

		}
	};

	//Fetching Session data
	private void sessionData(){
		// The session is read on each creation. USER_ID is published for other screens, and the
		// photo URL decides whether the menu is built now or after a photo request.
		String loginID = SessionManagement1.getUserID(UserHomeFragmentActivity.this);
		String loginTypeID = SessionManagement1.getUserTypeID(UserHomeFragmentActivity.this);
		SessionManagement1.getUserPassword(UserHomeFragmentActivity.this);
		String loginimgURL = SessionManagement1.getUserImage(UserHomeFragmentActivity.this);
		String FandLName = SessionManagement1.getUserFandLName(UserHomeFragmentActivity.this);
		// Every occurrence of the text "null" is removed from the stored name, so a missing part
		// stored as that text shows as nothing.
		FandLName = FandLName.replace("null", "");
		socialImage = SessionManagement1.getUserSocialImage(UserHomeFragmentActivity.this);

		LOGIN_ID = loginID;
		GlobalDataUtils.USER_ID = LOGIN_ID;
		LOGIN_USERNAME = FandLName;
		LOGINTYPEID = loginTypeID;
		// A stored URL longer than 10 characters is used; anything shorter falls back to the
		// social photo URL, and an empty result builds the menu with the default icon.
		if(loginimgURL.length() > 10)
			LOGIN_IMAGE_URL = loginimgURL;
		else
			LOGIN_IMAGE_URL = socialImage;
		if(LOGIN_IMAGE_URL.equals("")){
			setUpUserMenu();
		}else{
			loadUserimage();
		}
	}

	//Loading user image from parsing URL
	private void loadUserimage(){

		final ProgressDialog dialog = new ProgressDialog(UserHomeFragmentActivity.this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		final String url = LOGIN_IMAGE_URL;
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse (Bitmap response) {
				if(response != null) {
					dialog.dismiss();
					bitmapUserImage = new CommonUtilities.CircleTransform().transform(response);
					setUpUserMenu();
				}else{
					dialog.dismiss();
					setUpUserMenu();
				}
			}
		}, 80, 80, null,
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null){
					dialog.dismiss();
				}else{
					dialog.dismiss();
				}
				setUpUserMenu();
			}
		});
		RequestQueue queue = CommonUtilities.getRequestQueue(UserHomeFragmentActivity.this);
		queue.add(imageRequest);
		// Removing the cached entry for this URL makes Volley fetch the photo from the network,
		// not from a stored copy.
		queue.getCache().remove(url);
	}

	//Loading social image from parsing URL
	private void loadSocialimage(){

		final ProgressDialog dialog = new ProgressDialog(UserHomeFragmentActivity.this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		final String url = socialImage;
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse (Bitmap response) {
				if(response != null) {
					dialog.dismiss();
					bitmapUserImage = new CommonUtilities.CircleTransform().transform(response);
					setUpUserMenu();
				}else{
					dialog.dismiss();
				}
			}
		}, 80, 80, null,
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null){
					dialog.dismiss();
				}else{
					dialog.dismiss();
				}
			}
		});
		RequestQueue queue = CommonUtilities.getRequestQueue(UserHomeFragmentActivity.this);
		queue.add(imageRequest);
		queue.getCache().remove(url);
	}

	//Setting up user slider menu
	private void setUpUserMenu() {
		resideMenu = new ResideMenu(getApplicationContext());
		resideMenu.setBackgroundColor(Color.parseColor("#000000"));
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		resideMenu.setEnabled(false);
		resideMenu.setScaleValue(0.60f);

		// create menu items;
		if(bitmapUserImage != null)
			itemUsername = new ResideMenuItem(getApplicationContext(), bitmapUserImage,100,100, LOGIN_USERNAME,15,CommonUtilities.fontStyle(getApplicationContext()));
		else
			itemUsername = new ResideMenuItem(getApplicationContext(), R.drawable.user_profile_icon,120,120, LOGIN_USERNAME,15,CommonUtilities.fontStyle(getApplicationContext()));

		itemHistory  = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_history,     "HISTORY",12,CommonUtilities.fontStyle(getApplicationContext()));
		itemStartRide= new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_start_ride,  "START RIDE",12,CommonUtilities.fontStyle(getApplicationContext()));
		itemTracking = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_tracking,    "TRACKING",12,CommonUtilities.fontStyle(getApplicationContext()));
		itemPromotions = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_promotions,"PROMOTIONS",12,CommonUtilities.fontStyle(getApplicationContext()));
		itemPayment = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_payment,      "PAYMENT",12,CommonUtilities.fontStyle(getApplicationContext()));
		itemSettings = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_settings,    "SETTINGS",12,CommonUtilities.fontStyle(getApplicationContext()));
		itemLogout = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_logout,        "LOGOUT",12,CommonUtilities.fontStyle(getApplicationContext()));

		itemSpacer1 = new ResideMenuItem(getApplicationContext());
		itemSpacer2 = new ResideMenuItem(getApplicationContext());

		resideMenu.addMenuItem(itemUsername, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemHistory, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemTracking, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemStartRide, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemPromotions, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemPayment, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSpacer1, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSpacer2, ResideMenu.DIRECTION_LEFT);

		// Each navigation item clears FARE_ESTIMATE_ADDRESS. Otherwise onCreate would run the fare
		// estimate again when the home screen is created anew.
		itemHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				changeFragment(new UserTripHistoryFragment());
				mapLayout.setVisibility(View.GONE);
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
			}
		});

		// Tracking and START RIDE both call loadBookingID, which picks the target screen from the
		// booking's status.
		itemTracking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				loadBookingID();
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
			}
		});
		itemStartRide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				loadBookingID();
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
			}
		});

		itemPromotions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(new UserPromotionFragment());
				resideMenu.closeMenu();
				mapLayout.setVisibility(View.GONE);
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
			}
		});
		itemPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payment fragment receives "tvuserpaymentnowbtn" set to "onYes" as its
				// argument before the commit.
				resideMenu.clearIgnoredViewList();
				UserPaymentFragment userPaymentFragment = new UserPaymentFragment();
				FragmentManager fragmentManager2 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
				fragmentTransaction2.replace(R.id.container, userPaymentFragment);
				Bundle bundle = new Bundle();
				bundle.putString("tvuserpaymentnowbtn","onYes");
				userPaymentFragment.setArguments(bundle);
				fragmentTransaction2.commit();
				resideMenu.closeMenu();
				mapLayout.setVisibility(View.GONE);
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
			}   
		});
		itemSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(new SettingsFragment());
				resideMenu.closeMenu();
				mapLayout.setVisibility(View.GONE);
				LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
			}
		});
		itemLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared poll is stopped first, so it does not keep querying after the session
				// is cleared below. Facebook and Google sessions are signed out afterwards.
				if(statusPollThread != null){
					statusPollThread.interrupt();
					statusPollThread = null;
				}
				mapLayout.setVisibility(View.GONE);
				SessionManagement1.clearSharedPrefs(UserHomeFragmentActivity.this);
				resideMenu.closeMenu();
				changeFragment(new HomeFragment());
				LoginManager.getInstance().logOut();
				signOutFromGplus();
			}
		});

		startStatusPoll();
	}

	// Polls the ride status every second
	private void startStatusPoll() {
		statusPollThread = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e("getStatusRideDetailsThread", "getStatusRideDetailsThread");
								// The URL passed here is not read; doInBackground builds the same
								// URL itself.
								new getStatusRideDetails().execute(PickupUtilities.CONST_SERVER_URL + "bookings/get_ride_status.json");
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};
		statusPollThread.start();
		// The thread is kept in both fields: the static one for other screens and the instance one
		// for this screen's onStart and onStop.
		statusPoll = statusPollThread;
	}

	/**
	 * Requests nearby vehicles for the selected car and vehicle type. The pickup coordinates are
	 * used when the pickup latitude is non-zero, otherwise the GPS position. For example, car type
	 * 2, pickup 1.5/2.5 and vehicle 1 give the path cars/carlocation/2/1.5/2.5/1.json; userid and
	 * city are posted as form fields.
	 */
	private void loadCarLocationFinder(){

		String url = "";

		if(LatitudeLongitude.PICKUP_LOC_LAT != 00.00){
			url = PickupUtilities.CONST_SERVER_URL + "cars/carlocation/"+
			GlobalDataUtils.CAR_TYPE_ID+"/"+LatitudeLongitude.PICKUP_LOC_LAT
			+"/"+LatitudeLongitude.PICKUP_LOC_LONG
			+"/"+GlobalDataUtils.VEHICLE_ID+".json";
		}else{
			url = PickupUtilities.CONST_SERVER_URL + "cars/carlocation/"
			+GlobalDataUtils.CAR_TYPE_ID+"/"
			+LatitudeLongitude.CURRENT_LAT+"/"
			+LatitudeLongitude.CURRENT_LONG+"/"
			+GlobalDataUtils.VEHICLE_ID+".json";
		}
		final ProgressDialog dialog = new ProgressDialog(UserHomeFragmentActivity.this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any non-null response dismisses the dialog before parsing. A missing "Error" or
				// "message" key throws JSONException, which skips the rest and leaves the map
				// unchanged.
				if(response != null){
					dialog.dismiss();
					carsArrayList.clear();
					try {
						JSONObject carlocationObj = new JSONObject(response);
						carlocationObj.getString("Error");
						carlocationObj.getString("message");

						if(carlocationObj.has("data")){

							JSONObject dataObj = carlocationObj.getJSONObject("data");
							JSONObject faresObj = dataObj.getJSONObject("fares");
							faresObj.getString("Minimum kilometer");
							String MinFare = faresObj.getString("Minimum Fare");
							faresObj.getString("After Km Fare");

							// The first entry of "pickuptime" is shown as both the arrival time
							// and the pickup time; an empty array throws and stops parsing.
							JSONArray timeArray = dataObj.getJSONArray("pickuptime");

							//getTime
							String peakuptime = timeArray.getString(0);
							showPickUpViews();

							tvCarEta.setText(peakuptime);
							tvCarMinFare.setText(MinFare);
							tvSetPickUpTime.setText(peakuptime);

							JSONArray carsArray = dataObj.getJSONArray("cars");

							for(int i=0;i<carsArray.length();i++){

								JSONObject carsObj = carsArray.getJSONObject(i);

								carsObj.getString("id");
								String car_type_id = carsObj.getString("car_type_id");
								String member_capacity = carsObj.getString("member_capacity");
								String latitude  = carsObj.getString("latitude");
								String longitude = carsObj.getString("longitude");

								// Each car overwrites the capacity label, so it ends with the last
								// car's capacity.
								tvCarMaxSize.setText(member_capacity);

								// For each car with both coordinates, the map is cleared and
								// redrawn. It gets the current-location marker and every car
								// collected so far, all with the icon chosen by this car's type: 4
								// for boda, 5 for tuk, anything else taxi. With three cars the map
								// is redrawn three times, and the final draw has three car markers
								// with the third car's icon.
								if(!latitude.equals("") && !longitude.equals("")){

									LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
									carsArrayList.add(latLng);
									googleMap.clear();
									googleMap.addMarker(new MarkerOptions().position(new LatLng(LatitudeLongitude.CURRENT_LAT
											, LatitudeLongitude.CURRENT_LONG)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location)));

									if(car_type_id.equals("4")){
										for(int j=0; j<carsArrayList.size(); j++){
											double lati = carsArrayList.get(j).latitude;
											double longLat = carsArrayList.get(j).longitude;
											googleMap.addMarker(new MarkerOptions().position(new LatLng(lati, longLat)).icon(BitmapDescriptorFactory.fromResource(R.drawable.boda_loc)));
										}
									}else if(car_type_id.equals("5")){
										for(int j=0; j<carsArrayList.size(); j++){
											double lati = carsArrayList.get(j).latitude;
											double longLat = carsArrayList.get(j).longitude;
											googleMap.addMarker(new MarkerOptions().position(new LatLng(lati, longLat)).icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_loc)));
										}
									}else{
										for(int j=0; j<carsArrayList.size(); j++){
											double lati = carsArrayList.get(j).latitude;
											double longLat = carsArrayList.get(j).longitude;
											googleMap.addMarker(new MarkerOptions().position(new LatLng(lati, longLat)).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_loc)));
										}
									}
								}
							}

						}else{
							// Without "data" no vehicles are offered: the labels are reset, the
							// no-cars views are shown and only the current-location marker is
							// drawn.
							tvCarMaxSize.setText("-");
							tvCarEta.setText("0");
							tvCarMinFare.setText("0");
							hidePickUpViews();
							googleMap.clear();
							googleMap.addMarker(new MarkerOptions().
									position(new LatLng(LatitudeLongitude.CURRENT_LAT
											, LatitudeLongitude.CURRENT_LONG)).
											icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location)));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialog.dismiss();
				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed on error only when Volley passes an error object.
				if(error != null){
					dialog.dismiss();
				}
			}
		})
		{
		    @SuppressWarnings("UnusedDeclaration")
			@Override
			protected Map<String, String> getParams()  {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid",LOGIN_ID); 
				params.put("city",CURRENT_CITY);
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String>  params = new HashMap<String, String>();  
				params.put("Content-Type","application/x-www-form-urlencoded");  

				return params;  
			}   
		};
		RequestQueue queue = CommonUtilities.getRequestQueue(UserHomeFragmentActivity.this);
		queue.add(request);
		queue.getCache().remove(url);
	}

	/**
	 * Clears the default account, then disconnects and connects again so the client is ready for a
	 * fresh sign-in; it does nothing when not connected.
	 */
	public void logoutFromGplus(GoogleApiClient mGoogleApiClient) {
		if (mGoogleApiClient.isConnected()) {

			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();

		}
	}

	/**
	 * The arguments are passed to execute in the order car type, city, end latitude, end
	 * longitude, start latitude, start longitude, and doInBackground unpacks them by index, so
	 * both orders must match. POST_METHOD blocks, which is why it runs in doInBackground.
	 */
	private void fareEstimate(final String car_type_id,final String city,final String end_lat,final String end_lng,final String start_lat,final String start_lng) {

		class FareEstimateAsynTask extends AsyncTask<String, Void, String> {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(UserHomeFragmentActivity.this);
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {

				String car_type_id = params[0]; 
				String city = params[1]; 
				String end_lat = params[2]; 
				String end_lng = params[3]; 
				String start_lat = params[4]; 
				String start_lng = params[5];

				BasicNameValuePair cartypeid = new BasicNameValuePair("cartypeid", car_type_id);
				BasicNameValuePair City = new BasicNameValuePair("city", city);
				BasicNameValuePair endlat = new BasicNameValuePair("endlatitude", end_lat);
				BasicNameValuePair endlng = new BasicNameValuePair("endlongitude", end_lng);
				BasicNameValuePair startlat = new BasicNameValuePair("startlatitude", start_lat);
				BasicNameValuePair startlng = new BasicNameValuePair("startlongitude", start_lng);


				List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();

				listValuePairs.add(cartypeid);
				listValuePairs.add(City);
				listValuePairs.add(endlat);
				listValuePairs.add(endlng);
				listValuePairs.add(startlat);
				listValuePairs.add(startlng);

				Log.e("listValuePairs", listValuePairs.toString());

				String fare_estimate_url = PickupUtilities.CONST_SERVER_URL + "cars/userfaredetail.json";

				String response = POST_METHOD(listValuePairs, fare_estimate_url);

				return response;
			}

			// onPostExecute method receives the result of execution of doInBackground() 
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				dialog.dismiss();
				if(result != null){

					Log.d("result-fare-estimate", result);

					try {
						JSONObject fareEstimateObj = new JSONObject(result);
						fareEstimateObj.getString("Error");
						fareEstimateObj.getString("message");

						// "data" holds the fare amount printed in the alert.
						String data = fareEstimateObj.getString("data");

						// The distance is cut to at most four characters. For example, 12.3456
						// shows as "12.3" and 3.2 stays "3.2".
						String distanceText = distance.toString();
						CommonUtilities.showAlertMsg(UserHomeFragmentActivity.this, "Ride Booking", "Total Kilometers: " +distanceText.substring(0,Math.min(4, distanceText.length()))+ "     Approximate amount is: Rs " + data);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		FareEstimateAsynTask newAsynTask = new FareEstimateAsynTask();
		newAsynTask.execute(car_type_id,city,end_lat,end_lng,start_lat,start_lng);
	}

	/**
	 * Shows the pickup controls for when vehicles were found; hidePickUpViews below is its
	 * opposite for the empty case.
	 */
	public  void showPickUpViews(){
		tvFindPickUpCars.setText("SET PICKUP LOCATION");
		tvFindPickUpCars.setVisibility(View.VISIBLE);
		imgSetPickUpLoc.setVisibility(View.VISIBLE);
		tvSetPickUpTime.setVisibility(View.VISIBLE);
		tvNoCarAvailable.setVisibility(View.GONE);
		rLayoutCarsAvailable.setVisibility(View.VISIBLE);
		rLayoutNoCarsAvailable.setVisibility(View.GONE);
	}

	public void hidePickUpViews(){
		tvFindPickUpCars.setText("NO CARS FOUND");
		tvFindPickUpCars.setVisibility(View.VISIBLE);
		imgSetPickUpLoc.setVisibility(View.GONE);
		tvSetPickUpTime.setVisibility(View.GONE);
		tvNoCarAvailable.setVisibility(View.VISIBLE);
		rLayoutCarsAvailable.setVisibility(View.GONE);
		rLayoutNoCarsAvailable.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back is passed on only when the framework fragment manager's back stack is non-empty.
		// None of the transactions in this file add a back stack entry, and with an empty stack
		// Back does nothing here.
		int count = getFragmentManager().getBackStackEntryCount();
		if (count != 0){
			super.onBackPressed();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution, the Play services error dialog is shown. Otherwise the result is
		// stored, and it is resolved at once only if the user asked to sign in and no resolution
		// is already showing.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}

		if (!mIntentInProgress) {
			// Store the ConnectionResult for later usage
			mConnectionResult = result;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to
				// resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}

		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Clears the sign-in request, then reads the profile and starts the background token
		// fetch.
		mSignInClicked = false;
		CommonUtilities.toastLong(UserHomeFragmentActivity.this, "Connected");
		// Get user's information
		getProfileInformation();
		getGplusAcesstoken();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is retried at once.
		mGoogleApiClient.connect();

	}

	@Override
	public void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
		// Restarts this screen's poll only when it was stopped and the menu exists. On the first
		// start, the menu either does not exist yet or setUpUserMenu has already started a poll,
		// so no second thread is created.
		if(statusPoll == null && resideMenu != null){
			startStatusPoll();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// A poll that another screen stopped (payment, ride start, tips, logout) stays stopped
		if(statusPoll != null && statusPoll.isAlive()){
			statusPoll.interrupt();
			statusPoll = null;
		}
		// The client is disconnected on every stop and connected again in onStart.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}

	}

	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {
		// Requires mConnectionResult to have been stored by onConnectionFailed. If the resolution
		// intent cannot be sent, the flag is reset and the client simply reconnects.
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// A cancelled resolution clears the sign-in request, so later failures are not resolved
		// automatically. The client then reconnects unless it is already connecting.
		if (requestCode == RC_SIGN_IN) {
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Fetching user's information name, email, profile pic
	 * */
	private void getProfileInformation() {
		// Fills the gplus fields from the connected person and account. Any exception, such as a
		// person without an image, is printed, leaving the fields set so far.
		try {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				gplusPersonID = currentPerson.getId();
				gplusPersonName = currentPerson.getDisplayName();
				gplusPersonPhotoUrl = currentPerson.getImage().getUrl();
				gplusPersonGooglePlusProfile = currentPerson.getUrl();

				gplusEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

			} else {
				CommonUtilities.toastLong(UserHomeFragmentActivity.this,"Person information is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Get Gplus access token
	public void getGplusAcesstoken() {
		Plus.PeopleApi
				.getCurrentPerson(mGoogleApiClient);
		// The token is fetched off the main thread for the connected account with the plus.login
		// scope. It is null when either exception is caught, and it is stored on the UI thread in
		// onPostExecute.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String token = null;

				try {
					token = GoogleAuthUtil
							.getToken(
									getApplicationContext(),
									Plus.AccountApi
											.getAccountName(mGoogleApiClient),
											"oauth2:https://www.googleapis.com/auth/plus.login ");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				}
				return token;
			}

			@Override
			protected void onPostExecute(String token) {
				gplusToken = token;
			}

		};
		task.execute();
	}

	private void signInWithGplus() {
		// Marks that the user asked to sign in, then resolves the stored failure, unless a
		// connection attempt is already under way.
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();

		}
	}

	/**
	 * Sign-out from google
	 * */
	public void signOutFromGplus() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}

	// Get booking details ... 
	private void loadBookingID(){
		final ProgressDialog dialog = new ProgressDialog(UserHomeFragmentActivity.this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		final String bookingIDurl = PickupUtilities.CONST_SERVER_URL + "users/bookingdetail/"+LOGIN_ID+".json";
		StringRequest request = new StringRequest(Request.Method.POST, bookingIDurl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(response != null){
					dialog.dismiss();
					try {
						JSONObject bookingConfirmObj = new JSONObject(response);
						String error = bookingConfirmObj.getString("Error");

						if(error.equals("true")){
							String message = bookingConfirmObj.getString("message");
							CommonUtilities.toastLong(UserHomeFragmentActivity.this, CommonUtilities.capitalize(message));
						}else{
							JSONObject dataObj = bookingConfirmObj.getJSONObject("data");
							JSONObject bookingObj = dataObj.getJSONObject("booking");

							String is_status = bookingObj.getString("is_status");
							if(is_status.equals("ride confirm")){
								Intent intent = new Intent(UserHomeFragmentActivity.this, UserTrackingFragmentActivity.class);
								startActivity(intent);
							}
							else{
								Intent intent = new Intent(UserHomeFragmentActivity.this, UserRideStartFragmentActivity.class);
								startActivity(intent);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialog.dismiss();
				}

			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null){
					dialog.dismiss();
				}

			}
		})
		{
		    @SuppressWarnings("UnusedDeclaration")
			@Override
			protected Map<String, String> getParams()  {
				Map<String, String> params = new HashMap<String, String>();
				params.put("usertypeid",LOGINTYPEID);
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String>  params = new HashMap<String, String>();  
				params.put("Content-Type","application/x-www-form-urlencoded");  

				return params;  
			}   
		};
		RequestQueue queue = CommonUtilities.getRequestQueue(getApplicationContext());
		queue.add(request);
		queue.getCache().remove(bookingIDurl);
	}

	private void getCurrentCity(){
		// Reads the city stored by CitySession; it is sent as-is with the requests.
		CURRENT_CITY = CitySession.getUserCurrrentCity(UserHomeFragmentActivity.this);
	}
	
	/**
	 * Resets the vehicle row to taxi selected and shows the taxi subtype row.
	 */
	public void showDefaultVehicleTypeLayout(){
		imgTaxi.setImageResource(R.drawable.icon_car_common);
		imgBoda.setImageResource(R.drawable.icon_no_car_common_new);
		imgTuk.setImageResource(R.drawable.icon_no_car_common_new);
		taxiTypeSelectionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the pairs as a URL-encoded form and returns the body, read as ISO-8859-1 with a
	 * newline after each line. It blocks, so it must run off the main thread. Any failure returns
	 * null: a failed send leaves the stream null, and reading it then throws inside the second
	 * try. The status code is not checked, so an error page comes back as its body.
	 */
	public static String POST_METHOD(List<NameValuePair> listValuePairs,String url)
	{

		String json = null;
		InputStream is = null;

		try {
			HttpClient httpClient = new DefaultHttpClient();

			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(listValuePairs);

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(urlEntity);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpResponse.getEntity();
			
			if (httpResponse != null) {

				is = httpResponse.getEntity().getContent();

			}

		} catch (Exception e) {
		}
		
		// Converting into string type

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);

			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			is.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error",
					"Error converting result " + e.toString());
		}
		return json;

	}

	/**
	 * Sets the address label to "Goto pin" on touch down and touch up, then passes the event on
	 * normally.
	 */
	private class TouchableWrapper extends FrameLayout {
		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tvCurrentAddress.setText("Goto pin");
				break;
			case MotionEvent.ACTION_UP:
				tvCurrentAddress.setText("Goto pin");
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	class getStatusRideDetails extends AsyncTask<String, Void, String>{
		ProgressDialog pdialog ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fields of one task; each poll tick creates a new task, so they start empty every time.
		 */
		String message = "", ride_status = "", status = "", status_id = "",booking_id = "";
		@Override
		protected String doInBackground(String... arg0) {

			// The user id is posted as "user_id" to the ride status endpoint; the URL given to
			// execute is not used.
			BasicNameValuePair userid = new BasicNameValuePair("user_id",LOGIN_ID);
			List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();

			listValuePairs.add(userid);

			String url = PickupUtilities.CONST_SERVER_URL + "bookings/get_ride_status.json";
			Log.e("get_status_ride_url",url);

			String response = POST_METHOD(listValuePairs, url);
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("InsideThreadMethod", "InsideThreadMethod");
			// A null result or a body starting with "<HTML>" counts as no connection; with the
			// poll ticking every second, this toast can repeat each second.
			if(result != null && !result.startsWith("<HTML>")){
				Log.e("getstatusrideResult", result);
				try {
					JSONObject car_rg_obj = new JSONObject(result);

					String error = car_rg_obj.getString("Error");
					if(error.equals("false")){
						message = car_rg_obj.getString("message");
						ride_status = car_rg_obj.getString("ride_status");
						status = car_rg_obj.getString("status");
						status_id = car_rg_obj.getString("status_id");
						booking_id = car_rg_obj.getString("booking_id");
						// The ride amount is published for the payment screen before any
						// navigation below.
						GlobalDataUtils.total_amount_detail = car_rg_obj.getString("amount");
						// A status is acted on only when booking id, status id and ride status
						// differ from the last poll. For example, "57", "1" and "ride end" give
						// "571ride end"; the same reply a second later is not a change, so payment
						// is not opened again every second. A new home screen starts with an empty
						// value and reacts once to the current status.
						boolean changed = !(booking_id + status_id + ride_status).equals(lastRideStatus);
						lastRideStatus = booking_id + status_id + ride_status;
						if(changed && status_id.equals("1") && ride_status.equals("ride end")){
							mapLayout.setVisibility(View.GONE);
							final UserPaymentFragment userPaymentFargment = new UserPaymentFragment();
							FragmentManager fragmentManager = getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.container, userPaymentFargment);
							// Commits allowing state loss, because a poll result can arrive after
							// the activity has saved its state.
							fragmentTransaction.commitAllowingStateLoss();
						}else if(changed && status_id.equals("2") && ride_status.equals("ride end")){
							
							message = car_rg_obj.getString("message");
							CommonUtilities.showAlertMsg(UserHomeFragmentActivity.this,"Ride Booking",message);	
						}

					}else if(error.equals("true")){
						// For an Error of "true" only ride_status is read; a missing key throws
						// and is printed.
						car_rg_obj.getString("ride_status");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
			else{


				CommonUtilities.toastShort(UserHomeFragmentActivity.this,"Check Internet");
			}

		}

	}  
}

/*
 * Shows a passenger's ride in progress on a Google map and watches the server for the end of the
 * ride. At creation it reads the logged-in user from the session and fetches the booking to place
 * start, pickup and drop markers. It fetches the booking details a second time to load the
 * driver's photo and booking id, which also switches on the polling loop by clearing STOP_RIDE.
 * Fused location updates store the latest fix in user_lat_update and user_lng_update. Once per
 * second, on the UI thread, a background thread adds that fix to a red travelled path, moves the
 * user marker and re-requests the booking details. When the server answers with an error, a
 * one-time dialog marks the ride finished and unlocks the back arrow and tips; its OK button
 * queries the ride status and can swap in the payment fragment.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Play services connection listener and fused location listener, so those
 * callbacks run on this instance; state lives in fields shared by the callbacks, the Volley
 * listeners and the polling thread.
 */
public class UserRideStartFragmentActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Taken from the map fragment in onCreate; initializeStartRideMap checks it for null before
     * drawing.
     */
    GoogleMap googleMap;
    Marker currentLocMarker;
    /**
     * Start, pickup and drop positions are all set from the booking response in getBookingID;
     * currentLatLng and pickupLocLatLng get the same start coordinates.
     */
    LatLng currentLatLng;
    LatLng pickupLocLatLng;
    LatLng dropLocLatLng;
    ImageView ivDriverImg;
    /**
     * Filled by getBookingDetails1 from data.booking.id and passed to TipsActivity; stays null if
     * that response has no booking object.
     */
    String bookingId;

    /**
     * Read from the session in getUserDetails; the id goes into the booking URL path and the type
     * id into the usertypeid form field of every booking request.
     */
    String LOGIN_ID = "";
    String LOGIN_USER_TYPE_ID = "";

    /**
     * Parsed from the booking's comma-separated start and end coordinates; 0.0 until that response
     * arrives.
     */
    Double start_lat = 0.0;
    Double start_lng = 0.0;
    Double end_lat = 0.0;
    Double end_lng = 0.0;

    //for handling current location
    GoogleApiClient mGoogleApiClient;
    /**
     * Must be built before the client connects, since onConnected passes it straight to the fused
     * provider.
     */
    LocationRequest mLocationRequest;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Every fix sampled by the polling loop, in order; one point is added per active tick and none
     * are removed, so the drawn path covers the whole ride on this screen.
     */
    ArrayList<LatLng> directionPoints;
    /**
     * Both intervals are in milliseconds and ask for a fix about once a second.
     */
    private static int UPDATE_INTERVAL = 1000; // 1 sec
    private static int FATEST_INTERVAL = 1000;
    /**
     * Position of the most recent polling tick; addMarker centres the camera on it.
     */
    LatLng userLatLng = null;
    Marker userMarker;
    /**
     * Latest fix copied from mCurrentLatLng by getUserLocation; the polling loop does nothing
     * while the latitude is still 0.0.
     */
    Double user_lat_update = 0.0;
    Double user_lng_update = 0.0;
    LatLng mCurrentLatLng = null;
    Location mCurrentLocation;
    /**
     * Interrupted in onDestroy; the interrupt wakes its sleep and ends the loop through the caught
     * InterruptedException.
     */
    Thread rideUpdateThread = null;

    //for stop ride
    String sessionLOGIN_USER_ID = "";
    /**
     * Copies of the login ids made by sessionData; getBookingDetails and getBookingDetails1 build
     * their URLs from sessionLOGIN_USER_ID.
     */
    String sessionLOGIN_TYPE_ID = "";
    /**
     * Static reference to the current instance, set in onCreate.
     */
    public static Activity fa;

    /**
     * Gate for the polling loop. It starts as "stopride", so nothing polls until
     * getBookingDetails1 succeeds and clears it. The OK button of the ride-ended dialog sets it
     * back, which stops the polling work.
     */
    String STOP_RIDE = "stopride";
    String loggedUserImgUrl;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Null while the ride is running; once showAlertForStoptRide sets it, the back arrow goes to
     * the home screen, tips open TipsActivity and no further ride-ended dialog is shown.
     */
    String rideFinishedPopRestrict = null;

    /**
     * Place names from the booking, forwarded to TipsActivity; empty until getBookingID succeeds.
     */
    String start_place="";
    String end_place="";
    /**
     * Order matters: getUserDetails reads the session ids before sessionData copies them, so both
     * booking requests carry the user id. Both requests are asynchronous, so the markers, the
     * driver photo and the cleared polling gate arrive later, possibly after the polling thread
     * has started.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_ride_start_layout);
        fa = this;
        loggedUserImgUrl = SessionManagement1.getUserImage(UserRideStartFragmentActivity.this);
        cd = new ConnectionDetector(getApplicationContext());

        // A missing connection only shows a toast; the screen still loads and its requests are
        // still queued.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            CommonUtilities.toastShort(getApplicationContext(), "You don't have internet connection.");
        }

        getUserDetails();
        sessionData();
        // stop the polling thread of the home screen
        if (UserHomeFragmentActivity.statusPollThread != null) {
            Thread tstop = UserHomeFragmentActivity.statusPollThread;
            UserHomeFragmentActivity.statusPollThread = null;
            tstop.interrupt();
        }

        ImageView imgBackFromUSR = (ImageView) findViewById(R.id.img_ride_start_back_user);
        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_user_ride_start)).getMap();
        ImageView ivPresentUserImg = (ImageView) findViewById(R.id.iv_user_ride_start_user_img);
        TextView tvTips = (TextView) findViewById(R.id.tv_tv_user_ride_start_tips);
        ivDriverImg = (ImageView) findViewById(R.id.iv_user_ride_start_driver_img);

        imgBackFromUSR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is blocked until the ride-ended dialog has set rideFinishedPopRestrict;
                // after that the home screen is started and this activity finishes.
                if(rideFinishedPopRestrict == null){
                    CommonUtilities.toastLong(UserRideStartFragmentActivity.this,"Your ride has been started. Not possible to close this page.");
                }else {
                     Intent intent = new Intent(UserRideStartFragmentActivity.this, UserHomeFragmentActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


        // Loads the passenger's stored photo, with a loading drawable meanwhile and a default
        // round profile icon if the load fails.
        Glide
                .with(UserRideStartFragmentActivity.this)
                .load(Uri.parse(loggedUserImgUrl))
                .asBitmap().placeholder(R.drawable.loading_black_dark)
                .error(R.drawable.icon_profile_round)
                .into(ivPresentUserImg);


        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tips are allowed only after the ride has ended; bookingId and the place names
                // are sent as they stand at that moment, null or empty if their requests did not
                // fill them.
                if(rideFinishedPopRestrict == null){
                    notPossibleTipPop();
                }else {
                    Intent intent = new Intent(UserRideStartFragmentActivity.this, TipsActivity.class);
                    intent.putExtra("bookingId", bookingId);
                    intent.putExtra("fromUserTripHistoryAdptr", "no");
                    intent.putExtra("startLocation", start_place);
                    intent.putExtra("endLocation", end_place);
                    startActivity(intent);
                }
            }
        });

        ivDriverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //for moving camara during ride time
        createLocationRequest();
        // The client is only built when Play services are available. Otherwise mGoogleApiClient
        // stays null, onStart skips connecting and no fix arrives, so the polling loop stays idle.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }


        // Starts empty for each activity instance, so the drawn path begins where this screen
        // first gets a fix.
        directionPoints = new ArrayList<LatLng>();
        // Wakes every second and posts to the UI thread, where map and Volley calls are made. Work
        // happens only once a location fix exists and STOP_RIDE has been cleared. For example,
        // with a fix at 6.5, 3.4 and STOP_RIDE empty, each tick adds one point, redraws the path,
        // moves the marker and sends one booking-details request.
        rideUpdateThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("RideStartThreadRunning","RideStartThreadRunning");
                                if ((user_lat_update != 0.0 && user_lat_update != 0.0) && !STOP_RIDE.equals("stopride")) {
                                    updateUserPosition();
                                    getBookingDetails();
                                }
                            }
                        });

                    }
                } catch (InterruptedException e) {
                }
            }
        };
        rideUpdateThread.start();

    }

    /**
     * Places the current-location icon at the latest fix and zooms the camera to level 17 on
     * userLatLng, so updateUserPosition sets userLatLng first; the marker is kept so the next tick
     * can remove it.
     */
    private void addMarker() {
        MarkerOptions markerOptions  = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location));
        markerOptions.position(new LatLng(user_lat_update, user_lng_update));
        // adding new marker
        userMarker = googleMap.addMarker(markerOptions);

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 17));
        if (currentLocMarker != null) {
            currentLocMarker.remove();
        }
    }

    //draws the travelled path through all collected points
    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        int currentPath = 0;
        // Builds one 10-pixel red polyline through every point in list order and adds it to the
        // map; an empty list adds a polyline with no points.
        PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.RED);
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }
        Polyline polylin = null;


        if (currentPath != 0) {
            polylin.remove();

        }
        googleMap.addPolyline(rectLine);

    }

    /**
     * Must run before sessionData, which copies these two ids; it then starts the first booking
     * request.
     */
    private void getUserDetails() {
        LOGIN_ID = SessionManagement1.getUserID(UserRideStartFragmentActivity.this);
        LOGIN_USER_TYPE_ID = SessionManagement1.getUserTypeID(UserRideStartFragmentActivity.this);
        getBookingID();
    }

    /**
     * Precondition: currentLatLng, pickupLocLatLng and dropLocLatLng are set, which getBookingID
     * does just before calling this. Assigns userMarker, so the first polling tick removes this
     * start marker and draws a new one.
     */
    private void initializeStartRideMap() {
        if (googleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng).zoom(17).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            userMarker = googleMap.addMarker(new MarkerOptions().position(currentLatLng));
            userMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location));
            Marker pickupLocMarker = googleMap.addMarker(new MarkerOptions().position(pickupLocLatLng));
            pickupLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_pickup));
            Marker dropLocMarker = googleMap.addMarker(new MarkerOptions().position(dropLocLatLng));
            dropLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_destination));
        }
    }

    /**
     * POSTs usertypeid to the user's booking-detail URL behind a non-cancelable progress dialog,
     * then reads data.booking. A status of "ride confirm" opens the tracking screen instead of
     * drawing markers; any other status draws the start, pickup and drop markers.
     */
    private void getBookingID() {
        final String url = PickupUtilities.CONST_SERVER_URL + "users/bookingdetail/" + LOGIN_ID + ".json";

        final ProgressDialog dialog = new ProgressDialog(UserRideStartFragmentActivity.this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    dialog.dismiss();
                    try {

                        JSONObject ride_start_obj = new JSONObject(response);
                        // An Error value of "true" leaves the map without markers; any other value
                        // is treated as success.
                        String error = ride_start_obj.getString("Error");

                        if (!error.equals("true")) {
                            JSONObject data = ride_start_obj.getJSONObject("data");
                            JSONObject booking_id_obj = data.getJSONObject("booking");
                            String id = booking_id_obj.getString("id");
                            String booking_place = booking_id_obj.getString("booking_place");
                            start_place = booking_id_obj.getString("start_place");
                            end_place = booking_id_obj.getString("end_place");
                            String start_lat_lon = booking_id_obj.getString("start_lat_lon");
                            String end_lat_lon = booking_id_obj.getString("end_lat_lon");
                            String is_status = booking_id_obj.getString("is_status");

                            // Coordinates arrive as "lat,lng" strings; for example "6.5,3.4" gives
                            // start_lat 6.5 and start_lng 3.4, and the same split fills the drop
                            // point.
                            String[] start_lat_char = start_lat_lon.split(",");
                            start_lat = Double.parseDouble(start_lat_char[0]);
                            start_lng = Double.parseDouble(start_lat_char[1]);

                            String[] emd_lat_char = end_lat_lon.split(",");
                            end_lat = Double.parseDouble(emd_lat_char[0]);
                            end_lng = Double.parseDouble(emd_lat_char[1]);
                            currentLatLng = new LatLng(start_lat, start_lng);
                            pickupLocLatLng = new LatLng(start_lat, start_lng);
                            dropLocLatLng = new LatLng(end_lat, end_lng);

                            // The tracking screen is started on top; this activity is not finished
                            // here.
                            if (is_status.equals("ride confirm")) {
                                Intent intent = new Intent(UserRideStartFragmentActivity.this, UserTrackingFragmentActivity.class);
                                startActivity(intent);
                            } else if (currentLatLng == null) {
                                try {
                                    initializeStartRideMap();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    initializeStartRideMap();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reported failure dismisses the dialog and leaves the map without markers.
                if (error != null) {
                    dialog.dismiss();
                }
            }
        }) {

            // Form body holds usertypeid only; the user id travels in the URL path.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usertypeid", LOGIN_USER_TYPE_ID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // Drops any cached response stored for this URL after queuing the request.
        RequestQueue requestQueue = CommonUtilities.getRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.getCache().remove(url);
    }

    /**
     * Used when getBookingDetails1 finds no active booking; OK starts the home screen but leaves
     * this activity in the task.
     */
    private void showAlertForNoRide(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(UserRideStartFragmentActivity.this, UserHomeFragmentActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The system back key is ignored unless the framework fragment manager has back-stack entries,
     * so during a ride only the on-screen arrow can leave, and only after the ride ends.
     */
    @Override
    public void onBackPressed() {
        int backStackEntries = getFragmentManager().getBackStackEntryCount();
        if (backStackEntries != 0) {
            super.onBackPressed();
        }
    }

    /**
     * Each fused fix is kept in mCurrentLatLng and copied into the fields the polling loop reads;
     * the loop, not this callback, draws it.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        getUserLocation();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Copies any earlier fix, which is null on the first connection, then requests updates with
     * mLocationRequest.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("Goole-api-connected", "connected");
        getUserLocation();
        startLocationUpdates();
    }

    /**
     * Reconnects at once; onConnected then requests updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Goole-api-connected", "suspend");
        mGoogleApiClient.connect();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Returns true only when Play services are usable. A recoverable problem shows the system
     * resolution dialog; an unrecoverable one shows a toast and finishes the activity. onResume
     * calls it again each time the screen returns.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CommonUtilities.toastLong(UserRideStartFragmentActivity.this, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Leaves the previous values in place when no fix has arrived, so the loop keeps using the
     * last known position or stays idle at 0.0.
     */
    private void getUserLocation() {
        if (mCurrentLatLng != null) {
            user_lat_update = mCurrentLatLng.latitude;
            user_lng_update = mCurrentLatLng.longitude;
            //for checking purpose
            Log.d("user_lat_update", user_lat_update.toString());
            Log.d("user_lng_update", user_lng_update.toString());
        } else {
            Log.d("user_lng_update", "can't update");
        }
    }

    /**
     * Connecting here and disconnecting in onStop ties location updates to visibility; while
     * stopped, the loop keeps adding the same last point.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    /**
     * Updates are removed only while connected, since the fused API calls require a connected
     * client.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
            }
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Interrupting ends the polling thread; a tick already posted to the UI thread can still run
     * once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rideUpdateThread.interrupt();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Asks for high-accuracy fixes every second with a 0.01 metre minimum move, so nearly every
     * change is reported.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(0.01f);
    }

    /**
     * Runs once per polling tick: records the fix, redraws the whole path, then replaces the user
     * marker with a fresh one at the same fix.
     */
    private void updateUserPosition() {
        userLatLng = new LatLng(user_lat_update, user_lng_update);
        directionPoints.add(userLatLng);
        handleGetDirectionsResult(directionPoints);
        if (userMarker != null) {
            userMarker.remove();
            addMarker();
        } else {
            addMarker();
        }
    }

    /**
     * Polled once per second; an Error of "true" from the booking-detail endpoint is read as the
     * ride having ended. Failures and non-error answers are ignored, so polling simply continues.
     */
    private void getBookingDetails() {
        final String url = PickupUtilities.CONST_SERVER_URL + "users/bookingdetail/" + sessionLOGIN_USER_ID + ".json";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject ride_start_obj = new JSONObject(response);
                        String error = ride_start_obj.getString("Error");
                        Log.d("error", error);
                        if (error.equals("true")) {


                            // showAlertForStoptRide sets this flag before showing its dialog, so
                            // later ticks, whose requests may already be in flight, cannot stack
                            // more ride-ended dialogs.
                            if(rideFinishedPopRestrict == null){
                                showAlertForStoptRide("City Cabs");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usertypeid", LOGIN_USER_TYPE_ID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        RequestQueue requestQueue = CommonUtilities.getRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.getCache().remove(url);
    }
    /**
     * Runs once from sessionData. Both Error and message are read before branching, so a response
     * lacking either is dropped by the JSONException handler. STOP_RIDE then stays "stopride" and
     * the polling loop stays idle.
     */
    private void getBookingDetails1() {
        final String url = PickupUtilities.CONST_SERVER_URL + "users/bookingdetail/" + sessionLOGIN_USER_ID + ".json";
        Log.e("getBookingDetails1Url",url);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.e("getBookingDetails1Onresponse",response);
                    try {
                        JSONObject ride_start_obj = new JSONObject(response);
                        String error = ride_start_obj.getString("Error");
                        String msg = ride_start_obj.getString("message");
                        Log.d("error", error);
                        if (error.equals("true")) {
                            // No booking: the user sees the server's message and is sent home on
                            // OK.
                            showAlertForNoRide("City Cabs", CommonUtilities.capitalize(msg));
                        } else {

                            // Clearing the gate here is what lets the polling thread start drawing
                            // and checking; it happens even when data is absent or empty.
                            STOP_RIDE = "";
                            // data is used only when it is a non-empty JSON object; otherwise the
                            // driver photo and bookingId stay unset.
                            if(ride_start_obj.has("data") && ride_start_obj.get("data") instanceof JSONObject){
                                JSONObject dataObj = ride_start_obj.getJSONObject("data");
                                if(dataObj.length()>0){
                                    String driverImageUrl = dataObj.getString("driverimage");
                                    // The URL is also kept in the static GlobalDataUtils field,
                                    // where it outlives this activity.
                                    GlobalDataUtils.DRIVER_IMG_URL = driverImageUrl;
                                    Glide.with(UserRideStartFragmentActivity.this)
                                            .load(Uri.parse(driverImageUrl))
                                            .asBitmap().placeholder(R.drawable.loading_black_dark)
                                            .error(R.drawable.icon_profile_round)
                                            .into(ivDriverImg);

                                    if(dataObj.has("booking") && dataObj.get("booking") instanceof JSONObject){
                                        JSONObject bookingObj = dataObj.getJSONObject("booking");
                                        if(bookingObj.length()>0){
                                            bookingId = bookingObj.getString("id");
                                        }
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usertypeid", LOGIN_USER_TYPE_ID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        RequestQueue requestQueue = CommonUtilities.getRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.getCache().remove(url);
    }
    /**
     * Copies the ids read by getUserDetails, so it must follow that call, then requests the
     * details that enable polling.
     */
    private void sessionData() {
        sessionLOGIN_USER_ID = LOGIN_ID;
        sessionLOGIN_TYPE_ID = LOGIN_USER_TYPE_ID;
        getBookingDetails1();
    }

    /**
     * Sets rideFinishedPopRestrict before showing, which also unlocks back navigation and tips.
     * The dialog cannot be cancelled, so OK is the only way on: it stops the polling work through
     * STOP_RIDE and fetches the final ride status.
     */
    private void showAlertForStoptRide(String title) {
        rideFinishedPopRestrict = "fulFilled";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage("Your ride has been ended.");
        builder.setCancelable(false);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                STOP_RIDE = "stopride";
                dialog.dismiss();
                new getStatusRideDetails().execute(PickupUtilities.CONST_SERVER_URL + "bookings/get_ride_status.json");
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Informational only; Ok just closes the dialog.
     */
    private void notPossibleTipPop(){
        AlertDialog.Builder builder = new AlertDialog.Builder(UserRideStartFragmentActivity.this);
        builder.setTitle("City Cabs");
        builder.setMessage("Not possible to give tips while riding");
        builder.setNegativeButton("Ok", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * Runs once after the ride-ended dialog. A progress dialog covers a blocking POST of user_id
     * on a worker thread, and the answer decides whether the payment screen replaces this content.
     */
    class getStatusRideDetails extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;
        /**
         * Parsed from the status response; empty until onPostExecute fills them.
         */
        String message = "";
        String ride_status = "";
        String status = "";
        String status_id = "";
        String booking_id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(UserRideStartFragmentActivity.this);
            pdialog.setMessage("Loading...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        /**
         * Sends only user_id as a form field and returns the raw body, or null when the request or
         * read fails.
         */
        @Override
        protected String doInBackground(String... arg0) {
            BasicNameValuePair userId = new BasicNameValuePair(
                    "user_id", LOGIN_ID);
            List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
            listValuePairs.add(userId);

            String url =  PickupUtilities.CONST_SERVER_URL + "bookings/get_ride_status.json";
            Log.e("get_status_ride_urlInRideStart", url);
            String st = POST_METHOD(listValuePairs, url);
            return st;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("InsideThreadMethod", "InsideThreadMethod");
            pdialog.dismiss();
            // A null result or an HTML page is treated as a connectivity problem and only shows a
            // toast.
            if (result != null && !result.startsWith("<HTML>")) {
                Log.e("getstatusrideResult", result);
                try {
                    JSONObject car_rg_obj = new JSONObject(result);
                    String error = car_rg_obj.getString("Error");

                    // On success all five fields must be present; a missing one ends parsing
                    // through the JSONException handler with no screen change.
                    if (error.equals("false")) {
                        message = car_rg_obj.getString("message");
                        ride_status = car_rg_obj.getString("ride_status");
                        status = car_rg_obj.getString("status");
                        status_id = car_rg_obj.getString("status_id");
                        booking_id = car_rg_obj.getString("booking_id");



                        // For example, status_id "1" or ride_status "ride end" puts
                        // UserPaymentFragment over the whole content view. commitAllowingStateLoss
                        // lets the commit go ahead even if the activity state was already saved,
                        // but then the change is not kept across a restore.
                        if (status_id.equals("1") || ride_status.equals("ride end")) {
                            UserPaymentFragment userPaymentFargment = new UserPaymentFragment();
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(android.R.id.content,userPaymentFargment);
                            fragmentTransaction.commitAllowingStateLoss();

                        } else if (status_id.equals("2") || ride_status.equals("ride end")) {

                            // status_id "2" shows the server's message in an alert and leaves this
                            // screen in place.
                            message = car_rg_obj.getString("message");
                            CommonUtilities.showAlertMsg(UserRideStartFragmentActivity.this,"City Cabs",message);

                        }

                    } else if (error.equals("true")) {
                        // On an error answer only ride_status is read; nothing is shown.
                        ride_status = car_rg_obj.getString("ride_status");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtilities.toastShort(UserRideStartFragmentActivity.this,
                        "Check Internet");
            }
        }

    }
    /**
     * Blocking HTTP POST of the pairs as a url-encoded form, so it must run off the main thread,
     * as doInBackground does. A request failure is swallowed and leaves the stream null; reading
     * then fails in the second block, which logs and returns null. The body is decoded as
     * ISO-8859-1 and each line gets a trailing newline, so a one-line body {} comes back as {}
     * followed by a newline.
     */
    public static String POST_METHOD(List<NameValuePair> listValuePairs,
                                     String urlparameter) {

        InputStream is = null;
        String result = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            UrlEncodedFormEntity urlencodedformentity = new UrlEncodedFormEntity(
                    listValuePairs);
            HttpPost httppost = new HttpPost(urlparameter);
            httppost.setEntity(urlencodedformentity);
            HttpResponse httpresponse = httpclient.execute(httppost);
            httpresponse.getEntity();
            if (httpresponse != null) {
                is = httpresponse.getEntity().getContent();
            }
        } catch (Exception e) {
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            result = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        return result;
    }
}

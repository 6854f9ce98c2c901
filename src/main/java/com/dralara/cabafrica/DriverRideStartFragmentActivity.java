/*
 * Shows a driver's ride in progress on a map, records the driver's route and reports the end of
 * the ride to a server. onCreate first reads the booking from the temp session, the city and the
 * login IDs. It then POSTs for booking details, and the reply places the pickup and drop markers.
 * The fused-location callbacks keep copying the latest fix into driver_lat_update and
 * driver_lng_update. A background thread wakes every 20 seconds and, on the UI thread, turns that
 * fix into a recorded point, a longer red route line and a moved driver marker. The end-ride
 * button records one last point, works out the end time, address and distance, and posts them with
 * the recorded latitude and longitude lists.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.locationmanager.AddressOrLatLong;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.CitySession;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.sessionmgmt.TempSession;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the location listener and as the connection callbacks of the Play services
 * client built in buildGoogleApiClient, so fixes and connection events arrive in this class's own
 * methods.
 */
public class DriverRideStartFragmentActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Location mCurrentLocation;
    GoogleMap googleMap;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Both intervals are in milliseconds, so the fused provider is asked for a fix about once a
     * second, far more often than the 20-second recording tick uses them.
     */
    private static int UPDATE_INTERVAL = 1000;
    private static int FATEST_INTERVAL = 1000;

    /**
     * start_lat and start_lng come from the booking reply, and end_lat and end_lng are geocoded
     * from the drop address. When the drop address is empty the end values stay 0.0, so the drop
     * marker lands at (0,0).
     */
    Double start_lat = 0.0, start_lng = 0.0, end_lat = 0.0, end_lng = 0.0;
    LatLng pickupLocLatLng = null, dropLocLatLng = null, currentLatLng = null, driverLatLng = null;
    /**
     * Latest fix as copied by getUserLocation. It stays 0.0 until the first fix, so a tick or an
     * end press before any fix records the point (0,0).
     */
    Double driver_lat_update = 0.0, driver_lng_update = 0.0;
    Marker currentLocMarker, driverMarker;
    ArrayList<LatLng> directionPoints;
    /**
     * Parallel lists with one entry added per updateDriverPosition call, so index i in both lists
     * is one recorded point.
     */
    ArrayList<Double> latArrayList, lngArrayList;
    LatLng mCurrentLatLng = null;
    Thread positionThread = null;
    String LOGIN_USER_ID = "", LOGIN_TYPE_ID = "";

    /**
     * Becomes "ride_end" when the end button is pressed, and the tracking thread checks it on
     * every tick so recording stops after that.
     */
    String RIDE_END = "";
    String BOOKING_ID = "";

    String BOOKING_PICKUP_LOCATION = "";
    String BOOKING_DROP_LOCATION = "";

    /**
     * Comma-terminated joins of the recorded lists, sent as the tracking fields of the ride-end
     * request. For example, latitudes 1.5 and 2.5 give "1.5,2.5,".
     */
    String ALL_LAT = "", ALL_LNG = "";
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    String CURRENT_CITY = "";
    String END_ADDRESS = "";
    String CUR_DATE_TIME = "";
    /**
     * Straight-line distance from the server's pickup coordinates to the final recorded point, not
     * the length of the recorded path.
     */
    double TOTAL_KM = 0.0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_ride_start_layout);
        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked only once here. Without a connection the user only sees a toast
        // and setup goes on as normal.
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            CommonUtilities.toastShort(getApplicationContext(), "You don't have internet connection.");
        }
        // The temp session is read before sessionData so that BOOKING_DROP_LOCATION is already set
        // when the booking reply geocodes it. That reply later overwrites BOOKING_ID with the
        // server's bookingid.
        getPickpDropAddress();
        getCurrentCity();
        sessionData();
        // initializeDriverStartRideMap skips all drawing when this map is null.
        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_driver_ride_start)).getMap();
        ImageView imgBackFromDSR = (ImageView) findViewById(R.id.img_back_driver_ride_start);
        // The back image does not close the screen while a ride runs; it only shows a toast.
        imgBackFromDSR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.toastLong(DriverRideStartFragmentActivity.this, "Your ride has been started. Not possible to close this page.");
            }
        });
        latArrayList = new ArrayList<Double>();
        lngArrayList = new ArrayList<Double>();
        Button btnRideEnd = (Button) findViewById(R.id.btn_end_ride_driver_ride_start);
        // updateDriverPosition runs first so that driverLatLng holds the final point before
        // rideEndDateTime and the request parameters read it. The global booking ID and temp prefs
        // are cleared as soon as the request is queued, before the server answers.
        btnRideEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDriverPosition();
                RIDE_END = "ride_end";
                rideEndDateTime();
                GlobalDataUtils.BOOKING_ID_GLOBAL = "";
                TempSession.clearTempPrefs(DriverRideStartFragmentActivity.this);
            }
        });
        // mLocationRequest is created whether or not Play services is available. The client is
        // built only when checkPlayServices passes; otherwise mGoogleApiClient stays null and
        // onStart never connects.
        createLocationRequest();
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }
        directionPoints = new ArrayList<LatLng>();
        // Records the driver's position every 20 seconds until the ride ends
        positionThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Map objects may only be touched on the main thread, so each tick posts the
                    // work there with runOnUiThread. After the ride ends the loop keeps waking but
                    // only logs. The interrupt from onDestroy breaks the sleep, and the catch lets
                    // run return.
                    while (!isInterrupted()) {
                        Thread.sleep(20000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (RIDE_END.equals("ride_end")) {
                                    Log.d("ride_end", "success");
                                } else {
                                    Log.d("ride_end", "on ride");
                                    updateDriverPosition();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        positionThread.start();
    }

    /**
     * updateDriverPosition removes the old driver marker before calling this, so one driver marker
     * is shown at a time. The marker and the camera target are the same point, because
     * driverLatLng was just built from the same two values. The first call also removes the
     * starting marker drawn by initializeDriverStartRideMap.
     */
    private void addMarker() {
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location));
        options.position(new LatLng(driver_lat_update, driver_lng_update));
        driverMarker = googleMap.addMarker(options);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(driverLatLng, 15));
        if (currentLocMarker != null) {
            currentLocMarker.remove();
        }
    }

    /**
     * Builds one 10-pixel red polyline through every point recorded so far. Each call adds a new
     * polyline over the whole list. For example, the third tick draws a three-point line on top of
     * the two-point line from the tick before.
     */
    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.RED);
        Polyline routePolyline = null;
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }
        if (routePolyline != null) {
            routePolyline.remove();
        }
        googleMap.addPolyline(rectLine);
    }

    /**
     * Runs from the booking reply once the pickup and drop coordinates are set. It centres the
     * camera at zoom 15 on the latest fix, or on the stored LatitudeLongitude.CURRENT_LAT and
     * CURRENT_LONG when no fix has arrived yet.
     */
    private void initializeDriverStartRideMap() {
        if (googleMap != null) {
            if (mCurrentLatLng != null) {
                currentLocMarker = googleMap.addMarker(new MarkerOptions().position(mCurrentLatLng));
                currentLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(mCurrentLatLng).zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                currentLocMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(LatitudeLongitude.CURRENT_LAT, LatitudeLongitude.CURRENT_LONG)));
                currentLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_current_location));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(LatitudeLongitude.CURRENT_LAT, LatitudeLongitude.CURRENT_LONG)).zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            Log.e("CheckpickupLocLatLng", "" + pickupLocLatLng);
            Log.e("CheckdropLocLatLng", "" + dropLocLatLng);
            if ((!pickupLocLatLng.equals("")) || (!dropLocLatLng.equals(""))) {
                // Pickup and drop get separate icons. The drop marker sits at (0,0) when the
                // booking had no drop address.
                Marker pickupLocMarker = googleMap.addMarker(new MarkerOptions().position(pickupLocLatLng));
                pickupLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_pickup));
                Log.e("pickupLocLatLng2", "" + pickupLocLatLng);
                Marker dropLocMarker = googleMap.addMarker(new MarkerOptions().position(dropLocLatLng));
                dropLocMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_destination));
                Log.e("dropLocLatLng2", "" + dropLocLatLng);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Location updates can only be requested on a connected client, so they start here and not in
     * onCreate. getUserLocation first copies any fix that is already known.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("Goole-api-connected", "connected");
        getUserLocation();
        startLocationUpdates();
    }

    /**
     * A suspended connection is simply reconnected. Updates start again through onConnected once
     * the connection comes back.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Goole-api-connected", "suspend");
        mGoogleApiClient.connect();
    }

    /**
     * Each fix only updates the stored coordinates. The map changes only on the 20-second tick or
     * when the end button is pressed.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        currentLatLng = mCurrentLatLng;
        getUserLocation();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Returns true only when Play services reports SUCCESS. A recoverable error shows the platform
     * dialog with request code 1000; any other error shows a toast and closes the activity.
     * onResume calls this on every resume, so the dialog can appear again.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CommonUtilities.toastLong(this, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * With no fix yet the driver values are left as they were, 0.0 at first or the last copied fix
     * later.
     */
    private void getUserLocation() {
        if (mCurrentLatLng != null) {
            driver_lat_update = mCurrentLatLng.latitude;
            driver_lng_update = mCurrentLatLng.longitude;
            Log.d("user_lat_update", driver_lat_update.toString());
            Log.d("user_lng_update", driver_lng_update.toString());
        } else {
            Log.d("user_lng_update", "can't update");
        }
    }

    /**
     * connect here pairs with disconnect in onStop. Since location updates start only in
     * onConnected, they resume after each restart.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Updates are removed while the client is still connected, because removal needs a
        // connected client. The tracking thread keeps ticking while the screen is stopped and
        // records the last stored fix again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the tracking thread, which would otherwise keep posting map work after the activity
        // is gone.
        positionThread.interrupt();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The smallest displacement is in metres, so a move of 1 cm is enough to deliver a new
        // fix.
        mLocationRequest.setSmallestDisplacement(0.01f);
    }

    /**
     * Each call adds one point to both lists and to directionPoints, then rebuilds ALL_LAT and
     * ALL_LNG from the full lists. After three ticks at latitudes a, b and c, ALL_LAT is "a,b,c,".
     * It then redraws the route and replaces the driver marker.
     */
    private void updateDriverPosition() {
        driverLatLng = new LatLng(driver_lat_update, driver_lng_update);
        latArrayList.add(driver_lat_update);
        lngArrayList.add(driver_lng_update);
        ALL_LAT = getAllLatitude(latArrayList).toString();
        ALL_LNG = getAllLongitude(lngArrayList).toString();
        directionPoints.add(driverLatLng);
        handleGetDirectionsResult(directionPoints);
        if (driverMarker != null) {
            driverMarker.remove();
            Log.e("MarkerDeleted", "MarkerDeleted");
            addMarker();
            Log.e("MarkerAdded", "MarkerAdded");
        } else {
            Log.e("MarkerDeletedElse", "MarkerDeletedElse");
            addMarker();
        }
    }

    private void getBookingID() {
        // The URL ends in the logged-in user ID and the body carries usertypeid. The dialog cannot
        // be cancelled, so it stays up until a reply or a non-null error dismisses it.
        String url = PickupUtilities.CONST_SERVER_URL + "users/bookingdetail/" + LOGIN_USER_ID + ".json";
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    dialog.dismiss();
                    try {
                        JSONObject ride_start_obj = new JSONObject(response);
                        String error = ride_start_obj.getString("Error");
                        // Any "Error" value other than "true" goes on, and only the first element
                        // of the data array is used.
                        if (!error.equals("true")) {
                            JSONObject booking_id_obj = ride_start_obj.getJSONArray("data").getJSONObject(0);
                            String booking_id = booking_id_obj.getString("bookingid");
                            String name = booking_id_obj.getString("name");
                            String mobile = booking_id_obj.getString("mobile");
                            String start_place = booking_id_obj.getString("start_place");
                            String start_lati = booking_id_obj.getString("start_lat");
                            String start_lon = booking_id_obj.getString("start_lon");
                            String status = booking_id_obj.getString("status");
                            String image = booking_id_obj.getString("image");
                            BOOKING_ID = booking_id;
                            Log.e("status", status);
                            start_lat = Double.parseDouble(start_lati);
                            start_lng = Double.parseDouble(start_lon);
                            // The drop address is geocoded on the main thread inside the reply.
                            // With an empty address end_lat and end_lng keep their earlier values.
                            if (BOOKING_DROP_LOCATION.length() > 0) {
                                LatLng latLng = AddressOrLatLong.getLatLongFromAddress(DriverRideStartFragmentActivity.this, BOOKING_DROP_LOCATION);
                                end_lat = latLng.latitude;
                                end_lng = latLng.longitude;
                            }
                            pickupLocLatLng = new LatLng(start_lat, start_lng);
                            dropLocLatLng = new LatLng(end_lat, end_lng);
                            Log.e("pickupLocLatLng", pickupLocLatLng.toString());
                            Log.e("dropLocLatLng", dropLocLatLng.toString());

                            // Both branches do the same thing: the map is drawn for "ride confirm"
                            // and for any other status.
                            if (status.equals("ride confirm")) {
                                Log.e("RideConfirm", "RideConfirm");
                                if (pickupLocLatLng != null && dropLocLatLng != null) {
                                    try {
                                        initializeDriverStartRideMap();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (pickupLocLatLng != null && dropLocLatLng != null) {
                                    try {
                                        initializeDriverStartRideMap();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    dialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usertypeid", LOGIN_TYPE_ID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The request is queued and the cached entry for this URL is dropped, so the reply always
        // comes from the server rather than a cached copy.
        RequestQueue queue = CommonUtilities.getRequestQueue(this);
        queue.add(request);
        queue.getCache().remove(url);
    }

    /**
     * The login IDs must be read before getBookingID, because its URL and body use them.
     */
    private void sessionData() {
        LOGIN_USER_ID = SessionManagement1.getUserID(this);
        LOGIN_TYPE_ID = SessionManagement1.getUserTypeID(this);
        getBookingID();
    }

    private void endRideDriver() {
        // The URL uses BOOKING_ID, which the booking reply set to the server's bookingid.
        String url = PickupUtilities.CONST_SERVER_URL + "bookings/rideend/" + BOOKING_ID + ".json";
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.e("response", response);
                    dialog.dismiss();
                    try {
                        JSONObject end_ride_obj = new JSONObject(response);
                        String error = end_ride_obj.getString("Error");
                        String message = end_ride_obj.getString("message");
                        // On "Error" equal to "false" the server message is shown as the amount in
                        // the completion alert. Any other value shows a toast and opens the driver
                        // home screen.
                        if (error.equals("false")) {
                            endRideAlert("Ride Service", message);
                        } else {
                            CommonUtilities.toastShort(getApplicationContext(), message);
                            Intent intent = new Intent(DriverRideStartFragmentActivity.this, DriverHomeFragmentActivity.class);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    dialog.dismiss();
                }
            }
        }) {
            // Volley calls this when it builds the body, so the fields are read at send time.
            // driverLatLng must already be set by the end button's updateDriverPosition call.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("city", CURRENT_CITY);
                params.put("endlat", String.valueOf(driverLatLng.latitude));
                params.put("endlan", String.valueOf(driverLatLng.longitude));
                params.put("endplace", END_ADDRESS);
                params.put("endtime", CUR_DATE_TIME);
                params.put("totalkm", String.valueOf(TOTAL_KM));
                params.put("trackinglatitude", ALL_LAT);
                params.put("trackinglongitude", ALL_LNG);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        RequestQueue queue = CommonUtilities.getRequestQueue(this);
        queue.add(request);
        queue.getCache().remove(url);
    }

    /**
     * Must run after updateDriverPosition, because it reads driverLatLng. The time uses the
     * device's local clock in yyyy-MM-dd HH:mm:ss form. The reverse geocoding and the "K" distance
     * from the pickup coordinates are both done on the main thread before endRideDriver sends
     * them.
     */
    @SuppressLint("SimpleDateFormat")
    private void rideEndDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CUR_DATE_TIME = sdf.format(new Date());
        END_ADDRESS = AddressOrLatLong.getAddressFromLatLong(this, driverLatLng.latitude, driverLatLng.longitude);
        TOTAL_KM = AddressOrLatLong.distanceCalc(start_lat, start_lng, driverLatLng.latitude, driverLatLng.longitude, "K");
        endRideDriver();
    }

    /**
     * Adds a comma after every value, so the list [1.5, 2.25] gives "1.5,2.25," and an empty list
     * gives "".
     */
    private StringBuilder getAllLatitude(ArrayList<Double> latitude) {
        StringBuilder builderLat = new StringBuilder();
        for (int i = 0; i < latitude.size(); i++) {
            builderLat.append(String.valueOf(latitude.get(i)) + ",");
        }
        return builderLat;
    }

    /**
     * Works the same as getAllLatitude, for the longitude list.
     */
    private StringBuilder getAllLongitude(ArrayList<Double> longitude) {
        StringBuilder builderLng = new StringBuilder();
        for (int i = 0; i < longitude.size(); i++) {
            builderLng.append(String.valueOf(longitude.get(i)) + ",");
        }
        return builderLng;
    }

    /**
     * Reads the keys bookingID, pickupLocation and dropLocation from the temp session. When the
     * session returns null, all three fields keep "".
     */
    private void getPickpDropAddress() {
        if (TempSession.getTempSharedData(this) != null) {
            HashMap<String, String> hashMap = TempSession.getTempSharedData(this);
            BOOKING_ID = hashMap.get("bookingID");
            BOOKING_PICKUP_LOCATION = hashMap.get("pickupLocation");
            BOOKING_DROP_LOCATION = hashMap.get("dropLocation");
            Log.e("BOOKING_ID", BOOKING_ID);
            Log.e("BOOKING_PICKUP_LOCATION", BOOKING_PICKUP_LOCATION);
            Log.e("BOOKING_DROP_LOCATION", BOOKING_DROP_LOCATION);
        }
    }

    /**
     * The amount argument is the server's message text. OK starts the driver home screen without
     * finishing this activity.
     */
    private void endRideAlert(String title, String amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage("Your ride has been successfully completed. Please receive the balance amount " + amount);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(DriverRideStartFragmentActivity.this, DriverHomeFragmentActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The city is read once at creation and sent as the "city" field of the ride-end request.
     */
    private void getCurrentCity() {
        CURRENT_CITY = CitySession.getUserCurrrentCity(this);
    }
}

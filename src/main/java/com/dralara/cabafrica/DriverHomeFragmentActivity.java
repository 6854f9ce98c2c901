/*
 * Driver home screen: on start it warns when offline, reads the signed-in user id, builds a side
 * menu and loads the driver's cars into a list. Menu entries either replace the fragment in the
 * container or start another activity. A hierarchy listener hides the car list while the container
 * holds a view. Every touch on the screen is handed to the side menu, so the menu must exist
 * before any event arrives. Logout clears the session and puts HomeFragment over the whole window.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.adapter.DriverHomeAdapter;
import com.app.pickup.model.DriverHome;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pickup.ResideMenu.ResideMenu;
import com.pickup.ResideMenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverHomeFragmentActivity extends FragmentActivity {

	private ResideMenu resideMenu;
	private ResideMenuItem itemPickupList, itemStartRide, itemHistory, itemAddCar, itemMyLocation, itemSettings, itemLogout;
	LinearLayout driverHomeLayout;
	ListView lvCars;
	FrameLayout container;
	/**
	 * Id of the signed-in user, read in onCreate before loadCars puts it into the cars URL.
	 */
	String LOGIN_ID = "";
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_home_layout);

		// The Facebook SDK is set up here before the logout entry can call its LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// A missing connection is only reported; the menu and the car request still go ahead.
		if (!isInternetPresent) {
			CommonUtilities.toastShort(getApplicationContext(), "You don't have internet connection.");
		}

		LOGIN_ID = SessionManagement1.getUserID(DriverHomeFragmentActivity.this);

		driverHomeLayout = (LinearLayout) findViewById(R.id.ll_driver_home);
		lvCars = (ListView) findViewById(R.id.lv_driver_home);
		container = (FrameLayout) findViewById(R.id.container);
		// A view added to the container hides the car list. The list is shown again only when a
		// removal leaves the container with no child.
		container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				lvCars.setVisibility(View.GONE);
			}
			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (container.getChildCount() == 0)
					lvCars.setVisibility(View.VISIBLE);
			}
		});

		// Must run before any touch arrives, because dispatchTouchEvent hands every event to
		// resideMenu.
		setUpDriverMenu();

		ImageView imgOpenMenu = (ImageView) findViewById(R.id.img_driver_home_menu);
		imgOpenMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});

		loadCars();
	}

	public void changeFragment(Fragment targetFragment) {
		// Each call replaces whatever fragment is in the container, under the tag "fragment",
		// without adding to the back stack.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, targetFragment, "fragment").commit();
	}

	private void setUpDriverMenu() {
		resideMenu = new ResideMenu(getApplicationContext());
		resideMenu.setBackgroundColor(Color.parseColor("#000000"));
		resideMenu.attachToActivity(this);
		resideMenu.setScaleValue(0.60f);

		// All seven entries use size 12 and the font cached by CommonUtilities.fontStyle, so the
		// font file is loaded only once.
		itemPickupList = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_tracking, "PICKUP LIST", 12, CommonUtilities.fontStyle(getApplicationContext()));
		itemStartRide = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_start_ride, "START RIDE", 12, CommonUtilities.fontStyle(getApplicationContext()));
		itemHistory = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_history, "HISTORY", 12, CommonUtilities.fontStyle(getApplicationContext()));
		itemAddCar = new ResideMenuItem(getApplicationContext(), R.drawable.icon_car_common, "ADD CAR", 12, CommonUtilities.fontStyle(getApplicationContext()));
		itemMyLocation = new ResideMenuItem(getApplicationContext(), R.drawable.icon_marker_current_location, "MY LOCATION", 12, CommonUtilities.fontStyle(getApplicationContext()));
		itemSettings = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_settings, "SETTINGS", 12, CommonUtilities.fontStyle(getApplicationContext()));
		itemLogout = new ResideMenuItem(getApplicationContext(), R.drawable.icon_slider_logout, "LOGOUT", 12, CommonUtilities.fontStyle(getApplicationContext()));

		resideMenu.addMenuItem(itemPickupList, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemStartRide, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemHistory, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemAddCar, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemMyLocation, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_LEFT);

		itemPickupList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				changeFragment(new DriverPickupListsFragment());
			}
		});
		itemStartRide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				// An empty BOOKING_ID_GLOBAL means no booking is active, so the ride screen is not
				// opened.
				if (GlobalDataUtils.BOOKING_ID_GLOBAL.equals("")) {
					CommonUtilities.toastLong(DriverHomeFragmentActivity.this, "You have no ride in progress");
				} else {
					startActivity(new Intent(DriverHomeFragmentActivity.this, DriverRideStartFragmentActivity.class));
				}
			}
		});
		itemHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				changeFragment(new DriverTripHistoryFragment());
			}
		});
		itemAddCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				// A new car registration begins with the shared car name, number and rental
				// blanked.
				GlobalDataUtils.CAR_NAME = "";
				GlobalDataUtils.CAR_NUMBER = "";
				GlobalDataUtils.CAR_RENTAL = "";
				changeFragment(new CarRegFragment());
			}
		});
		itemMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				startActivity(new Intent(DriverHomeFragmentActivity.this, DriverLocation.class));
			}
		});
		itemSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.closeMenu();
				changeFragment(new SettingsFragment());
			}
		});
		itemLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is cleared first. Then the driver layout is hidden, HomeFragment
				// replaces the window's content root, and finally the Facebook login is ended.
				SessionManagement1.clearSharedPrefs(DriverHomeFragmentActivity.this);
				resideMenu.closeMenu();
				driverHomeLayout.setVisibility(View.GONE);
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new HomeFragment()).commit();
				LoginManager.getInstance().logOut();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is handed to resideMenu and its answer is returned; super.dispatchTouchEvent
		// is not called here.
		return resideMenu.dispatchTouchEvent(ev);
	}

	private void loadCars() {
		// The loading dialog cannot be cancelled by the user; both response listeners dismiss it.
		final ProgressDialog dialog = new ProgressDialog(DriverHomeFragmentActivity.this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		// Example: with user id 42 this becomes CONST_SERVER_URL + "cars/index/42.json".
		final String carsUrl = PickupUtilities.CONST_SERVER_URL + "cars/index/" + LOGIN_ID + ".json";
		StringRequest request = new StringRequest(Request.Method.GET, carsUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						Log.e("carsResponse", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Error is compared as the string "false"; any other value leaves the
							// list as it was, with no message.
							if (jsonObject.getString("Error").equals("false")) {
								JSONArray carsArray = jsonObject.getJSONArray("cars");
								List<DriverHome> carsList = new ArrayList<DriverHome>();
								for (int i = 0; i < carsArray.length(); i++) {
									JSONObject car = carsArray.getJSONObject(i);
									// A car missing any of these keys throws JSONException, so no
									// adapter is set and the list stays as before.
									carsList.add(new DriverHome(car.getString("caruserid"), car.getString("carid"), car.getString("carname"),
											car.getString("carnumber"), car.getString("seatcapacity"), car.getString("cartype"),
											car.getString("carisactive"), car.getString("carrent")));
								}
								// Each successful load sets a new adapter, replacing the list
								// contents.
								lvCars.setAdapter(new DriverHomeAdapter(DriverHomeFragmentActivity.this, R.layout.driver_home_lv_adapter_layout, carsList));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only closes the dialog, with no message.
						dialog.dismiss();
					}
				});
		RequestQueue queue = CommonUtilities.getRequestQueue(DriverHomeFragmentActivity.this);
		queue.add(request);
		// Removes any response Volley's cache holds for this URL, which is the cache key of this
		// GET.
		queue.getCache().remove(carsUrl);
	}
}

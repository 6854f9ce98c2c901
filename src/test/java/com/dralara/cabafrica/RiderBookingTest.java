/*
 * Robolectric tests of the rider's booking flow: the home map with nearby cars and fares, moving
 * the pickup by dragging or by address search, destination choice, fare estimates, ride requests
 * and their status, promotions and the side menu. Each test starts from a signed-in rider at a
 * random GPS fix whose address is registered with GeocoderShadow. Cars are added by posting driver
 * accounts and cars to the test server through TestSupport, before a screen opens or before a
 * refresh. Screens are followed by building the next activity from the intent the previous one
 * started. Background polls are stopped after every test.
 */
package com.dralara.cabafrica;

import static com.dralara.cabafrica.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.map.CustomMapFragment;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.facebook.AccessToken;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pickup.ResideMenu.ResideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Address lookups are answered by GeocoderShadow, so any place a test searches for must first be
 * registered with GeocoderShadow.place; an unregistered name gives the "Unable to find this
 * address" path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RiderBookingTest {

	/**
	 * One generator shared by all tests; it only spreads riders over the map and is not seeded, so
	 * positions differ between runs.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Set afresh by riderAtAFreshPlace before each test: the rider's latitude and longitude, the
	 * address name registered there, and the rider's account id and user name.
	 */
	private double lat, lng;
	private String here, riderId, riderName;

	/** A logged-in rider stands at a fresh place of their own, named for the geocoder, far from other tests' cars. */
	@Before
	public void riderAtAFreshPlace() {
		// nextInt(100000)/1000.0 - 50 gives -50.000 to 49.999 in steps of 0.001, for example 62345
		// gives 12.345; longitude likewise spans -170.000 to 169.999, so the offsets the tests add
		// (up to +0.3 latitude, ±0.01 longitude) stay valid coordinates.
		lat = RANDOM.nextInt(100000) / 1000.0 - 50;
		lng = RANDOM.nextInt(340000) / 1000.0 - 170;
		here = unique("Here ");
		// Registering the name at the exact fix lets the home screen show it as the pickup
		// address, which the tests compare after trimming.
		GeocoderShadow.place(here, lat, lng);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is fed to the shadow LocationManager so the app's GPS listener reports this
		// position as the rider's location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		riderName = unique("rb");
		// false makes a rider account, as opposed to the drivers created in car(); the same
		// password is used for every account in these tests.
		riderId = TestSupport.account(false, riderName, "secret1");
		TestSupport.signIn(riderId, "2", riderName);
	}

	@After
	public void stopPolls() {
		// Polling started by the screens would otherwise keep running into the next test.
		TestSupport.stopPolls();
	}

	@Test
	public void homeShowsNearbyCarsOfTheChosenType() {
		// A car of type 1 to the north and one of type 4 to the east, both about 0.01 degrees from
		// the rider, posted before home opens so the first car search finds them.
		car("1", lat + 0.01, lng);
		car("4", lat, lng + 0.01);
		UserHomeFragmentActivity home = openHome();
		// The first fare and size shown are those of the car type home selects by default.
		waitForText(home, R.id.tv_min_fare_uh, "200");
		assertEquals("4", text(home, R.id.tv_max_size_uh));
		assertEquals("SET PICKUP LOCATION", text(home, R.id.tv_set_location));
		assertTrue(text(home, R.id.tv_eta_uh).endsWith(" min"));
		assertEquals(here, text(home, R.id.tv_pickup_location_address).trim());
		boolean taxiShown = false;
		for (Marker m : map(home).getMarkers()) {
			// Compared with == so the marker must carry exactly the latitude the type-1 car was
			// posted at.
			taxiShown |= m.getPosition().latitude == lat + 0.01;
		}
		assertTrue(taxiShown);

		// Each car-type button starts a new search; waitForText waits for its loading dialog to
		// close before checking the fare.
		home.findViewById(R.id.img_uberexec).performClick();
		waitForText(home, R.id.tv_min_fare_uh, "50");
		assertEquals("1", text(home, R.id.tv_max_size_uh));
		home.findViewById(R.id.img_uberx1).performClick();
		waitForText(home, R.id.tv_min_fare_uh, "200");
		// No car of the type that this button selects was posted, so the label changes, the fare
		// reads 0 and the pickup button is hidden.
		home.findViewById(R.id.img_taxi_lux).performClick();
		waitForText(home, R.id.tv_set_location, "NO CARS FOUND");
		assertEquals("0", text(home, R.id.tv_min_fare_uh));
		assertEquals(View.GONE, home.findViewById(R.id.img_select_pickup_location).getVisibility());
		// Adding a type-3 car and pressing refresh must reload the list without reopening the
		// screen; the fare then changes from 0 to 400.
		car("3", lat, lng - 0.01);
		home.findViewById(R.id.img_user_home_refresh_list).performClick();
		waitForText(home, R.id.tv_min_fare_uh, "400");
	}

	@Test
	public void draggingTheMapMovesThePickupAndMyLocationReturns() {
		UserHomeFragmentActivity home = openHome();
		// No car is posted in this test, so NO CARS FOUND marks that the first search has
		// finished.
		waitForText(home, R.id.tv_set_location, "NO CARS FOUND");
		View mapView = home.getFragmentManager().findFragmentById(R.id.map).getView();
		int[] at = new int[2];
		mapView.getLocationInWindow(at);
		// The drag starts a quarter of the way into the map and moves down by half its height,
		// which pans the camera north; the centre latitude is therefore expected above the
		// rider's.
		int x = at[0] + mapView.getWidth() / 4, y = at[1] + mapView.getHeight() / 4;
		touch(home, MotionEvent.ACTION_DOWN, x, y);
		touch(home, MotionEvent.ACTION_MOVE, x, y + mapView.getHeight() / 2);
		View pin = home.findViewById(R.id.marker_view_incl);
		// The screen point at the pin's centre, moved down by half the height of marker_layout_2,
		// is turned into a map position with the map's projection.
		LatLng centre = map(home).getProjection().fromScreenLocation(new Point(pin.getWidth() / 2,
				pin.getHeight() / 2 + home.findViewById(R.id.marker_layout_2).getHeight() / 2));
		assertTrue(centre.latitude > lat);
		// The address and a car are placed at that position before the finger lifts, so the lookup
		// that the release triggers finds both and the label turns to SET PICKUP LOCATION.
		Address there = GeocoderShadow.place(unique("There "), centre.latitude, centre.longitude);
		car("1", centre.latitude, centre.longitude + 0.01);
		touch(home, MotionEvent.ACTION_UP, x, y + mapView.getHeight() / 2);
		waitForText(home, R.id.tv_set_location, "SET PICKUP LOCATION");
		assertEquals(there.getAddressLine(0), text(home, R.id.tv_pickup_location_address));
		// The chosen pickup is also kept in the static LatitudeLongitude.PICKUP_LOC_LAT, which
		// must equal the dragged centre exactly.
		assertEquals(centre.latitude, LatitudeLongitude.PICKUP_LOC_LAT, 0);

		// The my-location button moves the camera back to the GPS fix and then hides itself.
		home.findViewById(R.id.iv_user_home_current_location).performClick();
		assertEquals(lat, map(home).getCameraPosition().target.latitude, 0);
		assertEquals(View.GONE, home.findViewById(R.id.iv_user_home_current_location).getVisibility());
	}

	@Test
	public void searchingAnAddressChangesThePickup() {
		String market = unique("Market ");
		GeocoderShadow.place(market, lat + 0.3, lng);
		// The only car is near the market, 0.3 degrees north, so home shows no cars until the
		// pickup moves there.
		car("1", lat + 0.3, lng + 0.01);
		UserHomeFragmentActivity home = openHome();
		waitForText(home, R.id.tv_set_location, "NO CARS FOUND");
		// Opening the search hides the pickup panel.
		home.findViewById(R.id.img_search_user_location).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.user_home_pickup_layout).getVisibility());
		// An empty address is refused locally with a toast; an unregistered name reaches the
		// geocoder and finds nothing.
		search(home, "");
		assertEquals("Please enter address", ShadowToast.getTextOfLatestToast());
		search(home, unique("Nowhere "));
		assertEquals("Unable to find this address", ShadowToast.getTextOfLatestToast());
		search(home, market);
		// A found address finishes this home screen and starts a new one centred on the market.
		assertTrue(home.isFinishing());
		UserHomeFragmentActivity again = next(home, UserHomeFragmentActivity.class);
		waitForText(again, R.id.tv_set_location, "SET PICKUP LOCATION");
		assertEquals(market, text(again, R.id.tv_pickup_location_address));
	}

	@Test
	public void quickFareEstimateFromHomeShowsKilometresAndAmount() {
		String mall = unique("Mall ");
		// 0.09 degrees of latitude is about 10 km, the distance the expected message shows.
		GeocoderShadow.place(mall, lat + 0.09, lng);
		UserHomeFragmentActivity home = openHome();
		home.findViewById(R.id.btn_get_fare_estimate).performClick();
		search(home, unique("Kasarani "));
		assertEquals("Unable to find this address", ShadowToast.getTextOfLatestToast());
		// A failed search must not start another screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		search(home, mall);
		next(home, UserHomeFragmentActivity.class);
		// The estimate appears in an alert dialog once its background work ends, so the test polls
		// until the message starts with "Total Kilometers".
		TestSupport.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.startsWith("Total Kilometers"));
		assertEquals("Total Kilometers: 10.0     Approximate amount is: Rs 600",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void quickFareEstimateToWhereTheRiderStandsIsNoDistance() {
		String spot = unique("Spot ");
		GeocoderShadow.place(spot, -49.842, lng); // a latitude where the cosine of no angle comes out a hair above 1
		// The GPS fix is moved onto the spot, so the estimate runs from a point to itself.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-49.842);
		fix.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		UserHomeFragmentActivity home = openHome();
		home.findViewById(R.id.btn_get_fare_estimate).performClick();
		search(home, spot);
		next(home, UserHomeFragmentActivity.class);
		TestSupport.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.startsWith("Total Kilometers"));
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The assertion message is the whole dialog text, to show what was computed if it fails.
		assertTrue(shown, shown.startsWith("Total Kilometers: 0.0 "));
	}

	@Test
	public void pickupAndDestinationAreChosenBySearchAndALaterHomePickupWins() {
		String office = unique("Office "), airport = unique("Airport "), hotel = unique("Hotel "), market = unique("Market ");
		GeocoderShadow.place(office, lat + 0.02, lng);
		GeocoderShadow.place(airport, lat + 0.2, lng);
		GeocoderShadow.place(hotel, lat - 0.1, lng);
		// The market sits about 0.01 degrees from the car that sourceDest posts, so a pickup there
		// still has a car near it.
		GeocoderShadow.place(market, lat + 0.01, lng + 0.01);
		SourceDestFragmentActivity sd = sourceDest();
		assertEquals(here, text(sd, R.id.tv_source_pickup).trim());
		// Choosing a second destination replaces the first, and neither choice moves the pickup.
		sd = destination(destination(sd, airport), hotel);
		assertEquals(here, text(sd, R.id.tv_source_pickup).trim());
		// Tapping the pickup text opens the same address search, here for the pickup instead of
		// the destination.
		sd.findViewById(R.id.tv_source_pickup).performClick();
		search(sd, office);
		sd = next(sd, SourceDestFragmentActivity.class);
		assertEquals(office, text(sd, R.id.tv_source_pickup));
		assertEquals(hotel, text(sd, R.id.tv_dest_pickup));
		// The first marker is the pickup and the second the destination, each at the latitude of
		// its registered place.
		List<Marker> markers = ((MapFragment) sd.getFragmentManager().findFragmentById(R.id.map_source_dest)).getMap().getMarkers();
		assertEquals(lat + 0.02, markers.get(0).getPosition().latitude, 0);
		assertEquals(lat - 0.1, markers.get(1).getPosition().latitude, 0);

		// After returning home, a pickup searched there must override the office chosen earlier on
		// the pickup and destination screen.
		sd.findViewById(R.id.img_back_source_dest).performClick();
		UserHomeFragmentActivity home = next(sd, UserHomeFragmentActivity.class);
		home.findViewById(R.id.img_search_user_location).performClick();
		search(home, market);
		home = next(home, UserHomeFragmentActivity.class);
		waitForText(home, R.id.tv_set_location, "SET PICKUP LOCATION");
		home.findViewById(R.id.img_select_pickup_location).performClick();
		assertEquals(market, text(next(home, SourceDestFragmentActivity.class), R.id.tv_source_pickup).trim());
	}

	@Test
	public void fareForTheRouteOfTheChosenCarType() {
		String stadium = unique("Stadium ");
		GeocoderShadow.place(stadium, lat + 0.09, lng);
		// A type-3 car is the only one near, so the default type finds nothing until the TaxiLux
		// button is pressed.
		car("3", lat + 0.01, lng);
		UserHomeFragmentActivity home = openHome();
		waitForText(home, R.id.tv_set_location, "NO CARS FOUND");
		home.findViewById(R.id.img_taxi_lux).performClick();
		waitForText(home, R.id.tv_min_fare_uh, "400");
		home.findViewById(R.id.img_select_pickup_location).performClick();
		SourceDestFragmentActivity sd = destination(next(home, SourceDestFragmentActivity.class), stadium);
		sd.findViewById(R.id.btn_fare_estimate_source_dest).performClick();
		// The route fare is computed for the selected type and shown with the type's name and the
		// destination address.
		waitForText(sd, R.id.tv_fare_estimate_price, "1121");
		assertEquals("TaxiLux", text(sd, R.id.btn_fare_estimate_car_type));
		assertEquals(stadium, text(sd, R.id.tv_fare_estimate_to_addr));

		// Back from the estimate keeps the destination; new destination clears it to the
		// placeholder text.
		sd.findViewById(R.id.img_fare_estimate_back).performClick();
		assertEquals(stadium, text(next(sd, SourceDestFragmentActivity.class), R.id.tv_dest_pickup));
		sd.findViewById(R.id.btn_fare_estimate_new_destination).performClick();
		assertEquals("Destination", text(next(sd, SourceDestFragmentActivity.class), R.id.tv_dest_pickup));
	}

	@Test
	public void requestNeedsADestinationAndOnlyOneOpenRequest() {
		String park = unique("Park ");
		GeocoderShadow.place(park, lat + 0.05, lng);
		SourceDestFragmentActivity sd = sourceDest();
		// Without a destination the request is refused locally, before any confirmation dialog.
		sd.findViewById(R.id.btn_request_car_source_dest).performClick();
		assertEquals("Please choose Destination Address", ShadowToast.getTextOfLatestToast());
		sd = destination(sd, park);
		sd.findViewById(R.id.btn_request_car_source_dest).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to submit request?", shadowOf(confirm).getMessage().toString());
		// Confirming sends the request; success is shown by toast and a return to home.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("Your request has been submitted successfully");
		TestSupport.started(sd, UserHomeFragmentActivity.class);

		// A second request from the same screen is confirmed again, but the server refuses it
		// while the first is still waiting.
		sd.findViewById(R.id.btn_request_car_source_dest).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("You already have a ride request waiting for a driver");
	}

	@Test
	public void requestStatusShowsTheOpenRequestOrNone() {
		UserHomeFragmentActivity home = openHome();
		home.findViewById(R.id.img_user_home_status).performClick();
		// Idling runs the click's work so the loading dialog exists before the wait checks that it
		// has closed.
		TestSupport.idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
		// With no open request the bottom_2 panel is shown.
		assertTrue(home.findViewById(R.id.user_request_status_content_bottom_2).isShown());

		// A request is created directly on the server for this rider, so the status screen has one
		// to show after reopening.
		TestSupport.post("ride_nows/add/" + riderId + ".json", "cartypeid", "1", "pickuplocation", here,
				"droplocation", "Lake View", "pickuplat", String.valueOf(lat), "pickuplan", String.valueOf(lng));
		home.findViewById(R.id.img_user_request_status_close).performClick();
		assertTrue(home.isFinishing());
		home = next(home, UserHomeFragmentActivity.class);
		home.findViewById(R.id.img_user_home_status).performClick();
		TestSupport.idle();
		// The reopened status shows the request's drop and pickup, marks it Not Confirmed and
		// switches to the bottom_1 panel.
		waitForText(home, R.id.tv_user_request_status_drop, "Lake View");
		assertEquals(here, text(home, R.id.tv_user_request_status_pickup));
		assertEquals("Not Confirmed", text(home, R.id.tv_user_request_status_confirmation));
		assertTrue(home.findViewById(R.id.user_request_status_content_bottom_1).isShown());
	}

	@Test
	public void promotionCodeIsCheckedByTheServer() {
		UserHomeFragmentActivity home = openHome();
		home.findViewById(R.id.img_user_home_pickup_menu).performClick();
		menuItem(home, "PROMOTIONS");
		// An empty code is refused locally with a toast, with no server call.
		home.findViewById(R.id.btn_promotion_apply).performClick();
		assertEquals("Please enter promotion code", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.et_promotion_code)).setText("welcome100");
		home.findViewById(R.id.btn_promotion_apply).performClick();
		TestSupport.waitForToast("Promotion code applied. You get KES 100 off your next ride");
		// Applying the same code a second time is refused by the server.
		home.findViewById(R.id.btn_promotion_apply).performClick();
		TestSupport.waitForToast("Invalid promotion code");
		// Back from promotions finishes this home screen and starts a new one.
		home.findViewById(R.id.img_promotion_back).performClick();
		assertTrue(home.isFinishing());
		TestSupport.started(home, UserHomeFragmentActivity.class);
	}

	@Test
	public void menuIsBuiltWhenThePhotoFailsAndLogoutClearsTheSession() {
		// The photo URL points at a file not on the server, so the menu must be built even though
		// its photo fails to load.
		SessionManagement1.createSession(RuntimeEnvironment.getApplication(), riderId, "2", TestSupport.SERVER + "uploads/none.png",
				"secret1", riderName + " Test", riderName + "@mail.test", riderName, "Test", TestSupport.mobile(riderName), "");
		// A Facebook token is set so logout can be checked to clear it.
		AccessToken.setCurrentAccessToken(new AccessToken("t", "a", "u", null, null, null, null, null));
		UserHomeFragmentActivity home = openHome();
		// The side menu is in place once a ResideMenu is the decor view's first child.
		TestSupport.waitFor(() -> ((ViewGroup) home.getWindow().getDecorView()).getChildAt(0) instanceof ResideMenu);
		home.findViewById(R.id.img_user_home_pickup_menu).performClick();
		// shownText is expected to list the rider's name followed by the menu labels in this
		// order, each ending with a newline.
		assertTrue(TestSupport.shownText(home.getWindow().getDecorView())
				.contains(riderName + " Test\nHISTORY\nTRACKING\nSTART RIDE\nPROMOTIONS\nPAYMENT\nSETTINGS\nLOGOUT\n"));
		menuItem(home, "LOGOUT");
		// Logout empties the stored user id, drops the Facebook token and shows the login button.
		assertEquals("", SessionManagement1.getUserID(home));
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(home.findViewById(R.id.btn_login_hl).isShown());
	}

	@Test
	public void touchesBeforeThePhotoLoadsReachTheScreen() throws Exception {
		UserHomeFragmentActivity home;
		// The photo URL points at a loopback socket that is never accepted from, so the photo
		// request gets no answer while this block runs; touches and a click made meanwhile must
		// still be handled.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SessionManagement1.createSession(RuntimeEnvironment.getApplication(), riderId, "2", "http://127.0.0.1:"
					+ silent.getLocalPort() + "/photo.png", "secret1", riderName + " Test", riderName + "@mail.test", riderName,
					"Test", TestSupport.mobile(riderName), "");
			home = openHome();
			touch(home, MotionEvent.ACTION_DOWN, 10, 10);
			touch(home, MotionEvent.ACTION_UP, 10, 10);
			home.findViewById(R.id.btn_get_fare_estimate).performClick();
		}
		// A final copy of home lets the lambda below use it; once the socket is closed the photo
		// request fails and the menu is expected to be built.
		UserHomeFragmentActivity shown = home;
		TestSupport.waitFor(() -> ((ViewGroup) shown.getWindow().getDecorView()).getChildAt(0) instanceof ResideMenu);
	}

	private static UserHomeFragmentActivity openHome() {
		// Focus is given so the screen gets the window-focus callback it would get on a device.
		return TestSupport.riderHome().windowFocusChanged(true).get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Builds and sets up the screen from the intent that TestSupport.started returns for the
		// screen `from` started, then gives it focus.
		return Robolectric.buildActivity(screen, TestSupport.started(from, screen)).setup().windowFocusChanged(true).get();
	}

	/** Home's pickup button (shown when cars are near) opens the pickup and destination screen. */
	private SourceDestFragmentActivity sourceDest() {
		// A car is posted so home shows SET PICKUP LOCATION and its pickup button, which opens the
		// next screen.
		car("1", lat + 0.01, lng);
		UserHomeFragmentActivity home = openHome();
		waitForText(home, R.id.tv_set_location, "SET PICKUP LOCATION");
		home.findViewById(R.id.img_select_pickup_location).performClick();
		return next(home, SourceDestFragmentActivity.class);
	}

	private static SourceDestFragmentActivity destination(SourceDestFragmentActivity sd, String place) {
		// The add button reveals the destination field, and tapping the field opens the address
		// search.
		sd.findViewById(R.id.img_add_dest_pickup).performClick();
		sd.findViewById(R.id.tv_dest_pickup).performClick();
		search(sd, place);
		return next(sd, SourceDestFragmentActivity.class);
	}

	private static void search(Activity screen, String address) {
		// Pending main-thread work runs first so the search field is in place before it is filled.
		TestSupport.idle();
		((EditText) screen.findViewById(R.id.et_location_address)).setText(address);
		screen.findViewById(R.id.btn_location_search).performClick();
	}

	/** Clicks the side menu's item with this label, the only shown view with it. */
	private static void menuItem(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may carry the label, so the click cannot land on another view with the
		// same text.
		assertEquals(1, found.size());
		TestSupport.menu(activity, label);
	}

	private static void touch(Activity activity, int action, int x, int y) {
		// Down and event time are both 0 and meta state is 0; the event goes through the activity
		// so any overlay sees it first.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static GoogleMap map(Activity activity) {
		return ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until every search the screen started has answered (each shows "Loading..." till then) and the text shows. */
	private static void waitForText(Activity activity, int id, String expected) {
		TestSupport.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// A showing progress dialog means a search is still running, so the check fails
				// and the wait goes on polling.
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return expected.equals(text(activity, id));
		});
	}

	/** A driver (signed up with a licence image) whose active car of the type stands at the point. */
	private static void car(String type, double carLat, double carLng) {
		String name = unique("dv");
		// A driver account is made for each car, and its id is part of the URL that adds the car
		// with this type and position.
		TestSupport.post("cars/add/" + TestSupport.account(true, name, "secret1") + ".json", "cartypeid", type, "name", "Car",
				"number", name, "latitude", String.valueOf(carLat), "longitude", String.valueOf(carLng));
	}
}

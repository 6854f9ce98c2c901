/*
 * Robolectric tests that follow a TaxiLux ride through the app's screens against a live server
 * reached through TestSupport.post. The static helpers first build server state: a driver with one
 * car, a rider with a waiting request, and sometimes a booking. Each test then signs a user in,
 * builds the home or ride activity, and checks its views, map markers, polylines, dialogs and
 * started intents, sometimes reading the server status back with value(). Set up on the server
 * first, then call signIn, then build the activity; stopPolls runs after every test.
 */
package com.dralara.cabafrica;

import static com.dralara.cabafrica.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pickup.sessionmgmt.TempSession;
import com.app.pickup.utils.GlobalDataUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A ride from request to end on both sides: pickup list, accept, tracking, the driver's and the rider's ride screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RideTest {

	/**
	 * Returns the first string value stored under key in a JSON reply, or null when the key is
	 * absent or its value is not quoted. For example {"id":"42"} with key id gives "42", while
	 * {"id":42} gives null. The key is pasted into the pattern unescaped.
	 */
	private static String value(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** The driver ({id, car id}) accepts the rider's request and starts the ride; answers the booking id. */
	private static String startedRide(String[] driver, String rider) {
		// The booking id is the "id" field of the bookings/add reply; the route carries the driver
		// id, the rider id and the car id in that order.
		String booking = value(TestSupport.post("bookings/add/" + driver[0] + "/" + rider + "/" + driver[1] + ".json"), "id");
		// The reply is dropped; only the request's effect on the server matters here, under the
		// driver's user type 3.
		TestSupport.post("users/bookingdetail/" + driver[0] + ".json", "usertypeid", "3");
		return booking;
	}

	/** A rider with a waiting request for a TaxiLux (type 3, apart from the other tests' cars) from pickup to drop; answers the rider id. */
	private static String rider(String username, String pickup, String drop) {
		// The false flag makes a rider account; driver() passes true.
		String id = TestSupport.account(false, username, "secret1");
		// The coordinates are fixed whatever the place names are. Tests later expect the pickup
		// marker at -1.2841, 36.8155 and the destination marker at -1.2676, 36.8108.
		TestSupport.post("ride_nows/add/" + id + ".json", "pickuplocation", pickup, "droplocation", drop, "pickuplat", "-1.2841",
				"pickuplan", "36.8155", "droplat", "-1.2676", "droplan", "36.8108", "cartypeid", "3", "bookingplace", pickup);
		return id;
	}

	/** A driver with one active TaxiLux at the given point; answers {driver id, car id}. */
	private static String[] driver(String username, String lat, String lng) {
		String id = TestSupport.account(true, username, "secret1");
		// The number plate is "K" plus the username, so the tracking test can predict it; the car
		// sits at the given point.
		String car = TestSupport.post("cars/add/" + id + ".json", "cartypeid", "3", "name", "Axio", "number", "K" + username,
				"rental", "0", "latitude", lat, "longitude", lng);
		// The car id comes from the "carid" field of the reply, which is not the "id" field used
		// for bookings.
		return new String[] {id, value(car, "carid")};
	}

	/** The row that the pickup list's adapter makes for this rider, or null. */
	private static View row(ListView list, String rider) {
		// The adapter is checked on every pass, so a list with no adapter yet gives null instead
		// of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is matched on its first line, "<username> Test". The trailing newline stops
			// one username from matching a longer one that starts the same way.
			if (TestSupport.shownText(row).startsWith(rider + " Test\n")) {
				return row;
			}
		}
		return null;
	}

	private static ListView pickupList(DriverHomeFragmentActivity home, String rider) {
		TestSupport.menu(home, "PICKUP LIST");
		final ListView list = (ListView) home.findViewById(R.id.lv_driver_pickup_list);
		// The list fills asynchronously after the menu opens it, so this waits until this rider's
		// row appears.
		TestSupport.waitFor(() -> row(list, rider) != null);
		return list;
	}

	private static String detailShown(FragmentActivity activity) {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Anything other than a detail fragment with a view counts as "", so contains() checks
		// fail and isEmpty() holds.
		return f instanceof DriverPickupListDetailFragment2 && f.getView() != null ? TestSupport.shownText(f.getView()) : "";
	}

	/**
	 * A GPS fix with 5 m accuracy. Both clocks move forward by step times 2 s, so later steps look
	 * newer; step 5 gives +10000 ms and +10000000000 ns. The long literals keep the product from
	 * overflowing int.
	 */
	private static Location fix(double lat, double lng, int step) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis() + step * 2000L);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + step * 2000000000L);
		return l;
	}

	/**
	 * Takes lat, lng pairs. Step is the array index, so fixes are 4 s apart. Idling after each fix
	 * lets the app handle it before the next one.
	 */
	private static void drive(double... latLng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < latLng.length; i += 2) {
			shadowOf(lm).simulateLocation(fix(latLng[i], latLng[i + 1], i));
			TestSupport.idle();
		}
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds the activity from the intent that from started and runs it through setup.
		return Robolectric.buildActivity(cls, TestSupport.started(from, cls)).setup().get();
	}

	/**
	 * Positions are compared with exact double equality, so callers must pass the very values the
	 * app placed, for example -1.2790 and not a rounded form.
	 */
	private static boolean marker(GoogleMap map, int icon, double lat, double lng) {
		for (Marker m : map.getMarkers()) {
			if (m.getIcon() != null && m.getIcon().getResourceId() == icon && m.getPosition() != null
					&& m.getPosition().latitude == lat && m.getPosition().longitude == lng) {
				return true;
			}
		}
		return false;
	}

	/** The alert (not a progress dialog) that shows once the looper has run. */
	private static AlertDialog alert() {
		// ProgressDialog extends AlertDialog, so it is excluded here; otherwise a loading spinner
		// would be taken for the alert.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static GoogleMap map(Activity activity, int id) {
		// MapFragment lives in the framework fragment manager, not the support one used for the
		// other fragments.
		return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
	}

	@After
	public void stopPolls() {
		// Stops the background polling left by each test, so it cannot touch the next test.
		TestSupport.stopPolls();
	}

	@Test
	public void pickupListShowsEachRequestWithItsOwnPlacesOrTheConfirmedRider() {
		String d = unique("dpl"), r1 = unique("rpa"), r2 = unique("rpb");
		String[] driver = driver(d, "-1.2840", "36.8150");
		String rider1 = rider(r1, "Kenyatta Avenue", "Westlands");
		rider(r2, "Ngong Road", "Karen");
		TestSupport.signIn(driver[0], "3", d);

		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class).setup().get();
		ListView list = pickupList(home, r2);
		// The lazy (?s) pattern strips the first two lines of the row text. For example, "rpa
		// Test\nX\nKenyatta Avenue\nWestlands\nConfirm\n" becomes "Kenyatta
		// Avenue\nWestlands\nConfirm\n", leaving pickup, drop and the button label.
		assertEquals("Kenyatta Avenue\nWestlands\nConfirm\n", TestSupport.shownText(row(list, r1)).replaceFirst("(?s)^.*?\n.*?\n", ""));
		assertEquals("Ngong Road\nKaren\nConfirm\n", TestSupport.shownText(row(list, r2)).replaceFirst("(?s)^.*?\n.*?\n", ""));

		// Books rider1 directly on the server rather than by tapping Confirm. Reopening the list
		// should then show this rider's detail in place of the list.
		TestSupport.post("bookings/add/" + driver[0] + "/" + rider1 + "/" + driver[1] + ".json");
		TestSupport.menu(home, "PICKUP LIST");
		TestSupport.waitFor(() -> detailShown(home).contains(r1 + " Test"));
		assertTrue(detailShown(home).contains("Kenyatta Avenue\nWestlands\n"));
	}

	@Test
	public void confirmMakesTheRequestABookingAndShowsTheRider() {
		String d = unique("dac"), r = unique("rac");
		String[] driver = driver(d, "-1.2840", "36.8150");
		String rider = rider(r, "Moi Avenue", "Upper Hill");
		TestSupport.signIn(driver[0], "3", d);

		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class).setup().get();
		ListView list = pickupList(home, r);
		row(list, r).findViewById(R.id.btn_pickup_lists_confirm).performClick();
		TestSupport.waitFor(() -> detailShown(home).contains(r + " Test"));
		String shown = detailShown(home);
		assertTrue(shown, shown.contains("Moi Avenue\nUpper Hill\n"));
		assertTrue(shown, shown.contains(TestSupport.mobile(r)));
		// Reading the rider's side (type 2) confirms the server now holds the booking.
		assertEquals("ride confirm", value(TestSupport.post("users/bookingdetail/" + rider + ".json", "usertypeid", "2"), "is_status"));
	}

	@Test
	public void requestTakenByAnotherDriverAsksToReload() {
		String d1 = unique("dta"), d2 = unique("dtb"), r = unique("rtk");
		String[] driver = driver(d1, "-1.2840", "36.8150");
		String[] other = driver(d2, "-1.2850", "36.8160");
		String rider = rider(r, "Haile Selassie Avenue", "Kilimani");
		TestSupport.signIn(driver[0], "3", d1);

		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class).setup().get();
		ListView list = pickupList(home, r);
		// The button is taken before the second driver books the rider, so the click acts on a row
		// that is no longer valid.
		View confirm = row(list, r).findViewById(R.id.btn_pickup_lists_confirm);
		TestSupport.post("bookings/add/" + other[0] + "/" + rider + "/" + other[1] + ".json");
		confirm.performClick();
		// The newest dialog right after the click is taken to be the loading dialog; the checks
		// wait for it to close.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
		assertTrue(detailShown(home).isEmpty());
		assertEquals(0, list.getCount());

		AlertDialog reload = alert();
		assertEquals("Pickup list has updated, please reload", shadowOf(reload).getMessage().toString());
		reload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Pressing OK on the reload prompt must start the driver home again.
		TestSupport.started(home, DriverHomeFragmentActivity.class);
	}

	@Test
	public void trackingShowsTheDriverDialsAndCancels() {
		String d = unique("dtr"), r = unique("rtr");
		// This driver's position is where the car marker is expected later in this test.
		String[] driver = driver(d, "-1.2790", "36.8170");
		String rider = rider(r, "Kimathi Street", "Parklands");
		TestSupport.post("bookings/add/" + driver[0] + "/" + rider + "/" + driver[1] + ".json");
		TestSupport.signIn(rider, "2", r);

		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "TRACKING");
		// The tracking screen starts asynchronously, so the test waits for the intent before
		// building it.
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		UserTrackingFragmentActivity tracking = next(home, UserTrackingFragmentActivity.class);
		TextView name = (TextView) tracking.findViewById(R.id.tv_cust_name_user_tracking_layout);
		TestSupport.waitFor(() -> name.getText().toString().equals(d + " Test"));
		assertEquals("Axio", ((TextView) tracking.findViewById(R.id.tv_car_name_user_tracking_layout)).getText().toString());
		assertEquals("K" + d, ((TextView) tracking.findViewById(R.id.tv_car_number_user_tracking_layout)).getText().toString());
		String mobile = TestSupport.mobile(d);
		assertEquals(mobile, ((TextView) tracking.findViewById(R.id.tv_driver_contact_number_user_tracking_layout)).getText().toString());
		TestSupport.waitFor(() -> marker(map(tracking, R.id.map_user_tracking_layout), R.drawable.icon_marker_car, -1.2790, 36.8170));

		tracking.findViewById(R.id.img_dial_user_tracking_layout).performClick();
		Intent call = shadowOf(tracking).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + mobile, call.getDataString());

		tracking.findViewById(R.id.tv_cancel_trip_user_tracking_layout).performClick();
		AlertDialog confirm = alert();
		assertEquals("Are you sure to cancel the trip?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("Your ride has been cancelled.");
		TestSupport.started(tracking, UserHomeFragmentActivity.class);
		// After the cancel, both the driver side and the rider side report "Error" as the string
		// "true".
		assertEquals("true", value(TestSupport.post("users/bookingdetail/" + driver[0] + ".json", "usertypeid", "3"), "Error"));
		assertEquals("true", value(TestSupport.post("users/bookingdetail/" + rider + ".json", "usertypeid", "2"), "Error"));
	}

	@Test
	public void trackingWithoutBookingShowsTheServersMessage() {
		String r = unique("rnb");
		// An account with no request and no booking.
		TestSupport.signIn(TestSupport.account(false, r, "secret1"), "2", r);

		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "TRACKING");
		TestSupport.waitForToast("You have no ride in progress");
		assertNull(shadowOf(home).getNextStartedActivity());

		// Built directly so the screen's own handling of a missing ride can be seen, apart from
		// the home's toast.
		ActivityController<UserTrackingFragmentActivity> screen = Robolectric.buildActivity(UserTrackingFragmentActivity.class).setup();
		UserTrackingFragmentActivity tracking = screen.get();
		AlertDialog dialog = alert();
		assertEquals("You have no ride in progress", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		TestSupport.started(tracking, UserHomeFragmentActivity.class);
		screen.pause().stop().destroy();
		// Passes only once no live thread has a class declared inside
		// UserTrackingFragmentActivity, whose names begin with its name plus "$". This shows the
		// screen's threads end after destroy.
		TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(UserTrackingFragmentActivity.class.getName() + "$")));
	}

	@Test
	public void driverRideDrawsThePathAndEndsWithTheFareAndTheRidersHomeOpensPayment() throws Exception {
		String d = unique("ddr"), r = unique("rdr");
		String[] driver = driver(d, "-1.2840", "36.8150");
		String rider = rider(r, "City Hall Way", "Gigiri");
		String booking = value(TestSupport.post("bookings/add/" + driver[0] + "/" + rider + "/" + driver[1] + ".json"), "id");
		TempSession.createTempSession(RuntimeEnvironment.getApplication(), booking, driver[1], "", "", r, "City Hall Way", "Gigiri");
		// The ride was confirmed in an earlier run of the app: only the saved data is left, not the session's field
		java.lang.reflect.Field saved = TempSession.class.getDeclaredField("tempPreferences");
		saved.setAccessible(true);
		// The first null is the target object, which is allowed only because the field is static;
		// a null target for an instance field would throw.
		saved.set(null, null);
		// Gigiri is the rider's drop point, and Muthaiga Road is the last point driven to below.
		GeocoderShadow.place("Gigiri", -1.2676, 36.8108);
		GeocoderShadow.place("Muthaiga Road", -1.2391, 36.8155);
		// The static booking id is set to the new booking before any screen is built.
		GlobalDataUtils.BOOKING_ID_GLOBAL = booking;
		TestSupport.signIn(driver[0], "3", d);

		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class).setup().get();
		TestSupport.menu(home, "START RIDE");
		ActivityController<DriverRideStartFragmentActivity> screen = Robolectric.buildActivity(DriverRideStartFragmentActivity.class,
				TestSupport.started(home, DriverRideStartFragmentActivity.class)).setup();
		DriverRideStartFragmentActivity ride = screen.get();
		GoogleMap map = map(ride, R.id.map_driver_ride_start);
		TestSupport.waitFor(() -> marker(map, R.drawable.icon_marker_destination, -1.2676, 36.8108));
		assertTrue(marker(map, R.drawable.icon_marker_pickup, -1.2841, 36.8155));
		// Opening the driver's ride screen alone moves the rider's status to "ride start".
		assertEquals("ride start", value(TestSupport.post("users/bookingdetail/" + rider + ".json", "usertypeid", "2"), "is_status"));

		drive(-1.2700, 36.8155, -1.2391, 36.8155);
		ride.findViewById(R.id.btn_end_ride_driver_ride_start).performClick();
		assertTrue(marker(map, R.drawable.icon_marker_current_location, -1.2391, 36.8155));
		// The last polyline drawn must end at the final fix.
		List<LatLng> path = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
		assertEquals(new LatLng(-1.2391, 36.8155), path.get(path.size() - 1));
		AlertDialog end = alert();
		assertEquals("Your ride has been successfully completed. Please receive the balance amount KES 670",
				shadowOf(end).getMessage().toString());
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		TestSupport.started(ride, DriverHomeFragmentActivity.class);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Stopping the screen must remove every location listener, and restarting must add them
		// back.
		screen.pause().stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		screen.restart();
		TestSupport.idle();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		screen.stop().destroy();
		// positionThread gets 2 s to end after destroy.
		ride.positionThread.join(2000);
		assertFalse(ride.positionThread.isAlive());

		TestSupport.signIn(rider, "2", r);
		UserHomeFragmentActivity back = TestSupport.riderHome().get();
		// After the ride has ended, the rider's home opens on the payment fragment.
		TestSupport.waitFor(() -> back.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserPaymentFragment);
	}

	/** A search opens a new home before the old one stops; the new one, sent to the background and back, still sees the end. */
	@Test
	public void riderHomeBackFromTheBackgroundSeesTheRideEnd() {
		String d = unique("dbg"), r = unique("rbg");
		String[] driver = driver(d, "-1.2840", "36.8150");
		String rider = rider(r, "Tom Mboya Street", "Kileleshwa");
		String booking = startedRide(driver, rider);
		TestSupport.signIn(rider, "2", r);

		// The second home is built before the first is destroyed, then cycled through the
		// background.
		ActivityController<UserHomeFragmentActivity> old = TestSupport.riderHome(), home = TestSupport.riderHome();
		old.pause().stop().destroy();
		home.pause().stop().restart().start().resume();
		// Ends the ride on the server alone; the reopened home must notice it on its own.
		TestSupport.post("bookings/rideend/" + booking + ".json", "totalkm", "2.5");
		TestSupport.waitFor(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserPaymentFragment);
	}

	@Test
	public void riderRideDrawsThePathAndSeesTheEnd() throws Exception {
		String d = unique("drr"), r = unique("rrr");
		String[] driver = driver(d, "-1.2840", "36.8150");
		String rider = rider(r, "Uhuru Highway", "Lavington");
		String booking = startedRide(driver, rider);
		TestSupport.signIn(rider, "2", r);

		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "START RIDE");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		ActivityController<UserRideStartFragmentActivity> screen = Robolectric.buildActivity(UserRideStartFragmentActivity.class,
				TestSupport.started(home, UserRideStartFragmentActivity.class)).setup();
		UserRideStartFragmentActivity ride = screen.get();
		GoogleMap map = map(ride, R.id.map_user_ride_start);
		TestSupport.waitFor(() -> marker(map, R.drawable.icon_marker_destination, -1.2676, 36.8108));
		assertTrue(marker(map, R.drawable.icon_marker_pickup, -1.2841, 36.8155));

		// A single fix, which becomes the first point of the path and the current-location marker.
		drive(-1.2800, 36.8150);
		TestSupport.waitFor(() -> !map.getPolylines().isEmpty());
		assertEquals(new LatLng(-1.2800, 36.8150), map.getPolylines().get(0).getPoints().get(0));
		assertTrue(marker(map, R.drawable.icon_marker_current_location, -1.2800, 36.8150));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		screen.pause().stop();
		// Step 5 makes this fix newer than the earlier one, yet while stopped the screen must
		// ignore it and keep the old position.
		shadowOf(lm).simulateLocation(fix(-1.2700, 36.8155, 5));
		TestSupport.idle();
		assertEquals(new LatLng(-1.2800, 36.8150), ride.mCurrentLatLng);
		screen.start().resume();
		TestSupport.idle();
		// Step 10 is newer again, so after resuming this fix is taken up.
		shadowOf(lm).simulateLocation(fix(-1.2700, 36.8155, 10));
		TestSupport.idle();
		assertEquals(new LatLng(-1.2700, 36.8155), ride.mCurrentLatLng);

		TestSupport.post("bookings/rideend/" + booking + ".json", "endlat", "-1.2676", "endlan", "36.8108", "totalkm", "2.5");
		AlertDialog end = alert();
		assertEquals("Your ride has been ended.", shadowOf(end).getMessage().toString());
		// The negative button moves the ride screen itself to the payment fragment in
		// android.R.id.content.
		end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> ride.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UserPaymentFragment);
		screen.pause().stop().destroy();
		// rideUpdateThread gets 5 s to end after destroy.
		ride.rideUpdateThread.join(5000);
		assertFalse(ride.rideUpdateThread.isAlive());
	}

	@Test
	public void rideStatusCallAnswersNullWhenTheServerIsUnreachable() {
		// Port 1 on the loopback address serves as the unreachable server, and the call must
		// answer null instead of throwing.
		assertNull(UserRideStartFragmentActivity.POST_METHOD(new ArrayList<NameValuePair>(), "http://127.0.0.1:1/bookings/get_ride_status.json"));
	}
}

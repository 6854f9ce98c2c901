/*
 * Drives the driver's home screen end to end against the test server. Each test creates a
 * confirmed driver with a unique name, signs in as user type 3, and often posts cars straight to
 * the server. It then opens DriverHomeFragmentActivity and checks the car list, the side-menu
 * screens, the car form, activation, deletion, the location screen and logout. The list is
 * compared as its shown text, one line per field, and results are also checked through the
 * server's car endpoints. After each test, stopPolls stops the polls.
 */
package com.dralara.cabafrica;

import static com.dralara.cabafrica.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.GlobalDataUtils;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest {

	@After
	public void stopPolls() {
		TestSupport.stopPolls();
	}

	/** A confirmed driver, logged in as the driver's login screen keeps the session; answers the user id. */
	private static String driver(String username) {
		String id = TestSupport.account(true, username, "secret1");
		TestSupport.signIn(id, "3", username);
		return id;
	}

	private static void car(String userId, String name, String number) {
		// Each car made here has car type 2 and rental 1, which the home lists as TaxiExec with 4
		// seats and the edit form shows as rented. Its position is fixed and is not taken from
		// here().
		TestSupport.post("cars/add/" + userId + ".json", "cartypeid", "2", "vehicleid", "1", "name", name,
				"number", number, "rental", "1", "latitude", "-1.29", "longitude", "36.82");
	}

	private static void here(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enables the GPS provider, then feeds this fix through Robolectric's location manager
		// shadow; tests call it before opening screens that read the position.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
	}

	/** Opens the driver home (as the login or a reload does) and waits until its car list shows. */
	private static DriverHomeFragmentActivity home(Intent intent) {
		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class, intent).setup().get();
		ListView cars = home.findViewById(R.id.lv_driver_home);
		// Rows equal the adapter count only once all are laid out; with two cars it waits for two
		// children, so getChildAt in row() can reach each one.
		TestSupport.waitFor(() -> cars.getAdapter() != null && cars.getChildCount() == cars.getAdapter().getCount());
		return home;
	}

	private static DriverHomeFragmentActivity reloaded(DriverHomeFragmentActivity home) {
		// Rebuilds the home from the intent the old home started, as a reload would, so the list
		// is fetched again.
		return home(TestSupport.started(home, DriverHomeFragmentActivity.class));
	}

	private static String cars(DriverHomeFragmentActivity home) {
		return TestSupport.shownText(home.findViewById(R.id.lv_driver_home));
	}

	private static View row(DriverHomeFragmentActivity home, int i, int id) {
		return ((ListView) home.findViewById(R.id.lv_driver_home)).getChildAt(i).findViewById(id);
	}

	private static Fragment menu(DriverHomeFragmentActivity home, String item) {
		home.findViewById(R.id.img_driver_home_menu).performClick();
		TestSupport.menu(home, item);
		// The chosen screen replaces whatever the container held, so callers check its type.
		return home.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The car form once its car types have come from the server. */
	private static View form(Fragment fragment) {
		View form = fragment.getView();
		Spinner types = form.findViewById(R.id.spnr_car_type);
		// Waits for the spinner's adapter and selected view, so later setSelection calls and reads
		// of the prefilled fields see the server's car types.
		TestSupport.waitFor(() -> types.getAdapter() != null && types.getSelectedView() != null);
		return form;
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void homeListsCarsAndOpensEveryDriverScreen() {
		String name = unique("dh");
		String id = driver(name);
		car(id, "Probox " + name, "KBH " + name);
		DriverHomeFragmentActivity home = home(null);
		// One car yields five lines: name, number, type, seats and status; a driver's only car
		// shows as active.
		assertEquals("Probox " + name + "\nKBH " + name + "\nTaxiExec\n4\nActive Vehicle\n", cars(home));

		assertTrue(menu(home, "PICKUP LIST") instanceof DriverPickupListsFragment);
		// The chosen screen hides the car list.
		assertFalse(home.findViewById(R.id.lv_driver_home).isShown());
		// the list's answer comes before the next screen replaces it
		TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(menu(home, "HISTORY") instanceof DriverTripHistoryFragment);
		assertTrue(menu(home, "ADD CAR") instanceof CarRegFragment);
		assertTrue(menu(home, "SETTINGS") instanceof SettingsFragment);
		// START RIDE with no booking only shows a toast; MY LOCATION starts DriverLocation.
		menu(home, "START RIDE");
		TestSupport.waitForToast("You have no ride in progress");
		menu(home, "MY LOCATION");
		TestSupport.started(home, DriverLocation.class);
	}

	@Test
	public void addCarStoresItAtTheCurrentPositionAndListsIt() {
		String name = unique("da");
		String id = driver(name);
		// The new car must be stored at this fix, which the carlocation query below looks up.
		here(3.1234, 35.6);
		DriverHomeFragmentActivity home = home(null);
		assertEquals("", cars(home));
		View form = form(menu(home, "ADD CAR"));
		assertEquals("Register Car", text(form, R.id.tv_reg_car));
		((Spinner) form.findViewById(R.id.spnr_car_type)).setSelection(2);
		// Position 2 of the car types is the one listed as TaxiLux with 6 seats and queried as
		// type 3 below.
		TestSupport.idle();
		type(form, R.id.et_car_name, "Noah " + name);
		type(form, R.id.et_car_num, "KCA " + name);
		form.findViewById(R.id.rbtn_own_car).performClick();
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("Registered Successfully");

		assertEquals("Noah " + name + "\nKCA " + name + "\nTaxiLux\n6\nActive Vehicle\n", cars(reloaded(home)));
		// Pulls the car id out of the index JSON; the greedy leading .* keeps the last carid, and
		// this driver has just one car.
		String carId = TestSupport.post("cars/index/" + id + ".json").replaceAll(".*\"carid\":\"(\\d+)\".*", "$1");
		// Looks up type-3 cars at the exact point set by here(); the registered car must appear
		// with that type, 6 seats and those coordinates.
		String near = TestSupport.post("cars/carlocation/3/3.1234/35.6/1.json");
		assertTrue(near, near.contains("{\"id\":\"" + carId + "\",\"car_type_id\":\"3\",\"member_capacity\":\"6\",\"latitude\":\"3.1234\",\"longitude\":\"35.6\"}"));
	}

	@Test
	public void editCarSavesTheNewValues() {
		String name = unique("de");
		String id = driver(name);
		car(id, "Probox " + name, "KBE " + name);
		DriverHomeFragmentActivity home = home(null);
		// Tapping the first row's item opens the car form in the container, filled from that car.
		row(home, 0, R.id.cb_driver_home_adapter).performClick();
		TestSupport.idle();
		View form = form(home.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals("Update Vehicle", text(form, R.id.tv_reg_car));
		assertEquals("Probox " + name, text(form, R.id.et_car_name));
		assertEquals("KBE " + name, text(form, R.id.et_car_num));
		assertTrue(((RadioButton) form.findViewById(R.id.rbtn_rent_car)).isChecked());

		// Opens and dismisses the type list without a choice, so the type stays TaxiExec, as the
		// final check shows.
		form.findViewById(R.id.spnr_car_type).performClick();
		TestSupport.idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		type(form, R.id.et_car_name, "Premio " + name);
		form.findViewById(R.id.rbtn_own_car).performClick();
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("Vehicle details are updated successfully");
		assertEquals("Premio " + name + "\nKBE " + name + "\nTaxiExec\n4\nActive Vehicle\n", cars(reloaded(home)));
		// Choosing own car stores carrent as false on the server.
		assertTrue(TestSupport.post("cars/index/" + id + ".json").contains("\"carrent\":\"false\""));
	}

	@Test
	public void activateCarKeepsOneActiveAndIsRefusedDuringARide() {
		String name = unique("dc");
		String id = driver(name);
		car(id, "First " + name, "KAF " + name);
		car(id, "Second " + name, "KAS " + name);
		DriverHomeFragmentActivity home = home(null);
		// Cars added after the first start as inactive.
		assertTrue(cars(home).endsWith("Second " + name + "\nKAS " + name + "\nTaxiExec\n4\nInactive Vehicle\n"));

		// A non-empty booking id makes the home treat a ride as in progress; the finally resets
		// it, so a throw can't leave it set for later tests.
		GlobalDataUtils.BOOKING_ID_GLOBAL = "99";
		try {
			row(home, 1, R.id.cb_driver_home).performClick();
			TestSupport.idle();
		} finally {
			GlobalDataUtils.BOOKING_ID_GLOBAL = "";
		}
		TestSupport.waitForToast("Please finish the present ride and change the car status");
		// The refused change starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		// A fresh home, with the booking id cleared, accepts the change.
		home = home(null);
		row(home, 1, R.id.cb_driver_home).performClick();
		TestSupport.waitForToast("Second " + name + " is now your active vehicle");
		// Activating the second car makes the first inactive, so only one car stays active.
		assertEquals("First " + name + "\nKAF " + name + "\nTaxiExec\n4\nInactive Vehicle\n"
				+ "Second " + name + "\nKAS " + name + "\nTaxiExec\n4\nActive Vehicle\n", cars(reloaded(home)));
	}

	@Test
	public void deleteCarAfterConfirmRemovesIt() {
		String name = unique("dd");
		String id = driver(name);
		car(id, "First " + name, "KDF " + name);
		car(id, "Second " + name, "KDS " + name);
		DriverHomeFragmentActivity home = home(null);
		// The active first car has no delete button; only the inactive second one can be deleted.
		assertEquals(View.GONE, row(home, 0, R.id.driver_home_delete_car2).getVisibility());
		row(home, 1, R.id.driver_home_delete_car2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to delete this car", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("Vehicle deleted successfully");
		// The list updates without a reload, and the server no longer has the deleted car's
		// number.
		assertEquals("First " + name + "\nKDF " + name + "\nTaxiExec\n4\nActive Vehicle\n", cars(home));
		assertFalse(TestSupport.post("cars/index/" + id + ".json").contains("KDS"));
	}

	@Test
	@Config(shadows = GeocoderShadow.class)
	public void myLocationShowsNamePositionAndAddress() throws InterruptedException {
		String name = unique("dl");
		driver(name);
		here(-1.2833, 36.8167);
		// The place sits at the exact point of the fix, so the shadow's reverse look-up, which
		// compares coordinates with ==, finds it.
		Address address = GeocoderShadow.place("Kenyatta Avenue 12", -1.2833, 36.8167);
		address.setLocality("Nairobi");
		address.setAdminArea("Nairobi County");
		address.setPostalCode("00100");
		address.setCountryName("Kenya");
		DriverHomeFragmentActivity home = home(null);
		menu(home, "MY LOCATION");
		DriverLocation location = Robolectric.buildActivity(DriverLocation.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TestSupport.idle();
		// The title is the driver's username followed by " Test", and the address lines come from
		// the registered place.
		assertEquals(name + " Test", text(location.getWindow().getDecorView(), R.id.tv_driver_location_title));
		assertEquals("Kenyatta Avenue 12", text(location.getWindow().getDecorView(), R.id.tv_driver_location_adress));
		assertEquals("Nairobi, Nairobi County", text(location.getWindow().getDecorView(), R.id.tv_driver_location_area_name));
		assertEquals("00100, Kenya", text(location.getWindow().getDecorView(), R.id.tv_driver_location_zip));
		assertEquals(new LatLng(-1.2833, 36.8167), location.googleMap.getMarkers().get(0).getPosition());
		// A new fix must move the single marker rather than add a second one.
		here(-1.29, 36.82);
		TestSupport.waitFor(() -> location.googleMap.getMarkers().get(location.googleMap.getMarkers().size() - 1).getPosition().latitude == -1.29);
		assertEquals(1, location.googleMap.getMarkers().size());

		ImageView photo = location.findViewById(R.id.iv_driver_location_driver_dp);
		assertEquals(R.drawable.icon_profile_round, shadowOf(photo.getDrawable()).getCreatedFromResId());
		location.findViewById(R.id.tv_driver_location_cancel).performClick();
		assertTrue(location.isFinishing());
		// Runs a DriverLocation through its whole lifecycle; its background thread must end within
		// two seconds of destroy.
		DriverLocation rotated = Robolectric.buildActivity(DriverLocation.class).setup().pause().stop().destroy().get();
		rotated.thread.join(2000);
		assertFalse(rotated.thread.isAlive());
	}

	@Test
	public void logoutClearsSessionAndShowsHome() {
		driver(unique("do"));
		DriverHomeFragmentActivity home = home(null);
		menu(home, "LOGOUT");
		// Logout empties the stored user id and shows the home's login button in place of the
		// driver screen.
		assertEquals("", SessionManagement1.getUserID(home));
		assertTrue(home.findViewById(R.id.btn_login_hl).isShown());
		assertFalse(home.findViewById(R.id.ll_driver_home).isShown());
	}

	@Test
	public void carFormChecksAndServerRefusals() {
		String name = unique("df");
		String id = driver(name);
		car(id, "First " + name, "KFA " + name);
		car(id, "Second " + name, "KFB " + name);
		DriverHomeFragmentActivity home = home(null);
		View form = form(menu(home, "ADD CAR"));
		// The form's checks run in order: name, then number, then owned or rented, and only then
		// the server's duplicate check against the first car's number.
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("Please enter car name");
		type(form, R.id.et_car_name, "Third " + name);
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("Please enter car number");
		type(form, R.id.et_car_num, "KFA " + name);
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("Please Choose Owned / Rented Car");
		form.findViewById(R.id.rbtn_rent_car).performClick();
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("This car number is already registered");
		assertNull(shadowOf(home).getNextStartedActivity());

		// Clears the recorded toasts before the same refusal is expected again.
		ShadowToast.reset();
		home = home(null);
		row(home, 1, R.id.cb_driver_home_adapter).performClick();
		TestSupport.idle();
		form = form(home.getSupportFragmentManager().findFragmentById(R.id.container));
		// Editing the second car to the first car's number is refused the same way.
		type(form, R.id.et_car_num, "KFA " + name);
		form.findViewById(R.id.car_reg).performClick();
		TestSupport.waitForToast("This car number is already registered");
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}

/*
 * Tests the rider's and the driver's trip-history screens against the replacement server. book()
 * and end() post the server paths that create a booking and then finish, tip, rate and pay for it.
 * Each test then signs the user in locally, opens HISTORY from the side menu and waits on the
 * list, the detail, the fare popup and the clear-history flows. Each test makes fresh accounts
 * with unique(), so other tests' trips don't show up. The stopPolls() call after each test keeps
 * late poll answers from reaching the next test.
 */
package com.dralara.cabafrica;

import static com.dralara.cabafrica.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {

	/** The rider's request taken by the driver with a new car; answers the booking id ("ride confirm"). */
	static String book(String rider, String driver) throws Exception {
		// Each call adds a car with a unique plate, so two bookings by one driver in a test don't
		// reuse the same number.
		JSONObject car = new JSONObject(TestSupport.post("cars/add/" + driver + ".json", "cartypeid", "1",
				"name", "Axio", "number", unique("K")));
		String carId = car.getJSONArray("data").getJSONObject(0).getString("carid");
		// Unlike endedRide(), this request carries pickup and drop coordinates as well as the
		// addresses.
		TestSupport.post("ride_nows/add/" + rider + ".json", "pickuplocation", "Kenyatta Avenue", "droplocation",
				"Yaya Centre", "cartypeid", "1", "pickuplat", "-1.28", "pickuplan", "36.82", "droplat", "-1.29", "droplan", "36.78");
		// The booking id comes from data.booking.id of the server's reply.
		return new JSONObject(TestSupport.post("bookings/add/" + driver + "/" + rider + "/" + carId + ".json"))
				.getJSONObject("data").getJSONObject("booking").getString("id");
	}

	/** The driver starts and ends the trip (5 km: KES 350); the rider tips 50, rates it 4 and pays cash. */
	static void end(String rider, String driver, String booking) {
		// The driver's step comes before rideend. Tips, comments and the cash payment follow the
		// end, in the same order a real trip takes.
		TestSupport.post("users/bookingdetail/" + driver + ".json", "usertypeid", "3");
		// 5 km gives the 350 that the detail and the fare popup later show.
		TestSupport.post("bookings/rideend/" + booking + ".json", "totalkm", "5");
		TestSupport.post("bookings/tips.json", "user_id", rider, "booking_id", booking, "amount", "50");
		// The 4.0 rating and "Smooth ride" are both asserted on the history screens.
		TestSupport.post("bookings/comments.json", "user_id", rider, "booking_id", booking, "ratings", "4.0",
				"comments", "Smooth ride");
		TestSupport.post("bookings/cash_payments.json", "booking_id", booking);
	}

	/** The first row of the list once it shows this text. */
	private static View row(ListView list, String text) {
		// The list fills only after a background answer arrives. Waiting on row 0's text, not just
		// on any child, keeps an earlier state of the list from matching.
		TestSupport.waitFor(() -> list.getChildCount() > 0 && TestSupport.shownText(list.getChildAt(0)).contains(text));
		return list.getChildAt(0);
	}

	/**
	 * Clicks the given button of the latest dialog, then idles so that the click's handlers run.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		TestSupport.idle();
	}

	/** The fare popup shows these values and closes. */
	private static void fareShows(String values) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(values, TestSupport.shownText(popup.getContentView()));
		// The popup's close button must dismiss it, as the next line checks.
		popup.getContentView().findViewById(R.id.img_close_popup).performClick();
		assertFalse(popup.isShowing());
	}

	@After
	public void stopPolls() {
		TestSupport.stopPolls();
	}

	@Test
	public void riderHistoryShowsOneRowPerTrip() throws Exception {
		// The driver's username is "d" plus the rider's, which is why rows show "d<name> Test".
		String name = unique("rh"), rider = TestSupport.account(false, name, "secret1"), driver = TestSupport.account(true, "d" + name, "secret1");
		end(rider, driver, book(rider, driver));
		// A second booking, left confirmed and not ended, gives the list two rows in different
		// states.
		book(rider, driver);
		TestSupport.signIn(rider, "2", name);
		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "HISTORY");
		ListView list = home.findViewById(R.id.lv_user_trip_history);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		// Row 1 is the ended trip and row 0 the newer confirmed one.
		String ended = TestSupport.shownText(list.getChildAt(1));
		// The row shows the driver's name, the number from mobile(), both addresses, then a line
		// beginning "20".
		assertTrue(ended, ended.startsWith("d" + name + " Test\n" + TestSupport.mobile("d" + name) + "\nKenyatta Avenue\nYaya Centre\n20"));
		assertTrue(ended, ended.endsWith("\nride end\n"));
		// The 4.0 rating posted in end() shows on the ended trip's RatingBar.
		assertEquals(4.0f, ((RatingBar) list.getChildAt(1).findViewById(R.id.totalRating)).getRating(), 0.01);
		// Only the not-yet-started trip offers "Cancel trip".
		assertTrue(TestSupport.shownText(list.getChildAt(0)).endsWith("\nride confirm\nCancel trip\n"));
	}

	@Test
	public void riderTripDetailShowsFareAndBackReturnsToList() throws Exception {
		String name = unique("rd"), rider = TestSupport.account(false, name, "secret1"), driver = TestSupport.account(true, "d" + name, "secret1");
		end(rider, driver, book(rider, driver));
		TestSupport.signIn(rider, "2", name);
		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "HISTORY");
		ListView list = home.findViewById(R.id.lv_user_trip_history);
		list.performItemClick(row(list, "ride end"), 0, 0);
		TestSupport.idle();
		// The detail replaces the list inside the same container.
		View container = home.findViewById(R.id.container);
		String shown = TestSupport.shownText(container);
		// "K" is the plate prefix that unique("K") gave in book().
		assertTrue(shown, shown.contains("Kenyatta Avenue\nYaya Centre\nAxio\nK"));
		// In order, these are the 350 fare, the 50 tip and the comment from end().
		assertTrue(shown, shown.endsWith("\n350\n50\nSmooth ride\nFare details\n"));
		ImageView map = home.findViewById(R.id.img_map_history_details_user);
		// The map image loads in the background; the test waits until it is a bitmap 300 pixels
		// wide.
		TestSupport.waitFor(() -> map.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth() == 300);

		home.findViewById(R.id.btn_user_trip_history_detail_amount_detail).performClick();
		fareShows("350\n-\n0\n350\n");

		home.findViewById(R.id.img_user_history_details_back).performClick();
		TestSupport.idle();
		// After back, the detail's views are gone and the list is shown in the container again.
		assertNull(home.findViewById(R.id.img_user_history_details_back));
		row((ListView) container.findViewById(R.id.lv_user_trip_history), "ride end");
	}

	@Test
	public void riderCancelsTripNotStarted() throws Exception {
		String name = unique("rc"), rider = TestSupport.account(false, name, "secret1"), driver = TestSupport.account(true, "d" + name, "secret1");
		book(rider, driver);
		TestSupport.signIn(rider, "2", name);
		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "HISTORY");
		ListView list = home.findViewById(R.id.lv_user_trip_history);
		// The cancel button is looked up in the row that shows "ride confirm" with "Cancel trip".
		row(list, "ride confirm\nCancel trip").findViewById(R.id.user_trip_history_adapter_cancel_trip).performClick();
		assertEquals("Are you sure to cancel the trip?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The toast appears only after the server answers the cancel.
		TestSupport.waitForToast("Your ride has been cancelled.");
		// Once cancelled, the row reads "ride cancel" and no longer offers "Cancel trip".
		assertFalse(TestSupport.shownText(row(list, "ride cancel")).contains("Cancel trip"));
	}

	@Test
	public void riderClearsHistoryButDriverKeepsIt() throws Exception {
		String name = unique("rx"), rider = TestSupport.account(false, name, "secret1"), driver = TestSupport.account(true, "d" + name, "secret1");
		String booking = book(rider, driver);
		end(rider, driver, booking);
		TestSupport.signIn(rider, "2", name);
		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "HISTORY");
		row((ListView) home.findViewById(R.id.lv_user_trip_history), "ride end");
		home.findViewById(R.id.btn_user_trip_history_start).performClick();
		// Clearing is confirmed by the dialog's negative button, not the positive one.
		answer(DialogInterface.BUTTON_NEGATIVE);
		View none = home.findViewById(R.id.no_data_user_trip_history_layout);
		TestSupport.waitFor(none::isShown);
		// After clearing, the container shows only the empty-state text.
		assertEquals("No trips yet\n", TestSupport.shownText(home.findViewById(R.id.container)));
		// The server still lists the booking for the driver, so the rider's clear removed it only
		// from the rider's history.
		assertTrue(TestSupport.post("bookings/index/" + driver + ".json").contains("\"booking_id\":\"" + booking + "\""));
	}

	@Test
	public void driverSeesHistoryAndDetailAndClearsIt() throws Exception {
		String name = unique("dh"), rider = TestSupport.account(false, name, "secret1"), driver = TestSupport.account(true, "d" + name, "secret1");
		end(rider, driver, book(rider, driver));
		TestSupport.signIn(driver, "3", "d" + name);
		// The driver's home is built directly, without the rider-home resets that riderHome()
		// does.
		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class).setup().get();
		TestSupport.menu(home, "HISTORY");
		ListView list = home.findViewById(R.id.lv_trip_history);
		View row = row(list, "ride end");
		// Driver rows name the rider, "<name> Test", with the rider's mobile from mobile().
		String who = name + " Test\n" + TestSupport.mobile(name) + "\n";
		assertTrue(TestSupport.shownText(row).startsWith(who + "Kenyatta Avenue\nYaya Centre\n"));
		list.performItemClick(row, 0, 0);
		TestSupport.idle();
		assertTrue(TestSupport.shownText(home.findViewById(R.id.container)).contains(who));
		assertEquals("350", ((TextView) home.findViewById(R.id.tv_driver_trip_history_detail_total_amount_result)).getText().toString());
		ImageView customer = home.findViewById(R.id.img_tri_history_driver), map = home.findViewById(R.id.img_map_history_details_driver);
		// The customer picture is the round profile drawable resource.
		assertEquals(R.drawable.icon_profile_round, shadowOf(customer.getDrawable()).getCreatedFromResId());
		TestSupport.waitFor(() -> map.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth() == 300);
		home.findViewById(R.id.btn_driver_trip_history_detail_amount_detail).performClick();
		fareShows("350\n-\n0\n350\n");

		home.findViewById(R.id.img_history_details_back_driver).performClick();
		TestSupport.idle();
		row((ListView) home.findViewById(R.id.lv_trip_history), "ride end");
		home.findViewById(R.id.btn_trip_history_start).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The driver's empty state is a separate view: the second middle view shows, the first
		// hides and the list holds 0 items.
		View none = home.findViewById(R.id.trip_history_middle_driver_2);
		TestSupport.waitFor(none::isShown);
		assertFalse(home.findViewById(R.id.trip_history_middle_driver_1).isShown());
		assertEquals(0, ((ListView) home.findViewById(R.id.lv_trip_history)).getCount());
	}
}

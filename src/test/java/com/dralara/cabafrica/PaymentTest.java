/*
 * Covers what a rider sees after a ride ends: the payment screen, the tip question and tips
 * screen, the payment options screen, wallet top-ups, the pay-bill steps, and rating a ride from
 * the payment screen or from history. Each test makes a new rider and ride through
 * TestSupport.endedRide, signs in, and keeps the home's controller, so the shown fragment can be
 * read and the activity paused and resumed. Amounts pass between screens as the tipAmountForVol
 * extra, either the 300 fare alone or the fare plus a tip. Polls are stopped after each test.
 */
package com.dralara.cabafrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Kept as the controller, not the activity, so tests can pause and resume the home.
	 */
	private ActivityController<UserHomeFragmentActivity> home;
	/**
	 * ride[0] is the rider's user id, used to sign in and as the pay-bill reference; ride[1] is
	 * the booking id that the payment screens pass on.
	 */
	private String[] ride;

	/** A ride of a new rider ended through the server; the rider is logged in and home's status poll shows the payment screen. */
	private View payment(String name) throws Exception {
		ride = TestSupport.endedRide(name);
		TestSupport.signIn(ride[0], "2", name);
		home = TestSupport.riderHome();
		// The container may be empty or hold another screen until the payment screen is swapped
		// in, so both are checked.
		TestSupport.waitFor(() -> screen() != null && TestSupport.shownText(screen()).contains("Rate your ride"));
		return screen();
	}

	/** The same, then the menu's PAYMENT: the top-up screen, which opens with the wallet balance. */
	private View topUp(String name) throws Exception {
		payment(name);
		menu("PAYMENT");
		// A new rider's wallet starts at KES 0.
		alert("Your wallet balance is: KES 0");
		assertEquals("Add to Wallet", text(screen(), R.id.tv_payment_list));
		return screen();
	}

	/** Opens the home's side menu and taps the item. */
	private View menu(String item) {
		home.get().findViewById(R.id.img_user_home_pickup_menu).performClick();
		TestSupport.menu(home.get(), item);
		return screen();
	}

	private View screen() {
		Fragment shown = home.get().getSupportFragmentManager().findFragmentById(R.id.container);
		// Null while no fragment is in the container, which payment() waits through.
		return shown == null ? null : shown.getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void alert(String message) {
		// Waits on the latest alert's message rather than asserting at once, since the balance
		// comes back from the server.
		TestSupport.waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	private static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Asserts the question before answering, so a click never lands on an unexpected dialog.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		TestSupport.idle();
	}

	/** Pay now on the payment screen, answering the tip question. */
	private Intent payNow(View screen, int button, Class<?> to) {
		screen.findViewById(R.id.tv_user_payment_now).performClick();
		// The positive answer leads to TipsActivity and the negative straight to
		// PayingOptionActivity with the fare.
		answer("Do you wish to tip driver?", button);
		return TestSupport.started(home.get(), to);
	}

	/** The Airtel Money steps with the server's pay-bill name and the rider's account. */
	private static String airtelSteps(String amount, String rider) {
		// The amount follows two spaces, and the reference is RS followed by the rider's user id.
		return "1. Go to the Airtel Money Menu on your phone.\n2. Select Make payments.\n3. Select Pay Bill then Other\n"
				+ "4. Enter Business Name - Ride Service\n5. Enter Amount -  " + amount + " KES,amount\n6. Enter your Airtel Money PIN\n"
				+ "7. Enter Reference - RS" + rider + "\n8. Send and wait for SMS receipt from LIPISHA";
	}

	/**
	 * Starts the options screen directly with a booking id and the total to pay, as the payment
	 * screen passes them.
	 */
	private static PayingOptionActivity options(String bookingId, String total) {
		return Robolectric.buildActivity(PayingOptionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PayingOptionActivity.class).putExtra("bookingIdForVol", bookingId).putExtra("tipAmountForVol", total)).setup().get();
	}

	@After
	public void stopPolls() {
		TestSupport.stopPolls();
	}

	@Test
	public void rideEndShowsLastRideAndPayNowWithoutTipGoesToPaymentWithFare() throws Exception {
		View screen = payment("p7last");
		// The screen lists the driver's name, the 300 fare, the start and end places and its two
		// actions.
		assertEquals("Payment\np7lastd Test\n300\nWestlands\nKilimani\nRate your ride\nPay now\n", TestSupport.shownText(screen));
		Intent pay = payNow(screen, DialogInterface.BUTTON_NEGATIVE, PayingOptionActivity.class);
		assertEquals(ride[1], pay.getStringExtra("bookingIdForVol"));
		// Without a tip, the fare goes on unchanged as the amount to pay.
		assertEquals("300", pay.getStringExtra("tipAmountForVol"));
	}

	@Test
	public void walletBalanceShowsOnOpeningAndOnTheWalletIcon() throws Exception {
		View screen = topUp("p7wal");
		// Tops up 250 straight through the server, so the icon must fetch the balance again to
		// show it.
		TestSupport.post("bookings/wallet_mpesa_payment.json", "user_id", ride[0], "amount", "250", "mobile_number", "0712345678");
		screen.findViewById(R.id.img_wallet_payment_list).performClick();
		alert("Your wallet balance is: KES 250");
	}

	@Test
	public void topUpByMpesaAddsToTheWallet() throws Exception {
		View screen = topUp("p7top");
		screen.findViewById(R.id.rb_user_payment_m_pesa_rd).performClick();
		assertTrue(screen.findViewById(R.id.linear_mpesa_payment).isShown());
		((EditText) screen.findViewById(R.id.mpesa_amounttv)).setText("500");
		((EditText) screen.findViewById(R.id.mpesa_phonenotv)).setText("0712345678");
		screen.findViewById(R.id.mpesa_phoneoktv).performClick();
		TestSupport.waitForToast("KES 500 has been added to your wallet by M-Pesa. Your balance is KES 500");
		// A valid top-up closes the form and brings back the list of payment ways.
		assertFalse(screen.findViewById(R.id.linear_mpesa_payment).isShown());
		assertTrue(screen.findViewById(R.id.gateway_types_layout).isShown());
		screen.findViewById(R.id.img_wallet_payment_list).performClick();
		alert("Your wallet balance is: KES 500");
	}

	@Test
	public void topUpFormChecksAndCancel() throws Exception {
		View screen = topUp("p7form");
		screen.findViewById(R.id.rb_user_payment_m_pesa_rd).performClick();
		EditText amount = (EditText) screen.findViewById(R.id.mpesa_amounttv);
		EditText phone = (EditText) screen.findViewById(R.id.mpesa_phonenotv);
		// Each case gives amount, phone and the expected error; for example 9 fails the minimum of
		// 10, 050 is refused as not valid and -50 as missing, all before any phone check.
		String[][] cases = {{"", "", "Please Enter Amount"}, {"-50", "", "Please Enter Amount"},
				{"050", "", "Please enter valid Amount"}, {"9", "", "Amount must be greater than or equal to 10"},
				{"50", "", "Please Enter Mobile Number"}, {"50", "071234", "Please give valid mobile number"}};
		for (String[] c : cases) {
			amount.setText(c[0]);
			phone.setText(c[1]);
			// Errors are cleared first, so each check reads only the error set by this click.
			amount.setError(null);
			phone.setError(null);
			screen.findViewById(R.id.mpesa_phoneoktv).performClick();
			// Messages about the mobile number are set on the phone field, the others on the
			// amount field.
			assertEquals(c[2], String.valueOf(c[2].toLowerCase().contains("mobile") ? phone.getError() : amount.getError()));
		}
		screen.findViewById(R.id.mpesa_phonecanceltv).performClick();
		assertFalse(screen.findViewById(R.id.linear_mpesa_payment).isShown());
		assertTrue(screen.findViewById(R.id.gateway_types_layout).isShown());
	}

	@Test
	public void airtelChoiceShowsTheStepsWithTheServersPayBill() throws Exception {
		View screen = topUp("p7air");
		screen.findViewById(R.id.rb_user_payment_airtel_money_rd).performClick();
		// The steps are filled once the server's pay-bill details arrive; a top-up shows them for
		// an amount of 1.
		TestSupport.waitFor(() -> text(screen, R.id.tv_user_payment_steps).startsWith("1."));
		assertEquals(airtelSteps("1", ride[0]), text(screen, R.id.tv_user_payment_steps));
	}

	@Test
	public void tipGoesToPaymentWithFarePlusTipAndShowsOnThePaymentScreen() throws Exception {
		View screen = payment("p7tip");
		Intent tips = payNow(screen, DialogInterface.BUTTON_POSITIVE, TipsActivity.class);
		// a picture that the server serves, as the driver's photo (here the ride's map)
		tips.putExtra("driverImage", TestSupport.SERVER + "maps/" + ride[1] + ".png");
		TipsActivity tip = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
		ImageView photo = tip.findViewById(R.id.iv_tips_driver_img);
		// Waits for a bitmap not created from a resource, that is, the downloaded picture.
		TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
		assertEquals("Westlands", text(tip.getWindow().getDecorView(), R.id.tips_start_loctv));
		// This tip adds 2 to the 300 fare, giving 302.
		tip.findViewById(R.id.tv_tips_kes2).performClick();
		tip.findViewById(R.id.tv_tips_submit).performClick();
		answer("Do you want to tip the driver?", DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(tip::isFinishing);
		assertEquals("302", TestSupport.started(tip, PayingOptionActivity.class).getStringExtra("tipAmountForVol"));

		// Pausing and resuming the home makes it show the tipped total, and a second pay-now goes
		// on with 302 and the already-tipped toast instead of the tips screen.
		home.pause().resume();
		TestSupport.waitFor(() -> "302".equals(text(screen(), R.id.amount_rating_text)));
		assertEquals("302", payNow(screen(), DialogInterface.BUTTON_POSITIVE, PayingOptionActivity.class)
				.getStringExtra("tipAmountForVol"));
		assertEquals("You have already tipped.Continue with Payment", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitWithNoTipChosenGoesToPaymentWithFareAlone() throws Exception {
		View screen = payment("p7none");
		// A first pay-now without a tip is carried to the options screen; a second pay-now then
		// opens the tips screen.
		options(ride[1], payNow(screen, DialogInterface.BUTTON_NEGATIVE, PayingOptionActivity.class).getStringExtra("tipAmountForVol"));
		TipsActivity tip = Robolectric.buildActivity(TipsActivity.class,
				payNow(screen, DialogInterface.BUTTON_POSITIVE, TipsActivity.class)).setup().get();
		tip.findViewById(R.id.tv_tips_submit).performClick();
		// Submitting with no tip chosen passes the fare alone and closes the tips screen.
		assertEquals("300", TestSupport.started(tip, PayingOptionActivity.class).getStringExtra("tipAmountForVol"));
		assertTrue(tip.isFinishing());
	}

	@Test
	public void otherTipChecksThenTipsTheTypedAmount() throws Exception {
		View screen = payment("p7oth");
		TipsActivity tip = Robolectric.buildActivity(TipsActivity.class,
				payNow(screen, DialogInterface.BUTTON_POSITIVE, TipsActivity.class)).setup().get();
		tip.findViewById(R.id.tv_tips_others).performClick();
		EditText other = (EditText) tip.findViewById(R.id.et_tips_others);
		assertTrue(other.isShown());
		// Blank, non-numeric and zero tips are each refused with a toast; 50 then gives 300 + 50 =
		// 350.
		String[][] cases = {{"", "Please enter tip amount"}, {"  ", "Please enter tip amount"},
				{"5a", "Please enter valid amount"}, {"0", "Tip amount must be greater than zero"}};
		for (String[] c : cases) {
			other.setText(c[0]);
			tip.findViewById(R.id.tv_tips_submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		other.setText("50");
		tip.findViewById(R.id.tv_tips_submit).performClick();
		answer("Do you want to tip the driver?", DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitFor(tip::isFinishing);
		assertEquals("350", TestSupport.started(tip, PayingOptionActivity.class).getStringExtra("tipAmountForVol"));
	}

	@Test
	public void payByWalletCashAndAirtel() throws Exception {
		String[] wallet = TestSupport.endedRide("p7wpay");
		PayingOptionActivity pay = options(wallet[1], "300");
		assertEquals("300", text(pay.getWindow().getDecorView(), R.id.et_user_payment_amount));
		// An empty wallet refuses the 300 payment and keeps the screen open; after a 500 top-up
		// the same tap pays it and leaves 200.
		pay.findViewById(R.id.paying_option_wallet).performClick();
		TestSupport.waitForToast("Your wallet balance is KES 0. Please top up your wallet to pay KES 300");
		assertFalse(pay.isFinishing());
		TestSupport.post("bookings/wallet_mpesa_payment.json", "user_id", wallet[0], "amount", "500", "mobile_number", "0712345678");
		pay.findViewById(R.id.paying_option_wallet).performClick();
		TestSupport.waitForToast("KES 300 has been paid from your wallet. Your balance is KES 200");
		assertTrue(pay.isFinishing());
		TestSupport.started(pay, UserHomeFragmentActivity.class);

		pay = options(TestSupport.endedRide("p7cash")[1], "300");
		// Cash payment finishes at once and returns to the rider home.
		pay.findViewById(R.id.paying_option_normal).performClick();
		TestSupport.waitForToast("Please pay KES 300 in cash to the driver. Thank you for riding with us");
		assertTrue(pay.isFinishing());
		TestSupport.started(pay, UserHomeFragmentActivity.class);

		String[] airtel = TestSupport.endedRide("p7apay");
		PayingOptionActivity steps = options(airtel[1], "300");
		// The pay-bill choice records the payment, hides the options and shows the steps for 300
		// with the rider's reference.
		steps.findViewById(R.id.paying_option_airtel).performClick();
		TestSupport.waitForToast("Your Airtel Money payment of KES 300 has been recorded");
		assertFalse(steps.findViewById(R.id.linear_paying_options).isShown());
		assertTrue(steps.findViewById(R.id.img_close_payment_list).isShown());
		assertEquals(airtelSteps("300", airtel[0]), text(steps.getWindow().getDecorView(), R.id.tv_user_payment_steps));
	}

	@Test
	public void payByMpesaPhoneChecks() throws Exception {
		PayingOptionActivity pay = Robolectric.buildActivity(PayingOptionActivity.class,
				payNow(payment("p7mpay"), DialogInterface.BUTTON_NEGATIVE, PayingOptionActivity.class)).setup().get();
		pay.findViewById(R.id.paying_option_mpesa).performClick();
		assertTrue(pay.findViewById(R.id.linear_airtel_editphone).isShown());
		EditText phone = (EditText) pay.findViewById(R.id.mpesa_phonenotv);
		// The phone field starts with the number TestSupport.mobile gives for this rider's name.
		assertEquals(TestSupport.mobile("p7mpay"), phone.getText().toString());
		// Nine and sixteen digits are refused; ten digits, as in 0722000111, are accepted.
		String[][] cases = {{"", "Please enter mobile number"}, {"071234567", "Please give valid mobile number"},
				{"0712345678901234", "Please give valid mobile number"}};
		for (String[] c : cases) {
			phone.setText(c[0]);
			pay.findViewById(R.id.mpesa_phoneoktv).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		phone.setText("0722000111");
		pay.findViewById(R.id.mpesa_phoneoktv).performClick();
		TestSupport.waitForToast("Your M-Pesa payment of KES 300 from 0722000111 has been received. Thank you");
		assertTrue(pay.isFinishing());
		TestSupport.started(pay, UserHomeFragmentActivity.class);
	}

	@Test
	public void rateTheRideThenTheStarsShowOnThePaymentScreen() throws Exception {
		View screen = payment("p7rate");
		screen.findViewById(R.id.relative_text_rating).performClick();
		Intent rateIntent = TestSupport.started(home.get(), UserPaymentRatingActivity.class);
		UserPaymentRatingActivity rate = Robolectric.buildActivity(UserPaymentRatingActivity.class, rateIntent).setup().get();
		// The rating screen shows the 300 fare with its currency.
		assertEquals("KES 300", text(rate.getWindow().getDecorView(), R.id.user_payment_rating_price));
		((RatingBar) rate.findViewById(R.id.user_payment_rating_bar)).setRating(3.5f);
		((EditText) rate.findViewById(R.id.user_payment_rating_commentet)).setText("Smooth ride");
		rate.findViewById(R.id.user_payment_rating_submittv).performClick();
		TestSupport.waitForToast("Thank you for rating your ride");
		TestSupport.waitFor(() -> rate.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
		RatingBar stars = (RatingBar) rate.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
				.findViewById(R.id.user_payment_rating_bar);
		TestSupport.waitFor(stars::isShown);
		// The 3.5 stars given come back as 4 on the screen shown after rating.
		assertEquals(4f, stars.getRating(), 0f);
	}

	@Test
	public void rateFromHistoryThenTheStarsShowInHistory() throws Exception {
		payment("p7hist");
		ListView trips = (ListView) menu("HISTORY").findViewById(R.id.lv_user_trip_history);
		// The new rider has exactly one ended trip in history.
		TestSupport.waitFor(() -> trips.getChildCount() == 1);
		trips.getChildAt(0).findViewById(R.id.tv_user_trip_history_adpt_ratings).performClick();
		UserPaymentRatingActivity rate = Robolectric.buildActivity(UserPaymentRatingActivity.class,
				TestSupport.started(home.get(), UserPaymentRatingActivity.class)).setup().get();
		assertEquals("KES 300", text(rate.getWindow().getDecorView(), R.id.user_payment_rating_price));
		((RatingBar) rate.findViewById(R.id.user_payment_rating_bar)).setRating(2f);
		((EditText) rate.findViewById(R.id.user_payment_rating_commentet)).setText("Late pickup");
		rate.findViewById(R.id.user_payment_rating_submittv).performClick();
		TestSupport.waitForToast("Thank you for rating your ride");
		TestSupport.waitFor(() -> rate.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UserTripHistoryFragment
				&& ((ListView) rate.findViewById(R.id.lv_user_trip_history)).getChildCount() == 1);
		View row = ((ListView) rate.findViewById(R.id.lv_user_trip_history)).getChildAt(0);
		assertEquals(2f, ((RatingBar) row.findViewById(R.id.totalRating)).getRating(), 0f);
		// Once rated, the trip's row shows its 2 stars and hides its rate button.
		assertFalse(row.findViewById(R.id.tv_user_trip_history_adpt_ratings).isShown());
	}

	@Test
	public void ratingFormChecks() throws Exception {
		View screen = payment("p7rform");
		screen.findViewById(R.id.relative_text_rating).performClick();
		UserPaymentRatingActivity rate = Robolectric.buildActivity(UserPaymentRatingActivity.class,
				TestSupport.started(home.get(), UserPaymentRatingActivity.class)).setup().get();
		EditText comment = (EditText) rate.findViewById(R.id.user_payment_rating_commentet);
		// An empty comment and one with a leading space are both refused with an error on the
		// field.
		for (String c : new String[] {"", " fine"}) {
			comment.setText(c);
			comment.setError(null);
			rate.findViewById(R.id.user_payment_rating_submittv).performClick();
			assertEquals("Please Enter Your Comment", String.valueOf(comment.getError()));
		}
		comment.setText("Fine");
		rate.findViewById(R.id.user_payment_rating_submittv).performClick();
		// A comment alone is not enough: submitting without stars shows a toast.
		assertEquals("Please enter your ratings", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentAndReviewCallsAnswerNullWhenTheServerIsUnreachable() {
		List<NameValuePair> none = new ArrayList<NameValuePair>();
		// Port 1 on the loopback address refuses the connection, and both calls must answer null
		// instead of throwing.
		assertNull(PayingOptionActivity.POST_METHOD(none, "http://127.0.0.1:1/bookings/cash_payments.json"));
		assertNull(UserPaymentRatingActivity.POST_METHOD(none, "http://127.0.0.1:1/bookings/comments.json"));
	}
}

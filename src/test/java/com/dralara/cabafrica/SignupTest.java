/*
 * Robolectric tests of rider and driver sign-up: filling each form, the order in which local
 * checks refuse missing or bad fields, server refusals of a taken username or email, and
 * confirmation by a one-time code read from the test server's log. Forms are opened only after
 * their city and country lists arrive. Submissions are followed by toasts, and confirm verifies
 * the code in the dialog and then logs in against the server directly. The server's log, at the
 * path in the pickup.log system property, holds the values the app sent and the codes it issued.
 */
package com.dralara.cabafrica;

import static com.dralara.cabafrica.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

	/**
	 * Fills a text view found in either an activity or a dialog, as the code dialog is not an
	 * activity.
	 */
	static void type(Object screen, int id, String text) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		((TextView) v).setText(text);
	}

	/** Clicks the form's submit button and answers the toast that it gives. */
	private static String submit(Activity a, int button) {
		// Reset first so the returned text comes from this click.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// Idling lets a toast shown from posted work appear before it is read.
		TestSupport.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens a sign-up screen once its city and country lists have come (Kenya, +254, preselected). */
	private static <T extends Activity> T open(Class<T> cls, int city, int code) {
		T a = Robolectric.buildActivity(cls).setup().get();
		// More than one entry means the city list has loaded beyond its first row, and "+254"
		// means the country code has been filled in.
		TestSupport.waitFor(() -> ((Spinner) a.findViewById(city)).getCount() > 1
				&& "+254".equals(((TextView) a.findViewById(code)).getText().toString()));
		return a;
	}

	private static void pickBirthDate(Activity a, int id) {
		a.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May: the field shows "05/12/1990" and the server
		// log is expected to hold "1990-05-12".
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("05/12/1990", ((TextView) a.findViewById(id)).getText().toString());
	}

	/** Chooses the city in that row, then opens the city's and the country's lists once more and closes them, as a user looking them over. */
	private static void chooseCity(Activity a, int city, int country, int row) {
		((Spinner) a.findViewById(city)).setSelection(row);
		TestSupport.idle();
		for (int id : new int[] {city, country}) {
			a.findViewById(id).performClick();
			TestSupport.idle();
			((ListPopupWindow) ReflectionHelpers.getField(a.findViewById(id), "mPopup")).dismiss();
			TestSupport.idle();
		}
	}

	/** The server got the chosen city (Kisumu), the country shown (Kenya) and the whole birth date. */
	private static void registeredAs(String username) {
		// fromLog reads a field of this user's REGISTER entry in the server log; the expected ids
		// follow from chooseCity choosing row 3.
		assertEquals("3", TestSupport.fromLog("REGISTER", username, "city"));
		assertEquals("125", TestSupport.fromLog("REGISTER", username, "country"));
		assertEquals("1990-05-12", TestSupport.fromLog("REGISTER", username, "birth"));
	}

	private static UesrRegisterOptionActivity riderForm(String username) {
		UesrRegisterOptionActivity a = open(UesrRegisterOptionActivity.class, R.id.spnr_city_rider,
				R.id.et_mobile_country_code_rider);
		type(a, R.id.et_fname_rider, "Amina");
		type(a, R.id.et_lname_rider, "Otieno");
		type(a, R.id.et_uname_rider, username);
		type(a, R.id.et_pwd_rider, "secret1");
		type(a, R.id.et_cpwd_rider, "secret1");
		type(a, R.id.et_email_rider, username + "@mail.test");
		pickBirthDate(a, R.id.et_dob_rider);
		a.findViewById(R.id.rbtn_female_rider).performClick();
		// Only the local part of the mobile number is typed; the country code field is already
		// filled by open.
		type(a, R.id.et_mobile_rider2, "712345678");
		((Spinner) a.findViewById(R.id.spnr_city_rider)).setSelection(1);
		a.findViewById(R.id.cb_tc_rider).performClick();
		return a;
	}

	/** The driver's form with the fields it shares with the rider's; complete: also the licence, company, city, zip and terms. */
	private static SignupDriverOptionActivity driverForm(String username, boolean complete) {
		SignupDriverOptionActivity a = open(SignupDriverOptionActivity.class, R.id.spnr_city_driver,
				R.id.et_mobile__country_code_driver);
		type(a, R.id.et_fname_driver, "Juma");
		type(a, R.id.et_lname_driver, "Mwangi");
		type(a, R.id.et_uname_driver, username);
		type(a, R.id.et_pwd_driver, "secret1");
		type(a, R.id.et_cpwd_driver, "secret1");
		type(a, R.id.et_email_driver, username + "@mail.test");
		pickBirthDate(a, R.id.et_dob_driver);
		a.findViewById(R.id.rbtn_male_driver).performClick();
		type(a, R.id.et_mobile_driver, "722334455");
		if (complete) {
			// The licence photo is taken first, as a missing image is the first driver-only check.
			takeLicencePhoto(a);
			type(a, R.id.et_license_no, "DL-44821");
			type(a, R.id.et_company_name_driver, "Jambo Cabs");
			type(a, R.id.et_zip_code_driver, "00100");
			((Spinner) a.findViewById(R.id.spnr_city_driver)).setSelection(1);
			a.findViewById(R.id.cb_tc_driver).performClick();
		}
		return a;
	}

	/** Takes the licence photo as the camera app would hand it back to the screen. */
	private static void takeLicencePhoto(Activity a) {
		a.findViewById(R.id.bt_license).performClick();
		// Item 0 of the source dialog is the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera returns a 60×40 bitmap under "data", which the screen shows in the licence
		// image view.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		TestSupport.idle();
		assertTrue(a.findViewById(R.id.img_license_bitmap).isShown());
	}

	private static Dialog otpDialog() {
		// Polls until the latest dialog is showing and contains the code field, so a loading
		// dialog is not mistaken for it.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_otp_pop) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm(Activity a, String username, String type) {
		Dialog otp = otpDialog();
		// The code is read from this user's OTP entry in the server log.
		type(otp, R.id.et_otp_pop, TestSupport.fromLog("OTP", username, "otp"));
		otp.findViewById(R.id.btn_otp_pop_submit).performClick();
		TestSupport.waitForToast("Your account has been verified successfully. Please login");
		assertFalse(otp.isShowing());
		assertTrue(a.findViewById(R.id.btn_login_hl).isShown());
		// Verification is checked on the server too: a login with the new account must answer
		// "Error":"false"; "2" is the rider type and "3" the driver type.
		assertTrue(TestSupport.post("users/login.json", "username", username, "password", "secret1",
				"logintypeid", type).contains("\"Error\":\"false\""));
	}

	@Test
	public void riderSignsUpAndConfirmsByOtp() {
		String u = unique("rs");
		UesrRegisterOptionActivity a = riderForm(u);
		// Row 3 replaces the row chosen in riderForm, so the registration must carry the later
		// choice.
		chooseCity(a, R.id.spnr_city_rider, R.id.spnr_country_rider, 3);
		a.findViewById(R.id.btn_rider_su).performClick();
		confirm(a, u, "2");
		registeredAs(u);
	}

	@Test
	public void driverSignsUpWithLicencePhotoAndConfirmsByOtp() {
		String u = unique("ds");
		SignupDriverOptionActivity a = driverForm(u, true);
		chooseCity(a, R.id.spnr_city_driver, R.id.spnr_country_driver, 3);
		a.findViewById(R.id.btn_driver_su).performClick();
		confirm(a, u, "3");
		registeredAs(u);
	}

	@Test
	public void riderFormShowsTermsChecksEachFieldAndTheServerRefusesATakenUsername() {
		UesrRegisterOptionActivity a = open(UesrRegisterOptionActivity.class, R.id.spnr_city_rider,
				R.id.et_mobile_country_code_rider);
		a.findViewById(R.id.tv_tc_rider).performClick();
		// The terms link loads the server's terms page into the web view, and the server serves
		// that page with its heading.
		assertEquals(TestSupport.SERVER + "pages/terms", shadowOf((WebView) a.findViewById(R.id.wv_tc_user)).getLastLoadedUrl());
		assertTrue(TestSupport.post("pages/terms").contains("<h2>Terms and Conditions</h2>"));
		a.findViewById(R.id.img_back_tc_user).performClick();
		assertTrue(a.findViewById(R.id.btn_rider_su).isShown());
		int go = R.id.btn_rider_su;
		// From here each submit fixes the field that the previous toast named, so the asserts fix
		// the order of the checks; a first name of two letters is below the three allowed.
		assertEquals("Please enter firstname", submit(a, go));
		type(a, R.id.et_fname_rider, "Al");
		assertEquals("Firstname should have only min 3 and max 15 characters", submit(a, go));
		type(a, R.id.et_fname_rider, "Alice");
		type(a, R.id.et_lname_rider, "Wanjiku");
		// Sixteen characters, one over the fifteen allowed.
		type(a, R.id.et_uname_rider, "a234567890123456");
		assertEquals("Username should have only min 3 and max 15 characters", submit(a, go));
		type(a, R.id.et_uname_rider, "alice");
		// Five characters, one below the six allowed.
		type(a, R.id.et_pwd_rider, "12345");
		assertEquals("Password should be min 6 and max 20 characters", submit(a, go));
		type(a, R.id.et_pwd_rider, "secret1");
		type(a, R.id.et_cpwd_rider, "secret2");
		assertEquals("Password and confirm password should be same", submit(a, go));
		type(a, R.id.et_cpwd_rider, "secret1");
		type(a, R.id.et_email_rider, "alice@mail.test");
		assertEquals("Please enter DOB", submit(a, go));
		pickBirthDate(a, R.id.et_dob_rider);
		// The gender message ends with a space.
		assertEquals("Please choose gender ", submit(a, go));
		a.findViewById(R.id.rbtn_male_rider).performClick();
		// An empty mobile number is refused as invalid.
		assertEquals("Please give valid mobile number", submit(a, go));
		type(a, R.id.et_mobile_rider2, "712345678");
		assertEquals("Please choose city", submit(a, go));
		((Spinner) a.findViewById(R.id.spnr_city_rider)).setSelection(2);
		assertEquals("Please check terms and conditions", submit(a, go));

		String taken = unique("rt");
		// An existing account with this name makes the server refuse it; the field keeps the name.
		TestSupport.account(false, taken, "secret1");
		type(a, R.id.et_uname_rider, taken);
		a.findViewById(R.id.cb_tc_rider).performClick();
		a.findViewById(go).performClick();
		TestSupport.waitForToast("Username already exists");
		assertEquals(taken, ((TextView) a.findViewById(R.id.et_uname_rider)).getText().toString());
	}

	@Test
	public void driverFormChecksLicenceCompanyCityZipTermsAndTheServerRefusesATakenEmail() {
		SignupDriverOptionActivity a = driverForm(unique("dc"), false);
		int go = R.id.btn_driver_su;
		// a photo chosen from a document provider, which gives no file path, leaves the licence to upload
		a.findViewById(R.id.bt_license).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.documents/document/7")));
		TestSupport.idle();
		// The licence checks come after the shared fields, which driverForm already filled.
		assertEquals("Please upload the license image", submit(a, go));
		takeLicencePhoto(a);
		assertEquals("Please enter license number", submit(a, go));
		type(a, R.id.et_license_no, "DL-1");
		assertEquals("Please enter company name", submit(a, go));
		type(a, R.id.et_company_name_driver, "Jambo Cabs");
		assertEquals("Please choose city", submit(a, go));
		((Spinner) a.findViewById(R.id.spnr_city_driver)).setSelection(1);
		assertEquals("Please enter zip code", submit(a, go));
		type(a, R.id.et_zip_code_driver, "00100");
		assertEquals("Please check terms and conditions", submit(a, go));

		String taken = unique("dt");
		// The taken account's email is reused, so the server refuses the sign-up.
		TestSupport.account(true, taken, "secret1");
		type(a, R.id.et_email_driver, taken + "@mail.test");
		a.findViewById(R.id.cb_tc_driver).performClick();
		a.findViewById(go).performClick();
		TestSupport.waitForToast("Email already exists");
	}

	@Test
	public void wrongDriverOtpIsRefusedAndClearedAndResendIssuesANewCode() throws Exception {
		String u = unique("do");
		driverForm(u, true).findViewById(R.id.btn_driver_su).performClick();
		Dialog otp = otpDialog();
		// A code that was not issued is refused; the field is cleared and the dialog stays open.
		type(otp, R.id.et_otp_pop, "99999");
		otp.findViewById(R.id.btn_otp_pop_submit).performClick();
		TestSupport.waitForToast("Invalid OTP. Please try again");
		assertEquals("", ((TextView) otp.findViewById(R.id.et_otp_pop)).getText().toString());
		assertTrue(otp.isShowing());

		type(otp, R.id.et_otp_pop, "1");
		// Resend clears the field, and the wait polls until that has happened.
		otp.findViewById(R.id.tv_otp_pop_resend).performClick();
		TestSupport.waitFor(() -> ((TextView) otp.findViewById(R.id.et_otp_pop)).length() == 0);
		// Exactly two OTP entries for this user, one from sign-up and one from resend; the spaces
		// around the username keep a longer name from matching.
		assertEquals(2, Files.readAllLines(Paths.get(System.getProperty("pickup.log"))).stream()
				.filter(l -> l.startsWith("OTP ") && l.contains(" username=" + u + " ")).count());
		// The code read from the log must be the one now valid, as verification succeeds with it.
		type(otp, R.id.et_otp_pop, TestSupport.fromLog("OTP", u, "otp"));
		otp.findViewById(R.id.btn_otp_pop_submit).performClick();
		TestSupport.waitForToast("Your account has been verified successfully. Please login");
	}
}

/*
 * Logs riders and drivers in through their login screens against the test server and checks where
 * they land, what the session then holds, and that the password is not kept in the default
 * preferences. It also checks the form's own prompts and the server's refusals for a wrong
 * password, an unconfirmed driver and a rider on the driver login. Finally it runs the
 * forgot-password flow, which records in GlobalDataUtils.FPWD_BACK which login opened it, so its
 * back button returns there.
 */
package com.dralara.cabafrica;

import static com.dralara.cabafrica.SignupTest.type;
import static com.dralara.cabafrica.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.GlobalDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static void login(Activity a, String username, String password) {
		type(a, R.id.et_username_login, username);
		type(a, R.id.et_password_login, password);
		// Toasts are cleared before the click, so getTextOfLatestToast afterwards can only return
		// a toast from this attempt.
		ShadowToast.reset();
		a.findViewById(R.id.btn_login).performClick();
	}

	private static void assertLandsOn(Activity a, Class<?> home, String id, String type, String username) {
		// A successful login finishes the login screen and starts the home for the account type.
		TestSupport.waitFor(a::isFinishing);
		TestSupport.started(a, home);
		assertEquals(id, SessionManagement1.getUserID(a));
		assertEquals(type, SessionManagement1.getUserTypeID(a));
		assertEquals(username + " Test", SessionManagement1.getUserFandLName(a));
		// Searches every stored default preference value for the password that each test uses.
		assertFalse("the password is not kept on the device",
				android.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll().containsValue("secret1"));
	}

	@Test
	public void riderLogsInAndReachesTheRiderHome() {
		String u = unique("rl");
		String id = TestSupport.account(false, u, "secret1");
		LoginFragmentActivity a = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		login(a, u, "secret1");
		// Riders are stored with user type 2.
		assertLandsOn(a, UserHomeFragmentActivity.class, id, "2", u);
	}

	@Test
	public void driverLogsInAndReachesTheDriverHome() {
		String u = unique("dl");
		String id = TestSupport.account(true, u, "secret1");
		DriverLoginFragment a = Robolectric.buildActivity(DriverLoginFragment.class).setup().get();
		login(a, u, "secret1");
		// Drivers are stored with user type 3.
		assertLandsOn(a, DriverHomeFragmentActivity.class, id, "3", u);
	}

	@Test
	public void loginFormAsksForUsernameAndPassword() {
		LoginFragmentActivity a = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		// The prompts are read at once, without waiting on the server.
		login(a, "", "secret1");
		assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
		login(a, "someone", "");
		assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordUnconfirmedAccountAndRiderAccountAreRefused() {
		String rider = unique("rw");
		TestSupport.account(false, rider, "secret1");
		String unconfirmed = unique("dw");
		// Registers a driver straight through the server without the OTP step, leaving the account
		// unconfirmed.
		TestSupport.post("users/driver_register.json", "first_name", "Test", "username", unconfirmed,
				"password", "secret1", "confirm_password", "secret1", "email", unconfirmed + "@mail.test",
				"mobile", "+254700000001", "is_agree_terms_conditions", "1", "license_number", "KE9", "filename", "JPEG");
		DriverLoginFragment a = Robolectric.buildActivity(DriverLoginFragment.class).setup().get();
		// A wrong password is refused before confirmation is checked; the right one then reaches
		// the OTP refusal.
		login(a, unconfirmed, "secret2");
		TestSupport.waitForToast("Invalid username or password");
		login(a, unconfirmed, "secret1");
		TestSupport.waitForToast("Please verify your account with the OTP sent to your mobile");
		login(a, rider, "secret1");
		TestSupport.waitForToast("This account is not a driver account");
		// None of the refusals finishes the login screen.
		assertFalse(a.isFinishing());
	}

	@Test
	public void forgotPasswordSendsANewPasswordAndGoesBackToItsLogin() {
		String u = unique("fp");
		TestSupport.account(false, u, "secret1");
		LoginFragmentActivity a = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		a.findViewById(R.id.tv_forgot_pwd_login).performClick();
		TestSupport.idle();
		// The rider login records RIDER_LOGIN and swaps its form for the forgot-password form.
		assertEquals("RIDER_LOGIN", GlobalDataUtils.FPWD_BACK);
		assertFalse(a.findViewById(R.id.ll_login).isShown());
		assertTrue(a.findViewById(R.id.et_email_forgot).isShown());

		a.findViewById(R.id.btn_submit_forgot).performClick();
		assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_email_forgot, "nobody-" + u + "@mail.test");
		a.findViewById(R.id.btn_submit_forgot).performClick();
		TestSupport.waitForToast("No account found with this email");
		type(a, R.id.et_email_forgot, u + "@mail.test");
		a.findViewById(R.id.btn_submit_forgot).performClick();
		TestSupport.waitForToast("A new password has been sent to your email");
		// Reads the new password from the log entry for this email and proves it works with a
		// direct rider login (logintypeid 2).
		String password = TestSupport.fromLog("PASSWORD", u + "@mail.test", "password");
		assertTrue(TestSupport.post("users/login.json", "username", u, "password", password, "logintypeid", "2")
				.contains("\"Error\":\"false\""));

		a.findViewById(R.id.img_back_forgot).performClick();
		TestSupport.started(a, LoginFragmentActivity.class);

		DriverLoginFragment d = Robolectric.buildActivity(DriverLoginFragment.class).setup().get();
		d.findViewById(R.id.tv_forgot_pwd_login).performClick();
		TestSupport.idle();
		assertEquals("DRIVER_LOGIN", GlobalDataUtils.FPWD_BACK);
		d.findViewById(R.id.img_back_forgot).performClick();
		// From the driver's forgot form, back starts the driver login again and finishes this one.
		TestSupport.started(d, DriverLoginFragment.class);
		assertTrue(d.isFinishing());
	}
}

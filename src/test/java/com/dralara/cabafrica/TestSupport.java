package com.dralara.cabafrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.GlobalDataUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drives the screens against the replacement server that the build starts (pickup.server, pickup.log). */
public final class TestSupport {

	public static final String SERVER = System.getProperty("pickup.server");

	static {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (java.net.Socket s = new java.net.Socket()) {
				URL u = new URL(SERVER);
				s.connect(new java.net.InetSocketAddress(u.getHost(), u.getPort()), 500);
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the replacement server does not answer at " + SERVER);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	private static int count;

	private TestSupport() {
	}

	/** A name that no other call of the run gives: the prefix, the time and a count (prefix + at most 9 characters). */
	public static String unique(String prefix) {
		return prefix + Long.toString(System.currentTimeMillis() % 60466176L, 36) + count++;
	}

	/** Idles the main looper until the condition holds, the background threads (AsyncTask, Volley) having time to answer. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	public static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text that the view tree shows, in order. */
	public static String shownText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The last value that the server's log gives for key on a line that starts with kind and names the user. */
	public static String fromLog(String kind, String who, String key) {
		try {
			String last = null;
			Pattern p = Pattern.compile(key + "=(\\S+)");
			List<String> lines = Files.readAllLines(Paths.get(System.getProperty("pickup.log")));
			for (String line : lines) {
				if (line.startsWith(kind + " ") && line.contains("=" + who + " ")) {
					Matcher m = p.matcher(line);
					if (m.find()) {
						last = m.group(1);
					}
				}
			}
			return last;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A post to the replacement server, as the app's own calls make it (driver_register.json multipart, the rest a form); answers the body. */
	public static String post(String path, String... pairs) {
		try {
			StringBuilder body = new StringBuilder();
			boolean multipart = path.equals("users/driver_register.json");
			for (int i = 0; i < pairs.length; i += 2) {
				if (multipart) {
					body.append("--b\r\nContent-Disposition: form-data; name=\"").append(pairs[i])
							.append(pairs[i].equals("filename") ? "\"; filename=\"l.jpg\"" : "\"").append("\r\n\r\n")
							.append(pairs[i + 1]).append("\r\n").append(i + 2 < pairs.length ? "" : "--b--\r\n");
				} else {
					body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
							.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
				}
			}
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=b"
					: "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A rider's or driver's account (named "<username> Test"), signed up and confirmed by its OTP through the server's paths; answers its user id. */
	public static String account(boolean driver, String username, String password) {
		String reply = post(driver ? "users/driver_register.json" : "users/register.json", "first_name", username,
				"last_name", "Test", "username", username, "password", password, "confirm_password", password,
				"email", username + "@mail.test", "mobile", mobile(username), "is_agree_terms_conditions", "1",
				"license_number", "KE123", "filename", "JPEG");
		Matcher id = Pattern.compile("\"user_id\":\"(\\d+)\"").matcher(reply);
		assertTrue(reply, id.find());
		post("users/otp_login.json", "user_id", id.group(1), "otp", fromLog("OTP", username, "otp"));
		return id.group(1);
	}

	/** The mobile number that account() gives the user. */
	public static String mobile(String username) {
		return "07" + Math.abs(username.hashCode() % 100000000);
	}

	/** The account's user logged in, as the login screens keep the session. */
	public static void signIn(String id, String type, String username) {
		SessionManagement1.createSession(RuntimeEnvironment.getApplication(), id, type, "", "secret1", username + " Test",
				username + "@mail.test", username, "Test", mobile(username), "");
	}

	/** The rider's home, without the pickup, addresses and car type of an earlier test; the host gives the installed app a signature, as a device does. */
	public static ActivityController<UserHomeFragmentActivity> riderHome() {
		LatitudeLongitude.PICKUP_LOC_LAT = 0.0;
		LatitudeLongitude.PICKUP_LOC_LONG = 0.0;
		LatitudeLongitude.CURRENT_LOCATION_ADDRESS = "";
		LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = "";
		LatitudeLongitude.DEST_LOCATION_ADDRESS = "";
		LatitudeLongitude.FARE_ESTIMATE_ADDRESS = "";
		LatitudeLongitude.SOURCE_LOCATION_ADDRESS = "";
		GlobalDataUtils.CAR_TYPE_ID = "1";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("00")};
		return Robolectric.buildActivity(UserHomeFragmentActivity.class).setup();
	}

	/** Clicks the side-menu item with this title. */
	public static void menu(Activity activity, String title) {
		idle();
		((View) find(activity.getWindow().getDecorView(), title).getParent()).performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Ends the app's polling threads (the rider home asks the ride status each second), as onStop does on a device,
	 * and lets the answers still on their way reach their screens (at most 10 s), so that none reaches the next test.
	 */
	public static void stopPolls() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.dralara.cabafrica.")) {
				t.interrupt();
			}
		}
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		do {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
				|| ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing())));
		ShadowLooper.idleMainLooper();
	}

	/** The activity that from started next, checked to be to. */
	public static Intent started(Activity from, Class<?> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A ride of a new rider (name) and driver, ended through the server after 4 km (fare KES 300): {rider id, booking id}. */
	public static String[] endedRide(String name) throws Exception {
		String rider = account(false, name, "secret1"), driver = account(true, name + "d", "secret1");
		String car = new JSONObject(post("cars/add/" + driver + ".json", "cartypeid", "1", "name", "Axio",
				"number", "K" + name)).getJSONArray("data").getJSONObject(0).getString("carid");
		post("ride_nows/add/" + rider + ".json", "pickuplocation", "Westlands", "droplocation", "Kilimani", "cartypeid", "1");
		String booking = new JSONObject(post("bookings/add/" + driver + "/" + rider + "/" + car + ".json"))
				.getJSONObject("data").getJSONObject("booking").getString("id");
		post("users/bookingdetail/" + driver + ".json");
		post("bookings/rideend/" + booking + ".json", "totalkm", "4");
		return new String[] {rider, booking};
	}
}

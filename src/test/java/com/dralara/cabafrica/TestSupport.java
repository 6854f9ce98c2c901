package com.dralara.cabafrica;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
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

	private TestSupport() {
	}

	/** Idles the main looper until the condition holds, the background threads (AsyncTask, Volley) having time to answer. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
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
				"email", username + "@mail.test", "mobile", "07" + Math.abs(username.hashCode() % 100000000), "is_agree_terms_conditions", "1",
				"license_number", "KE123", "filename", "JPEG");
		String id = reply.replaceFirst(".*\"user_id\":\"?(\\d+).*", "$1");
		post("users/otp_login.json", "user_id", id, "otp", fromLog("OTP", username, "otp"));
		return id;
	}

	/** A ride of a new rider (name) and driver, ended through the server after 4 km (fare KES 300): {rider id, booking id}. */
	public static String[] endedRide(String name) throws Exception {
		String rider = account(false, name, "pw1234"), driver = account(true, name + "d", "pw1234");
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

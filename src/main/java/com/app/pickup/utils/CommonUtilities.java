/*
 * Static helpers shared across screens: toasts and alert dialogs, a cached font, a single Volley
 * queue, and string and bitmap helpers. It also has blocking HTTP calls that return the response
 * body as text. Those calls run on the calling thread, so the login task calls POST_METHOD from
 * doInBackground. Their failures end in an empty string rather than an exception.
 */
package com.app.pickup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtilities {

	private static Typeface typeface;
	private static RequestQueue requestQueue;

	public static void toastShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showAlertMsg(Context context, String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		// The dialog can only be closed with the OK button, whose null listener just dismisses it.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK", null);
		alertDialogBuilder.create().show();
	}

	public static Typeface fontStyle(Context context) {
		// Loaded once from the first caller's assets and reused for every later call.
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_sans_pro.regular.ttf");
		return typeface;
	}

	/** The app's one Volley queue, so that each request does not start dispatcher threads of its own that never stop. */
	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		return requestQueue;
	}

	public static String capitalize(String text) {
		if (text == null || text.length() == 0)
			return text;
		// Example: "paris" gives "Paris"; null and an empty string come back unchanged.
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// Worked example: a 200 x 100 bitmap gives size 100. The source is drawn at x = (100 -
		// 200) / 2 = -50, y = 0, so the circle shows its central 100 x 100 part.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was already painted, which leaves the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public static class CircleTransform {
		public Bitmap transform(Bitmap source) {
			return getCircleBitmap(source);
		}
	}

	public static String GET_METHOD(String url) {
		return execute(new HttpGet(url));
	}

	public static String POST_METHOD(List<NameValuePair> listValuePairs, String url) {
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(listValuePairs));
		} catch (Exception e) {
			// If the form fields cannot be encoded, nothing is sent and the call returns an empty
			// string.
			return "";
		}
		return execute(httpPost);
	}

	public static String POST_METHOD_URL(String url) {
		return execute(new HttpPost(url));
	}

	private static String execute(HttpUriRequest request) {
		String json = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(), "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}
		return json;
	}
}

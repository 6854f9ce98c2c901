/*
 * Lets the rider rate and comment on a finished booking. onCreate reads the booking id, date,
 * amount, image and origin flag from the intent extras, shows them, and wires the rating bar and
 * submit button. Submit checks the comment and rating, then submitReview posts user id, booking
 * id, rating and comment through this class's POST_METHOD. On a reply whose Error is "false", the
 * content is replaced with the trip history or the payment fragment, depending on the
 * fromUserTripHistoryAdptr extra. ratingValue carries the rating from the bar listener to the
 * background request.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPaymentRatingActivity extends FragmentActivity{
	TextView user_payment_rating_date,user_payment_rating_price,user_payment_rating_price1,user_payment_rating_submittv;
	RatingBar user_payment_rating_bar;
	EditText user_payment_rating_commentet;
	/**
	 * Set in the rating listener after rounding up, then sent as the "ratings" text, e.g. "4.0".
	 */
	float ratingValue;
	ImageView user_profile_img;
	String booking_id ="";
	String booking_date = "";
	String booking_amount = "";
	String booking_image;
	String navCameFrom;
	ProgressDialog pdialog;
	String rating_value = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_payment_rating_layout);
		user_payment_rating_date = (TextView) findViewById(R.id.user_payment_rating_date);
		user_payment_rating_price = (TextView) findViewById(R.id.user_payment_rating_price);
		user_payment_rating_price1 = (TextView) findViewById(R.id.user_payment_rating_price1);
		user_payment_rating_submittv = (TextView) findViewById(R.id.user_payment_rating_submittv);
		user_payment_rating_commentet = (EditText) findViewById(R.id.user_payment_rating_commentet);
		user_payment_rating_bar=(RatingBar) findViewById(R.id.user_payment_rating_bar);
		user_profile_img = (ImageView) findViewById(R.id.user_profile_imgiv);
		
		// getStringExtra returns null for a missing extra; bookingImage and
		// fromUserTripHistoryAdptr are dereferenced later, so callers must supply them.
		booking_id = getIntent().getStringExtra("bookingId");
		booking_date = getIntent().getStringExtra("bookingDate");
		booking_amount = getIntent().getStringExtra("bookingAmount");
		booking_image = getIntent().getStringExtra("bookingImage");
		navCameFrom = getIntent().getStringExtra("fromUserTripHistoryAdptr");
		
		user_payment_rating_bar.setMax(5);
		user_payment_rating_bar.setIsIndicator(false);
		user_payment_rating_date.setText(booking_date);
		user_payment_rating_price.setText(Html.fromHtml("<font color=#cc0029><b>KES</b>")+" "+booking_amount);
		user_payment_rating_price1.setText(Html.fromHtml("<font color=#cc0029>KES")+" "+booking_amount);
		if (booking_image.length()>0) {
			// A fresh random signature on every load makes each request a new cache key, so the
			// profile picture is fetched again instead of reused from Glide's cache.
			Glide
		     .with(getApplicationContext())
		     .load(booking_image)
		     .asBitmap()
		     .placeholder(R.drawable.icon_profile_round)
		     .error(R.drawable.icon_profile_round)
		     .signature(new StringSignature( UUID.randomUUID().toString() ) )
		     .into(user_profile_img);
		} else{
			user_profile_img.setImageResource(R.drawable.icon_profile_round);
		}
		
		
		user_payment_rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// doRating rounds the chosen value up before ratingValue is read, so a touch at
				// 3.5 stars leaves the bar and ratingValue at 4.0.
				doRating(rating);
				ratingValue=user_payment_rating_bar.getRating();
			    Log.d("rate", String.valueOf(rating));
			    
			    LayerDrawable ratingBarStars = (LayerDrawable) ratingBar.getProgressDrawable();
				// Tints the third layer of the bar's progress drawable yellow each time the rating
				// changes.
				ratingBarStars.getDrawable(2).setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
			}
		});
		
		user_payment_rating_submittv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A comment that is empty or starts with a space, such as " good", gets a field
				// error; a rating under one star gets a toast; only otherwise is the review sent.
				if (user_payment_rating_commentet.getText().toString().startsWith(" ") || TextUtils.isEmpty(user_payment_rating_commentet.getText())) {
					user_payment_rating_commentet.setError("Please Enter Your Comment");
				} else if(user_payment_rating_bar.getRating() < 1) {
					CommonUtilities.toastShort(getApplicationContext(), "Please enter your ratings");
				}else {
					new submitReview().execute(PickupUtilities.CONST_SERVER_URL + "bookings/comments.json");
				}
				
			}
		});
	}

	protected void doRating(float rating) {
		// Math.ceil gives whole stars: 2.5 becomes 3 and 0 stays 0, which the submit check then
		// rejects.
		int _rating = (int) Math.ceil(rating);
		user_payment_rating_bar.setRating(_rating);
       
		
	}

	
	//static submit method
	public static String POST_METHOD(List<NameValuePair> listValuePairs, String url) {
		String json = null;
		InputStream is = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(listValuePairs);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(urlEncodedFormEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpResponse.getEntity();
			if (httpResponse!=null) {
				is = httpResponse.getEntity().getContent();
			}
			
		} catch (Exception e) {
		}
		
		try {
			// Buffer size of 8 characters.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line= br.readLine())!=null) {
				sb.append(line+"\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result "+e.toString());
		}
		return json;
	}
	
	
	//To send user reviews to server
		class submitReview extends AsyncTask<String, Void, String>{
			/**
			 * The user id is read from the session when the task object is built on the UI thread,
			 * before doInBackground runs.
			 */
			String LOGIN_USER_ID = SessionManagement1.getUserID(getApplicationContext());
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is kept in an activity field so onPostExecute can dismiss it.
				pdialog = new ProgressDialog(UserPaymentRatingActivity.this);
				pdialog.setMessage("Loading...");
				pdialog.setCancelable(false);
				pdialog.show();
			}

			@Override
			protected String doInBackground(String... urls) {
				BasicNameValuePair userid = new BasicNameValuePair("user_id", LOGIN_USER_ID);
				BasicNameValuePair bookingid = new BasicNameValuePair("booking_id", booking_id);
				BasicNameValuePair userratings = new BasicNameValuePair("ratings", String.valueOf(ratingValue));
				BasicNameValuePair usercomments = new BasicNameValuePair("comments", user_payment_rating_commentet.getText().toString());
				List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
				listValuePairs.add(userid);
				listValuePairs.add(bookingid);
				listValuePairs.add(userratings);
				listValuePairs.add(usercomments);
				Log.e("listValuePairs",listValuePairs.toString());
		        String url = PickupUtilities.CONST_SERVER_URL + "bookings/comments.json";
				Log.e("comments-reg-url", url);
				String response = POST_METHOD(listValuePairs, url);
				return response;
			}
			
			@Override
			protected void onPostExecute(String userComntLikesResult) {
				super.onPostExecute(userComntLikesResult);
				pdialog.dismiss();
				// A null reply or one starting with "<HTML>", such as a server error page, is
				// treated as a connection problem.
				if (userComntLikesResult!=null&&!userComntLikesResult.startsWith("<HTML>")) {
					    Log.e("userLikesUrlResult", userComntLikesResult);
					    JSONObject car_rg_obj;
						try {
							car_rg_obj = new JSONObject(userComntLikesResult);
							String Error = car_rg_obj.getString("Error");
							String message = car_rg_obj.getString("message");
							Log.e("message", message);
							// Error arrives as text and only the exact string "false" counts as
							// success; the server's message is shown in both cases.
							if (Error.equals("false")) {
								CommonUtilities.toastShort(UserPaymentRatingActivity.this, message);
								// "yes" leads to the trip history and any other value to the
								// payment screen; the fragment replaces android.R.id.content over
								// this activity's layout, which is not finished.
								if (navCameFrom.equals("yes")) {
									UserTripHistoryFragment tripHistoryFragment = new UserTripHistoryFragment();
									FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
									fragmentTransaction.replace(android.R.id.content, tripHistoryFragment);
									fragmentTransaction.commit();
								} else {
									UserPaymentFragment paymentFragment = new UserPaymentFragment();
									FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
									fragmentTransaction.replace(android.R.id.content, paymentFragment);
									fragmentTransaction.commit();
								}
								
							} else {
								CommonUtilities.toastShort(UserPaymentRatingActivity.this, message);
							}
							
						} catch (JSONException e) {
							// A malformed reply is only printed; the user sees no message and
							// stays on this screen.
							e.printStackTrace();
						}
				} else {
					CommonUtilities.toastShort(UserPaymentRatingActivity.this, "Check Internet");
				}
				
			}
		}
	
	
}

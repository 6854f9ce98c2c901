/*
 * Lets a rider choose a tip after a trip (none, fixed 1, fixed 2, or a typed amount) and then
 * opens PayingOptionActivity with the amount to pay. The choice is kept in the shared
 * GlobalDataUtils.tipAmountForVol, and fare plus tip in GlobalDataUtils.sum. The option handlers
 * write these, and the submit handler and sendTipVolley read them. A confirmed tip is posted to
 * the server first, and only a success reply moves on to payment with the sum. Declining, or
 * choosing no tip, moves on with TOTALAMOUNT alone.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.GlobalDataUtils;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsActivity extends FragmentActivity{

	/**
	 * The four option views act as a single-choice group: each handler paints its own view white
	 * on black and the other three black on white.
	 */
	TextView tvNoTips,tvKes1,tvKes2,tvOther,tvCancel,tvStartLoc,tvEndLoc;
	EditText etOther;
	/**
	 * Filled from the launching intent and the session; bookingIdForVol and loggedUserId are sent
	 * with the tip request, and the two locations only feed their labels.
	 */
	String bookingIdForVol,navCameFrom,loggedUserId,driverImageFromTripHistoryAdptr,pickupLoc,DropLoc ;
	int tipamountother,othertotalamountInt,totalamountInt;
	String amount="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_layout);

		// Takes UserHomeFragmentActivity.statusPollThread into a local and clears the static field before
		// interrupting it, so nothing else reaches that thread through the field afterwards.
		if (UserHomeFragmentActivity.statusPollThread != null) {
			  Thread statusPoll=UserHomeFragmentActivity.statusPollThread;
			  UserHomeFragmentActivity.statusPollThread=null;
			  statusPoll.interrupt();
		}

		Intent intent = getIntent();
		// getStringExtra returns null for an absent extra; a null driverImage makes the code below
		// fall back to the global driver image URL.
		bookingIdForVol = intent.getStringExtra("bookingId");
		navCameFrom = intent.getStringExtra("fromUserTripHistoryAdptr");

		driverImageFromTripHistoryAdptr = intent.getStringExtra("driverImage");
		pickupLoc = intent.getStringExtra("startLocation");
		DropLoc = intent.getStringExtra("endLocation");
		
		loggedUserId = SessionManagement1.getUserID(TipsActivity.this);
		// Resetting the shared choice on every open keeps a tip picked on an earlier visit from
		// reaching this booking's submit.
		GlobalDataUtils.tipAmountForVol = "noTips";

		tvCancel = (TextView) findViewById(R.id.tv_tips_cancel);
		ImageView ivDriverImg = (ImageView) findViewById(R.id.iv_tips_driver_img);
		tvNoTips = (TextView) findViewById(R.id.tv_tips_no_tips);
		tvKes1 = (TextView) findViewById(R.id.tv_tips_kes1);
		tvKes2 = (TextView) findViewById(R.id.tv_tips_kes2);
		tvOther = (TextView) findViewById(R.id.tv_tips_others);
		etOther = (EditText) findViewById(R.id.et_tips_others);
		tvStartLoc = (TextView) findViewById(R.id.tips_start_loctv);
		tvEndLoc = (TextView) findViewById(R.id.tips_end_loctv);

		TextView tvSubmit = (TextView) findViewById(R.id.tv_tips_submit);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TipsActivity.this.finish();
			}
		});
		
		// A driver's photo passed in the intent (from trip history or payment) is shown; the ride
		// screen passes none, and the photo of its ride's driver is shown.
		if(driverImageFromTripHistoryAdptr != null){
			Glide.with(this) 
	        .load(Uri.parse(driverImageFromTripHistoryAdptr))
	        .asBitmap()
	        .placeholder(R.drawable.loading_black_dark)
	        .error(R.drawable.icon_profile_round)
	        .into(ivDriverImg);
		}else{
			Glide.with(this) 
	        .load(Uri.parse(GlobalDataUtils.DRIVER_IMG_URL))
	        .asBitmap()
	        .placeholder(R.drawable.loading_black_dark)
	        .error(R.drawable.icon_profile_round)
	        .into(ivDriverImg);
		}
		
		// A missing start or end extra is null, which setText shows as an empty label.
		tvStartLoc.setText(pickupLoc);
		tvEndLoc.setText(DropLoc);

		tvNoTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Choosing no tip leaves GlobalDataUtils.sum untouched, because submit then sends
				// TOTALAMOUNT, not sum.
				GlobalDataUtils.tipAmountForVol = "noTips";

				etOther.setText("");
				// selected: white text, black background
				setColorForTextView(tvNoTips,"#FFFFFF","#000000");
				setColorForTextView(tvKes1,"#000000","#FFFFFF");
				setColorForTextView(tvKes2,"#000000","#FFFFFF");
				setColorForTextView(tvOther,"#000000","#FFFFFF");

				etOther.setVisibility(View.GONE);
			}
		});


		tvKes1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GlobalDataUtils.tipAmountForVol = "1";
				
				// An empty or "null" fare is normalised to "0" before parsing. With fare "150",
				// this option gives sum 1 + 150 = 151.
				if(GlobalDataUtils.TOTALAMOUNT.equals("") || GlobalDataUtils.TOTALAMOUNT.equals(null) || GlobalDataUtils.TOTALAMOUNT.equals("null")){
					GlobalDataUtils.TOTALAMOUNT="0";
				}
				GlobalDataUtils.sum = Integer.parseInt(GlobalDataUtils.tipAmountForVol) + Integer.parseInt(GlobalDataUtils.TOTALAMOUNT);
				

				etOther.setText("");
				// selected: white text, black background
				setColorForTextView(tvKes1,"#FFFFFF","#000000");
				setColorForTextView(tvNoTips,"#000000","#FFFFFF");
				setColorForTextView(tvKes2,"#000000","#FFFFFF");
				setColorForTextView(tvOther,"#000000","#FFFFFF");

				etOther.setVisibility(View.GONE);
			}
		});


		tvKes2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GlobalDataUtils.tipAmountForVol = "2";

				if(GlobalDataUtils.TOTALAMOUNT.equals("") || GlobalDataUtils.TOTALAMOUNT.equals(null) || GlobalDataUtils.TOTALAMOUNT.equals("null")){
					GlobalDataUtils.TOTALAMOUNT="0";
				}
				// The same normalisation applies here; with fare "150", sum becomes 2 + 150 = 152.
				GlobalDataUtils.sum = Integer.parseInt(GlobalDataUtils.tipAmountForVol) + Integer.parseInt(GlobalDataUtils.TOTALAMOUNT);
				

				etOther.setText("");
				// selected: white text, black background
				setColorForTextView(tvKes2,"#FFFFFF","#000000");
				setColorForTextView(tvNoTips,"#000000","#FFFFFF");
				setColorForTextView(tvKes1,"#000000","#FFFFFF");
				setColorForTextView(tvOther,"#000000","#FFFFFF");

				etOther.setVisibility(View.GONE);
			}
		});


		tvOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// "other" is only a marker; the typed amount replaces it on submit, once the text
				// passes validation.
				GlobalDataUtils.tipAmountForVol = "other";

				// The field is cleared on every switch, so an amount typed earlier must be entered
				// again after reselecting this option.
				etOther.setText("");
				// selected: white text, black background
				setColorForTextView(tvOther,"#FFFFFF","#000000");
				setColorForTextView(tvNoTips,"#000000","#FFFFFF");
				setColorForTextView(tvKes1,"#000000","#FFFFFF");
				setColorForTextView(tvKes2,"#000000","#FFFFFF");
				etOther.setVisibility(View.VISIBLE);

			}
		});


		tvSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// "noTips" (also when nothing is chosen) goes on to payment with the fare alone.
				if(GlobalDataUtils.tipAmountForVol.equals("noTips")){
					
					Intent intent = new Intent(TipsActivity.this, PayingOptionActivity.class);
					intent.putExtra("bookingIdForVol", bookingIdForVol);
					intent.putExtra("tipAmountForVol", GlobalDataUtils.TOTALAMOUNT);
					startActivity(intent);
					TipsActivity.this.finish();
				}
				else if(GlobalDataUtils.tipAmountForVol.equals("other")){

					//validate the tip amount
					if(etOther.getText().toString().equals("") || etOther.getText().toString().replace(" ", "").equals("")){

						CommonUtilities.toastShort(TipsActivity.this, "Please enter tip amount");
					}else if(!(etOther.getText().toString().matches("^[0-9]*$"))){

						CommonUtilities.toastShort(TipsActivity.this, "Please enter valid amount");
					}
					else if(etOther.getText().toString().equals("0")){

						CommonUtilities.toastShort(TipsActivity.this, "Tip amount must be greater than zero");
					}

					else{
						// The typed digits overwrite "other", so getParams posts the real amount.
						// For example, typed "50" with fare "150" gives sum 200.
						GlobalDataUtils.tipAmountForVol=etOther.getText().toString();
						if(GlobalDataUtils.TOTALAMOUNT.equals("") || GlobalDataUtils.TOTALAMOUNT.equals("null")){
							GlobalDataUtils.TOTALAMOUNT="0";
						}
						GlobalDataUtils.sum = Integer.parseInt(etOther.getText().toString()) + Integer.parseInt(GlobalDataUtils.TOTALAMOUNT);
						// Ok posts the tip. No goes straight to payment with the fare only, while
						// the global tip and sum keep the typed values.
						AlertDialog.Builder builder = new AlertDialog.Builder(TipsActivity.this);
						builder.setTitle("Cab Afric");
						builder.setMessage("Do you want to tip the driver?");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();

								Log.e("tipAmountForVol", GlobalDataUtils.tipAmountForVol + " " + "TOTALAMOUNT" + GlobalDataUtils.TOTALAMOUNT);
								sendTipVolley();

							}
						});

						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();
								Intent intent = new Intent(TipsActivity.this, PayingOptionActivity.class);
								intent.putExtra("bookingIdForVol", bookingIdForVol);
								intent.putExtra("tipAmountForVol", GlobalDataUtils.TOTALAMOUNT);
								startActivity(intent);
								TipsActivity.this.finish();
							}
						});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}
				else{

					// Reached for the fixed "1" or "2" choices, whose handlers have already
					// computed sum.
					AlertDialog.Builder builder = new AlertDialog.Builder(TipsActivity.this);
					builder.setTitle("Cab Afric");
					builder.setMessage("Do you want to tip the driver?");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							sendTipVolley();
						}
					});

					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							
							Intent intent = new Intent(TipsActivity.this, PayingOptionActivity.class);
							intent.putExtra("bookingIdForVol", bookingIdForVol);
							intent.putExtra("tipAmountForVol", GlobalDataUtils.TOTALAMOUNT);
							startActivity(intent);
							TipsActivity.this.finish();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Takes "#RRGGBB" strings; Color.parseColor throws IllegalArgumentException for a malformed
	 * one.
	 */
	private void setColorForTextView(TextView tv_name,String fgColor, String bgColor){
		tv_name.setTextColor(Color.parseColor(fgColor));
		tv_name.setBackgroundColor(Color.parseColor(bgColor));
	}


	
	/**
	 * Posts amount, booking_id and user_id as form fields to bookings/tips.json. A blocking
	 * spinner stays up until the response listener or the error listener runs.
	 */
	private void sendTipVolley(){

		String sendTipVolleyUrl = PickupUtilities.CONST_SERVER_URL + "bookings/tips.json";
		Log.e("sendTipVolleyUrl", sendTipVolleyUrl);
	
		// The transparent dialog holding only a tinted spinner cannot be cancelled, which blocks a
		// second submit while the request is in flight.
		final ProgressDialog dialog = ProgressDialog.show(TipsActivity.this, null, null);
		ProgressBar spinner = new ProgressBar(TipsActivity.this, null,android.R.attr.progressBarStyle);
		spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#009689"),PorterDuff.Mode.SRC_IN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(spinner);
		dialog.setCancelable(false);
		dialog.show();

		StringRequest strngReq = new StringRequest(Request.Method.POST,sendTipVolleyUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				
				dialog.dismiss();
				
				// A body beginning with "<HTML>" is taken as a connectivity failure page rather
				// than JSON.
				if (result == null || result.startsWith("<HTML>")) {
					CommonUtilities.toastShort(TipsActivity.this,"Please check your internet connection...");

				} else {
					Log.e("sendTipVolleyUrlOnResponse", result);
					try {
						JSONObject jsonObj = new JSONObject(result);

						// getString throws JSONException when "Error" or "message" is absent; the
						// catch then only logs, and the dialog was already dismissed above.
						String error = jsonObj.getString("Error");
						String message = jsonObj.getString("message");

						// Only Error "false" together with message "success" proceeds, and payment
						// then receives sum as text, e.g. "152". Any other reply toasts the
						// server's message and stays on this screen.
						if (error.equals("false") && message.equals("success")) {

							Intent intent = new Intent(TipsActivity.this, PayingOptionActivity.class);
							intent.putExtra("bookingIdForVol", bookingIdForVol);
							intent.putExtra("tipAmountForVol", String.valueOf(GlobalDataUtils.sum));
							startActivity(intent);
							TipsActivity.this.finish();

						} else {
							CommonUtilities.toastShort(TipsActivity.this, message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						
						dialog.dismiss();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// On a network failure the dialog is dismissed and the error logged, so the user
				// stays here and can submit again.
				if (error != null) {
					Log.e("error", error.toString());
					dialog.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so the values current at send
				// time are used; amount is "1", "2" or the typed digits.
				params.put("amount", GlobalDataUtils.tipAmountForVol);
				params.put("booking_id", bookingIdForVol);
				params.put("user_id", loggedUserId);

				Log.e("sendTipVolleyUrlParams", "**********sendTipVolleyUrlParams*************");
				Log.e("amount", GlobalDataUtils.tipAmountForVol);
				Log.e("booking_id", bookingIdForVol);
				Log.e("user_id", loggedUserId);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				// Declares the body as URL-encoded form data, matching how Volley encodes the
				// getParams map.
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};

		RequestQueue queue = CommonUtilities.getRequestQueue(TipsActivity.this);
		queue.add(strngReq);
		// Drops any cached entry for this URL right after the request is queued.
		queue.getCache().remove(sendTipVolleyUrl);
	}
	
	
	
	/**
	 * Sends the pairs as a URL-encoded form with Apache HttpClient and reads the reply as
	 * ISO-8859-1 text, adding "\n" after each line. It blocks the calling thread, so Android does
	 * not allow it on the main thread. Any exception in either stage leaves the result as the
	 * empty string.
	 */
	public static String POST_METHOD(List<NameValuePair> list, String url) {

		InputStream is = null;
		String result = "";

		try {
			HttpClient httpClient = new DefaultHttpClient();
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(list);

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(uefe);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			httpResponse.getEntity();

			if (httpResponse != null) {
				is = httpResponse.getEntity().getContent();
			}
		} catch (Exception e) {

		}

		try {

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder stringBuilder = new StringBuilder();
			String lineString = "";
			while ((lineString = bufferedReader.readLine()) != null) {

				stringBuilder.append(lineString + "\n");
			}

			is.close();
			result = stringBuilder.toString();
		} catch (Exception exception) {
			Log.e("Buffer Error", "Error converting result " + exception.toString());
		}
		return result;
	}

}

/*
 * Shows a payment screen for one booking. The booking id and amount come from the starting intent,
 * the amount is shown read-only and copied to a shared global, and the stored user mobile number
 * pre-fills the phone field. Each payment option runs an AsyncTask that form-posts the booking id
 * and amount (plus the phone number for the phone-number option) through the shared POST_METHOD
 * helper and parses a JSON reply carrying Error and message fields. Most successful replies toast
 * the message and return to the user home activity; one option instead reveals payment
 * instructions built from the reply. A null or HTML reply is reported as an internet problem.
 */
package com.dralara.cabafrica;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.GlobalDataUtils;
import com.app.pickup.utils.PickupUtilities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayingOptionActivity extends Activity {

	RelativeLayout paying_option_mpesa, paying_option_airtelmoney,
			paying_option_wallet, paying_option_normal;
	TextView paying_option_mpesatv, paying_option_airtelmoneytv,
			paying_option_wallettv, paying_option_normaltv;
	LinearLayout linear_paying_options, linear_airtel_instructions, linear_airtel_editphone;
	EditText et_total_amount, mpesa_phonenotv;
	ImageView iv_close;
	TextView mpesa_phoneoktv;
	
	TextView tv_user_payment_steps, tv_airtel_steps;
	
	String airtelPayUrl = "";
	/**
	 * Booking id from the starting intent; every payment task posts it as booking_id, and the
	 * wallet task also builds its URL from it.
	 */
	String bookingIdForVol = "";
	String Amount = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paying_options_layout);

		paying_option_mpesa = (RelativeLayout) findViewById(R.id.paying_option_mpesa);
		paying_option_airtelmoney = (RelativeLayout) findViewById(R.id.paying_option_airtel);
		paying_option_wallet = (RelativeLayout) findViewById(R.id.paying_option_wallet);
		paying_option_normal = (RelativeLayout) findViewById(R.id.paying_option_normal);
		

		paying_option_mpesatv = (TextView) findViewById(R.id.paying_option_mpesatv);
		paying_option_airtelmoneytv = (TextView) findViewById(R.id.paying_option_airteltv);
		paying_option_wallettv = (TextView) findViewById(R.id.paying_option_wallettv);
		paying_option_normaltv = (TextView) findViewById(R.id.paying_option_normaltv);

		linear_paying_options = (LinearLayout) findViewById(R.id.linear_paying_options);

		et_total_amount = (EditText) findViewById(R.id.et_user_payment_amount);
		
		iv_close = (ImageView) findViewById(R.id.img_close_payment_list);

		
		linear_airtel_instructions = (LinearLayout) findViewById(R.id.linear_airtel_money_steps);

		tv_airtel_steps = (TextView) findViewById(R.id.tv_user_payment_steps_text);
		tv_user_payment_steps = (TextView) findViewById(R.id.tv_user_payment_steps);		

		linear_airtel_editphone = (LinearLayout) findViewById(R.id.linear_airtel_editphone);		
		
		
		mpesa_phonenotv = (EditText) findViewById(R.id.mpesa_phonenotv);

		// The phone field starts with the stored user mobile number, and the user may edit it
		// before confirming.
		mpesa_phonenotv.setText(SessionManagement1.getUserMobile(PayingOptionActivity.this));
		
		mpesa_phoneoktv = (TextView) findViewById(R.id.mpesa_phoneoktv);
		

		bookingIdForVol = getIntent().getStringExtra("bookingIdForVol");
		// The amount sits in a static global so the background tasks can read it; a missing extra
		// yields null, which the text field shows as empty.
		GlobalDataUtils.tipAmountForVol = getIntent().getStringExtra("tipAmountForVol");

		et_total_amount.setText(GlobalDataUtils.tipAmountForVol);
		// Making the field non-focusable keeps the amount read-only on screen.
		et_total_amount.setFocusable(false);
		
		// TOTALAMOUNT is copied once here, and each of the four tasks posts this copy rather than
		// re-reading the field.
		GlobalDataUtils.TOTALAMOUNT = et_total_amount.getText().toString();

		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing opens the user home activity and finishes this one, so Back does not
				// lead back to the payment list.
				Intent payList = new Intent(PayingOptionActivity.this, UserHomeFragmentActivity.class);
				startActivity(payList);
				PayingOptionActivity.this.finish();
			}
		});
		

		paying_option_mpesa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This option sends nothing yet: it only swaps the option list for the
				// phone-number panel, whose confirm button starts the request.
				linear_paying_options.setVisibility(View.GONE);
				linear_airtel_editphone.setVisibility(View.VISIBLE);
				

			}
		});
		
		paying_option_airtelmoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Executed with no argument because this task builds its own endpoint URL.
					new getPayAirtel().execute();				
				
				
			}
		});
		
		

		paying_option_wallet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Also executed with no argument; the task asks PickupUtilities for a URL built
				// from the current booking id.
				new getPayConfirmation().execute();
			
			}
		});
		
		
		
		paying_option_normal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cash endpoint URL is the task's single parameter and is read back as
				// params[0].
				String normalPayUrl = PickupUtilities.CONST_SERVER_URL + "bookings/cash_payments.json";
				new getNormalPay().execute(normalPayUrl);
				
				
			}
		});
		
		
		mpesa_phoneoktv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty field gets its own prompt; otherwise only the length decides, accepting
				// 10 to 15 characters, so 12 characters posts while 9 or 16 shows the
				// invalid-number toast.
				if (mpesa_phonenotv.getText().toString().equals("")) {
					CommonUtilities.toastShort(PayingOptionActivity.this, "Please enter mobile number");
				} else if (mpesa_phonenotv.getText().toString().length() > 9 && mpesa_phonenotv.getText().toString().length() <= 15) {
					
					String mPesaPayUrl = PickupUtilities.CONST_SERVER_URL + "bookings/mpesa_payments.json";
					new getPayMPesa().execute(mPesaPayUrl);					
				} else {
					CommonUtilities.toastShort(PayingOptionActivity.this, "Please give valid mobile number");
				}

			}
		});
		

	}
	
	/**
	 * Form-encodes the pairs, posts them to the URL with a new client on every call, and reads the
	 * whole reply body as ISO-8859-1 text. It blocks on the network, which is why each caller runs
	 * it inside doInBackground. A failure during the request is caught silently and leaves the
	 * stream null; building the reader on it then throws, the error is logged and null is
	 * returned, which each caller reports as an internet problem.
	 */
	public static String POST_METHOD(List<NameValuePair> paymentregisterpair, String url) {
		InputStream inputStream = null;
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paymentregisterpair);

			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			response.getEntity();
			if (response != null) {
				inputStream = response.getEntity().getContent();
			}

		} catch (Exception ex) {

		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {

				// readLine strips line endings, so a newline is appended after each line and the
				// result ends with one whenever the body had any line.
				sb.append(line + "\n");

			}
			result = sb.toString();
		} catch (Exception ex) {
			Log.e("Buffer Error", "Error converting result " + ex.toString());
		} finally {
			try {
				// The stream is closed on every path that opened it, and errors from closing are
				// ignored.
				if (inputStream != null) inputStream.close();
			} catch (Exception ex) {
			}
		}
		return result;
	

	}
	
	
	
	/**
	 * Wallet payment.
	 * */
	
	class getPayConfirmation extends AsyncTask<String, Void, String> {

		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is not cancelable, so the screen stays blocked until onPostExecute
			// dismisses it, whether the request succeeded or not.
			pdialog = new ProgressDialog(PayingOptionActivity.this);
			pdialog.setMessage("Loading...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Posts the amount and the booking id; the same booking id is also passed to
			// GET_WALLET_PAYMENT to form the URL.
			BasicNameValuePair amount = new BasicNameValuePair("amount", GlobalDataUtils.TOTALAMOUNT);
			BasicNameValuePair booking_id = new BasicNameValuePair("booking_id",
					bookingIdForVol);

			List<NameValuePair> paymentregisterpair = new ArrayList<NameValuePair>();

			paymentregisterpair.add(amount);
			paymentregisterpair.add(booking_id);

			Log.e("payconfirm", paymentregisterpair.toString());
			
			String pay_confirmation_url = PickupUtilities.GET_WALLET_PAYMENT(bookingIdForVol);

			Log.e("pay-reg-url", pay_confirmation_url);

			String response = POST_METHOD(paymentregisterpair,
					pay_confirmation_url);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pdialog.dismiss();

			// A null result means the request or the read failed, and a body starting with the
			// exact text <HTML> is taken as a server page rather than JSON; both show the internet
			// toast.
			if (result != null && !result.startsWith("<HTML>")) {
				
				Log.e("payconfirmUrlResult", result);

				try {
					JSONObject car_rg_obj = new JSONObject(result.toString());

					// getString throws JSONException when Error or message is missing, and that
					// exception is only printed, so the screen stays as it was with no message
					// shown.
					String error = car_rg_obj.getString("Error");
					String message = car_rg_obj.getString("message");
					
					Log.e("message", message);

					// Error is compared as a string: only exactly "false" or "true" lead to any
					// action, and any other value gives no feedback.
					if (error.equals("false")) {

						CommonUtilities.toastLong(PayingOptionActivity.this, message);

						Intent paysuccess = new Intent(PayingOptionActivity.this,
								UserHomeFragmentActivity.class);
						// On success the home activity is started and this one finished, so Back
						// does not return to the payment options.
						startActivity(paysuccess);
						PayingOptionActivity.this.finish();
						
						if (car_rg_obj.has("data")) {
							JSONArray car_reg_array = car_rg_obj
									.getJSONArray("data");

							for (int i = 0; i < car_reg_array.length(); i++) {
								JSONObject car_category_json = car_reg_array
										.getJSONObject(i);

								String promo_message = car_category_json
										.getString("promomessage");
								String Balancecash = car_category_json
										.getString("balancecash");
								
								

							}
						}
						
					}

					else if (error.equals("true")) {
						CommonUtilities.toastLong(PayingOptionActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				CommonUtilities.toastShort(PayingOptionActivity.this, "Check Internet");
			}

		}
	}
	
	/**
	 * Normal payment.
	 * */

	class getNormalPay extends AsyncTask<String, Void, String> {

		String message = "", ride_status = "", status = "", status_id = "",
				booking_id = "";

		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(PayingOptionActivity.this);
			pdialog.setMessage("Loading...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Sends the booking id first and the amount second as form fields.
			BasicNameValuePair bookingid = new BasicNameValuePair("booking_id", bookingIdForVol);
			BasicNameValuePair amount = new BasicNameValuePair("amount", GlobalDataUtils.TOTALAMOUNT);
		

			List<NameValuePair> paycashPair = new ArrayList<NameValuePair>();

			paycashPair.add(bookingid);
			paycashPair.add(amount);

			Log.e("listValuePairs", paycashPair.toString());

			
			String get_cash_pay_url = params[0];

			Log.e("get_airtel_pay_url", get_cash_pay_url);

			// The URL passed in at execute time is the cash endpoint chosen in the click handler.
			String response = POST_METHOD(paycashPair, get_cash_pay_url);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pdialog.dismiss();

			// Same guard as the wallet task: null or an <HTML> page shows the internet toast
			// instead of parsing.
			if (result != null && !result.startsWith("<HTML>")) {

				Log.e("getairtelPayResult", result);

				try {
					JSONObject car_rg_obj = new JSONObject(result.toString());

					String error = car_rg_obj.getString("Error");
					String message = car_rg_obj.getString("message");
					// A reply with Error "false" toasts the server message and leaves for the user
					// home activity; "true" only toasts the message and keeps the options visible
					// for another try.
					if (error.equals("false")) {

						CommonUtilities.toastLong(PayingOptionActivity.this, message);
						
						Intent paysuccess = new Intent(PayingOptionActivity.this,
								UserHomeFragmentActivity.class);
						startActivity(paysuccess);
						PayingOptionActivity.this.finish();

					}

					else if (error.equals("true")) {
						CommonUtilities.toastLong(PayingOptionActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				CommonUtilities.toastShort(PayingOptionActivity.this, "Check Internet");
			}

		}

	}
	
	/**
	 * Airtel pay.
	 * */
	class getPayAirtel extends AsyncTask<String, Void, String> {

		String message = "", ride_status = "", status = "", status_id = "",
				booking_id = "";

		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(PayingOptionActivity.this);
			pdialog.setMessage("Loading...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Posts the same two fields as the cash task, but to a fixed endpoint built here from
			// the server base URL.
			BasicNameValuePair bookingid = new BasicNameValuePair("booking_id", bookingIdForVol);
			BasicNameValuePair amount = new BasicNameValuePair("amount", GlobalDataUtils.TOTALAMOUNT);
		

			List<NameValuePair> payairtelPair = new ArrayList<NameValuePair>();

			payairtelPair.add(bookingid);
			payairtelPair.add(amount);

			Log.e("listValuePairs", payairtelPair.toString());

			
			String get_airtel_pay_url = PickupUtilities.CONST_SERVER_URL + "bookings/airtel_payments.json";

			Log.e("get_airtel_pay_url", get_airtel_pay_url);

			String response = POST_METHOD(payairtelPair, get_airtel_pay_url);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pdialog.dismiss();

			if (result != null && !result.startsWith("<HTML>")) {

				Log.e("getairtelPayResult", result);

				try {
					JSONObject car_rg_obj = new JSONObject(result.toString());

					String error = car_rg_obj.getString("Error");
					String message = car_rg_obj.getString("message");
					// Success does not leave this screen: the option list and phone panel are
					// hidden and the instructions panel and close button shown, so the close
					// button becomes the way out.
					if (error.equals("false")) {

						CommonUtilities.toastLong(PayingOptionActivity.this, message);
						linear_paying_options.setVisibility(View.GONE);
						linear_airtel_editphone.setVisibility(View.GONE);
						linear_airtel_instructions.setVisibility(View.VISIBLE);
						iv_close.setVisibility(View.VISIBLE);
						
						// The reply's data must be an object carrying these keys; a missing key
						// throws JSONException after the panels have already switched, leaving the
						// instructions text unchanged.
						String Business_name = car_rg_obj.getJSONObject("data").getString("business_name");
						String Business_number = car_rg_obj.getJSONObject("data").getString("business_number");
						String Mpesa_number = car_rg_obj.getJSONObject("data").getString("mpesa_acc_no");
						String Airtel_ref_number = car_rg_obj.getJSONObject("data").getString("airtel_acc_no");

						String step1Str = "1. Go to the Airtel Money Menu on your phone.";
						String step2Str = "2. Select Make payments.";
						String step3Str = "3. Select Pay Bill then Other";
						String step4Str = "4. Enter Business Name - "+Business_name;
						// The amount shown is the same TOTALAMOUNT value that was posted, so the
						// instructions and the request agree.
						String step5Str = "5. Enter Amount -  "+GlobalDataUtils.TOTALAMOUNT+" KES,amount";
						String step6Str = "6. Enter your Airtel Money PIN";
						String step7Str = "7. Enter Reference - "+Airtel_ref_number;
						String step8Str = "8. Send and wait for SMS receipt from LIPISHA";
						 
						
						
						// The eight steps are joined with newlines into one block; steps 4 and 7
						// take the business name and reference from the reply.
						tv_user_payment_steps.setText(step1Str+"\n"+step2Str+"\n"+step3Str+"\n"
								+step4Str+"\n"+step5Str+"\n"+step6Str+"\n"+step7Str+"\n"+step8Str);

					}

					else if (error.equals("true")) {
						CommonUtilities.toastLong(PayingOptionActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				CommonUtilities.toastShort(PayingOptionActivity.this, "Check Internet");
			}

		}

	}
	
	/**
	 * MPesa pay.
	 * */
	class getPayMPesa extends AsyncTask<String, Void, String> {

		String message = "", ride_status = "", status = "", status_id = "",
				booking_id = "";

		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(PayingOptionActivity.this);
			pdialog.setMessage("Loading...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			BasicNameValuePair bookingid = new BasicNameValuePair("booking_id", bookingIdForVol);
			BasicNameValuePair amount = new BasicNameValuePair("amount", GlobalDataUtils.TOTALAMOUNT);
			// Adds the phone number as a third field, mobile_number, which the other three tasks
			// do not send; it is read from the field when the task runs.
			BasicNameValuePair mobileno = new BasicNameValuePair("mobile_number", mpesa_phonenotv.getText().toString());
		

			List<NameValuePair> paympesaPair = new ArrayList<NameValuePair>();

			paympesaPair.add(bookingid);
			paympesaPair.add(amount);
			paympesaPair.add(mobileno);

			Log.e("listValuePairs", paympesaPair.toString());

			
			// The endpoint comes from the confirm handler, which only executes this task after the
			// length check passed.
			String get_mpesa_pay_url = params[0];

			Log.e("get_mpesa_pay_url", get_mpesa_pay_url);

			String response = POST_METHOD(paympesaPair, get_mpesa_pay_url);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pdialog.dismiss();

			// Same guard as the other tasks: null or an <HTML> page shows the internet toast
			// instead of parsing.
			if (result != null && !result.startsWith("<HTML>")) {

				Log.e("getmpesapayResult", result);

				try {
					JSONObject car_rg_obj = new JSONObject(result.toString());

					String error = car_rg_obj.getString("Error");
					String message = car_rg_obj.getString("message");
					// On Error "false" the message is toasted and the user returns to the home
					// activity with this screen finished; on "true" the phone panel stays open so
					// the number can be corrected and sent again.
					if (error.equals("false")) {

						
						CommonUtilities.toastLong(PayingOptionActivity.this, message);
						Intent paysuccess = new Intent(PayingOptionActivity.this,
								UserHomeFragmentActivity.class);
						startActivity(paysuccess);
						PayingOptionActivity.this.finish();
						
					}

					else if (error.equals("true")) {
						CommonUtilities.toastLong(PayingOptionActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				CommonUtilities.toastShort(PayingOptionActivity.this, "Check Internet");
			}

		}

	}
	

}

/*
 * Runs the rider's payment screen. On creation it stops the home screen's status poll thread,
 * fetches the wallet balance, and builds either an "Add to Wallet" layout or a "Payment" layout,
 * depending on the "tvuserpaymentnowbtn" argument. Each resume posts the user id to load the last
 * ride, which fills in the driver, fare, tip, route and rating views. Choosing Airtel Money
 * fetches the payment credentials and writes step-by-step instructions. Choosing M-Pesa opens an
 * amount and phone form whose OK button checks the input and posts a wallet top-up. The background
 * tasks fill fragment fields and GlobalDataUtils statics, and the click handlers read those values
 * later.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

/**
 * The fragment's fields are shared between onCreateView, its click listeners and the AsyncTask
 * inner classes, and each onPostExecute writes them on the main thread.
 */
public class UserPaymentFragment extends Fragment {

    private static final long NOTE_DURATION = 5000L;

    /**
     * Root view inflated in onCreateView; every findViewById lookup in this class goes through it.
     */
    View paymentsView;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ImageView img_trip_history_user;

    /**
     * strWalletAmount holds the raw "data" string from the wallet balance response; the other
     * three are filled from the payment credential response.
     */
    String Airtel_ref_number, navforairtelbtn, strWalletAmount;
    /**
     * navforPayBtn holds the fragment argument that chooses between the wallet layout and the
     * payment layout.
     */
    String m_pesaAccount_number, m_pesaBusiness_number, Business_name, navforPayBtn, nav;
    ProgressDialog pdialog;
    /**
     * STRLOGINID and LOGIN_USER_ID both come from SessionManagement1.getUserID. STRLOGINID goes
     * into the GET URLs and LOGIN_USER_ID into the POST bodies. paymentStr starts as "mPhesa" and
     * is switched by mPesaSteps or airtelMoneySteps before the credentials task reads it.
     */
    String STRLOGINID = "", paymentStr = "mPhesa", LOGIN_USER_ID = "";
    /**
     * These start empty and are overwritten by loadLastRideDetails. A tap that happens before that
     * load finishes therefore sees "", and the tip dialog then takes the TipsActivity path.
     */
    String booking_id = "", image = "", date = "", amount = "", message = "", tip_amount = "", pickup_loc_name = "", drop_loc_name = "", amt_final_text = "";
    String payment_details_url;
    /**
     * Copied from the form just before the M-Pesa task starts, because doInBackground reads them
     * on a worker thread; they are reset to "" once the server replies.
     */
    String mpesa_amount, mpesa_phoneno;
    TextView pickuptext, droptxt;
    /**
     * Parsed M-Pesa amount; set to 0 when the text is not a valid int, so the minimum-amount check
     * rejects it.
     */
    int mpesaamountint;
    /**
     * Star value parsed from the ride's "rating" string, or 0 when that string does not parse.
     */
    float rev_count;
    TextView amount_rating_text, rating_user_name;

    TextView tv_user_payment_steps, paymentHeading, mpesa_phoneoktv, mpesa_phonecanceltv;
    LinearLayout hide_layout_payment_steps, linear_mpesa_payment;
    RadioGroup radioGroup;
    RadioButton mPhesaRb, airtelMoneyRb;
    ImageView iv_user_payment_selected;
    RelativeLayout rating_linear_lay, relative_text_rating, gateway_types_layout;

    EditText et_user_payment_amount, mpesa_amounttv, mpesa_phonetv;

    RatingBar user_payment_rating_bar;
    /**
     * Host activity captured in onCreateView; Glide uses it to load the driver photo.
     */
    Context context;

    /**
     * Sets up the whole screen in one pass: poll thread, session, wallet fetch, view lookups,
     * gateway listener and layout mode. The last-ride load is not started here but in onResume,
     * which runs after this.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        paymentsView = inflater.inflate(R.layout.payment_layout, container, false);
        // Stop the home screen's background thread while this screen is shown
        if (UserHomeFragmentActivity.statusPollThread != null) {
            // The static is copied to a local and cleared before the interrupt. Other code that
            // reads UserHomeFragmentActivity.statusPollThread then sees null, not a thread that is being
            // stopped.
            Thread statusPoll = UserHomeFragmentActivity.statusPollThread;
            UserHomeFragmentActivity.statusPollThread = null;
            statusPoll.interrupt();
        }
        context = getActivity();
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        // Has to run before the wallet URL below is built, since that URL embeds STRLOGINID;
        // without it the id segment would be the empty default.
        sessionData();
        if (isInternetPresent) {
            // For a user id of "42" this requests CONST_SERVER_URL +
            // "users/user_wallet_balance/42.json"; the task then shows the balance in an alert.
            String wallet_amount_url = PickupUtilities.CONST_SERVER_URL + "users/user_wallet_balance/" + STRLOGINID + ".json";
            new GetWalletAmountAsyncTask().execute(wallet_amount_url);
        } else {
            CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
        }

        // Kept separately for the form POSTs made by loadLastRideDetails and mPesaPayment.
        LOGIN_USER_ID = SessionManagement1.getUserID(getActivity());
        Log.e("LOGIN_USER_ID", LOGIN_USER_ID);

        ImageView imgClose = (ImageView) paymentsView.findViewById(R.id.img_close_payment_list);
        // Closing starts a new UserHomeFragmentActivity and finishes the current host, instead of
        // popping back through the stack.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserHomeFragmentActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // With no arguments navforPayBtn becomes "", which falls through to the Payment layout
        // further down.
        Bundle args = getArguments();
        if (args != null) {
            navforPayBtn = args.getString("tvuserpaymentnowbtn");

        } else {
            navforPayBtn = "";
        }
        rating_linear_lay = (RelativeLayout) paymentsView.findViewById(R.id.linear_rating_payment);
        img_trip_history_user = (ImageView) paymentsView.findViewById(R.id.img_trip_history_user);
        rating_user_name = (TextView) paymentsView.findViewById(R.id.rating_user_name);
        user_payment_rating_bar = (RatingBar) paymentsView.findViewById(R.id.user_payment_rating_bar);
        relative_text_rating = (RelativeLayout) paymentsView.findViewById(R.id.relative_text_rating);
        amount_rating_text = (TextView) paymentsView.findViewById(R.id.amount_rating_text);
        pickuptext = (TextView) paymentsView.findViewById(R.id.pickuptext);
        droptxt = (TextView) paymentsView.findViewById(R.id.droptxt);

        et_user_payment_amount = (EditText) paymentsView.findViewById(R.id.et_user_payment_amount);

        radioGroup = (RadioGroup) paymentsView.findViewById(R.id.myRadioGroup);
        mPhesaRb = (RadioButton) paymentsView.findViewById(R.id.rb_user_payment_m_pesa_rd);
        airtelMoneyRb = (RadioButton) paymentsView.findViewById(R.id.rb_user_payment_airtel_money_rd);
        tv_user_payment_steps = (TextView) paymentsView.findViewById(R.id.tv_user_payment_steps);

        iv_user_payment_selected = (ImageView) paymentsView.findViewById(R.id.iv_user_payment_selected);
        // The Pay Now view is stored in a shared static so code outside this fragment can reach
        // it; its visibility and click listener are set through that static below.
        GlobalDataUtils.tv_user_payment_now = (TextView) paymentsView.findViewById(R.id.tv_user_payment_now);

        gateway_types_layout = (RelativeLayout) paymentsView.findViewById(R.id.gateway_types_layout);
        hide_layout_payment_steps = (LinearLayout) paymentsView.findViewById(R.id.hide_layout_payment_steps);
        paymentHeading = (TextView) paymentsView.findViewById(R.id.tv_payment_list);

        linear_mpesa_payment = (LinearLayout) paymentsView.findViewById(R.id.linear_mpesa_payment);
        mpesa_amounttv = (EditText) paymentsView.findViewById(R.id.mpesa_amounttv);
        mpesa_phonetv = (EditText) paymentsView.findViewById(R.id.mpesa_phonenotv);
        mpesa_phoneoktv = (TextView) paymentsView.findViewById(R.id.mpesa_phoneoktv);
        mpesa_phonecanceltv = (TextView) paymentsView.findViewById(R.id.mpesa_phonecanceltv);

        // The listener fires only on check changes after registration, so whatever is checked in
        // the layout at inflation does not trigger a credentials fetch on its own.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // For Airtel, only the icon changes right away; the steps text changes once the
                // credentials response arrives.
                if (checkedId == R.id.rb_user_payment_airtel_money_rd) {
                    iv_user_payment_selected.setImageResource(R.drawable.airtel_money);
                    airtelMoneySteps();

                } else if (checkedId == R.id.rb_user_payment_m_pesa_rd) {
                    iv_user_payment_selected.setImageResource(R.drawable.m_pesa1);
                    gateway_types_layout.setVisibility(View.GONE);
                    linear_mpesa_payment.setVisibility(View.VISIBLE);

                    // The OK and Cancel listeners are set again each time M-Pesa is checked.
                    // setOnClickListener replaces the previous one, so only one of each exists.
                    mpesa_phoneoktv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getText().toString() never returns null, so parsing always runs. A
                            // non-numeric entry or an int overflow such as "99999999999" leaves
                            // mpesaamountint at 0.
                            String amt_str = mpesa_amounttv.getText().toString();
                            if (amt_str != null) {
                                try {
                                    mpesaamountint = Integer.parseInt(amt_str);
                                } catch (NumberFormatException e) {
                                    mpesaamountint = 0;
                                }
                            }
                            // The checks run in order: blank or containing "-", then a leading
                            // zero, then below 10, then the phone. For example "-5" fails the
                            // first, "010" the second, "5" the third, and "15" passes on to the
                            // phone checks.
                            if (mpesa_amounttv.getText().toString().equals("") || amt_str.trim().equals("") || amt_str.contains("-")) {
                                mpesa_amounttv.setError("Please Enter Amount");
                            } else if (mpesa_amounttv.getText().toString().startsWith("0")) {
                                mpesa_amounttv.setError("Please enter valid Amount");
                            } else if (mpesaamountint < 10) {
                                mpesa_amounttv.setError("Amount must be greater than or equal to 10");
                            } else if (mpesa_phonetv.getText().toString().equals("")) {
                                mpesa_phonetv.setError("Please Enter Mobile Number");
                            } else if (!(mpesa_phonetv.getText().toString().length() > 9 && mpesa_phonetv.getText().toString().length() <= 15)) {
                                mpesa_phonetv.setError("Please give valid mobile number");
                            } else {
                                // The values are taken from the form again at this point, so the
                                // POST sends exactly what was checked.
                                mpesa_amount = mpesa_amounttv.getText().toString();
                                mpesa_phoneno = mpesa_phonetv.getText().toString();
                                String url = PickupUtilities.CONST_SERVER_URL + "bookings/wallet_mpesa_payment.json";
                                // Starts the inner AsyncTask class of this name, which uses a
                                // blocking form POST.
                                new mPesaPayment().execute(url);
                                // Unchecking M-Pesa runs the M-Pesa branch again (the form stays);
                                // checking Airtel then starts airtelMoneySteps(), which fetches
                                // credentials and rewrites the steps text.
                                mPhesaRb.setChecked(false);
                                airtelMoneyRb.setChecked(true);
                            }
                        }
                    });

                    mpesa_phonecanceltv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // As with OK, moving the check to Airtel runs the M-Pesa branch again
                            // and then reloads the Airtel steps, so the form is hidden after both.
                            mPhesaRb.setChecked(false);
                            airtelMoneyRb.setChecked(true);
                            linear_mpesa_payment.setVisibility(View.GONE);
                            gateway_types_layout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        // Built once here after sessionData has run. It is only read when a gateway is picked,
        // which happens after this method returns.
        payment_details_url = PickupUtilities.CONST_SERVER_URL + "users/get_payment_credential/" + STRLOGINID + ".json";

        ImageView imgWalletAmount = (ImageView) paymentsView.findViewById(R.id.img_wallet_payment_list);
        imgWalletAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap fetches the balance again and shows a new alert, so the balance shown
                // is always the one on the server.
                String wallet_amount_url = PickupUtilities.CONST_SERVER_URL + "users/user_wallet_balance/" + STRLOGINID + ".json";
                new GetWalletAmountAsyncTask().execute(wallet_amount_url);
            }
        });


        // All three argument values give the same wallet top-up layout, with the Pay Now button
        // and rating row hidden. Any other value, including "", gives the Payment layout with the
        // tip dialog below.
        if (navforPayBtn.equals("tvuserpaymentnowbtn")) {

            GlobalDataUtils.tv_user_payment_now.setVisibility(View.INVISIBLE);
            hide_layout_payment_steps.setVisibility(View.VISIBLE);
            paymentHeading.setText("Add to Wallet");
            rating_linear_lay.setVisibility(View.INVISIBLE);
        } else if (navforPayBtn.equals("onYes")) {

            GlobalDataUtils.tv_user_payment_now.setVisibility(View.INVISIBLE);
            hide_layout_payment_steps.setVisibility(View.VISIBLE);
            paymentHeading.setText("Add to Wallet");
            rating_linear_lay.setVisibility(View.INVISIBLE);

        } else if (navforPayBtn.equals("hidepayBtn")) {

            GlobalDataUtils.tv_user_payment_now.setVisibility(View.INVISIBLE);
            hide_layout_payment_steps.setVisibility(View.VISIBLE);
            paymentHeading.setText("Add to Wallet");
            rating_linear_lay.setVisibility(View.INVISIBLE);
        } else {

            GlobalDataUtils.tv_user_payment_now.setVisibility(View.VISIBLE);
            paymentHeading.setText("Payment");
            hide_layout_payment_steps.setVisibility(View.GONE);
            rating_linear_lay.setVisibility(View.VISIBLE);
            GlobalDataUtils.tv_user_payment_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks about a tip. Both answers lead to a screen that receives booking_id and
                    // figures loaded by loadLastRideDetails.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Ride App");
                    builder.setMessage("Do you wish to tip driver?");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                    // A recorded tip (not blank, "0" or "null") skips TipsActivity
                                    // and goes straight to payment with fare plus tip. For
                                    // example, TOTALAMOUNT "250" and tip "50" send "300".
                                    if (!tip_amount.equals(null) && !tip_amount.equals("0") && !tip_amount.equals("null") && !tip_amount.equals("")) {
                                        // Both strings must hold whole numbers, because
                                        // Integer.parseInt throws on anything else, such as
                                        // "250.50".
                                        int tippedTotalAmt = Integer.parseInt(GlobalDataUtils.TOTALAMOUNT) + Integer.parseInt(tip_amount);
                                        CommonUtilities.toastShort(getActivity(), "You have already tipped.Continue with Payment");

                                        Intent intent = new Intent(getActivity(), PayingOptionActivity.class);
                                        intent.putExtra("bookingIdForVol", booking_id);
                                        intent.putExtra("tipAmountForVol", String.valueOf(tippedTotalAmt));

                                        startActivity(intent);
                                    } else {
                                        // With no tip recorded, TipsActivity gets the booking, the
                                        // driver image and both location names, so it can show the
                                        // ride.
                                        Intent intent = new Intent(getActivity(), TipsActivity.class);
                                        intent.putExtra("bookingId", booking_id);
                                        intent.putExtra("fromUserTripHistoryAdptr", "frompayment");
                                        intent.putExtra("driverImage", image);
                                        intent.putExtra("startLocation", pickup_loc_name);
                                        intent.putExtra("endLocation", drop_loc_name);
                                        startActivity(intent);
                                    }
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    int tippedTotalAmt = 0;
                                    // Here a tip of "0" goes through the addition and changes
                                    // nothing. A blank tip with TOTALAMOUNT "250" sends "250".
                                    if (!tip_amount.equals(null) && !tip_amount.equals("null") && !tip_amount.equals("")) {
                                        tippedTotalAmt = Integer.parseInt(GlobalDataUtils.TOTALAMOUNT) + Integer.parseInt(tip_amount);
                                    } else {
                                        tippedTotalAmt = Integer.parseInt(GlobalDataUtils.TOTALAMOUNT) + 0;
                                    }
                                    dialog.cancel();

                                    Intent intent = new Intent(getActivity(), PayingOptionActivity.class);
                                    intent.putExtra("bookingIdForVol", booking_id);
                                    intent.putExtra("tipAmountForVol", String.valueOf(tippedTotalAmt));

                                    startActivity(intent);
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });

        }

        // The returned view is the one inflated above; the fragment manager attaches it to the
        // container.
        return paymentsView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onResume");
        // Runs on every resume, so returning from the tip, rating or payment screens reloads the
        // last ride. The task builds its own URL and does not read the one passed here.
        new loadLastRideDetails().execute(PickupUtilities.CONST_SERVER_URL + "bookings/get_last_ride.json");
    }

    private void sessionData() {
        // The same id is read again later into LOGIN_USER_ID; this copy goes into the GET URLs.
        STRLOGINID = SessionManagement1.getUserID(getActivity());
    }

    /**
     * paymentStr has to be set before the task starts. onPostExecute reads it only when the
     * response arrives, so a later switch before then changes which steps are written.
     */
    public void mPesaSteps() {
        paymentStr = "mPhesa";
        new GetPaymentDetailsAsyncTask().execute(payment_details_url);
    }

    public void airtelMoneySteps() {
        paymentStr = "airtelMoney";
        new GetPaymentDetailsAsyncTask().execute(payment_details_url);
    }

    /**
     * Hands back navigation to the host activity's back handling.
     */
    public void callParentMethod() {
        getActivity().onBackPressed();
    }

    /**
     * Fetches the payment credentials with a GET and writes either the M-Pesa or the Airtel Money
     * instructions into tv_user_payment_steps. A null result or a JSON error leaves the text
     * unchanged.
     */
    private class GetPaymentDetailsAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String payment_details_url = params[0];
            String response = CommonUtilities.GET_METHOD(payment_details_url);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    JSONObject payment_credential_obj = new JSONObject(result);
                    // The values are discarded; these calls only make a response missing "Error"
                    // or "message" throw and skip to the catch.
                    payment_credential_obj.getString("Error");
                    payment_credential_obj.getString("message");
                    // All four credential fields are read before any text is set. A missing key
                    // therefore leaves the steps untouched and the four fields only partly
                    // updated.
                    Business_name = payment_credential_obj.getJSONObject("data").getString("business_name");
                    m_pesaBusiness_number = payment_credential_obj.getJSONObject("data").getString("business_number");
                    m_pesaAccount_number = payment_credential_obj.getJSONObject("data").getString("mpesa_acc_no");
                    Airtel_ref_number = payment_credential_obj.getJSONObject("data").getString("airtel_acc_no");

                    // Any value other than "mPhesa" falls to the Airtel steps.
                    if (paymentStr.equals("mPhesa")) {
                        final String mPesaStr = "<b>M-Phesa</b> ";
                        String step2Str = "2. Select Pay Bill (may be under the Lipa Na M-Pesa).";
                        String step3Str = "3. Enter Business Number - " + m_pesaBusiness_number;
                        String step4Str = "4. Enter Account Number - " + m_pesaAccount_number;
                        String step5Str = "5. Enter Amount - 1 KES,amount";
                        String step6Str = "6. Enter your M-PESA PIN";
                        String step7Str = "7. Send and wait for SMS receipt from LIPISHA";
                        String step1Str = "1. Go to " + mPesaStr + " Menu on your phone.";

                        // Html.fromHtml drops the <b> tags, and joining its result with + keeps
                        // only the text, so the whole steps block is set as plain text.
                        tv_user_payment_steps.setText(Html.fromHtml(step1Str) + "\n" + step2Str + "\n" + step3Str + "\n" + step4Str + "\n"
                                + step5Str + "\n" + step6Str + "\n" + step7Str);
                    } else {
                        String step1Str = "1. Go to the Airtel Money Menu on your phone.";
                        String step2Str = "2. Select Make payments.";
                        String step3Str = "3. Select Pay Bill then Other";
                        String step4Str = "4. Enter Business Name - " + Business_name;
                        String step5Str = "5. Enter Amount -  1 KES,amount";
                        String step6Str = "6. Enter your Airtel Money PIN";
                        String step7Str = "7. Enter Reference - " + Airtel_ref_number;
                        String step8Str = "8. Send and wait for SMS receipt from LIPISHA";
                        tv_user_payment_steps.setText(step1Str + "\n" + step2Str + "\n" + step3Str + "\n" + step4Str + "\n"
                                + step5Str + "\n" + step6Str + "\n" + step7Str + "\n" + step8Str);
                    }


                } catch (
                        JSONException e
                        )

                {
                    e.printStackTrace();
                }

            }

        }

    }

    private void mPesaPayment() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        String url = PickupUtilities.CONST_SERVER_URL + "bookings/wallet_mpesa_payment.json";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.e("response", response);
                    dialog.dismiss();
                    try {
                        JSONObject car_rg_obj = new JSONObject(response);
                        String error = car_rg_obj.getString("Error");
                        String message = car_rg_obj.getString("message");

                        if (error.equals("false")) {
                            CommonUtilities.toastShort(getActivity(), message);
                            linear_mpesa_payment.setVisibility(View.GONE);
                            gateway_types_layout.setVisibility(View.VISIBLE);
                        } else if (error.equals("true")) {
                            CommonUtilities.toastShort(getActivity(), message);
                            linear_mpesa_payment.setVisibility(View.GONE);
                            gateway_types_layout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            dialog.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", LOGIN_USER_ID);
                params.put("amount", mpesa_amount);
                params.put("mobile_number", mpesa_phoneno);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
        queue.add(request);
        queue.getCache().remove(url);
    }

    /**
     * Fetches the wallet balance with a GET, stores it in GlobalDataUtils.WALLETAMOUNT and shows
     * it in an alert while a non-cancelable progress dialog covers the screen.
     */
    private class GetWalletAmountAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String wallet_amount_url = params[0];

            String response = CommonUtilities.GET_METHOD(wallet_amount_url);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                dialog.dismiss();
                try {
                    JSONObject wallet_amount_obj = new JSONObject(result);
                    // These reads only make a missing "Error" or "message" key end in the catch,
                    // so no alert is shown in that case.
                    wallet_amount_obj.getString("Error");
                    wallet_amount_obj.getString("message");
                    strWalletAmount = wallet_amount_obj.getString("data");
                    // The raw string is shared through GlobalDataUtils before it is checked, so ""
                    // or "null" is stored as it is.
                    GlobalDataUtils.WALLETAMOUNT = strWalletAmount;

                    // Both "" and the text "null" are shown as KES 0; any other value is shown as
                    // it is, so "150" gives "Your wallet balance is: KES 150".
                    if (strWalletAmount.equals("")) {
                        CommonUtilities.showAlertMsg(getActivity(), "Ride App", "Your wallet balance is: KES 0");
                    } else if (strWalletAmount.equals("null")) {
                        CommonUtilities.showAlertMsg(getActivity(), "Ride App", "Your wallet balance is: KES 0");
                    } else {
                        CommonUtilities.showAlertMsg(getActivity(), "Ride App", "Your wallet balance is: KES " + strWalletAmount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Blocking form POST; call it only off the main thread. Any failure makes it return null,
     * which callers show as a connection failure. The body is decoded as UTF-8, and each line
     * gets a "\n", including the last one.
     */
    public static String POST_METHOD(List<NameValuePair> nameValuePairs, String pageURL) {
        InputStream is = null;
        String json = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // The name and value pairs become an application/x-www-form-urlencoded body.
            UrlEncodedFormEntity urlencodedFormEnty = new UrlEncodedFormEntity(
                    nameValuePairs);
            HttpPost httppost = new HttpPost(pageURL);
            httppost.setEntity(urlencodedFormEnty);
            HttpResponse httpResponse = httpClient.execute(httppost);
            httpResponse.getEntity();

            // If execute() threw, the outer catch leaves is as null. The read below then fails, is
            // logged, and null is returned.
            if (httpResponse != null) {
                is = httpResponse.getEntity().getContent();
            }

        } catch (Exception e) {
        }
        // Reading is kept in its own try, so a failure while reading is logged under "Buffer
        // Error" and json stays null.
        try {
            // The reader has a buffer size of 8 characters; readLine strips line endings, and the
            // loop below adds "\n" back.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            json = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error",
                    "Error converting result " + e.toString());
        }

        return json;
    }

    /**
     * Loads the last ride with a form POST of user_id. It sets the shared booking fields and
     * GlobalDataUtils.TOTALAMOUNT, and fills the rating card. When the server reports an error,
     * tapping the rating area opens trip history instead.
     */
    class loadLastRideDetails extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the fragment's pdialog field. The mPesaPayment task declares its own, so the
            // two tasks never dismiss each other's dialog.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            BasicNameValuePair userid = new BasicNameValuePair("user_id", LOGIN_USER_ID);
            List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
            listValuePairs.add(userid);
            Log.e("listValuePairs", listValuePairs.toString());

            String url = PickupUtilities.CONST_SERVER_URL + "bookings/get_last_ride.json";
            Log.e("tips-reg-url", url);
            String response = POST_METHOD(listValuePairs, url);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any check, so the dialog closes on success, on failure and on HTML
            // replies.
            pdialog.dismiss();
            // POST_METHOD gives null on failure, which shows the connection message. The HTML
            // check is case-sensitive and only matches pages starting with "<HTML>".
            if (result != null && !result.startsWith("<HTML>")) {
                Log.e("userLikesUrlResult", result);
                try {
                    JSONObject car_rg_obj = new JSONObject(result);
                    String error = car_rg_obj.getString("Error");
                    message = car_rg_obj.getString("message");
                    Log.e("message", message);

                    // Only the exact string "false" fills the views. "true" takes the trip-history
                    // branch, and any other value changes nothing.
                    if (error.equals("false")) {
                        if (car_rg_obj.has("data")) {
                            JSONArray car_reg_array = car_rg_obj.getJSONArray("data");
                            // Each element overwrites the same fields and views, so when there are
                            // several, the last element is what stays on screen and what the click
                            // handlers use.
                            for (int i = 0; i < car_reg_array.length(); i++) {
                                JSONObject driverDetails = car_reg_array.getJSONObject(i);
                                String driver_name = driverDetails.getString("name");
                                date = driverDetails.getString("date");
                                // Shared static read by the tip dialog and the rating intent. The
                                // tip dialog's parseInt calls need it to be a whole-number string.
                                GlobalDataUtils.TOTALAMOUNT = driverDetails.getString("amount");
                                booking_id = driverDetails.getString("booking_id");
                                String status = driverDetails.getString("status");
                                tip_amount = driverDetails.getString("tip_amount");
                                final String rating = driverDetails.getString("rating");
                                image = driverDetails.getString("image");
                                GlobalDataUtils.USERPHONE = driverDetails.getString("user_mobile");
                                driverDetails.getString("promo_code");
                                driverDetails.getString("discount");
                                pickup_loc_name = driverDetails.getString("pickup_loc_name");
                                drop_loc_name = driverDetails.getString("drop_loc_name");

                                // A random UUID signature gives each load a new cache key, so
                                // Glide fetches the photo again instead of reusing a cached
                                // bitmap. An empty image string shows the default profile icon.
                                if (image.length() > 0) {
                                    Glide.with(context)
                                            .load(image)
                                            .asBitmap()
                                            .placeholder(R.drawable.icon_profile_round)
                                            .error(R.drawable.icon_profile_round)
                                            .signature(new StringSignature(UUID.randomUUID().toString()))
                                            .into(img_trip_history_user);
                                } else {
                                    img_trip_history_user.setImageResource(R.drawable.icon_profile_round);
                                }

                                // The text "null" from the JSON is treated like an empty name.
                                if (driver_name.equals("") || driver_name.equals("null") || driver_name.equals(null)) {
                                    rating_user_name.setText("");
                                } else {
                                    rating_user_name.setText(driver_name);
                                }

                                // With no tip the fare is shown as it is. Otherwise fare plus tip
                                // is shown: "200" and "30" display "230".
                                if (tip_amount.equals("") || tip_amount.equals("0") || tip_amount.equals("null") || tip_amount.equals(null)) {

                                    amt_final_text = GlobalDataUtils.TOTALAMOUNT;
                                    amount_rating_text.setText(GlobalDataUtils.TOTALAMOUNT);
                                } else {

                                    // amt_final_text takes GlobalDataUtils.sum as it stands before
                                    // sum_tip is updated; this method does not assign sum.
                                    amt_final_text = String.valueOf(GlobalDataUtils.sum);
                                    GlobalDataUtils.sum_tip = Integer.parseInt(tip_amount) + Integer.parseInt(GlobalDataUtils.TOTALAMOUNT);
                                    amount_rating_text.setText(String.valueOf(GlobalDataUtils.sum_tip));

                                }

                                pickuptext.setText(pickup_loc_name);
                                droptxt.setText(drop_loc_name);

                                // The rating views change only for status "ride end"; for any
                                // other status they keep their layout state.
                                if (status.equals("ride end")) {
                                    // Unrated rides ("null", "0" or blank) show tappable text that
                                    // opens the rating screen with this booking's id, date, amount
                                    // and image.
                                    if (rating.equals("null") || rating.equals(null) || rating.equals("0") || rating.equals("")) {
                                        relative_text_rating.setVisibility(View.VISIBLE);
                                        user_payment_rating_bar.setVisibility(View.INVISIBLE);

                                        relative_text_rating.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent intent = new Intent(getActivity(), UserPaymentRatingActivity.class);
                                                intent.putExtra("bookingId", booking_id);
                                                intent.putExtra("bookingDate", date);
                                                intent.putExtra("bookingAmount", GlobalDataUtils.TOTALAMOUNT);
                                                intent.putExtra("bookingImage", image);
                                                intent.putExtra("fromUserTripHistoryAdptr", "no");
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        relative_text_rating.setVisibility(View.INVISIBLE);
                                        user_payment_rating_bar.setVisibility(View.VISIBLE);

                                        try {
                                            // "4.5" shows four and a half stars; a value that does
                                            // not parse shows none.
                                            rev_count = Float.parseFloat(rating);
                                        } catch (NumberFormatException e) {
                                            rev_count = 0;
                                        }
                                        // Tint the filled stars black
                                        LayerDrawable stars = (LayerDrawable) user_payment_rating_bar.getProgressDrawable();
                                        // The cast expects the bar's progress drawable to be a
                                        // LayerDrawable with at least three layers.
                                        stars.getDrawable(2).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                                        user_payment_rating_bar.setRating(rev_count);
                                    }
                                }

                            }
                        }

                    } else if (error.equals("true")) {
                        // On an error reply only a click handler is set: a tap shows the server
                        // message and replaces the activity's root content with trip history,
                        // passing the "oncloseYes" argument.
                        relative_text_rating.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.toastShort(getActivity(), message);
                                UserTripHistoryFragment userTripHistoryFragment = new UserTripHistoryFragment();
                                FragmentTransaction fragmentTransaction =
                                        getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(android.R.id.content, userTripHistoryFragment);

                                Bundle args = new Bundle();
                                args.putString("oncloseYes", "oncloseYesRating");

                                userTripHistoryFragment.setArguments(args);
                                fragmentTransaction.commit();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result from POST_METHOD or an HTML page both give this toast; JSON errors
                // are only logged.
                CommonUtilities.toastShort(getActivity(), "Check Internet");
            }
        }

    }

    /**
     * Posts the M-Pesa top-up with user_id, amount and mobile_number. Both server outcomes toast
     * the message, close the form and clear the stored amount and phone.
     */
    class mPesaPayment extends AsyncTask<String, Void, String> {

        ProgressDialog pdialog;
        /**
         * These shadow the fragment fields of the same names, so this task does not change the
         * fragment's message or booking_id.
         */
        String message = "", booking_id = "";

        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The amount and phone come from the fields set just before execute; the EditTexts are
            // not read on this worker thread.
            BasicNameValuePair userid = new BasicNameValuePair("user_id", LOGIN_USER_ID);
            BasicNameValuePair amount = new BasicNameValuePair("amount", mpesa_amount);
            BasicNameValuePair mobile_number = new BasicNameValuePair("mobile_number", mpesa_phoneno);

            List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
            listValuePairs.add(userid);
            listValuePairs.add(amount);
            listValuePairs.add(mobile_number);
            Log.e("listValuePairs", listValuePairs.toString());

            String url = PickupUtilities.CONST_SERVER_URL + "bookings/wallet_mpesa_payment.json";
            Log.e("get_mpesa_payment_url", url);
            String response = POST_METHOD(listValuePairs, url);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // It is dismissed before the result is checked, so it closes on every outcome,
            // including the null that POST_METHOD returns on failure.
            pdialog.dismiss();
            if (result != null && !result.startsWith("<HTML>")) {
                Log.e("getMpesaresult", result);
                try {
                    JSONObject car_rg_obj = new JSONObject(result);
                    String error = car_rg_obj.getString("Error");
                    // This local shadows the task's message field, which stays "".
                    String message = car_rg_obj.getString("message");

                    // "false" and "true" are handled the same way. The EditText contents stay, so
                    // the form shows the last entry when it is opened again.
                    if (error.equals("false")) {
                        CommonUtilities.toastShort(getActivity(), message);
                        linear_mpesa_payment.setVisibility(View.GONE);
                        gateway_types_layout.setVisibility(View.VISIBLE);
                        mpesa_amount = "";
                        mpesa_phoneno = "";
                    } else if (error.equals("true")) {
                        CommonUtilities.toastShort(getActivity(), message);
                        linear_mpesa_payment.setVisibility(View.GONE);
                        gateway_types_layout.setVisibility(View.VISIBLE);
                        mpesa_amount = "";
                        mpesa_phoneno = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result from POST_METHOD or an HTML page gives this toast and leaves the
                // form open.
                CommonUtilities.toastShort(getActivity(), "Check Internet");
            }
        }
    }

}

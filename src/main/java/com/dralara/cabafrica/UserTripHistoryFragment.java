/*
 * Loads the signed-in user's trips from the server into a list and lets the user open a finished
 * trip's details, cancel a trip that has not started, rate an unrated finished trip, or clear the
 * whole history. onCreateView calls sessionData, which reads the session id and user type and
 * starts the first load; onResume starts another load, and every load rebuilds the shared
 * tripHistoriesArrayList that the inner adapter draws. A successful cancel in the adapter and a
 * successful clear both call loadTripHistoryAsync again, so the list matches the server
 * afterwards. Three helpers switch the screen between blank, list and empty states; onCreateView
 * ends in the blank state until a load result picks the list or the empty state.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.adapter.UserTripHistoryAdapter;
import com.app.pickup.model.UserTripHistory;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.RoundImage;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTripHistoryFragment extends Fragment {
	View tripView;
    ListView lvTripHistory;
    RelativeLayout noHistoryLayout,lvHistoryLayout;
    /**
     * Built over the same tripHistoriesArrayList instance, so the loader's clear and add calls
     * show up after notifyDataSetChanged.
     */
    UserTripHistoryAdapter1 tripHistoryAdapter;
    ArrayList<UserTripHistory> tripHistoriesArrayList;
    /**
     * Filled by sessionData from the session before each load. The id goes into the request path
     * and the type into the form body.
     */
    String LOGIN_ID = "",LOGINTTYPEID ="";
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Overwritten for each JSON row in the load loop, so after a load they hold the last row's
     * values.
     */
    String pickuplocname,droplocname,date,amount,image,booking_id,navforclose;
    Button btnClearTH;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tripView = inflater.inflate(R.layout.user_trip_history_layout, container, false);
        cd = new ConnectionDetector(getActivity());
        // Connectivity is checked only here, and a missing connection only shows a toast; the load
        // still starts.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent == false) {
            CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
        }
        // This starts a load before the list and adapter below exist. It still works because
        // onPostExecute, which uses them, is posted to the main thread and cannot run until this
        // method returns.
        sessionData();
        noHistoryLayout = (RelativeLayout)tripView.findViewById(R.id.no_data_user_trip_history_layout);
        lvHistoryLayout = (RelativeLayout)tripView.findViewById(R.id.lv_user_trip_history_layout);
        // These initial states are replaced by hideTripHistoyLayouts at the end of this method.
        lvHistoryLayout.setVisibility(View.VISIBLE);
        noHistoryLayout.setVisibility(View.GONE);
        tripHistoriesArrayList = new ArrayList<>();
        tripHistoryAdapter = new UserTripHistoryAdapter1(getActivity(),R.layout.user_trip_history_adapter_layout,tripHistoriesArrayList,this);
        lvTripHistory = (ListView)tripView.findViewById(R.id.lv_user_trip_history);
        lvTripHistory.setAdapter(tripHistoryAdapter);
        tripHistoryAdapter.notifyDataSetChanged();
        lvTripHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose status is exactly "ride end" open the detail screen; taps on
                // other rows do nothing.
                if(tripHistoriesArrayList.get(position).getTripstatus().equals("ride end")) {
                    UserTripHistoryDetailFragment tripHistoryDetailFragment = new UserTripHistoryDetailFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, tripHistoryDetailFragment);
                    // Each field of the tapped row is passed as a string argument under these
                    // keys, and then the detail fragment replaces this one in the container.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", tripHistoriesArrayList.get(position).getTripdrivername());
                    bundle.putString("number", tripHistoriesArrayList.get(position).getTripdrivernumber());
                    bundle.putString("date", tripHistoriesArrayList.get(position).getTripdate());
                    bundle.putString("pickuplocation", tripHistoriesArrayList.get(position).getTrippickuplocation());
                    bundle.putString("droplocation", tripHistoriesArrayList.get(position).getTripdroplocation());
                    bundle.putString("trackingmap", tripHistoriesArrayList.get(position).getTriptrackingmap());
                    bundle.putString("userimage", tripHistoriesArrayList.get(position).getTripimage());
                    bundle.putString("carmodel", tripHistoriesArrayList.get(position).getTripcarmodel());
                    bundle.putString("carnumber", tripHistoriesArrayList.get(position).getTripcarnumber());
                    bundle.putString("amount", tripHistoriesArrayList.get(position).getTripamount());
                    bundle.putString("baseamount", tripHistoriesArrayList.get(position).getTripbaseamount());
                    bundle.putString("couponcode", tripHistoriesArrayList.get(position).getTripcouponcode());
                    bundle.putString("offeramount", tripHistoriesArrayList.get(position).getTripofferamount());
                    bundle.putString("comments", tripHistoriesArrayList.get(position).getComments());
                    bundle.putString("tipamount", tripHistoriesArrayList.get(position).getTip_amount());
                    tripHistoryDetailFragment.setArguments(bundle);
                    fragmentTransaction.commit();
                }
            }
        });

        // Without arguments the value is "", and the back button then opens the home activity.
        Bundle dataBundle = getArguments();
        if (dataBundle != null) {
            navforclose = dataBundle.getString("oncloseYes");
        } else {
            navforclose = "";
        }

        ImageView imgBackFromTH = (ImageView)tripView.findViewById(R.id.img_trip_history_back_user);
        imgBackFromTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "" and unknown values open the home activity. "oncloseYes" shows the payment
                // fragment. "oncloseYesRating" shows it too, with the argument
                // "tvuserpaymentnowbtn" set to "hidepayBtn".
                if (navforclose.equals("")) {
                    Intent intent = new Intent(getActivity(), UserHomeFragmentActivity.class);
                    startActivity(intent);
                } else if (navforclose.equals("oncloseYes")) {
                    UserPaymentFragment userPaymentFragment = new UserPaymentFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, userPaymentFragment);
                    fragmentTransaction.commit();
                } else if (navforclose.equals("oncloseYesRating")) {
                    UserPaymentFragment userPaymentFragment = new UserPaymentFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, userPaymentFragment);
                    Bundle bun = new Bundle();
                    bun.putString("tvuserpaymentnowbtn", "hidepayBtn");
                    userPaymentFragment.setArguments(bun);
                    fragmentTransaction.commit();
                } else {
                    Intent intent = new Intent(getActivity(), UserHomeFragmentActivity.class);
                    startActivity(intent);
                }
            }
        });

        ImageView imgUserDetails = (ImageView)tripView.findViewById(R.id.img_user_request_details);
        imgUserDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRequestStatusFragment userRequestStatusFragment = new UserRequestStatusFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, userRequestStatusFragment);
                fragmentTransaction.commit();
            }
        });

        btnClearTH = (Button)tripView.findViewById(R.id.btn_user_trip_history_start);
        // A null transformation method turns off the button's default all-caps text, so the label
        // shows as written.
        btnClearTH.setTransformationMethod(null);
        btnClearTH.setTypeface(CommonUtilities.fontStyle(getActivity()));
        btnClearTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear request is sent only after the user confirms in this dialog.
                alertMsgClearHistory("City Rides");
            }
        });

        // The list, the empty state and the clear button all stay hidden until a load result
        // chooses which to show.
        hideTripHistoyLayouts();
        return tripView;
    }

    /**
     * Each call builds and runs a new task with its own non-cancelable progress dialog. Calls from
     * onCreateView, onResume, cancel and clear can overlap, and each result clears the list before
     * filling it.
     */
    public void loadTripHistoryAsync() {
        class loadTripHistoryAsyncTask extends AsyncTask<String, Void, String> {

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

                // Only the user type goes in the form body; the user id is part of the URL path
                // below.
                BasicNameValuePair paramusert = new BasicNameValuePair("usertype", LOGINTTYPEID);
                List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
                listValuePairs.add(paramusert);
                Log.e("listValuePairsOfTripHistory", listValuePairs.toString());

                // For example, a LOGIN_ID of "42" gives the path bookings/index/42.json after the
                // server base URL.
                String getloadTripHistoryUrl = PickupUtilities.CONST_SERVER_URL + "bookings/index/"+LOGIN_ID+".json";
                Log.e("loadTripHistoryUrl",getloadTripHistoryUrl);
                // Runs on the background thread; the returned string is handed to onPostExecute on
                // the main thread.
                String loadTripHistoryResult = CommonUtilities.POST_METHOD(listValuePairs, getloadTripHistoryUrl);
                return loadTripHistoryResult;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dialog.dismiss();
                // A null result, or one starting with "<HTML>", is reported as a missing
                // connection, and the layouts are left unchanged.
                if (result != null && (!result.startsWith("<HTML>"))) {
                    Log.e("userLikesUrlResult", result);
                    try {
                        JSONObject trip_history_obj = new JSONObject(result);
                        // The list is cleared only when "data" is present, so repeated loads
                        // replace rows instead of adding to them. Without "data" the empty state
                        // is shown and the list itself is left as is.
                        if(trip_history_obj.has("data")) {
                            tripHistoriesArrayList.clear();
                            JSONArray trip_history_array = trip_history_obj.getJSONArray("data");
                            for(int i = 0; i < trip_history_array.length(); i++) {

                                // getString throws JSONException if any of these keys is absent,
                                // which ends the loop and keeps the rows parsed so far. A JSON
                                // null comes back as the string "null".
                                JSONObject trips_list_obj = trip_history_array.getJSONObject(i);
                                String name = trips_list_obj.getString("driver_name");
                                String mobilenumber = trips_list_obj.getString("driver_mobile");
                                pickuplocname = trips_list_obj.getString("pickup_loc_name");
                                droplocname = trips_list_obj.getString("drop_loc_name");
                                date = trips_list_obj.getString("date");
                                String status = trips_list_obj.getString("status");
                                amount = trips_list_obj.getString("amount");
                                image = trips_list_obj.getString("image");
                                String tracking_map = trips_list_obj.getString("tracking_map");
                                String car_model = trips_list_obj.getString("car_name");
                                String car_number = trips_list_obj.getString("car_number");
                                String base_amount = trips_list_obj.getString("base_fare");
                                String coupon_code = trips_list_obj.getString("promo_code");
                                String offer_amount = trips_list_obj.getString("discount");
                                booking_id = trips_list_obj.getString("booking_id");
                                String tip_amount = trips_list_obj.getString("tip_amount");
                                String rating = trips_list_obj.getString("rating");
                                String comments = trips_list_obj.getString("comments");

                                Log.e("offer_amount",offer_amount);

                                UserTripHistory tripHistory = new UserTripHistory(name, pickuplocname,
                                        droplocname, date, status, amount, image, mobilenumber, tracking_map, car_model,
                                        car_number, base_amount, coupon_code, offer_amount, booking_id, tip_amount,rating,comments);
                                tripHistoriesArrayList.add(tripHistory);
                                // Runs once per row. With zero rows neither call runs, and the
                                // isEmpty check below handles that case.
                                tripHistoryAdapter.notifyDataSetChanged();
                                showTripHistoyLayouts();
                            }
                            // An empty "data" array ends here and switches to the empty state.
                            if (tripHistoriesArrayList.isEmpty()) {
                                tripHistoryAdapter.notifyDataSetChanged();
                                showNoTripHistoyLayouts();
                            }
                        } else {
                            showNoTripHistoyLayouts();
                        }
                    } catch(JSONException e) {
                        // On malformed JSON the error is only logged, and the screen keeps
                        // whatever state it had, including the blank state after onCreateView.
                        e.printStackTrace();
                    }
                } else {
                    CommonUtilities.toastShort(getActivity(), "No internet connection");
                }
            }
        }
        new loadTripHistoryAsyncTask().execute();
    }

    /**
     * Draws one UserTripHistory per row and owns the cancel flow. As a non-static inner class it
     * calls the fragment's loadTripHistoryAsync and tripHistoryAdapter directly.
     */
    public class UserTripHistoryAdapter1 extends ArrayAdapter<UserTripHistory> {

        private UserTripHistoryAdapter adapter;
        private Context context;
        private List<UserTripHistory> items;
        LayoutInflater inflater;
        ArrayList<UserTripHistory> tripHistoriesArrayList;
        int Resource;
        ViewHolder finalHolder;
        UserTripHistoryFragment fragment;
        /**
         * Set by a row's cancel click just before the confirm dialog, and read by
         * loadUserCancelTrip. Being a single field, it holds only the most recently clicked
         * booking.
         */
        String booking_id = "";
        String eventIdForVol;

        public UserTripHistoryAdapter1(Context context, int resource, ArrayList<UserTripHistory> objects, UserTripHistoryFragment parentFragment) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            tripHistoriesArrayList = objects;
            Resource = resource;
            fragment = parentFragment;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // getItem reads from the list given to super, which is the fragment's
            // tripHistoriesArrayList.
            final UserTripHistory rowItem = getItem(position);
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            float rev_count;

            // A row view is inflated and its child views are looked up only when there is nothing
            // to recycle. Recycled views get their holder back from the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.user_trip_history_adapter_layout, null);
                holder = new ViewHolder();

                holder.tvTripDriverName = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_driver_name_result);
                holder.tvTripMobileNumber = (TextView) convertView.findViewById(R.id.tv_user_trip_history_driver_contact_result);
                holder.tvTripPickupLocation = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_pickpup_loc_result);
                holder.tvTripDropLocation = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_drop_loc_result);
                holder.tvTripDate = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_date_result);
                holder.tvTripStatus = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_status_result);
                holder.imgTrip = (ImageView) convertView.findViewById(R.id.user_img_trip2);
                holder.imgLocation = (ImageView) convertView.findViewById(R.id.user_img_location_trip);
                holder.tvRatings = (TextView) convertView.findViewById(R.id.tv_user_trip_history_adpt_ratings);
                holder.totalRatings = (RatingBar)convertView.findViewById(R.id.totalRating);
                holder.tvCancelTrip = (TextView)convertView.findViewById(R.id.user_trip_history_adapter_cancel_trip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvTripDriverName.setText(rowItem.getTripdrivername().trim());
            // A JSON null driver number reaches this point as the text "null" and is shown as
            // blank.
            if (rowItem.getTripdrivernumber().equals(null) || rowItem.getTripdrivernumber().equals("null")) {
                holder.tvTripMobileNumber.setText("");
            } else {
                holder.tvTripMobileNumber.setText(rowItem.getTripdrivernumber());
            }
            holder.tvTripPickupLocation.setText(rowItem.getTrippickuplocation());
            holder.tvTripDropLocation.setText(rowItem.getTripdroplocation());
            holder.tvTripDate.setText(rowItem.getTripdate());
            holder.tvTripStatus.setText(rowItem.getTripstatus());

            // Only trips that have not started, ended or been cancelled can be cancelled
            if (rowItem.getTripstatus().equals("ride cancel") || rowItem.getTripstatus().equals("ride start") ||
                    rowItem.getTripstatus().equals("ride end")) {
                // Visibility is set in both branches, so a recycled view never keeps the cancel
                // link of the row it showed before.
                holder.tvCancelTrip.setVisibility(View.INVISIBLE);
            } else {
                holder.tvCancelTrip.setVisibility(View.VISIBLE);
                finalHolder = holder;
                holder.tvCancelTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is replaced on every bind and reads the booking id when
                        // clicked, so it always matches the row shown now.
                        booking_id = rowItem.getBookingId();
                        showAlertForCancelTrip("City Rides");
                    }
                });
            }
            // An empty or "null" image shows the default icon. Otherwise Glide loads the URL with
            // the RoundImage transform and uses the same icon as placeholder and on error.
            if (rowItem.getTripimage().equals("")) {
                holder.imgTrip.setImageResource(R.drawable.icon_profile_round);
            } else if (rowItem.getTripimage().equals("null")) {
                holder.imgTrip.setImageResource(R.drawable.icon_profile_round);
            } else {
                String url = rowItem.getTripimage();
                Glide.with(context).load(url).transform(new RoundImage(context)).placeholder(R.drawable.icon_profile_round).error(R.drawable.icon_profile_round).into(holder.imgTrip);
            }
            // Each status gets its own background. "ride end" also shows the location icon, "ride
            // confirm" gets a second color, and any other status a third. The background is set
            // every time because views are recycled.
            if (rowItem.getTripstatus().equals("ride end")) {
                holder.imgLocation.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.parseColor("#EFEFF4"));
                // A rating of "null", "" or "0" counts as unrated and shows the rate link. The
                // link opens the rating activity with this booking's id, date, amount and image,
                // plus "fromUserTripHistoryAdptr" set to "yes".
                if (rowItem.getRating().equals("null") || rowItem.getRating().equals(null)
                        || rowItem.getRating().equals("")|| rowItem.getRating().equals("0")) {
                    holder.tvRatings.setVisibility(View.VISIBLE);
                    holder.tvRatings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, UserPaymentRatingActivity.class);
                            intent.putExtra("bookingId", rowItem.getBookingId());
                            intent.putExtra("bookingDate", rowItem.getTripdate());
                            intent.putExtra("bookingAmount", rowItem.getTripamount());
                            intent.putExtra("bookingImage", rowItem.getTripimage());
                            intent.putExtra("fromUserTripHistoryAdptr", "yes");
                            context.startActivity(intent);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.tvRatings.setVisibility(View.INVISIBLE);
                }
                if (!rowItem.getTip_amount().equals("null") && !rowItem.getTip_amount().equals(null) && !rowItem.getTip_amount().equals("")) {
                    rowItem.getTip_amount().equals("0");
                }
            } else {
                if (rowItem.getTripstatus().equals("ride confirm")) {
                    convertView.setBackgroundColor(Color.parseColor("#FFFFF5"));
                    holder.imgLocation.setVisibility(View.INVISIBLE);
                    holder.tvRatings.setVisibility(View.INVISIBLE);
                } else {
                    holder.imgLocation.setVisibility(View.INVISIBLE);
                    convertView.setBackgroundColor(Color.parseColor("#FFE6E6"));
                    holder.tvRatings.setVisibility(View.INVISIBLE);
                }
            }

            // "4.5" gives 4.5 stars. Text that is not a number, such as "null" or "", throws
            // NumberFormatException and falls back to 0 stars.
            try {
                rev_count = Float.parseFloat(rowItem.getRating());
            } catch (NumberFormatException nfe) {
                rev_count = 0;
            }

            // Index 2 is the progress layer in the platform's rating bar drawable. SRC_ATOP tints
            // only the filled stars with the fixed color.
            LayerDrawable stars = (LayerDrawable) holder.totalRatings.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
            holder.totalRatings.setRating(rev_count);
            return convertView;
        }

        /**
         * Caches the row's child views so that binding a recycled row skips findViewById.
         */
        private class ViewHolder {

            TextView tvTripDriverName;
            TextView tvTripMobileNumber;
            TextView tvTripPickupLocation;
            TextView tvTripDropLocation;
            TextView tvTripDate;
            TextView tvTripStatus;
            ImageView imgTrip, imgLocation;
            TextView tvRatings;
            RatingBar totalRatings;
            TextView tvCancelTrip;
        }
        /**
         * Posts through Volley to bookings/usercancel/<booking_id>/<user id>.json. When the JSON
         * "Error" field equals "false" a success toast is shown; otherwise the server's "message"
         * is shown. Both cases reload the trip list.
         */
        private void loadUserCancelTrip() {
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();

            String user_cancel_trip_url = PickupUtilities.CONST_SERVER_URL + "bookings/usercancel/" + booking_id + "/"
                    +SessionManagement1.getUserID(context) + ".json";

            StringRequest user_cancel_trip_request = new StringRequest(Request.Method.POST, user_cancel_trip_url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // The dialog is closed before parsing, so a JSONException leaves it
                            // closed but skips the reload.
                            if (response != null) {
                                dialog.dismiss();
                                try {
                                    JSONObject user_cancel_trip_obj = new JSONObject(response);
                                    // If "Error" or "message" is missing, getString throws, and
                                    // the catch below skips both the toast and the reload.
                                    String error = user_cancel_trip_obj.getString("Error");
                                    String message = user_cancel_trip_obj.getString("message");
                                    if (error.equals("false")) {
                                        CommonUtilities.toastShort(context, "Your ride has been cancelled.");
                                        // The reload rebuilds the list from the server once its
                                        // own result arrives. The notify call only redraws the
                                        // current rows.
                                        loadTripHistoryAsync();
                                        tripHistoryAdapter.notifyDataSetChanged();
                                    } else {
                                        CommonUtilities.toastShort(context, message);
                                        tripHistoryAdapter.notifyDataSetChanged();
                                        loadTripHistoryAsync();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dialog.dismiss();
                                tripHistoryAdapter.notifyDataSetChanged();
                                loadTripHistoryAsync();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            RequestQueue requestQueue = CommonUtilities.getRequestQueue(context);
            requestQueue.add(user_cancel_trip_request);
            // Removes any cached Volley entry for this URL after the request is queued.
            requestQueue.getCache().remove(user_cancel_trip_url);
        }

        /**
         * The dialog cannot be dismissed by tapping outside it, so the user must choose. "Yes"
         * cancels the booking that booking_id holds at that moment.
         */
        public void showAlertForCancelTrip(String name) {

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(name);
            alert.setMessage("Are you sure to cancel the trip?");
            alert.setCancelable(false);

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadUserCancelTrip();
                }
            });

            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Sends a POST with no body through Apache's DefaultHttpClient on the calling thread. It
     * returns the response body, or the initial empty string if the request or the read fails.
     * Exceptions from the request are swallowed, and a missing stream makes the read step fail
     * into its catch.
     */
    public static String POST_METHOD_URL(String httpurl) {
	    InputStream inputStream = null;
	    String result = "";
	    try {
	        HttpClient httpclient = new DefaultHttpClient();
	        // make POST request to the given URL
	        HttpPost httpPost = new HttpPost(httpurl);

	        HttpResponse httpResponse =  httpclient.execute(httpPost);
	        httpResponse.getEntity();

	        // receive response as inputStream
	        if(httpResponse != null) {
	            inputStream = httpResponse.getEntity().getContent();
	        }
	    } catch(Exception e) {
	    	
	    }
	    // convert inputstream to string
	    try {
	        // The body is read as ISO-8859-1 through an 8-character buffer. Every line gets "\n"
	        // appended, so "a\r\nb" becomes "a\nb\n".
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	        inputStream.close();
	        result = sb.toString();
	    } catch (Exception e) { 
	        Log.e("Buffer Error", "Error converting result " + e.toString());
	    }
	    // return the response as String
	    return result;
	}
    
    /**
     * The id and type must be read before the load because the task builds its URL and form from
     * them.
     */
    private void sessionData() {
        LOGIN_ID = SessionManagement1.getUserID(getActivity());
        LOGINTTYPEID = SessionManagement1.getUserTypeID(getActivity());
        loadTripHistoryAsync();
    }

    /**
     * Shows the message prefixed with "You cleared history!". Its single Ok button closes the
     * dialog and opens the home activity.
     */
    private void alertMsg(String name, String msg) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(name);
        alert.setMessage("You cleared history!  "+msg);

        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), UserHomeFragmentActivity.class);
                startActivity(intent);
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * "Yes" sits on the negative button and "No" on the positive, so the platform places them in
     * swapped positions. "Yes" sends a GET to bookings/bookinghistorydelete/<LOGIN_ID>.json.
     */
    private void alertMsgClearHistory(String name) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(name);
        alert.setMessage("Do you want to clear history permanently.?");

        alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String clear_history_user_url = PickupUtilities.CONST_SERVER_URL + "bookings/bookinghistorydelete/"+LOGIN_ID+".json";
                new ClearHistoryUserAsyncTask().execute(clear_history_user_url);
            }
        });
        alert.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Runs the clear request off the main thread with params[0] as the URL. When the JSON "Error"
     * field equals "false" it reloads, and an emptied history then shows the empty state.
     */
    private class ClearHistoryUserAsyncTask extends AsyncTask<String, String, String> {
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
            String url = params[0];
            String clearHistoryUserString = CommonUtilities.GET_METHOD(url);
            return clearHistoryUserString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null result only closes the dialog. Missing keys throw JSONException, which is
            // logged without a reload, and any "Error" value other than "false" is ignored.
            if(result != null) {
                try {
                    JSONObject clear_history_obj = new JSONObject(result);
                    String error = clear_history_obj.getString("Error");
                    clear_history_obj.getString("message");
                    if (error.equals("false")) {
                        loadTripHistoryAsync();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The blank state, used from onCreateView until a load result arrives.
     */
    private void hideTripHistoyLayouts() {
        btnClearTH.setVisibility(View.GONE);
        lvHistoryLayout.setVisibility(View.GONE);
        noHistoryLayout.setVisibility(View.GONE);
    }

    /**
     * Shown once at least one row has been parsed.
     */
    private void showTripHistoyLayouts() {
        btnClearTH.setVisibility(View.VISIBLE);
        lvHistoryLayout.setVisibility(View.VISIBLE);
        noHistoryLayout.setVisibility(View.GONE);
    }

    /**
     * Shown for an empty "data" array or a response with no "data" key.
     */
    private void showNoTripHistoyLayouts() {
        btnClearTH.setVisibility(View.GONE);
        lvHistoryLayout.setVisibility(View.GONE);
        noHistoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, for example when the rating activity opened
        // from a row returns, so a new rating shows.
        loadTripHistoryAsync();
    }
}

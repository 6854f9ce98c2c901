/*
 * Shows a driver's past trips fetched from the server and lets the driver clear them. onCreateView
 * reads the user and user-type IDs from session storage, starts a POST for the booking list, and
 * binds a list adapter to the same ArrayList that the response handler later fills. Tapping a trip
 * whose status is "ride end" swaps in DriverTripHistoryDetailFragment with that trip's fields as
 * arguments. The clear button asks for confirmation, sends a GET to the clear endpoint, and
 * reloads the list when the reply's "Error" value is "false". Three visibility helpers switch
 * between the hidden, list and no-data states.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.adapter.DriverTripHistoryAdapter;
import com.app.pickup.model.DriverTripHistory;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverTripHistoryFragment extends Fragment {

    View tripView;
    RelativeLayout listViewLayout,noDataLayout;
    Button btnClearTH;
    /**
     * Shared with the adapter: loadTripHistory clears and appends to this same list and then calls
     * notifyDataSetChanged, so replacing it with a new instance would leave the adapter showing
     * the old one.
     */
    ArrayList<DriverTripHistory> tripHistoriesArrayList;
    DriverTripHistoryAdapter tripHistoryAdapter;
    /**
     * Empty until sessionData fills them from SessionManagement1; both URLs and the usertype form
     * field are built from them.
     */
    String LOGIN_ID="",LOGINTTYPEID="";
    RelativeLayout middleLayout;
    ConnectionDetector cd;
    /**
     * Set once in onCreateView and only decides whether to show a warning toast; requests are
     * still sent when it is false.
     */
    Boolean isInternetPresent = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        tripView = inflater.inflate(R.layout.driver_trip_history_layout,container,false);

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
        }

        tripHistoriesArrayList = new ArrayList<DriverTripHistory>();

        // Runs before the adapter and layout views are assigned; loadTripHistory therefore
        // null-checks the adapter, and the response callbacks that use the adapter and layouts run
        // only after the request returns.
        sessionData();

        tripHistoryAdapter = new DriverTripHistoryAdapter(getActivity(),R.layout.driver_trip_history_adapter_layout,tripHistoriesArrayList);
        final ListView lvTripHistory = (ListView) tripView.findViewById(R.id.lv_trip_history);
        lvTripHistory.setAdapter(tripHistoryAdapter);
        lvTripHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only finished trips open the detail screen; any other status string just writes
                // a log line.
                if(tripHistoriesArrayList.get(position).getTripstatus().equals("ride end")){

                    DriverTripHistoryDetailFragment tripHistoryDetailFragment = new DriverTripHistoryDetailFragment();
                    FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();

                    // Replaces whatever is in R.id.container without addToBackStack, so Back does
                    // not pop this list through the fragment manager.
                    fragmentTransaction.replace(R.id.container,tripHistoryDetailFragment);
                    Bundle bundle=new Bundle();

                    // Each value is copied from the tapped DriverTripHistory under a fixed string
                    // key, and the bundle reaches the detail fragment through setArguments before
                    // commit.
                    bundle.putString("name",tripHistoriesArrayList.get(position).getTripcustomername());
                    bundle.putString("number",tripHistoriesArrayList.get(position).getTripnumber());
                    bundle.putString("date",tripHistoriesArrayList.get(position).getTripdate());
                    bundle.putString("pickuplocation",tripHistoriesArrayList.get(position).getTrippickuplocation());
                    bundle.putString("droplocation",tripHistoriesArrayList.get(position).getTripdroplocation());
                    bundle.putString("image",tripHistoriesArrayList.get(position).getTripimage());
                    bundle.putString("trackingimage",tripHistoriesArrayList.get(position).getTripTrackingImage());
                    bundle.putString("amount",tripHistoriesArrayList.get(position).getTripamount());

                    bundle.putString("baseamount",tripHistoriesArrayList.get(position).getTripBaseAmount());
                    bundle.putString("couponcode",tripHistoriesArrayList.get(position).getTripCouponCode());
                    bundle.putString("offeramount",tripHistoriesArrayList.get(position).getTripOfferAmount());

                    tripHistoryDetailFragment.setArguments(bundle);
                    fragmentTransaction.commit();
                }
                else {
                    Log.e("ride end", "no ride end");
                }
            }
        });

        ImageView imgBackFromTH = (ImageView)tripView.findViewById(R.id.img_trip_history_back_driver);
        imgBackFromTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DriverHomeFragmentActivity as a new activity instead of popping this
                // fragment; the current activity is not finished.
                Intent intent=new Intent(getActivity(),DriverHomeFragmentActivity.class);
                startActivity(intent);
            }
        });

        btnClearTH = (Button) tripView.findViewById(R.id.btn_trip_history_start);
        // A null transformation method keeps the label's case exactly as written instead of any
        // all-caps button styling.
        btnClearTH.setTransformationMethod(null);
        btnClearTH.setTypeface(CommonUtilities.fontStyle(getActivity()));
        btnClearTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing takes two steps: this only opens the confirmation dialog, and nothing
                // is sent until Yes is pressed.
                alertMsgClearHistory("Cab Afric");
            }
        });

        listViewLayout = (RelativeLayout)tripView.findViewById(R.id.trip_history_middle_driver_1);
        noDataLayout = (RelativeLayout)tripView.findViewById(R.id.trip_history_middle_driver_2);

        // Starts with the list, the no-data panel and the clear button all hidden; the response
        // handler later picks one of the visible states.
        hideDataLayout();

        return tripView;
    }


    /**
     * Fetches the driver's bookings with a form-encoded POST and rebuilds the shared list from the
     * reply's "data" array. It runs from sessionData on creation and again after a successful
     * clear.
     */
    private void loadTripHistory(){
        // Example: with LOGIN_ID "42" the path bookings/index/42.json is appended to the server
        // base URL.
        String trip_history_url = PickupUtilities.CONST_SERVER_URL + "bookings/index/"+LOGIN_ID+".json";
        Log.e("url",trip_history_url);

        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        // Non-cancellable, so the screen stays blocked until one of the listeners below dismisses
        // it.
        dialog.setCancelable(false);
        dialog.show();

        // Emptied before the request so stale rows disappear at once; the null check covers the
        // first call from sessionData, which runs before the adapter exists.
        tripHistoriesArrayList.clear();
        if (tripHistoryAdapter != null) {
            tripHistoryAdapter.notifyDataSetChanged();
        }

        StringRequest tripHistoryRequest = new StringRequest(Request.Method.POST, trip_history_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null){
                    Log.e("response", response);

                    // Dismissed before parsing, so a JSONException further down still unblocks the
                    // screen.
                    dialog.dismiss();

                    try {
                        JSONObject trip_history_obj=new JSONObject(response);
                        // getString throws JSONException when "Error" or "message" is missing,
                        // which jumps to the catch and leaves the list empty.
                        String error=trip_history_obj.getString("Error");
                        String message=trip_history_obj.getString("message");
                        Log.e("error",error);
                        Log.e("message",message);
                        // A missing "data" key selects the no-data state; a present but empty
                        // array adds no rows and never reaches showDataLayout, so the initial
                        // hidden state remains.
                        if(trip_history_obj.has("data")){

                        JSONArray trip_history_array = trip_history_obj.getJSONArray("data");
                            for (int i = 0; i < trip_history_array.length(); i++) {

                                JSONObject trips_list_obj=trip_history_array.getJSONObject(i);

                                // Every field is read with getString, so a row lacking any key
                                // throws and ends the loop; rows already added stay in the list.
                                String name=trips_list_obj.getString("name");
                                String mobilenumber=trips_list_obj.getString("user_mobile");
                                String pickuplocname=trips_list_obj.getString("pickup_loc_name");
                                String droplocname=trips_list_obj.getString("drop_loc_name");

                                Log.e("drop",droplocname);

                                String date=trips_list_obj.getString("date");
                                String status=trips_list_obj.getString("status");
                                String amount=trips_list_obj.getString("amount");
                                String image=trips_list_obj.getString("image");
                                String trackingMap=trips_list_obj.getString("tracking_map");

                                String baseamount=trips_list_obj.getString("base_fare");
                                String couponcode=trips_list_obj.getString("promo_code");
                                String offeramount=trips_list_obj.getString("discount");

                                Log.e("name",name);
                                Log.e("mobilenumber",mobilenumber);
                                Log.e("pickuplocname",pickuplocname);
                                Log.e("droplocname",droplocname);
                                Log.e("date",date);
                                Log.e("status",status);
                                Log.e("amount",amount);
                                Log.e("image",image);
                                Log.e("trackingMap",trackingMap);

                                Log.e("baseamount",baseamount);
                                Log.e("couponcode",couponcode);
                                Log.e("offeramount",offeramount);

                                // The constructor order differs from the read order: the mobile
                                // number comes after image, followed by the tracking map and the
                                // three fare fields.
                                DriverTripHistory tripHistory = new DriverTripHistory(name,pickuplocname,droplocname,date,status,amount,image,mobilenumber,trackingMap,baseamount,couponcode,offeramount);

                                tripHistoriesArrayList.add(tripHistory);
                                // Notified once per row rather than after the loop, so each call
                                // redraws the list with the rows added so far.
                                tripHistoryAdapter.notifyDataSetChanged();

                                // Called for each row, so any non-empty array ends in the
                                // list-visible state with the clear button shown.
                                showDataLayout();
                            }
                        }else{
                            showNoDataLayout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // A null body still dismisses the dialog but leaves the layouts as they were.
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("error", error.toString());
                    dialog.dismiss();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                // The only form field sent; it carries the user-type ID that sessionData read.
                params.put("usertype", LOGINTTYPEID);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        RequestQueue tripHistoryQueue = CommonUtilities.getRequestQueue(getActivity());
        tripHistoryQueue.add(tripHistoryRequest);

        // drop any cached copy so the history is always fetched fresh
        Cache cache = tripHistoryQueue.getCache();
        cache.remove(trip_history_url);
    }


    /**
     * Second way to run a clear: CommonUtilities.GET_METHOD runs on a background thread with the
     * URL passed as the first execute argument, and the result gets the same "Error" check as
     * loadClearHistoryDriver.
     */
    private class ClearHistoryDriverAsyncTask extends AsyncTask<String,String,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only params[0] is read, so the task must be executed with the clear URL as its first
            // argument.
            String clear_history_driver_url = params[0];

            String postResult= CommonUtilities.GET_METHOD(clear_history_driver_url);
            return postResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                dialog.dismiss();
                Log.e("clear_history_driver_result",result);


                try {
                    JSONObject clear_history_obj=new JSONObject(result);
                    String error=clear_history_obj.getString("Error");
                    String message=clear_history_obj.getString("message");
                    Log.e("error",error);
                    Log.e("message",message);

                    // Compared as the string "false", so the list reloads only when the server
                    // reports no error; any other value, or a parse failure, leaves it untouched.
                    if(error.equals("false")){
                        loadTripHistory();
                        Log.e("loadTripHistory()","loadTripHistory()");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server to clear this driver's booking history with a GET and, on success, reloads
     * the list so the cleared state comes from the server rather than being assumed.
     */
    private void loadClearHistoryDriver(){
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();

        // Same base URL as the trip list but with the bookinghistorydriver path; for LOGIN_ID "42"
        // it ends in bookinghistorydriver/42.json.
        String clear_history_driver_url = PickupUtilities.CONST_SERVER_URL + "bookings/bookinghistorydriver/"+LOGIN_ID+".json";

        StringRequest clear_history_driver_rq = new StringRequest(Request.Method.GET, clear_history_driver_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if(result != null){

                    dialog.dismiss();
                    Log.e("clear_history_driver_result",result);


                    try {
                        JSONObject clear_history_obj=new JSONObject(result);
                        String error=clear_history_obj.getString("Error");
                        String message=clear_history_obj.getString("message");
                        Log.e("error",error);
                        Log.e("message",message);

                        // loadTripHistory opens its own progress dialog, and this one was already
                        // dismissed above, so only one shows at a time.
                        if(error.equals("false")){
                            loadTripHistory();
                            Log.e("loadTripHistory()","loadTripHistory()");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null){
                    dialog.dismiss();
                    Log.e("error",error.toString());
                }
            }
        });

        RequestQueue clear_history_driver_queue =CommonUtilities.getRequestQueue(getActivity());
        clear_history_driver_queue.add(clear_history_driver_rq);

        Cache cache = clear_history_driver_queue.getCache();
        cache.remove(clear_history_driver_url);
    }


    /**
     * Must run before any request, because both URLs and the usertype parameter come from the IDs
     * set here; the history load starts only after both are read.
     */
    private void sessionData(){
        LOGINTTYPEID= SessionManagement1.getUserTypeID(getActivity());
        LOGIN_ID=SessionManagement1.getUserID(getActivity());
        Log.e("loginID-SP",LOGIN_ID);
        Log.e("loginTypeID-SP",LOGINTTYPEID);
        loadTripHistory();
    }

    /**
     * Builds an acknowledgement dialog whose text is "You cleared history!" followed by the given
     * message; its Ok button dismisses it and opens DriverHomeFragmentActivity.
     */
    private void alertMsg(String title,String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setMessage("You cleared history!  "+message);

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), DriverHomeFragmentActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirmation sits on the negative button labelled Yes and cancel on the positive button
     * labelled No, so the buttons are placed by those roles, not by their labels.
     */
    private void alertMsgClearHistory(String title){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setMessage("Do you want to clear history permanently.?");

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The URL built here is only logged; loadClearHistoryDriver builds the same string
                // itself.
                String clear_history_driver_url = PickupUtilities.CONST_SERVER_URL + "bookings/bookinghistorydriver/"+LOGIN_ID+".json";
                Log.e("clear_history_driver_url",clear_history_driver_url);
                loadClearHistoryDriver();
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each of the three helpers sets all three views, so the states exclude one another: all
     * hidden, the no-data panel only, or the list plus the clear button.
     */
    private void hideDataLayout(){
        listViewLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        btnClearTH.setVisibility(View.GONE);
    }
    private void showNoDataLayout(){
        listViewLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        btnClearTH.setVisibility(View.GONE);
    }
    private void showDataLayout(){
        listViewLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        btnClearTH.setVisibility(View.VISIBLE);
    }

}

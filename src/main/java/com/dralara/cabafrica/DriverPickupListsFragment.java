/*
 * Loads the driver's pickups from the server and either lists them or jumps straight to a
 * single-booking detail screen. onCreateView reads the login ID from the session and queues a POST
 * to ride_nows/driverdata/<id>.json before the adapter exists. Volley delivers the response later
 * on the main thread, after the adapter is attached. A response with a data.ride array fills the
 * list row by row, while data without ride is treated as one confirmed booking and passed to
 * DriverPickupListDetailFragment2 in a bundle.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.adapter.DriverPickupListAdapter;
import com.app.pickup.model.DriverPickupList;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverPickupListsFragment extends Fragment {
	
	View driverPickupListView;
	DriverPickupListAdapter driverPickupListAdapter;
	/**
	 * LOGIN_ID is filled by sessionData and used in the request URL; customer_name is set only on
	 * the single-booking path.
	 */
	String LOGIN_ID = "", customer_name="";
	ConnectionDetector cd;
	/**
	 * Backing list shared with the adapter; it must stay the same instance so that
	 * notifyDataSetChanged shows the added rows.
	 */
	ArrayList<DriverPickupList> driverPickupLocationArrayList;
	SharedPreferences preferences;
	Boolean isInternetPresent = false;
	
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		driverPickupListView = inflater.inflate(R.layout.driver_pickup_lists_layout, container, false);
		
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();

		if (!isInternetPresent){
			CommonUtilities
					.toastShort(getActivity(),
							"You don't have internet connection.");
		}
		
		driverPickupLocationArrayList = new ArrayList<DriverPickupList>();
		
		// Queues the request before the adapter is created. This works because Volley posts the
		// response to the main thread, which is busy until onCreateView returns.
		sessionData();	
	
		driverPickupListAdapter = new DriverPickupListAdapter(getActivity(), 
				R.layout.driver_pickup_lists_adapter_layout, driverPickupLocationArrayList);
		
		ListView lvDriverPickupList = (ListView) driverPickupListView.findViewById(R.id.lv_driver_pickup_list);
		lvDriverPickupList.setAdapter(driverPickupListAdapter);
		
		lvDriverPickupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Each tap writes the row's car ID, user ID and the login ID into the private data
				// preferences. commit is synchronous, and a later tap overwrites the same keys.
				preferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = preferences.edit();
		        editor.putString("js_driver_pickup_car_id", driverPickupLocationArrayList.get(position).getPickupcarid());
		        editor.putString("js_driver_pickup_user_id", driverPickupLocationArrayList.get(position).getPickupuserid());
		        editor.putString("LOGIN_ID", LOGIN_ID);
		        editor.commit(); 
			}
		});	
	
		ImageView imgCloseInDriverPickup = (ImageView) driverPickupListView.findViewById(R.id.img_driver_pickup_lists_close_icon);
		imgCloseInDriverPickup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DriverHomeFragmentActivity.class);
				startActivity(intent);
			}
		});		
		
		return driverPickupListView;
	}

	private void loadDriverPickupList() {
		// The non-cancelable dialog is dismissed on every response path and by the error listener.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		// Cleared before reloading so that rows from an earlier load are not repeated.
		driverPickupLocationArrayList.clear();

		// For example, LOGIN_ID 42 gives CONST_SERVER_URL followed by
		// ride_nows/driverdata/42.json.
		String url = PickupUtilities.CONST_SERVER_URL + "ride_nows/driverdata/" + LOGIN_ID + ".json";
		Log.e("url", url);


		StringRequest pickupListRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Dismissed before parsing, so no dialog is left showing if a
							// JSONException below is thrown; that exception is only logged.
							dialog.dismiss();
							Log.e("DriverPickUpListResult", response);

							String js_pickup_location = "", js_drop_location = "", js_driver_pickup_car_id="";
							
							try {
								JSONObject driver_pickup_list_obj = new JSONObject(response);
								// Both keys are required; if either is missing, getString throws,
								// the catch only logs it, and nothing is shown.
								String error = driver_pickup_list_obj.getString("Error");
								String message = driver_pickup_list_obj.getString("message");
								
									// Error is compared as text, and getString turns a JSON
									// boolean false into the string false. Any other value shows
									// the server's message in an alert.
									if(error.equals("false")){
										
										Log.e("IFCALLING...", "");

										// When Error is false but there is no data key, the
										// response is ignored and the list stays empty.
										if (driver_pickup_list_obj.has("data")) {	

											JSONObject driver_pickup_lists_data = driver_pickup_list_obj.getJSONObject("data");
											
											if (driver_pickup_lists_data.has("ride")) {	
											
												JSONArray driver_pickup_lists_ride = driver_pickup_lists_data.getJSONArray("ride");
												JSONArray driver_pickup_lists_user = driver_pickup_lists_data.getJSONArray("user");
												
												// Rows are paired by position, with ride j and user
												// j forming one entry. The count comes from the user
												// array, so a shorter ride array makes getJSONObject
												// throw and stops the loop at that row, keeping the
												// rows already added.
												for(int j = 0; j <driver_pickup_lists_user.length(); j++){
													
													JSONObject driver_pickup_ride_obj = driver_pickup_lists_ride.getJSONObject(j);
													
													js_driver_pickup_car_id = driver_pickup_ride_obj.getString("car_id");
													js_pickup_location = driver_pickup_ride_obj.getString("pickup_location");
													js_drop_location = driver_pickup_ride_obj.getString("drop_location");							
													
													JSONObject driver_pickup_user_obj = driver_pickup_lists_user.getJSONObject(j);
													
													String js_driver_pickup_user_id = driver_pickup_user_obj.getString("id");
													
													JSONObject driver_pickup_lists_user_profile = driver_pickup_user_obj.getJSONObject("user_profile");
													
													String js_first_name = driver_pickup_lists_user_profile.getString("first_name");
													String js_last_name = driver_pickup_lists_user_profile.getString("last_name");
																
													String js_full_name;
													// getString returns the text null for a JSON null,
													// so a missing last name gives just the first name;
													// for example, Kofi and null give Kofi.
													if (js_last_name.equals("null"))
														js_full_name = js_first_name;
													else
														js_full_name = js_first_name + " " + js_last_name;
													String js_mobile = driver_pickup_lists_user_profile.getString("mobile");
		
													DriverPickupList driverPickupList = new DriverPickupList(js_full_name, js_mobile, js_pickup_location, js_drop_location, js_driver_pickup_car_id, js_driver_pickup_user_id);
													
													driverPickupLocationArrayList.add(driverPickupList);
													// Notified after each add so the ListView stays in
													// step with the backing list.
													driverPickupListAdapter.notifyDataSetChanged();

												}
											}
											else {

                                                Log.e("ElseCalling...", "");

                                                // Single-booking path: data must hold userimage,
                                                // booking and confirmuser with user_profile,
                                                // otherwise JSONException is thrown and no detail
                                                // screen opens.
                                                String userimage = driver_pickup_list_obj.getJSONObject("data").getString("userimage");

                                                JSONObject jsonObject = driver_pickup_list_obj.getJSONObject("data").getJSONObject("booking");
                                                String pickuplocation = jsonObject.getString("booking_place");
                                                String droplocation = jsonObject.getString("end_place");
                                                String username = driver_pickup_list_obj.getJSONObject("data").getJSONObject("confirmuser").getString("username");
                                                String mobile = driver_pickup_list_obj.getJSONObject("data").getJSONObject("confirmuser").getJSONObject("user_profile").getString("mobile");
                                                String first_name = driver_pickup_list_obj.getJSONObject("data").getJSONObject("confirmuser").getJSONObject("user_profile").getString("first_name");
                                                String last_name = driver_pickup_list_obj.getJSONObject("data").getJSONObject("confirmuser").getJSONObject("user_profile").getString("last_name");

                                                // An empty or null-text last name leaves only the
                                                // first name. This combined name goes to the detail
                                                // screen as username, while the server's own
                                                // username field is only logged.
                                                if(last_name.equals("") || last_name.equals("null") || last_name.equals(null))
                                                    customer_name = first_name;
                                                else
                                                    customer_name = first_name + " " + last_name;

                                                // Replaces the list in R.id.container with the
                                                // detail screen, passing the five values under the
                                                // keys DriverPickupListDetailFragment2 reads.
                                                DriverPickupListDetailFragment2 detailFragment = new DriverPickupListDetailFragment2();
                                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                                fragmentTransaction.replace(R.id.container,detailFragment);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("username", customer_name);
                                                bundle.putString("mobile", mobile);
                                                bundle.putString("pickuplocation", pickuplocation);
                                                bundle.putString("droplocation", droplocation);
                                                bundle.putString("userimage", userimage);
                                                detailFragment.setArguments(bundle);
                                                fragmentTransaction.commit();

                                                Log.e("userimage",userimage);
                                                Log.e("pickuplocation",pickuplocation);
                                                Log.e("droplocation",droplocation);
                                                Log.e("username", username);
                                                Log.e("mobile", mobile);
                                            }

										}
								}
								else{
									// The alert can only be closed with Ok, which opens
									// DriverHomeFragmentActivity.
									showAlertMsg(getActivity(), "Taxi Hub", message);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							dialog.dismiss();
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or server error only closes the dialog; the list stays empty
						// and no message is shown.
						if (error != null) {
							dialog.dismiss();
						}else{
							dialog.dismiss();
						}
					}
				}
		);

		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(pickupListRequest);
		// Removes the cache entry stored under the request URL right after queueing the request.
		queue.getCache().remove(url);

	}
		
	private void sessionData() {
		// The ID must be read first because loadDriverPickupList builds its URL from LOGIN_ID.
		LOGIN_ID = SessionManagement1.getUserID(getActivity());
		loadDriverPickupList();	
	}
	
	/**
	 * Builds a modal alert whose only button, Ok, opens DriverHomeFragmentActivity;
	 * setCancelable(false) keeps Back from closing it.
	 */
	private void showAlertMsg(Context mContext, String title, String message){
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle(title);								
 		alertDialogBuilder.setMessage(message);
 		alertDialogBuilder.setCancelable(false);
 		alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), DriverHomeFragmentActivity.class);
					startActivity(intent);
				}
			});
 		AlertDialog alertDialog = alertDialogBuilder.create();
 		alertDialog.show();		
	}


}

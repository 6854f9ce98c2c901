/*
 * Shows the signed-in user's current ride request. When the view is created, it reads the user ID
 * from the session, posts to the server's ride_nows index endpoint for that ID, and fills the
 * pickup and drop text from the JSON reply. Two relative layouts are toggled so that one is
 * visible and the other hidden, and the no-data layout stays up until a reply with data arrives.
 * The close icon either returns to the user home activity or swaps in the trip history fragment,
 * depending on a shared navigation flag.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestStatusFragment extends Fragment{

	View userRequestStatusView;
	
	/** ConnectionDetector class */
	ConnectionDetector cd;
	/**
	 * Set once in onCreateView; a missing connection only triggers a toast, and the request is
	 * still queued.
	 */
	Boolean isInternetPresent = false;
	
	ImageView ivUserRequestStatusClose;
	
	RelativeLayout dataFoundLayout, noDataLayout;
	/**
	 * Session user ID, read in sessionData before loadRequestStatus builds its URL from it.
	 */
	public String LOGIN_ID = "";	
	TextView tvPickUpDetails, tvDropDetails, tvStatusResult;	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {		
		userRequestStatusView = inflater.inflate(R.layout.user_request_status_layout, container, false);
		
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent){
            // Internet Connection is not present
            CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
        }
		
		// Queues the network request before the views below are looked up. The response handler
		// writes to those view fields, so they must already be assigned by the time a reply is
		// delivered.
		sessionData();
				
		dataFoundLayout = (RelativeLayout) userRequestStatusView.findViewById(R.id.user_request_status_content_bottom_1);
		noDataLayout = (RelativeLayout) userRequestStatusView.findViewById(R.id.user_request_status_content_bottom_2);
		ivUserRequestStatusClose = (ImageView) userRequestStatusView.findViewById(R.id.img_user_request_status_close);
		ivUserRequestStatusClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The shared flag is cleared before leaving, so a later close on this screen takes
				// the fragment-swap branch unless the flag is set again.
				if (GlobalDataUtils.NAV_USER_HOME_TO_STATUS != null) {
					GlobalDataUtils.NAV_USER_HOME_TO_STATUS = null;
					Intent openUserOfUserHome = new Intent(getActivity(), UserHomeFragmentActivity.class);
					startActivity(openUserOfUserHome);
					getActivity().finish();					
				} else {				
					// Replaces whatever sits in R.id.container with a new trip history fragment
					// instead of finishing the activity.
					UserTripHistoryFragment userTripHistoryFragment = new UserTripHistoryFragment();
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.container, userTripHistoryFragment);
					fragmentTransaction.commit();
				}
			}
		});		
		tvPickUpDetails = (TextView) userRequestStatusView.findViewById(R.id.tv_user_request_status_pickup);
		tvDropDetails = (TextView) userRequestStatusView.findViewById(R.id.tv_user_request_status_drop);
		tvStatusResult = (TextView) userRequestStatusView.findViewById(R.id.tv_user_request_status_confirmation);
		// This is the default state while the request is pending, and it stays if the reply
		// reports an error or fails to parse.
		showNoDataLayout();
		return userRequestStatusView;
	}
	
	private void sessionData() {

		LOGIN_ID = SessionManagement1.getUserID(getActivity());
		String statusUrl = PickupUtilities.CONST_SERVER_URL + "ride_nows/index/" + LOGIN_ID + ".json";
		loadRequestStatus();
	}

	private void loadRequestStatus() {
		
		String userRequestStatusUrl = PickupUtilities.CONST_SERVER_URL + "ride_nows/index/" + LOGIN_ID + ".json";
		// The dialog cannot be cancelled by the user and is dismissed in the listeners below.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		
		StringRequest requestStatus = new StringRequest(Request.Method.POST, userRequestStatusUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					dialog.dismiss();
					try {
						JSONObject userRequestStatusResult = new JSONObject(response);

						// Android's JSONObject.getString coerces the value to a string, so either
						// a JSON boolean true or the text "true" selects the no-data layout. Any
						// other value, such as false, goes on to read the data object.
						String statusError = userRequestStatusResult.getString("Error");
						
						if (statusError.equals("true")) {
							dataFoundLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						} else {		
							JSONObject userRequestStatusData = userRequestStatusResult.getJSONObject("data");
							String userRequestStatusPickup = userRequestStatusData.getString("pickup");
							String userRequestStatusDrop = userRequestStatusData.getString("drop");
							tvPickUpDetails.setText(userRequestStatusPickup);
							tvDropDetails.setText(userRequestStatusDrop);
                            // The status text is fixed here; only pickup and drop come from the
                            // reply.
                            tvStatusResult.setText("Not Confirmed");

							dataFoundLayout.setVisibility(View.VISIBLE);
							showDataFoundLayout();
							noDataLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						// If a key such as Error, data, pickup or drop is missing, execution lands
						// here and the layouts keep their earlier state, normally the no-data view
						// set in onCreateView.
						e.printStackTrace();
					}
				
				} else {
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed only when Volley passes a non-null error object.
				if (error != null) {
					dialog.dismiss();
				}
			}
		});
		RequestQueue requestQueue = CommonUtilities.getRequestQueue(getActivity());
		requestQueue.add(requestStatus);
		// Removes any cache entry keyed by this URL after the request is queued.
		requestQueue.getCache().remove(userRequestStatusUrl);
	}

	/**
	 * Shows the no-data layout and hides the data layout; showDataFoundLayout does the reverse.
	 */
	private void showNoDataLayout() {
		dataFoundLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	}
	
	private void showDataFoundLayout() {
		dataFoundLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}
	
}

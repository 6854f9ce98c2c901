/*
 * Shows one pickup's customer name, mobile number, pickup and drop places and profile picture, all
 * read from the argument bundle. DriverPickupListsFragment builds that bundle when the server
 * returns a single confirmed booking. The drop place is also copied into the shared static
 * LatitudeLongitude.DROP_LOCATION_ADDRESS. The picture is fetched through the shared Volley queue
 * behind a modal progress dialog, and the back icon opens DriverHomeFragmentActivity.
 */
package com.dralara.cabafrica;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

public class DriverPickupListDetailFragment2 extends Fragment {
	
	View viewdriverPickupListDetail;
	ConnectionDetector cd;
	ImageView userImage;
	Bitmap userBitmap;
	/**
	 * These default to empty strings, so the text views are blank when the fragment has no
	 * arguments.
	 */
	String customerName = "", number="", image="", pickuplocation="", droplocation="";
	Boolean isInternetPresent = false;
	
	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

			viewdriverPickupListDetail = inflater.inflate(R.layout.driver_pickuplist_detail_layout_2, container, false);
			
			cd = new ConnectionDetector(getActivity());
			// Connectivity is only checked to show a toast; the screen is built either way.
			isInternetPresent = cd.isConnectingToInternet();

			if (!isInternetPresent){
				CommonUtilities
						.toastShort(getActivity(),
								"Please check your internet connection.");
			}
			
			userImage = (ImageView) viewdriverPickupListDetail.findViewById(R.id.iv_pickuplist_detail_profile_img_2);
			ImageView imgBackFromTHD = (ImageView) viewdriverPickupListDetail.findViewById(R.id.img_back_driver_pickuplist_2);

			imgBackFromTHD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DriverHomeFragmentActivity.class);
					startActivity(intent);
				}
			});

			TextView tvPickupLocation = (TextView) viewdriverPickupListDetail.findViewById(R.id.tv_pickup_lists_detail_pickup_result_2);
			TextView tvDropLocation = (TextView) viewdriverPickupListDetail.findViewById(R.id.tv_pickup_lists_detail_drop_result_2);
			TextView tvCustomerName = (TextView) viewdriverPickupListDetail.findViewById(R.id.tv_pickup_lists_cust_detail_name_result_2);
			TextView tvMobileNumber = (TextView) viewdriverPickupListDetail.findViewById(R.id.tv_pickup_lists_detail_mobile_result_2);

			Bundle bundle = getArguments();
			// Without arguments the text views show the empty defaults and no image request is
			// made.
			if(bundle!=null){
				customerName = bundle.getString("username");
				number = bundle.getString("mobile");
				image = bundle.getString("userimage");
				pickuplocation = bundle.getString("pickuplocation");
				droplocation = bundle.getString("droplocation");

				//setting drop location
				LatitudeLongitude.DROP_LOCATION_ADDRESS = droplocation;

				// An empty string and the literal text null both mean no picture and show
				// icon_profile_round; JSONObject.getString yields that text for a JSON null. Any
				// other value is treated as an image URL.
				if(image.equals(""))
				userImage.setImageResource(R.drawable.icon_profile_round);
				else if(image.equals("null"))
				userImage.setImageResource(R.drawable.icon_profile_round);
				else
				loadUserimage();
			}
			tvPickupLocation.setText(pickuplocation);
			tvDropLocation.setText(droplocation);
			tvCustomerName.setText(customerName);
			tvMobileNumber.setText(number);

		return viewdriverPickupListDetail;
	}

	private void loadUserimage() {

		// The non-cancelable dialog blocks the screen until one of the listeners below dismisses
		// it.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		// Volley scales the decoded bitmap down to fit 80 by 80 pixels, and a received bitmap is
		// passed through CommonUtilities.getCircleBitmap before it is displayed.
		ImageRequest imageRequest = new ImageRequest(image, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				// A null bitmap is handled like a failure: the dialog closes and the placeholder
				// icon is shown.
				if(response!=null) {
					dialog.dismiss();
					userBitmap = CommonUtilities.getCircleBitmap(response);
					userImage.setImageBitmap(userBitmap);
				}
				else{
					dialog.dismiss();
					userImage.setImageResource(R.drawable.icon_profile_round);
				}
			}
		},80, 80, null, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both branches dismiss the dialog and fall back to icon_profile_round, so every
				// load failure ends the same way.
				if(error!=null){
					dialog.dismiss();
					userImage.setImageResource(R.drawable.icon_profile_round);
				}
				else{
					dialog.dismiss();
					userImage.setImageResource(R.drawable.icon_profile_round);
				}
			}
		}
		);
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(imageRequest);
		// Removes the cache entry stored under the image URL right after queueing the request.
		queue.getCache().remove(image);
	}

}

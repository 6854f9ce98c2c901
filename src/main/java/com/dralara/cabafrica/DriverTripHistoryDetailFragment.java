/*
 * Shows one finished trip to a driver. The arguments Bundle supplies the date, locations, customer
 * name, number, amount parts and two image URLs, and onCreateView writes them into the inflated
 * layout. The customer picture and route map are fetched with Volley ImageRequests, each behind
 * its own non-cancelable progress dialog, and fall back to bundled drawables when the URL is
 * empty, the text "null", or the request fails. The amount-detail button opens a full-screen popup
 * with the fare breakdown, held in the pwindo field so the close icon's listener can dismiss it.
 */
package com.dralara.cabafrica;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

public class DriverTripHistoryDetailFragment extends Fragment{
	
	ImageView imgUserDth, imgMap, imgClosePopup;
	Bitmap userBitmap;
	MapView mapView;
	GoogleMap googleMap;
	Bitmap mapBitmap;
	TextView tvAmount;
	String amount, baseamount, couponcode, offeramount;
	ConnectionDetector cd;
	/**
	 * Only decides whether a warning toast appears; nothing else in the fragment reads it.
	 */
	Boolean isInternetPresent = false;
	View tripDetailView;
	private PopupWindow pwindo; 
	/**
	 * Replaced from the arguments in onCreateView before either load method runs, so the load
	 * methods always see the bundle's URLs.
	 */
	String userImage = "", mapImage = "";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		tripDetailView = inflater.inflate(R.layout.driver_trip_history_detail_layout, container, false);
		cd = new ConnectionDetector(getActivity());
		// The check only warns: the fragment still renders and still queues both image requests
		// when offline.
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
		}
		
		TextView tvDate = (TextView) tripDetailView.findViewById(R.id.tv_history_details_date_result);
		TextView tvPickupLocation = (TextView) tripDetailView.findViewById(R.id.tv_history_details_result);
		TextView tvDropLocation = (TextView) tripDetailView.findViewById(R.id.tv_history_details_drop_result);
		TextView tvCustomerName = (TextView) tripDetailView.findViewById(R.id.tv_history_details_cust_name_result);
		TextView tvMobileNumber = (TextView) tripDetailView.findViewById(R.id.tv_history_details_mobile_result);
		imgUserDth= (ImageView) tripDetailView.findViewById(R.id.img_tri_history_driver);
		imgMap = (ImageView) tripDetailView.findViewById(R.id.img_map_history_details_driver);
		tvAmount = (TextView) tripDetailView.findViewById(R.id.tv_driver_trip_history_detail_total_amount_result);
		Button btnAmountDetail = (Button) tripDetailView.findViewById(R.id.btn_driver_trip_history_detail_amount_detail);
		
		// Arguments must be set, and every key read here must hold a non-null string wherever
		// equals is later called on it, or onCreateView or the popup throws.
		Bundle bundle = getArguments();

		String customerName = bundle.getString("name");
		String number = bundle.getString("number");
		String date = bundle.getString("date");
		String pickuplocation = bundle.getString("pickuplocation");
		String droplocation = bundle.getString("droplocation");
		userImage = bundle.getString("image");
		mapImage = bundle.getString("trackingimage");
		amount = bundle.getString("amount");
		baseamount = bundle.getString("baseamount");
		couponcode = bundle.getString("couponcode");
		offeramount = bundle.getString("offeramount");
		
		ImageView imgBackFromTHD = (ImageView) tripDetailView.findViewById(R.id.img_history_details_back_driver);
		imgBackFromTHD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Going back builds a fresh list fragment and replaces this one in R.id.container;
				// no back stack entry is added, so the list starts over.
				DriverTripHistoryFragment tripHistoryFragment = new DriverTripHistoryFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.container, tripHistoryFragment);
				fragmentTransaction.commit();

			}
		});
		
		// Clearing the transformation method turns off the all-caps styling buttons get by
		// default, so the label keeps its letter case.
		btnAmountDetail.setTransformationMethod(null);

		
		tvDate.setText(date);
		tvPickupLocation.setText(pickuplocation);
		tvDropLocation.setText(droplocation);
		tvCustomerName.setText(customerName);
		tvMobileNumber.setText(number);
		
		// The text "null" counts as missing, like an empty string: an amount of "null" shows "0",
		// while "250" shows "250".
		if (amount.equals("" )) {
			tvAmount.setText("0");
		} else if (amount.equals("null")) {
			tvAmount.setText("0");	
		} else {
			tvAmount.setText(amount);
		}	
		// A number of "null" shows "-"; an empty number stays blank, because only the text "null"
		// is replaced here.
		if (number.equals("null")) {
			tvMobileNumber.setText("-");
		} else {
			tvMobileNumber.setText(number);
		}		
		// Either missing form keeps the round profile placeholder and skips the network call; any
		// other text is taken as a URL.
		if (userImage.equals("")) {
			imgUserDth.setImageResource(R.drawable.icon_profile_round);  
		} else if (userImage.equals("null")) {
			imgUserDth.setImageResource(R.drawable.icon_profile_round);  
		} else {  
			loadImage();  
		}
		if (mapImage.equals("")) {
			imgMap.setImageResource(R.drawable.login_bg_480_800);  
		} else if (mapImage.equals("null")) {
			imgMap.setImageResource(R.drawable.login_bg_480_800);  
		} else {  
			loadMapImage();  
		}		
		
		btnAmountDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initiatePopupWindow();
			}
		});
		
		return tripDetailView;
	}
	
	/**
	 * Fetches the customer picture from userImage and shows it cropped to a circle. The dialog is
	 * dismissed on every path, success or error, so the screen never stays blocked.
	 */
	private void loadImage() {

		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		String url = userImage;
		// The two 300 arguments cap the decoded bitmap at 300 by 300 pixels, and the null decode
		// configuration leaves the decoding format to Volley.
		ImageRequest imageRequest = new ImageRequest(url,new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						if (response != null) {
							dialog.dismiss();
							// The circular copy is kept in userBitmap and shown in place of the
							// raw square image.
							userBitmap = CommonUtilities.getCircleBitmap(response);
							imgUserDth.setImageBitmap(userBitmap);
						} else {
							dialog.dismiss();
							imgUserDth
									.setImageResource(R.drawable.icon_profile_round);
						}
					}

				}, 300, 300, null, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							dialog.dismiss();
							imgUserDth
									.setImageResource(R.drawable.icon_profile_round);
						} else {
							dialog.dismiss();
						}
					}
				});

		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(imageRequest);
		// Drops any cache entry stored under this URL as the request is queued, so a copy saved on
		// an earlier visit is not served.
		queue.getCache().remove(url);
	}
	
	/**
	 * Same flow as loadImage for the route map, except that a null bitmap only closes the dialog
	 * and leaves the current image as it is, with no placeholder.
	 */
	private void loadMapImage() {

		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		String url = mapImage;
		ImageRequest imageRequest = new ImageRequest(url,new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						if (response != null) {
							dialog.dismiss();
							imgMap.setImageBitmap(response);
						} else {
							dialog.dismiss();
						}
					}

				}, 300, 300, null, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							dialog.dismiss();
							// An error swaps in the same background drawable used when no map URL
							// was given.
							imgMap.setImageResource(R.drawable.login_bg_480_800);
						} else {
							dialog.dismiss();
						}
					}
				});

		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(imageRequest);
		queue.getCache().remove(url);
	}
	
	/**
	 * Builds the fare-breakdown popup on each click; the same two missing forms as onCreateView
	 * are shown as "0" for amounts and as "-" for the coupon code.
	 */
	private void initiatePopupWindow()  
	   {
	       try { 
	          //We need to get the instance of the LayoutInflater
	           LayoutInflater inflater = (LayoutInflater) getActivity()
	                   .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
	           View layout = inflater.inflate(R.layout.screen_popup,
	                   (ViewGroup) getActivity().findViewById(R.id.popup_element));
	           // The popup fills the screen and is focusable, so it takes input until it is
	           // dismissed.
	           pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);  
	           pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);  
	           
	           // The close listener reads pwindo, which is assigned just above, so the window
	           // always exists by the time the icon can be clicked.
	           imgClosePopup = (ImageView) layout.findViewById(R.id.img_close_popup);
	           imgClosePopup.setOnClickListener(cancel_button_click_listener);
	           
	           TextView tvBaseAmount = (TextView) layout.findViewById(R.id.tv_screen_popup_base_amount_result);
	           TextView tvCouponCode = (TextView) layout.findViewById(R.id.tv_screen_popup_coupon_code_result);
	           TextView tvOfferAmount = (TextView) layout.findViewById(R.id.tv_screen_popup_offer_amount_result);
	           TextView tvAmountPaid = (TextView) layout.findViewById(R.id.tv_screen_popup_amount_paid_result);
	           
				// For example, a baseamount of "" or "null" shows "0", and "120" shows "120".
				if (baseamount.equals("" )) {
					tvBaseAmount.setText("0");
				} else if (baseamount.equals("null")) {
					tvBaseAmount.setText("0");	
				} else {
					tvBaseAmount.setText(baseamount);
				}
				if (couponcode.equals("" )) {
					tvCouponCode.setText("-");
				} else if (couponcode.equals("null")) {
					tvCouponCode.setText("-");	
				} else {
					tvCouponCode.setText(couponcode);
				}
				if (offeramount.equals("" )) {
					tvOfferAmount.setText("0");
				} else if (offeramount.equals("null")) {
					tvOfferAmount.setText("0");	
				} else {
					tvOfferAmount.setText(offeramount);
				}
				// Amount paid uses the same amount value as the total on the main screen, so the
				// two always match.
				if (amount.equals("" )) {
					tvAmountPaid.setText("0");
				} else if (amount.equals("null")) {
					tvAmountPaid.setText("0");	
				} else {
					tvAmountPaid.setText(amount);
				}
	           
	       } catch (Exception e) {         
	           // Any exception in building or filling the popup is printed and not rethrown. If it
	           // happens after showAtLocation, the window stays open with the fields filled so
	           // far.
	           e.printStackTrace();   
	       }  
	   }  
	 
	    /**
	     * Dismisses the popup held in pwindo; a later click on the amount button creates a new
	     * window.
	     */
	    private android.view.View.OnClickListener cancel_button_click_listener = new android.view.View.OnClickListener() {  
	       public void onClick(View v) {
	           pwindo.dismiss();  
	       }  
	   };  

}

/*
 * Shows the fare estimate for a trip. onCreateView reads the pickup and drop coordinates and
 * addresses from the fragment arguments and copies the pickup into static LatitudeLongitude
 * fields. It then calls fareEstimate, whose background task posts the trip with the selected car
 * type, city and vehicle, and writes the returned "data" string into the price view. The same pass
 * fills the from/to labels and the vehicle label and image from GlobalDataUtils.CAR_TYPE_ID. Two
 * buttons return to SourceDestFragmentActivity with different navForClear extras and reset the
 * destination fields.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.CitySession;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFareEstimateFragment extends Fragment{
	String TAG = "UFEF";
	/**
	 * Coordinates stay 0.0 when the fragment has no arguments; in that case no fare request is
	 * sent at all.
	 */
	Double start_lat = 0.0;
	Double start_lng = 0.0;
	Double end_lat   = 0.0;
	Double end_lng   = 0.0;
	String start_address = "";
	String end_address   = "";
	View fareEstimateView;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	TextView tvEndAddr;
	/**
	 * Filled from the city session by getCurrentCity and sent as the "city" parameter of the fare
	 * request.
	 */
	String CURRENT_CITY = "";
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		fareEstimateView = inflater.inflate(R.layout.fare_estimate_layout, container, false);
		// Must run before fareEstimate below, because CURRENT_CITY is read when the request
		// arguments are built.
		getCurrentCity();
		//connection detector class
		cd = new ConnectionDetector(getActivity());
		//get Internet status
		isInternetPresent = cd.isConnectingToInternet();
		//check for Internet status
		if (!isInternetPresent) {
			// Only a toast: the fare request below is still started without a connection, and its
			// failure surfaces later in onPostExecute.
			CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
		} 
		
		Bundle args = getArguments();
		if (args!=null) {
			// Both address keys must be present, because start_address and end_address have their
			// lengths read further down.
			start_lat     = args.getDouble("start_lat");
			start_lng     = args.getDouble("start_lng");
			end_lat       = args.getDouble("end_lat");
			end_lng       = args.getDouble("end_lng");
			start_address = args.getString("start_address");
			end_address   = args.getString("end_address");
			// The pickup point is stored in static fields shared across the app, not just in this
			// fragment.
			LatitudeLongitude.PICKUP_LOC_LAT = start_lat;
			LatitudeLongitude.PICKUP_LOC_LONG = start_lng;
			// The argument order must match the positional params[0..9] read in doInBackground;
			// coordinates are sent as Double.toString text such as "-1.2921".
			fareEstimate(GlobalDataUtils.CAR_TYPE_ID, CURRENT_CITY, end_lat.toString(), end_lng.toString(), start_lat.toString(), start_lng.toString(), start_address, end_address, GlobalDataUtils.VEHICLE_ID, LatitudeLongitude.CURRENT_LOCATION_ADDRESS);
		}
		ImageView imgBackFromFE = (ImageView) fareEstimateView.findViewById(R.id.img_fare_estimate_back);
		imgBackFromFE.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back image sends "navForClearNo" and leaves
				// LatitudeLongitude.DEST_LOCATION_ADDRESS untouched, unlike the new-destination
				// button, which sends "navForClearYes" and blanks it.
				Intent backClearSetPassInt = new Intent(getActivity(), SourceDestFragmentActivity.class);
				backClearSetPassInt.putExtra("navForClear", "navForClearNo");
				startActivity(backClearSetPassInt);
				end_address = "";
				end_lat   = null;
				end_lng   = null;
				
			}
		});
		
		TextView tvStartAddr = (TextView) fareEstimateView.findViewById(R.id.tv_fare_estimate_from_addr);
		tvEndAddr = (TextView) fareEstimateView.findViewById(R.id.tv_fare_estimate_to_addr);
		TextView tvCarType = (TextView) fareEstimateView.findViewById(R.id.btn_fare_estimate_car_type); 
		ImageView ivVehicleType = (ImageView) fareEstimateView.findViewById(R.id.img_fare_estimate_car);
		
		//check condition over 35 chars start address
		if (start_address.length()>35) {
			// Both branches store the full, untruncated address in the shared pickup field; only
			// the label is shortened.
			LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = start_address;
			Log.d("PICK_UP_LOCATION_ADDRESS -- fare", LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
			tvStartAddr.setText(start_address.substring(0, 35)+"...");
		} else {
			// This branch logs the previous shared value before overwriting it, while the other
			// branch logs the new one.
			Log.d("PICK_UP_LOCATION_ADDRESS -- fare", LatitudeLongitude.PICK_UP_LOCATION_ADDRESS);
			LatitudeLongitude.PICK_UP_LOCATION_ADDRESS = start_address;
			tvStartAddr.setText(start_address);
		}
		//check condition over 35 chars dest address
		if (end_address.length()>35) { 
			tvEndAddr.setText(end_address.substring(0, 35)+"...");
		} else {
			tvEndAddr.setText(end_address);
		}
		// Ids "1" to "5" pick the label and icon; any other id leaves both as the layout defines
		// them.
		if (GlobalDataUtils.CAR_TYPE_ID.equals("1")) {
		   tvCarType.setText("TaxiX"); 
		   ivVehicleType.setImageResource(R.drawable.icon_car_right);
		} else if(GlobalDataUtils.CAR_TYPE_ID.equals("2")){
			tvCarType.setText("TaxiExec");
			ivVehicleType.setImageResource(R.drawable.icon_car_right);
		}
		 else if(GlobalDataUtils.CAR_TYPE_ID.equals("3")){
				tvCarType.setText("TaxiLux");
				ivVehicleType.setImageResource(R.drawable.icon_car_right);
		
		}
		 else if(GlobalDataUtils.CAR_TYPE_ID.equals("4")){
				tvCarType.setText("Boda");
				ivVehicleType.setImageResource(R.drawable.bike);
		}
		 else if(GlobalDataUtils.CAR_TYPE_ID.equals("5")){
				ivVehicleType.setImageResource(R.drawable.auto);
				tvCarType.setText("Tuk");
		}
		//to apply typeface to the text
		Button btnEnterDest = (Button) fareEstimateView.findViewById(R.id.btn_fare_estimate_new_destination);
		btnEnterDest.setTypeface(CommonUtilities.fontStyle(getActivity()));
		btnEnterDest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent backClearSetPassInt = new Intent(getActivity(), SourceDestFragmentActivity.class);
				backClearSetPassInt.putExtra("navForClear", "navForClearYes");
				startActivity(backClearSetPassInt);
				LatitudeLongitude.DEST_LOCATION_ADDRESS = "";
				end_address = "";
				end_lat     = null;
				end_lng     = null;
			}
		});

		return fareEstimateView;
	}
	
	/**
	 * Wraps a local AsyncTask; the ten values are passed through execute and read back by
	 * position, so the order here, in the execute call and in doInBackground must stay in step.
	 */
	private void fareEstimate(String car_type_id, String city, String end_lat, String end_lng, String start_lat, String start_lng, String start_adr, String end_adr, String vehicle_id, String current_loaction_address) {
		class FareEstimateAsynTask extends AsyncTask<String, Void, String>{
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is shown on the UI thread and cannot be cancelled, so the screen is
				// blocked until onPostExecute dismisses it.
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				//get all params
				String car_type_id = params[0];
				String city = params[1];
				String end_lat = params[2];
				String end_lng = params[3];
				String start_lat = params[4];
				String start_lng = params[5];
				String start_adr = params[6];
				String end_adr = params[7];
				String vehicle_id = params[8];
				String current_loaction_address = params[9];
				//add as a name value pairs
				BasicNameValuePair cartypeid = new BasicNameValuePair("cartypeid", car_type_id);
				BasicNameValuePair City = new BasicNameValuePair("city", city);
				BasicNameValuePair endlat = new BasicNameValuePair("endlatitude", end_lat);
				BasicNameValuePair endlng = new BasicNameValuePair("endlongitude", end_lng);
				BasicNameValuePair startlat = new BasicNameValuePair("startlatitude", start_lat);
				BasicNameValuePair startlng = new BasicNameValuePair("startlongitude", start_lng);
				BasicNameValuePair startAdr = new BasicNameValuePair("pickuplocation", start_adr);
				BasicNameValuePair endAdr = new BasicNameValuePair("droplocation", end_adr);
				BasicNameValuePair vehicleid = new BasicNameValuePair("vehicleid", vehicle_id);
				BasicNameValuePair curlocationAdr = new BasicNameValuePair("bookingplace", current_loaction_address);
				//create a list
				List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
				listValuePairs.add(cartypeid);
				listValuePairs.add(City);
				listValuePairs.add(endlat);
				listValuePairs.add(endlng);
				listValuePairs.add(startlat);
				listValuePairs.add(startlng);
				listValuePairs.add(startAdr);
				listValuePairs.add(endAdr);
				listValuePairs.add(vehicleid);
				listValuePairs.add(curlocationAdr);
				String fare_estimate_url = PickupUtilities.CONST_SERVER_URL + "cars/userfaredetail.json";
				// The reply is the raw response text; a null result is handled in onPostExecute.
				String fare_estimate_result = CommonUtilities.POST_METHOD(listValuePairs, fare_estimate_url);
				return fare_estimate_result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// On a null result the dialog is dismissed but no message is shown and the price
				// keeps its previous text.
				if (result!=null) {
					Log.d("result-fare-estimate", result);
					TextView tvPrice = (TextView) fareEstimateView.findViewById(R.id.tv_fare_estimate_price);
					JSONObject fare_estimate_obj;
					try {
						fare_estimate_obj = new JSONObject(result);
						// These reads discard their values but still require the "Error" and
						// "message" keys: a reply missing either key, or "data", goes to the
						// catch. Error is not compared, so "data" is displayed whatever it says.
						fare_estimate_obj.getString("Error");
						fare_estimate_obj.getString("message");
						String data               = fare_estimate_obj.getString("data");
						tvPrice.setText(data);
					} catch (JSONException e) {
						e.printStackTrace();
						// Any unparseable body, such as an HTML error page, is reported as a
						// connectivity problem.
						CommonUtilities.toastShort(getActivity(), "Check Internet");
					}
				}
			}
		}
		//begin the above asyntask
		new FareEstimateAsynTask().execute(car_type_id, city, end_lat, end_lng, start_lat, start_lng, start_adr, end_adr, vehicle_id, current_loaction_address);
	}
	
	//get current city from the session
	private void getCurrentCity() {
		// Needs an attached activity, which is why it is called from onCreateView.
		CURRENT_CITY = CitySession.getUserCurrrentCity(getActivity());
	}
}

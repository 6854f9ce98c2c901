/*
 * Lets a driver register a new vehicle or update an existing one, posting the form to the server
 * and opening DriverHomeFragmentActivity on success. onCreateView builds the form, stores the
 * current GPS fix in LatitudeLongitude, starts loadCarsType, and prefills fields from
 * GlobalDataUtils and the fragment arguments; a non-empty GlobalDataUtils.CAR_NAME puts the screen
 * in edit mode. Widget listeners keep VEHICLEID, CARTYPEID and OWNRENT current in fields, and the
 * button validates the form and sends it through loadCardReg (add) or loadCarEdit (edit). Both
 * requests post the same form fields plus the shared coordinates, and edit also sends carid taken
 * from the arguments.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.locationmanager.GPSTracker;
import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class CarRegFragment extends Fragment {

	View carRegView;
	TextView tvTitleCR, tvCarType;
	EditText etCarName, etCarNumber;
	Spinner spnrCarType, spnrVehicleType;
	RadioButton rbtnOwnCar, rbtnRentCar;
	Button btnRegCar;
	ProgressDialog pdialog;
	/**
	 * Vehicle id sent to the server, set by the vehicle spinner: 1 Taxi, 2 Boda, 3 Tuk; the
	 * default of 1 matches Taxi at row 0.
	 */
	String VEHICLEID = "1";
	/**
	 * Car type id sent to the server; Boda and Tuk fix it at 4 and 5, and for Taxi it is read from
	 * the type spinner when the button is pressed.
	 */
	String CARTYPEID = "";
	/**
	 * Sent as the rental field: "0" owned, "1" rented; it stays empty until a radio button is
	 * checked, and while empty the button refuses to submit.
	 */
	String OWNRENT = "";
	String LOGIN_USER_ID = "";
	/**
	 * Chooses the submit path, "carreg" or "caredit", and is set near the end of onCreateView.
	 */
	String carUrl = "";
	/**
	 * Filled from the fragment arguments; carID goes into the edit URL and form, and carType
	 * drives the initial type selection.
	 */
	String carID = "", carMemberCapacity = "", carRent = "", carType = "",
			CARID = "";
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * Parallel lists filled by loadCarsType, where index i holds the id and the name of the same
	 * car type entry.
	 */
	ArrayList<String> carsIdArrayList, carsNameArrayList;
	/**
	 * Name and number text captured on each button press and read by both request paths.
	 */
	String CARNAME = "", CARNUMBER = "";
	GPSTracker gps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		carRegView = inflater.inflate(R.layout.car_reg_layout, container, false);

		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();

		// check for Internet status
		if (!isInternetPresent) {
			// Only a warning: the screen is still built and the type request is still sent without
			// a connection.
			CommonUtilities.toastShort(getActivity(),
					"You don't have internet connection.");
		}
		gps = new GPSTracker(getActivity());

		// check if GPS enabled
		if (gps.canGetLocation()) {

			// These statics are read later as the latitude and longitude form fields; without a
			// fix they keep whatever values they already held.
			LatitudeLongitude.CURRENT_LAT = gps.getLatitude();
			LatitudeLongitude.CURRENT_LONG = gps.getLongitude();

			Log.e("car_current_lat", "" + LatitudeLongitude.CURRENT_LAT);
			Log.e("car_current_long", "" + LatitudeLongitude.CURRENT_LONG);

		}

		// The request is queued before the lists and spnrCarType below exist; this works because
		// Volley delivers its response on the main thread after onCreateView has returned.
		loadCarsType();
		carsIdArrayList = new ArrayList<String>();
		carsNameArrayList = new ArrayList<String>();
		LOGIN_USER_ID = SessionManagement1.getUserID(getActivity());
		// Arguments are optional; without them carID and carType keep their empty defaults.
		Bundle b = getArguments();
		if (b != null) {
			carID = b.getString("carid");
			carMemberCapacity = b.getString("membercapacity");
			carType = b.getString("cartype");
			carRent = b.getString("carrent");

			Log.e("carType", carType);

		}
		ImageView imgBackFromCarReg = (ImageView) carRegView
				.findViewById(R.id.img_back_car_reg);
		// Going home also clears the shared GlobalDataUtils car fields and the form, so the next
		// time this screen opens it starts in register mode.
		imgBackFromCarReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						DriverHomeFragmentActivity.class);
				startActivity(intent);

				GlobalDataUtils.CAR_NAME = "";
				GlobalDataUtils.CAR_NUMBER = "";
				GlobalDataUtils.CAR_RENTAL = "";
				GlobalDataUtils.CAR_TYPE = "";
				etCarName.setText("");
				etCarNumber.setText("");
				spnrCarType.setSelection(0);
				rbtnRentCar.setChecked(false);
				rbtnOwnCar.setChecked(false);
				btnRegCar.setText("Register your cars");
			}
		});

		tvTitleCR = (TextView) carRegView.findViewById(R.id.tv_reg_car);
		tvTitleCR.setText("Register Car");

		spnrCarType = (Spinner) carRegView.findViewById(R.id.spnr_car_type);
		spnrVehicleType = (Spinner) carRegView
				.findViewById(R.id.spnr_vehicle_type);

		etCarName = (EditText) carRegView.findViewById(R.id.et_car_name);
		etCarNumber = (EditText) carRegView.findViewById(R.id.et_car_num);

		rbtnOwnCar = (RadioButton) carRegView.findViewById(R.id.rbtn_own_car);
		rbtnRentCar = (RadioButton) carRegView.findViewById(R.id.rbtn_rent_car);
		tvCarType = (TextView) carRegView.findViewById(R.id.tv_car_name);

		List<String> vehicleList = new ArrayList<String>();
		vehicleList.add("Taxi");
		vehicleList.add("Boda");
		vehicleList.add("Tuk");

		ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_text_layout, R.id.tv_city_name,
				vehicleList);
		spnrVehicleType.setAdapter(vehicleAdapter);
		vehicleAdapter.notifyDataSetChanged();
		// Keeps VEHICLEID and CARTYPEID in step with the chosen vehicle and swaps the type spinner
		// for a fixed label for Boda and Tuk. Choosing Taxi leaves CARTYPEID as it was. This
		// listener also fires when the spinner first lays out on Taxi, and when loadCarsType
		// selects Boda or Tuk in code.
		spnrVehicleType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (spnrVehicleType.getSelectedItem().equals("Taxi")) {

							VEHICLEID = "1";

							spnrCarType.setVisibility(View.VISIBLE);
							tvCarType.setVisibility(View.GONE);

						} else if (spnrVehicleType.getSelectedItem().equals(
								"Boda")) {
							VEHICLEID = "2";
							CARTYPEID = "4";
							spnrCarType.setVisibility(View.GONE);
							tvCarType.setVisibility(View.VISIBLE);
							tvCarType.setText("Boda");
						} else {
							VEHICLEID = "3";
							CARTYPEID = "5";
							spnrCarType.setVisibility(View.GONE);
							tvCarType.setVisibility(View.VISIBLE);
							tvCarType.setText("Tuk");
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Each listener unchecks the other button so that only one stays checked; unchecking never
		// clears OWNRENT, so it keeps the last checked choice.
		rbtnOwnCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					OWNRENT = "0";
					rbtnRentCar.setChecked(false);
				}

			}
		});

		rbtnRentCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					OWNRENT = "1";
					rbtnOwnCar.setChecked(false);
				}

			}
		});

		btnRegCar = (Button) carRegView.findViewById(R.id.car_reg);
		// A null transformation method shows the label in its own letter case instead of the
		// theme's all caps.
		btnRegCar.setTransformationMethod(null);
		btnRegCar.setTypeface(CommonUtilities.fontStyle(getActivity()));

		// Checks the name, then the number, then ownership, and shows a toast for the first one
		// missing; only when all three are set does it choose a request path.
		btnRegCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CARNAME = etCarName.getText().toString();
				CARNUMBER = etCarNumber.getText().toString();

				if (CARNAME.equals("")) {
					CommonUtilities.toastShort(getActivity(),
							"Please enter car name");
				} else if (CARNUMBER.equals("")) {
					CommonUtilities.toastShort(getActivity(),
							"Please enter car number");
				} else if (OWNRENT.equals("")) {
					CommonUtilities.toastShort(getActivity(),
							"Please Choose Owned / Rented Car");
				} else {
					// a taxi's type is the selected row (Boda and Tuk set theirs with the vehicle)
					if (VEHICLEID.equals("1") && spnrCarType.getSelectedItemPosition() >= 0) {
						// The position indexes carsIdArrayList because the adapter rows come from
						// the parallel name list; getSelectedItemPosition returns -1 while no rows
						// exist, which the guard above skips.
						CARTYPEID = carsIdArrayList.get(spnrCarType.getSelectedItemPosition());
					}
					// carUrl always holds one of these two values once onCreateView has run.
					if (carUrl.equals("carreg")) {
						new loadCardReg().execute();
					} else if (carUrl.equals("caredit")) {
						loadCarEdit();
					}

				}
			}
		});

		// A saved name in GlobalDataUtils means an existing car: the button and the title switch
		// to update wording, and submit goes to loadCarEdit.
		if (GlobalDataUtils.CAR_NAME.equals("")) {
			etCarName.setText("");
			carUrl = "carreg";
		} else {
			etCarName.setText(GlobalDataUtils.CAR_NAME);
			btnRegCar.setText("Update your cars");
			tvTitleCR.setText("Update Vehicle");
			carUrl = "caredit";
		}
		if (GlobalDataUtils.CAR_NUMBER.equals("")) {
			etCarNumber.setText("");
		} else {
			etCarNumber.setText(GlobalDataUtils.CAR_NUMBER);
		}

		// Shows the fixed label for Boda ("4") and Tuk ("5"), and keeps the type spinner visible
		// for other values. loadCarsType applies the zero-based selection again once the spinner
		// has its adapter: "1" → row 0, "2" → row 1, "3" → row 2.
		if (carType.equals("")) {

			spnrCarType.setSelection(0);

		} else if (carType.equals("1")) {

			spnrCarType.setVisibility(View.VISIBLE);
			tvCarType.setVisibility(View.GONE);
			spnrCarType.setSelection(Integer.parseInt(carType));

		} else if (carType.equals("2")) {

			spnrCarType.setVisibility(View.VISIBLE);
			tvCarType.setVisibility(View.GONE);
			spnrCarType.setSelection(Integer.parseInt(carType));

		} else if (carType.equals("3")) {

			spnrCarType.setVisibility(View.VISIBLE);
			tvCarType.setVisibility(View.GONE);
			spnrCarType.setSelection(Integer.parseInt(carType));

		} else if (carType.equals("4")) {
			spnrCarType.setVisibility(View.GONE);
			tvCarType.setVisibility(View.VISIBLE);
			tvCarType.setText("Boda");

		} else if (carType.equals("5")) {
			spnrCarType.setVisibility(View.GONE);
			tvCarType.setVisibility(View.VISIBLE);
			tvCarType.setText("Tuk");
		} else {

			spnrCarType.setVisibility(View.VISIBLE);
			tvCarType.setVisibility(View.GONE);
			spnrCarType.setSelection(Integer.parseInt(carType));

		}
		// CAR_RENTAL "false" checks Owned and any other non-empty value checks Rented; checking
		// fires the listeners above, so OWNRENT becomes "0" or "1" without a tap.
		if (GlobalDataUtils.CAR_RENTAL.equals("")) {
			rbtnRentCar.setChecked(false);
			rbtnOwnCar.setChecked(false);
		} else if (GlobalDataUtils.CAR_RENTAL.equals("false")) {
			rbtnRentCar.setChecked(false);
			rbtnOwnCar.setChecked(true);
		} else {
			rbtnRentCar.setChecked(true);
			rbtnOwnCar.setChecked(false);
		}

		return carRegView;
	}

	/**
	 * Posts listValuePairs as a form-encoded body with Apache HttpClient and returns the whole
	 * response body as a string. It blocks, so it runs from loadCardReg's doInBackground. If the
	 * request throws, is stays null, building the reader below then throws, and the method returns
	 * the empty string instead of null.
	 */
	public static String POST_METHOD(
			List<NameValuePair> listValuePairs, String url) {
		InputStream is = null;
		String json = "";
		try {
			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();

			UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
					listValuePairs);

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(encodedFormEntity);
			HttpResponse response = httpClient.execute(httpPost);

			response.getEntity();

			// receive response as inputStream
			if (response != null) {
				is = response.getEntity().getContent();
			}

		} catch (Exception e) {
		}
		// Decodes the body as ISO-8859-1 line by line and appends a newline after each line, so a
		// non-empty result always ends with a newline.
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			json = sb.toString();
			return json;

		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}
		return json;
	}

	/**
	 * Register path: shows a blocking dialog, posts the form off the main thread through
	 * POST_METHOD, then reads the JSON reply back on the main thread.
	 */
	class loadCardReg extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in a field so that onPostExecute can dismiss it.
			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Loading...");
			pdialog.setCancelable(false);
			pdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Eight form fields go in the body; the user id is also part of the URL.
			BasicNameValuePair basicUId = new BasicNameValuePair("userid",
					LOGIN_USER_ID);

			BasicNameValuePair basicCarId = new BasicNameValuePair("cartypeid",
					CARTYPEID);
			BasicNameValuePair basicVehicleId = new BasicNameValuePair(
					"vehicleid", VEHICLEID);

			BasicNameValuePair basicCarName = new BasicNameValuePair("name",
					CARNAME);
			BasicNameValuePair basicCarNumber = new BasicNameValuePair(
					"number", CARNUMBER);
			BasicNameValuePair basicRental = new BasicNameValuePair("rental",
					OWNRENT);
			BasicNameValuePair basicLatitude = new BasicNameValuePair(
					"latitude", String.valueOf(LatitudeLongitude.CURRENT_LAT));
			BasicNameValuePair basicLongitude = new BasicNameValuePair(
					"longitude", String.valueOf(LatitudeLongitude.CURRENT_LONG));

			List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
			listValuePairs.add(basicUId);
			listValuePairs.add(basicCarId);
			listValuePairs.add(basicVehicleId);
			listValuePairs.add(basicCarName);
			listValuePairs.add(basicCarNumber);
			listValuePairs.add(basicRental);
			listValuePairs.add(basicLatitude);
			listValuePairs.add(basicLongitude);

			Log.e("listValuePairs", listValuePairs.toString());
			String carRegUrl = PickupUtilities.CONST_SERVER_URL + "cars/add/"
					+ LOGIN_USER_ID + ".json";
			Log.e("car-reg-url", carRegUrl);
			String carRegResult = POST_METHOD(listValuePairs, carRegUrl);

			return carRegResult;
		}

		@Override
		protected void onPostExecute(String carRegResult) {
			super.onPostExecute(carRegResult);
			pdialog.dismiss();

			// A body starting with "<HTML>" is treated as a connection problem; anything else is
			// parsed as JSON.
			if (carRegResult != null && !carRegResult.startsWith("<HTML>")) {

				Log.e("userLikesUrlResult", carRegResult);

				try {

					// Both "Error" and "message" must be present, because getString throws
					// JSONException otherwise; the catch below only logs it, so no toast appears.
					JSONObject car_rg_obj = new JSONObject(carRegResult);
					String error = car_rg_obj.getString("Error");
					String message = car_rg_obj.getString("message");

					Log.e("message", message);

					// Error is compared as the string "true": the server message is shown and the
					// user stays on the form.
					if (error.equals("true")) {
						CommonUtilities.toastShort(getActivity(), message);

					} else {
						CommonUtilities.toastShort(getActivity(),
								"Registered Successfully");

						Intent intent = new Intent(getActivity(),
								DriverHomeFragmentActivity.class);
						startActivity(intent);

						// The home activity has already been started before this optional data
						// array is read.
						if (car_rg_obj.has("data")) {

							JSONArray car_reg_array = car_rg_obj
									.getJSONArray("data");

							for (int w = 0; w < car_reg_array.length(); w++) {

							}

						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else {

				CommonUtilities.toastShort(getActivity(), "Check Internet");

			}
		}
	}

	/**
	 * Edit path: sends the form with Volley as a POST to cars/edit/<user id>/<car id>.json and
	 * shows a non-cancelable dialog until a reply or an error arrives.
	 */
	private void loadCarEdit() {
		String carRegUrl = PickupUtilities.CONST_SERVER_URL + "cars/edit/"
				+ LOGIN_USER_ID + "/" + carID + ".json";
		Log.e("car_edit_url", carRegUrl);
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		final StringRequest carRegReq = new StringRequest(Request.Method.POST,
				carRegUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String carRegResponse) {

						if (carRegResponse != null) {

							dialog.dismiss();
							try {
								JSONObject car_rg_obj = new JSONObject(
										carRegResponse);
								String error = car_rg_obj
										.getString("Error");
								String validation = car_rg_obj
										.getString("message");
								// A "true" Error shows the server message and returns; otherwise a
								// success toast is shown and the home screen opened.
								if (error.equals("true")) {
									CommonUtilities.toastShort(getActivity(), validation);
									return;
								}
								CommonUtilities
										.toastShort(
												getActivity(),
												"Vehicle details are updated successfully");
								Intent intent = new Intent(getActivity(),
										DriverHomeFragmentActivity.class);
								startActivity(intent);

								// Unlike the add reply, data is read here as an object; a value
								// that is not an object throws JSONException, which is caught
								// after navigation has already started.
								if (car_rg_obj.has("data")) {

									JSONObject car_reg_array = car_rg_obj
											.getJSONObject("data");

									for (int w = 0; w < car_reg_array.length(); w++) {
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {

							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							dialog.dismiss();
						}
					}
				}) {
			// Volley encodes this map as the form body: the add fields plus carid.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("carid", carID);
				params.put("userid", LOGIN_USER_ID);
				params.put("cartypeid", CARTYPEID);
				params.put("vehicleid", VEHICLEID);
				params.put("name", CARNAME);
				params.put("number", CARNUMBER);
				params.put("rental", OWNRENT);
				
				params.put("latitude", String.valueOf(LatitudeLongitude.CURRENT_LAT));
				params.put("longitude", String.valueOf(LatitudeLongitude.CURRENT_LONG));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");

				return params;
			}

		};
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(carRegReq);
		queue.getCache().remove(carRegUrl);

	}

	/**
	 * Fetches the car type map with a GET to cars/loadcartype.json, fills the parallel id and name
	 * lists and the type spinner, then applies the preselection from carType. The lists are only
	 * appended to, and they are created fresh in each onCreateView before the reply arrives.
	 */
	private void loadCarsType() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		String carsTypeUrl = PickupUtilities.CONST_SERVER_URL + "cars/loadcartype.json";
		Log.e("carsTypeUrl", carsTypeUrl);

		final StringRequest loadCarTypeReq = new StringRequest(Request.Method.GET,
				carsTypeUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String carTypeReponse) {

						if (carTypeReponse != null) {

							dialog.dismiss();

							try {
								JSONObject carTypeObject = new JSONObject(
										carTypeReponse);

								// Re-serializing lets the flat object be split as text, in the key
								// order the JSONObject keeps.
								String carTypes = carTypeObject.toString();

								// flatten the JSON object into "key:value" entries
								String carsArray[] = carTypes.replace("{", "")
										.replace("}", "").replace("\"", "")
										.split(",");

								// Each entry is split by character class, not at the colon:
								// letters give the name, digits and dots give the id. For example
								// "7:Mini" yields the name Mini and the id 7; a name containing
								// spaces or digits loses them, and its digits join the id.
								for (int i = 0; i < carsArray.length; i++) {

									carsNameArrayList
											.add(carsArray[i]
													.replaceAll("[^\\p{Alpha}]",
															""));
									carsIdArrayList.add(carsArray[i]
											.replaceAll("[^\\d.]", ""));

								}

								// Built from the name list, so each row position indexes both
								// lists.
								CarsSpinnerAdapter carsSpinnerAdapter = new CarsSpinnerAdapter(
										getActivity(),
										R.layout.spinner_text_layout,
										carsNameArrayList);

								spnrCarType.setAdapter(carsSpinnerAdapter);

								// The zero-based rows assume the first three entries are types 1
								// to 3 in that order. For 4 and 5 the vehicle spinner moves to
								// Boda or Tuk, which fires its listener and sets VEHICLEID and
								// CARTYPEID.
								if (carType.equals("")) {

									spnrCarType.setSelection(0);

								} else if (carType.equals("1")) {

									spnrCarType.setSelection(0);

								} else if (carType.equals("2")) {

									spnrCarType.setSelection(1);

								} else if (carType.equals("3")) {

									spnrCarType.setSelection(2);

								} else if (carType.equals("4")) {
									spnrCarType.setVisibility(View.GONE);
									tvCarType.setVisibility(View.VISIBLE);
									spnrVehicleType.setSelection(1);
									tvCarType.setText("Boda");
								} else if (carType.equals("5")) {
									spnrCarType.setVisibility(View.GONE);
									tvCarType.setVisibility(View.VISIBLE);
									spnrVehicleType.setSelection(2);
									tvCarType.setText("Tuk");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Either way the dialog is dismissed, and the type spinner keeps no
						// adapter.
						if (error != null) {
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				});

		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(loadCarTypeReq);
		queue.getCache().remove(carsTypeUrl);

	}

	/**
	 * Renders each spinner row and dropdown row from the fragment's two lists by position, not
	 * from the adapter's own items.
	 */
	private class CarsSpinnerAdapter extends ArrayAdapter<String> {

		public CarsSpinnerAdapter(Context context, int resourceId,
				ArrayList<String> objects) {
			super(context, resourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView; the name and id views
		 * share one position, so both lists must have the same length.
		 */
		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			View mySpinner = getActivity().getLayoutInflater().inflate(
					R.layout.spinner_text_layout, parent, false);

			TextView tvCityName = (TextView) mySpinner
					.findViewById(R.id.tv_city_name);
			if (carsNameArrayList.size() >= 0) {
				tvCityName.setText(carsNameArrayList.get(position));
			}

			TextView tvCityId = (TextView) mySpinner
					.findViewById(R.id.tv_city_id);
			if (carsIdArrayList.size() > 0) {
				tvCityId.setText(carsIdArrayList.get(position));
			}
			return mySpinner;
		}
	}
}

/*
 * Builds the rider sign-up screen. It loads city and country choices from the server into two
 * spinners, checks the form fields in a fixed order, and posts them to the register endpoint. It
 * then runs an OTP step in a popup. Parallel name and id lists back the spinners, each with a
 * "Select ..." placeholder at index 0, and the selected spinner position indexes both lists when
 * the form is sent. A successful register response stores the returned user id, which both the OTP
 * submit request and the resend request send back. A terms page can replace the form inside the
 * same layout and be hidden again.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the view listeners, the network callbacks and the OTP
 * popup, so onCreateView must have bound the views before any of the other methods run.
 */
public class SignupRiderFragment extends Fragment{
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Root of the inflated layout; every findViewById lookup in onCreateView goes through it.
	 */
	View riderView;

	Spinner spnrCityRiderSignup, spnrCountryRiderSignup;
	CountrySpinnerAdapter adapter;
	RelativeLayout tcUserlayout, userLayoutBottom;
	WebView wvTc;
	TextView tvTCRider, tvTitle;
	ImageView imgBackFromUser, imgBackFromUserTc;
	ScrollView signupUserScrollView;

	/**
	 * City names and ids are parallel lists, so entry i of one belongs to entry i of the other.
	 * onCreateView puts the placeholder pair ("Select City", "0") at index 0, and loadCityList
	 * appends the server entries after it, so one spinner position indexes both lists.
	 */
	ArrayList<String> cityNamesList = new ArrayList<String>();
	ArrayList<String> cityIdsList = new ArrayList<String>();

	/**
	 * Same parallel layout as the city lists, with ("Select Country", "0") at index 0 and server
	 * entries appended by loadCountriesList.
	 */
	ArrayList<String> countryNamesList = new ArrayList<String>();
	ArrayList<String> countryIdsList = new ArrayList<String>();
	/**
	 * Maps each parsed country display name to its id. It is built in loadCountriesList before the
	 * country adapter is set, and the country spinner listener reads it to choose a dialing code.
	 * The placeholder is never put in it, so a lookup for "Select Country" returns null.
	 */
	HashMap<String, String> hmSpinnerIdVal;

	EditText etUnameRiderSignup, etPwdRiderSignup, etConfirmPwdRiderSignup, etEmailRiderSignup,
	etMobileRiderSignup, etFnameRiderSignup, etLnameRiderSignup, etMobileCountryCodeRiderSignup;
	TextView etDobRiderSignup;
	RadioButton rbtnMaleRiderSignup, rbtnFemaleRiderSignup;
	CheckBox cbTcRiderSignup;

	/**
	 * Values read from the form on each Sign Up tap. GENDER is written only by the radio listeners
	 * ("1" or "2"), and TC only by the checkbox ("1" or empty). An empty string means nothing has
	 * been chosen.
	 */
	String FNAME="", LNAME="",
	UNAME = "",PWD="", CPWD="", EMAIL = "", DAY="", MONTH="",YEAR="",GENDER="",MOBILE = "",
	CITYID = "",COUNTRYID="",TC="";
	
	ConnectionDetector cd;
	/**
	 * Checked once when the view is created; it only drives a warning toast.
	 */
	Boolean isInternetPresent = false;
	AlertDialog otpPopDialog;
	/**
	 * Set from the register response only when the server reports no error. Both submitOtpVolley
	 * and resendVolley send it as user_id.
	 */
	String userIdForOtp;
	EditText etOtp;
    /**
     * Stays null until the country spinner's first selection event, then gets a non-null marker so
     * the default selection is applied once.
     */
    String country=null;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passes false for attachToRoot because the fragment manager attaches the returned view
		// itself.
		riderView = inflater.inflate(R.layout.signup_rider_layout, container, false);
		
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		// The connectivity result only shows a toast; both loads below are queued either way.
		if(!isInternetPresent){
			CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
		}
		adapter = new CountrySpinnerAdapter(getActivity(), R.layout.spinner_text_layout,
				countryNamesList );

		// These calls only queue the requests, and their listeners append to the lists when a
		// response arrives. The placeholders added below must end up at index 0, because the Sign
		// Up checks treat a selected position of 0 or less as nothing chosen.
		loadCityList();
		loadCountriesList();

		cityIdsList.clear();
		cityNamesList.clear();
		countryIdsList.clear();
		countryNamesList.clear();
		cityIdsList.add("0");
		cityNamesList.add("Select City");
		countryIdsList.add("0");
		countryNamesList.add("Select Country");

		imgBackFromUser = (ImageView)riderView.findViewById(R.id.img_back_rider);
		// Replaces this fragment with RegisterFragment in the activity's content view. The
		// transaction is added to the back stack, so system back returns to this screen.
		imgBackFromUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterFragment registerFragment = new RegisterFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(android.R.id.content, registerFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

		signupUserScrollView = (ScrollView)riderView.findViewById(R.id.sv_rider);
		tcUserlayout = (RelativeLayout)riderView.findViewById(R.id.tc_layout_user);
		userLayoutBottom = (RelativeLayout)riderView.findViewById(R.id.rider_layout_bottom);
		wvTc = (WebView)riderView.findViewById(R.id.wv_tc_user);
		tvTitle = (TextView)riderView.findViewById(R.id.tv_sign_up_rrider);
		imgBackFromUserTc = (ImageView)riderView.findViewById(R.id.img_back_tc_user);

        tvTitle.setText("Signup");
		// Starts with the form shown and the terms page hidden.
		hideTermsConds();

		etFnameRiderSignup = (EditText)riderView.findViewById(R.id.et_fname_rider);
		etLnameRiderSignup = (EditText)riderView.findViewById(R.id.et_lname_rider);
		etUnameRiderSignup = (EditText)riderView.findViewById(R.id.et_uname_rider);
		etPwdRiderSignup = (EditText)riderView.findViewById(R.id.et_pwd_rider);
		etConfirmPwdRiderSignup = (EditText)riderView.findViewById(R.id.et_cpwd_rider);
		etEmailRiderSignup = (EditText)riderView.findViewById(R.id.et_email_rider);
		etDobRiderSignup = (TextView)riderView.findViewById(R.id.et_dob_rider);
		etMobileCountryCodeRiderSignup = (EditText)riderView.findViewById(R.id.et_mobile_country_code_rider);
		etMobileRiderSignup = (EditText)riderView.findViewById(R.id.et_mobile_rider2);
		tvTCRider = (TextView)riderView.findViewById(R.id.tv_tc_rider);
		rbtnMaleRiderSignup = (RadioButton)riderView.findViewById(R.id.rbtn_male_rider);
		rbtnFemaleRiderSignup = (RadioButton)riderView.findViewById(R.id.rbtn_female_rider);

		// Makes the two radio buttons exclusive by hand: checking one records its gender code and
		// unchecks the other. An uncheck event changes nothing, so GENDER keeps its last value.
		rbtnMaleRiderSignup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					GENDER="1";
					rbtnFemaleRiderSignup.setChecked(false);
				}
			}
		});
		rbtnFemaleRiderSignup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					GENDER="2";
					rbtnMaleRiderSignup.setChecked(false);
				}

			}
		});
		// Opens a date picker on today's date and writes the chosen date as zero-padded
		// MM/dd/yyyy. For example, 7 March 1990 arrives as (1990, 2, 7), because DatePicker months
		// and Calendar.MONTH are both zero-based, and it is shown as 03/07/1990. The Sign Up
		// handler splits this text on "/".
		etDobRiderSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar mcurrentDate=Calendar.getInstance();
				int mYear=mcurrentDate.get(Calendar.YEAR);
				int mMonth=mcurrentDate.get(Calendar.MONTH);
				int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog=new DatePickerDialog(getActivity(),new
						DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								mcurrentDate.set(Calendar.YEAR, year);
								mcurrentDate.set(Calendar.MONTH, monthOfYear);
								mcurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);


								String myFormat = "MM/dd/yyyy";
								// A fixed locale keeps the output in the expected pattern whatever
								// the device locale is.
								SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
								
								etDobRiderSignup.setText(sdf.format(mcurrentDate.getTime()));
							}
						},mYear, mMonth, mDay);
				// Caps the picker at the current time so a future birth date cannot be chosen.
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				datePickerDialog.setTitle(getResources().getString(R.string.hello_world));
				
				datePickerDialog.show();
			}
		});

		spnrCityRiderSignup = (Spinner)riderView.findViewById(R.id.spnr_city_rider);
		spnrCountryRiderSignup = (Spinner)riderView.findViewById(R.id.spnr_country_rider);

		cbTcRiderSignup= (CheckBox)riderView.findViewById(R.id.cb_tc_rider);
		// TC mirrors the checkbox: "1" when checked, empty otherwise. The Sign Up checks test only
		// for the empty string.
		cbTcRiderSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					TC="1";
				}
				else if(!((CheckBox)v).isChecked()){
					TC="";
				}
			}
		});

		tvTCRider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsConds();
			}
		});
		Button btnRiderSignup = (Button)riderView.findViewById(R.id.btn_rider_su);
		// Shows the label with its own casing instead of the button theme's text transformation.
		btnRiderSignup.setTransformationMethod(null);
		btnRiderSignup.setTypeface(CommonUtilities.fontStyle(getActivity()));

		// Reads every field, then checks them in a fixed order. The first failing check shows a
		// toast and ends the tap, and only when all checks pass does it resolve the spinner ids
		// and call riderSignUp.
		btnRiderSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FNAME = etFnameRiderSignup.getText().toString();
				LNAME = etLnameRiderSignup.getText().toString();
				UNAME = etUnameRiderSignup.getText().toString();
				PWD = etPwdRiderSignup.getText().toString();
				CPWD = etConfirmPwdRiderSignup.getText().toString();
				EMAIL = etEmailRiderSignup.getText().toString();

				// Date of birth is shown as MM/dd/yyyy
				String dob = etDobRiderSignup.getText().toString();
				// For "03/07/1990" this gives MONTH "03", DAY "07" and YEAR "1990". When the text
				// is empty, split returns a single empty element, and the guard below avoids
				// indexing past it.
				String[] split_dob = dob.split("/");

				if (!dob.equals("")) {
					MONTH = split_dob[0];
					DAY = split_dob[1];
					YEAR = split_dob[2];
				}

				// MOBILE is the country code and the number joined together; for example, "+254"
				// and "712345678" give "+254712345678", which is 13 characters.
				MOBILE = etMobileCountryCodeRiderSignup.getText().toString()
						+ etMobileRiderSignup.getText().toString();

				if (FNAME.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter firstname");
				} else if(FNAME.length() <= 2){
					CommonUtilities.toastShort(getActivity(), "Firstname should have only min 3 and max 15 characters");
				}else if(FNAME.length() > 15){
					CommonUtilities.toastShort(getActivity(), "Firstname should have only min 3 and max 15 characters");
				} else if (LNAME.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter lastname");
				} else if(LNAME.length() <= 2){
					CommonUtilities.toastShort(getActivity(), "Lastname should have only min 3 and max 15 characters");
				}else if(LNAME.length() > 15){
					CommonUtilities.toastShort(getActivity(), "Lastname should have only min 3 and max 15 characters");
				} else if (UNAME.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter username");
				} else if(UNAME.length() <= 2){
					CommonUtilities.toastShort(getActivity(), "Username should have only min 3 and max 15 characters");
				}else if(UNAME.length() > 15){
					CommonUtilities.toastShort(getActivity(), "Username should have only min 3 and max 15 characters");
				} else if (PWD.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter password");
				} else if(PWD.length()<=5){
					CommonUtilities.toastShort(getActivity(), "Password should be min 6 and max 20 characters");
				} else if(PWD.length()>20){
					CommonUtilities.toastShort(getActivity(), "Password should be min 6 and max 20 characters");
				}else if (!CPWD.equals(PWD)) {
					CommonUtilities.toastLong(getActivity(), "Password and confirm password should be same");
				} else if (EMAIL.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter email address");
				} else if (dob.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please enter DOB");
				} else if (GENDER.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please choose gender ");
				} else if (MOBILE.equals("")) {
					CommonUtilities.toastShort(getActivity(), "Please Enter Mobile Number");
				} else if(MOBILE.length() > 9 && MOBILE.length()<=15){
				// Position 0 is the placeholder. The <= 0 test also covers a spinner with no
				// adapter yet, which reports no selection as -1.
				if(spnrCityRiderSignup.getSelectedItemPosition() <= 0){
					CommonUtilities.toastShort(getActivity(), "Please choose city");
				}else if(spnrCountryRiderSignup.getSelectedItemPosition() <= 0){
					CommonUtilities.toastShort(getActivity(), "Please choose country");
				}else if (TC.equals("")){
					CommonUtilities.toastLong(getActivity(), "Please check terms and conditions");
				}else if(etMobileCountryCodeRiderSignup.getText().toString().equals("") ||
						etMobileCountryCodeRiderSignup.getText().toString().replace(" ", "").equals("")){
					CommonUtilities.toastShort(getActivity(), "Please enter country code");
				}
				else{
					// Because the lists are parallel, the selected position picks the matching
					// server id from each id list.
					CITYID = cityIdsList.get(spnrCityRiderSignup.getSelectedItemPosition());
					COUNTRYID = countryIdsList.get(spnrCountryRiderSignup.getSelectedItemPosition());
					riderSignUp(FNAME, LNAME, UNAME, PWD, CPWD, EMAIL, MONTH, DAY, YEAR, GENDER, MOBILE,
							CITYID, COUNTRYID, TC);
				}
			}else{
				CommonUtilities.toastShort(getActivity(), "Please give valid mobile number");
			}
			}
		});
        // On the first event this forces position 125 once. On each event it looks up the shown
        // name's id: ids "125" and "109" fill in a fixed dialing code and lock the field, and any
        // other listed country clears and unlocks it. The placeholder has no map entry, so
        // selecting it leaves the field as it is.
        spnrCountryRiderSignup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Preselect the default country on the first selection event
                if(country==null){
                    country="fulFilled";
                    // This selection triggers a further event for the new position, and because
                    // country is already non-null, that event skips this block.
                    spnrCountryRiderSignup.setSelection(125);

                }
                // The spinner items come from the same strings that were used as map keys,
                // including the leading space left by parsing, so the lookups match.
                String spinnerSelectedValue = parent.getItemAtPosition(position).toString();
                if (hmSpinnerIdVal.get(spinnerSelectedValue) != null) {
                    if (hmSpinnerIdVal.get(spinnerSelectedValue).equals("125")) {
                        etMobileCountryCodeRiderSignup.setText("+254");
                        etMobileCountryCodeRiderSignup.setEnabled(false);

                    } else if (hmSpinnerIdVal.get(spinnerSelectedValue).equals("109")) {
                        etMobileCountryCodeRiderSignup.setText("+91");
                        etMobileCountryCodeRiderSignup.setEnabled(false);
                    } else {
                        etMobileCountryCodeRiderSignup.setText("");
                        etMobileCountryCodeRiderSignup.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
		return riderView;
	}

	/**
	 * Shows a non-cancelable progress dialog while the cities load. It is dismissed on a non-null
	 * response or on any error.
	 */
	private void loadCityList() {
		final ProgressDialog dialog;
		dialog = new ProgressDialog (getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		// The request is a plain GET with no parameters.
		String cityUrl = PickupUtilities.CONST_SERVER_URL + "users/loadcity.json";

		StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, cityUrl,
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						if (response != null) {
							dialog.dismiss();

							JSONObject city_obj;
							try {
								// Flatten the JSON object into "name id" entries
								city_obj = new JSONObject(response);
								String city_obj_string = city_obj.toString();
								city_obj_string = city_obj_string.replace("{", "");
								city_obj_string = city_obj_string.replace("}", "");
								city_obj_string = city_obj_string.replace(":", " ");
								city_obj_string = city_obj_string.replace(", ", " ");
								city_obj_string = city_obj_string.replace("\"", "");

								String[] city_list = city_obj_string.split(",");
								for (int i = 0; i < city_list.length; i++) {
									// The name keeps everything except digits, so "12 Alpha" gives
									// " Alpha" with a leading space. The id keeps only digits and
									// dots, giving "12". A digit inside a name is removed from the
									// name and added to the id.
									String citynames = city_list[i].replaceAll("[0-9]", "");
									cityNamesList.add(citynames);
									String cityids = city_list[i].replaceAll("[^\\d.]", "");
									cityIdsList.add(cityids);
								}
								// The adapter is built over the same cityNamesList, and its views
								// read that list directly, so the placeholder stays at position 0.
								// If parsing throws, the exception is swallowed and no adapter is
								// set.
								spnrCityRiderSignup.setAdapter(new CitySpinnerAdapter(getActivity(),
										R.layout.spinner_text_layout, cityNamesList));
							} catch (Exception e) {
							}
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
				});
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(request);
		// Drops any cached response stored under this URL.
		queue.getCache().remove(cityUrl);
	}

	/**
	 * Spinner adapter whose closed view and drop-down rows are both built by getCustomView.
	 */
	private class CitySpinnerAdapter extends ArrayAdapter<String> {
		public CitySpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String>objects) {
			super(ctx, txtViewResourceId, objects);
		}
		@Override
		public View getDropDownView( int position, View cnvtView,ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and fills in the name and
		 * id at the given position from the fragment's city lists. The size checks skip setText
		 * when a list is empty.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.spinner_text_layout,
					parent, false);
			TextView tvCityName = (TextView) mySpinner
					.findViewById(R.id.tv_city_name);
			if(cityNamesList.size()>0) {
				tvCityName.setText(cityNamesList.get(position));
			}
			TextView tvCityId = (TextView) mySpinner
					.findViewById(R.id.tv_city_id);
			if(cityIdsList.size()>0) {
				tvCityId.setText(cityIdsList.get(position));
				Log.d("city_id_list", cityIdsList.get(position));
			}
			return mySpinner;
		}
	}


	/**
	 * Works like loadCityList, using the same flattening, but with no progress dialog and an empty
	 * error handler. It also builds the name-to-id map that the country spinner listener reads.
	 */
	private void loadCountriesList() {
		String coutryUrl = PickupUtilities.CONST_SERVER_URL + "users/loadcountry.json";

		StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, coutryUrl,
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						if (response != null) {
							Log.e("Country_list", response);

							JSONObject country_obj;
							try {
								// Flatten the JSON object into "name id" entries
								country_obj = new JSONObject(response);
								String country_obj_string = country_obj.toString();
								country_obj_string = country_obj_string.replace("{", "");
								country_obj_string = country_obj_string.replace("}", "");
								country_obj_string = country_obj_string.replace(":", " ");
								country_obj_string = country_obj_string.replace(", ", " ");
								country_obj_string = country_obj_string.replace("\"", "");

								String[] country_list = country_obj_string.split(",");

								// A fresh map is built for each response and is complete before
								// setAdapter below, so the selection events that follow find it
								// filled.
								hmSpinnerIdVal = new HashMap<String, String>();
								for (int i = 0; i < country_list.length; i++) {
									String countrynames = country_list[i].replaceAll("[0-9]", "");
									countryNamesList.add(countrynames);
									String countryids = country_list[i].replaceAll("[^\\d.]", "");
									countryIdsList.add(countryids);
									// If two names parse to the same text, the later put replaces
									// the earlier id, so the map keeps one id per name.
									hmSpinnerIdVal.put(countrynames, countryids);
								}
								spnrCountryRiderSignup.setAdapter(new CountrySpinnerAdapter(getActivity(),
										R.layout.spinner_text_layout, countryNamesList));

							} catch (Exception e) {
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(request);
		queue.getCache().remove(coutryUrl);
	}

	/**
	 * Same construction as CitySpinnerAdapter but reads the country lists. It reuses the name and
	 * id text views of the shared spinner row layout.
	 */
	private class CountrySpinnerAdapter extends ArrayAdapter<String> {
		public CountrySpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String>objects) {
			super(ctx, txtViewResourceId, objects);
		}
		@Override
		public View getDropDownView( int position, View cnvtView,ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.spinner_text_layout,
					parent, false);
			TextView tvCityName = (TextView) mySpinner
					.findViewById(R.id.tv_city_name);
			if(countryNamesList.size()>0) {
				tvCityName.setText(countryNamesList.get(position));
			}
			TextView tvCityId = (TextView) mySpinner
					.findViewById(R.id.tv_city_id);
			if(countryIdsList.size()>0) {
				tvCityId.setText(countryIdsList.get(position));
			}
			return mySpinner;
		}
	}

	/**
	 * Posts the sign-up form off the main thread through an AsyncTask. The fourteen values are
	 * passed positionally, and on success the task hands off to the OTP popup.
	 */
	private void riderSignUp(final String first_name, final String last_name, final String username,
			final String password, final String confirm_password, final String email,final String month,
			final String day, final String year, final String gender_id, final String mobile,
			final String city, final String country, final String is_agree_terms_conditions) {

		class RiderSignupAsynTask extends AsyncTask<String, Void, String>{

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
				// These indexes must follow the argument order of the execute call at the end of
				// riderSignUp; for example, params[10] must be the mobile value.
				String fname_signup = params[0];
				String lname_signup = params[1];
				String uname_signup = params[2];
				String pwd_signup = params[3];
				String cpwd_signup = params[4];
				String email_signup = params[5];
				String month_signup = params[6];
				String day_signup = params[7];
				String year_signup = params[8];
				String genderid_signup = params[9];
				String mobile_signup = params[10];
				String city_signup = params[11];
				String country_signup = params[12];
				String termscondts_signup = params[13];


				NameValuePair firstname = new BasicNameValuePair("first_name", fname_signup);
				NameValuePair lastname = new BasicNameValuePair("last_name", lname_signup);
				NameValuePair username = new BasicNameValuePair("username", uname_signup);
				NameValuePair password = new BasicNameValuePair("password", pwd_signup);
				NameValuePair confirm_password = new BasicNameValuePair("confirm_password", cpwd_signup);
				NameValuePair email = new BasicNameValuePair("email", email_signup);
				NameValuePair month = new BasicNameValuePair("month", month_signup);
				NameValuePair day = new BasicNameValuePair("day", day_signup);
				NameValuePair year = new BasicNameValuePair("year", year_signup);
				NameValuePair gender_id = new BasicNameValuePair("gender_id", genderid_signup);
				NameValuePair mobile = new BasicNameValuePair("mobile", mobile_signup);
				NameValuePair city = new BasicNameValuePair("city", city_signup);
				NameValuePair country = new BasicNameValuePair("country", country_signup);
				NameValuePair is_agree_terms_conditions = new BasicNameValuePair("is_agree_terms_conditions",
						termscondts_signup);

				List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
				listValuePairs.add(firstname);
				listValuePairs.add(lastname);
				listValuePairs.add(username);
				listValuePairs.add(password);
				listValuePairs.add(confirm_password);
				listValuePairs.add(email);
				listValuePairs.add(month);
				listValuePairs.add(day);
				listValuePairs.add(year);
				listValuePairs.add(gender_id);
				listValuePairs.add(mobile);
				listValuePairs.add(city);
				listValuePairs.add(country);
				listValuePairs.add(is_agree_terms_conditions);

				String url = PickupUtilities.CONST_SERVER_URL + "users/register.json";
				// The form pairs go to CommonUtilities.POST_METHOD on the background thread. Its
				// returned body, possibly null, is passed to onPostExecute.
				String res = CommonUtilities.POST_METHOD(listValuePairs, url);
				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed before parsing, so it also closes when the result is
				// null or malformed.
				dialog.dismiss();
				if(result != null){
					Log.e("result-rider-signup", result);
					try {
						JSONObject rider_obj = new JSONObject(result);
						// getString throws JSONException when a key is missing, and the catch
						// below handles it. "Error" is compared as the text "true", not as a
						// boolean.
						String error = rider_obj.getString("Error");
						String message = rider_obj.getString("message");
						if(error.equals("true")){
							CommonUtilities.toastLong(getActivity(), message);
						}else{
							JSONObject jsonObject = new JSONObject(result);
							// The user id must be stored before otpPop runs, because the popup's
							// submit and resend requests send it.
							userIdForOtp = jsonObject.getString("user_id");
							// Clears the text fields, the radio buttons, the checkbox and the city
							// spinner; the country spinner is not reset here.
							etFnameRiderSignup.setText("");
							etLnameRiderSignup.setText("");
							etUnameRiderSignup.setText("");
							etPwdRiderSignup.setText("");
							etConfirmPwdRiderSignup.setText("");
							etEmailRiderSignup.setText("");
							etMobileRiderSignup.setText("");
							etDobRiderSignup.setText("");
							rbtnMaleRiderSignup.setChecked(false);
							rbtnFemaleRiderSignup.setChecked(false);
							cbTcRiderSignup.setChecked(false);
							spnrCityRiderSignup.setSelection(0);
							otpPop();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The argument order here defines the params indexes that doInBackground reads.
		new RiderSignupAsynTask().execute(first_name, last_name, username, password,
				confirm_password, email, month, day, year, gender_id, mobile, city, country,
				is_agree_terms_conditions);
	}

    /**
     * Shows SelectDateFragment through the child fragment manager. That fragment writes its result
     * through populateSetDate.
     */
    public void selectDate(View view) {
        DialogFragment newFragment = new SelectDateFragment();
        newFragment.show(getChildFragmentManager(), "DatePicker");
    }

    /**
     * Writes month/day/year without padding; for example, (1990, 3, 7) gives "3/7/1990". The slash
     * order matches the inline picker, so the Sign Up split still reads MONTH, DAY, YEAR.
     */
    public void populateSetDate(int year, int month, int day) {
		etDobRiderSignup.setText(new StringBuilder().append(month).append("/")
                .append(day).append("/").append(year));
    }

    /**
     * Date picker dialog fragment that starts on today's date and reports the chosen date to
     * populateSetDate.
     */
    public class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // DatePicker months are zero-based, so March arrives as 2 and is sent on as 3.
            populateSetDate(yy, mm + 1, dd);
        }
    }

	/**
	 * Swaps the form for the terms page: it hides the scroll view, the bottom bar and the main
	 * back arrow, shows the terms layout and its own back arrow, and loads the server's terms
	 * page. The progress dialog is dismissed in onPageFinished.
	 */
	private void showTermsConds(){
		tcUserlayout.setVisibility(View.VISIBLE);
		signupUserScrollView.setVisibility(View.GONE);
		imgBackFromUserTc.setVisibility(View.VISIBLE);
		imgBackFromUser.setVisibility(View.GONE);
		userLayoutBottom.setVisibility(View.GONE);
		tvTitle.setText("Terms & Conditions");
	
		wvTc.loadUrl(PickupUtilities.CONST_SERVER_URL + "pages/terms");
		final ProgressDialog dialog;
		dialog = ProgressDialog.show(getActivity(), "", "Loading...");
		wvTc.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
			}
		});
		// The terms back arrow restores the form. Its listener is set again each time the terms
		// page is shown.
		imgBackFromUserTc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTermsConds();
			}
		});
	}

	/**
	 * Reverses showTermsConds by restoring the form, the bottom bar and the main back arrow, and
	 * hiding the terms layout and its back arrow.
	 */
	private void hideTermsConds(){
		tcUserlayout.setVisibility(View.GONE);
		signupUserScrollView.setVisibility(View.VISIBLE);
		imgBackFromUserTc.setVisibility(View.GONE);
		userLayoutBottom.setVisibility(View.VISIBLE);
		imgBackFromUser.setVisibility(View.VISIBLE);
		tvTitle.setText("SignUp");
	}

	/**
	 * Builds the non-cancelable OTP popup. The dialog and its OTP field are kept in fields because
	 * the close button and the submit and resend callbacks use them after this method returns.
	 */
	private void otpPop(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.otp_pop_layout, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        ImageView ivClose = (ImageView)dialogView.findViewById(R.id.iv_otp_pop_close);
        etOtp = (EditText)dialogView.findViewById(R.id.et_otp_pop);
        TextView tvResend = (TextView)dialogView.findViewById(R.id.tv_otp_pop_resend);
        Button btnSubmit = (Button)dialogView.findViewById(R.id.btn_otp_pop_submit);
        btnSubmit.setTransformationMethod(null);

        otpPopDialog = builder.create();
        // Gives the dialog window a transparent background, so only the inflated layout's own
        // drawing shows.
        otpPopDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpPopDialog.cancel();
                Log.e("DiscussionGoingOn", "DiscussionGoingOn");
            }
        });

        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendVolley();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty or spaces-only OTP before any request is sent.
                if(etOtp.getText().toString().replace(" ","").equals("") ||
                        etOtp.getText().toString().equals("")){
                    CommonUtilities.toastShort(getActivity(), "OTP not to be empty");
                }else{
                    submitOtpVolley();
                }
            }
        });
        otpPopDialog.show();
    }

    /**
     * Posts the entered OTP and the stored user id as a form, and moves to the home screen when
     * the server reports success.
     */
    private void submitOtpVolley(){

        String submitOtpUrl = PickupUtilities.CONST_SERVER_URL + "users/otp_login.json";
        Log.e("submitOtpUrl", submitOtpUrl);
        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, submitOtpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // A body starting with "<HTML>" is treated like a missing connection and
                        // gets the same toast as a null body.
                        if (response != null && !response.startsWith("<HTML>")) {
                            Log.e("submitOtpUrlOnResponse", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String error = jsonObject.getString("Error");
                                String message = jsonObject.getString("message");
                                // "false" means the OTP was accepted. The popup is closed, and
                                // HomeFragment replaces this fragment without a back-stack entry,
                                // so back does not return to sign-up.
                                if(error.equals("false")){
                                    otpPopDialog.cancel();
                                    CommonUtilities.toastShort(getActivity(), message);
                                    HomeFragment homeFragment = new HomeFragment();
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(android.R.id.content, homeFragment);
                                    fragmentTransaction.commit();
                                }else{
                                    // On rejection the popup stays open with the OTP field
                                    // cleared, ready for another try.
                                    etOtp.setText("");
                                    CommonUtilities.toastShort(getActivity(), message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtilities.toastShort(getActivity(), "Please check your internet connection...");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only dismisses the progress dialog and logs the error; the user sees no
                        // toast.
                        if (error != null) {
                            Log.e("error", error.toString());
                            dialog.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", etOtp.getText().toString());
                params.put("user_id", userIdForOtp);

                Log.e("submitOtpUrlParams", "**********submitOtpUrlParams*************");
                Log.e("user_id", userIdForOtp);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the form encoding that matches the body Volley builds from getParams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
        queue.add(request);
        queue.getCache().remove(submitOtpUrl);
    }

    /**
     * Asks the server to resend the OTP for the stored user id. A usable response only clears the
     * OTP field, with no toast, and an error only dismisses the dialog.
     */
    private void resendVolley(){

        String resendOtpUrl = PickupUtilities.CONST_SERVER_URL + "users/resend_otp.json";
        Log.e("resendOtpUrl", resendOtpUrl);
        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, resendOtpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (response != null && !response.startsWith("<HTML>")) {
                            Log.e("resendOtpUrlOnResponse", response);
                            etOtp.setText("");
                        } else {
                            CommonUtilities.toastShort(getActivity(), "Please check your internet connection...");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.e("error", error.toString());
                            dialog.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only parameter is user_id, so userIdForOtp must already be set from a
                // successful register response.
                params.put("user_id", userIdForOtp);

                Log.e("resendOtpUrlParams", "**********resendOtpUrlParams*************");
                Log.e("user_id", userIdForOtp);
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
        // Drops any cached response stored under the resend URL.
        queue.getCache().remove(resendOtpUrl);

    }

	
}

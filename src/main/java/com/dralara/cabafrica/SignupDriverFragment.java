/*
 * Collects a driver's registration details, checks them on the device, and uploads them with a
 * license image as one multipart POST, then confirms the new account through a one-time-code
 * dialog. onCreateView wires every widget and starts two Volley GET requests whose responses
 * append city and country entries after a placeholder at index 0. The signup button copies the
 * inputs into the upper-case string fields, runs a chain of checks that stops at the first
 * failure, and hands those fields to DriverSignupAsynTask. A successful reply stores its user_id
 * in userIdForOtp, which the OTP submit and resend requests later send back. The license image
 * path comes from onActivityResult, after selectImage has launched the camera or a gallery picker.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupDriverFragment extends Fragment {

	WebView wvTc;
	RelativeLayout tcDriverlayout;
	TextView tvTCDriver, tvTitle;
	ImageView imgBackFromDriver, imgBackFromDriverTc, imgLicense;
	Button btUploadLicenseImage;
	EditText etFnameDriverSignup, etLnameDriverSignup, etUnameDriverSignup,
			etPwdDriverSignup, etConfirmPwdDriverSignup, etEmailDriverSignup,
			etMobileDriverSignup, etMobileCountryCodeDriverSignup, etLicenseNumberDriverSignup,
			etCompanyNameDriverSignup, etZipCodeDriverSignup, etCityRiderSignup;
	TextView tvDobDriverSignup;
	CheckBox cbTcDriverSignup;
	RadioButton rbtnMaleDriverSignup, rbtnFemaleDriverSignup;
	DatePicker datePickerDriver;

	 ScrollView signupDriverScrollView;
	 RelativeLayout driverLayoutBottom;

	 Spinner spnrCityDriverSignup;
	 /**
	  * Renders both the closed spinner and each dropdown row with one layout that pairs a city
	  * name with its id, read by position from cityNamesList and cityIdsList, so the two lists
	  * must keep the same length and order.
	  */
	 private class CitySpinnerAdapter extends ArrayAdapter<String> {
	  public CitySpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects) {
		   super(ctx, txtViewResourceId, objects);
		}
		@Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		  return getCustomView(position, cnvtView, prnt);
		}
		@Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
		  return getCustomView(pos, cnvtView, prnt);
		}
		/**
		 * Inflates a fresh row on every call and ignores convertView. The size checks skip filling
		 * the text while a list is empty, and position 0 holds the "Select City" placeholder with
		 * id "0".
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
	        View mySpinner = getActivity().getLayoutInflater().inflate(R.layout.spinner_text_layout, parent, false);
	        
	        TextView tvCityName = (TextView) mySpinner .findViewById(R.id.tv_city_name);
	        if (cityNamesList.size() > 0) {
	        	tvCityName.setText(cityNamesList.get(position));
			}

	        TextView tvCityId = (TextView) mySpinner .findViewById(R.id.tv_city_id);
	        if (cityIdsList.size() > 0) {
	        	tvCityId.setText(cityIdsList.get(position));
	        	Log.d("city_id_list", cityIdsList.get(position));
			}
	        
	        return mySpinner;
	    }
	}
	
	Spinner spnrCountryDriverSignup;

	 /**
	  * Uses the same row layout as the city adapter but reads countryNamesList and countryIdsList.
	  * The local variables keep their city names because the layout and its view ids are shared.
	  */
	 private class CountrySpinnerAdapter extends ArrayAdapter<String> {
	  public CountrySpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects) {
		   super(ctx, txtViewResourceId, objects);
		}
		@Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		  return getCustomView(position, cnvtView, prnt);
		}
		@Override public View getView(int pos, View cnvtView, ViewGroup prnt) {
		  return getCustomView(pos, cnvtView, prnt);
		}
		public View getCustomView(int position, View convertView, ViewGroup parent) {
	        View mySpinner = getActivity().getLayoutInflater().inflate(R.layout.spinner_text_layout, parent, false);
	        
	        TextView tvCityName = (TextView) mySpinner .findViewById(R.id.tv_city_name);
	        if (countryNamesList.size() > 0) {
	        	tvCityName.setText(countryNamesList.get(position));
			}

	        TextView tvCityId = (TextView) mySpinner .findViewById(R.id.tv_city_id);
	        if (countryIdsList.size() > 0) {
	        	tvCityId.setText(countryIdsList.get(position));
			}
	        
	        return mySpinner;
	    }
	}

	/**
	 * Stays null until the first country selection event. The listener then sets it, so the forced
	 * jump to position 125 happens only once.
	 */
	String country = null;

	//InternetConnectionDetector
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	/**
	 * Parallel lists in which position n of the names matches position n of the ids. The spinner
	 * position the user picks indexes both lists when the form is sent.
	 */
	ArrayList<String> cityNamesList = new ArrayList<String>();
	ArrayList<String> cityIdsList = new ArrayList<String>();
	
	ArrayList<String> countryNamesList = new ArrayList<String>();
	ArrayList<String> countryIdsList = new ArrayList<String>();
	
	/**
	 * Snapshot of the form, taken on each signup click. DriverSignupAsynTask reads these fields on
	 * its background thread, so they must be filled before execute is called.
	 */
	String FNAME = "", LNAME = "", UNAME = "", PWD = "", CPWD = "", EMAIL = "";
	/**
	 * GENDER and TC are not read from the widgets on click. The radio and checkbox listeners keep
	 * them current: GENDER is "1" or "2", and TC is "1" or empty.
	 */
	String DAY = "", MONTH = "", YEAR = "", GENDER = "", MOBILE = "",CITYID = "", COUNTRYID = "";
	String TC = "", LICENSE = "", COMPANY = "", ZIP = "";
	/**
	 * Absolute path of the license image. It is empty until onActivityResult stores one, and the
	 * signup checks refuse to send while it is empty.
	 */
	String picturePath = "";

	String nmProjectdId = "", toValue = "", composeMsg = "";
	View driverView; 
	
	private static final int TAKE_PHOTO = 1;
	private static final int CHOOSE_PHOTO = 21;
	static final int DATE_DIALOG_ID = 999;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		driverView = inflater.inflate(R.layout.signup_driver_layout, container,
				false);

		// The connection check only shows a warning. The city and country requests below are still
		// queued while offline.
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
		}

		// Both requests are asynchronous, and Volley delivers their responses on the main thread
		// after onCreateView returns. The clears and placeholder entries below therefore run
		// first, and the server items are appended after index 0.
		loadCityList();
		loadCountriesList();
		cityIdsList.clear();
		cityNamesList.clear();
		countryIdsList.clear();
		countryNamesList.clear();
		// Placeholder entries at index 0 with id "0". The signup checks reject a spinner position
		// of 0 or less, so this row can never be submitted.
		cityIdsList.add("0");
		cityNamesList.add("Select City");
		
		countryIdsList.add("0");
		countryNamesList.add("Select Country");

		imgBackFromDriver = (ImageView) driverView.findViewById(R.id.img_back_driver);
		// Returns to RegisterFragment and adds this transaction to the back stack, so the system
		// back key can bring the user back to this form.
		imgBackFromDriver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterFragment registerFragment = new RegisterFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		        fragmentTransaction.replace(android.R.id.content, registerFragment);
		        fragmentTransaction.addToBackStack(null);
        	    fragmentTransaction.commit();
			}
		});

		signupDriverScrollView = (ScrollView) driverView
				.findViewById(R.id.sv_driver);
		tcDriverlayout = (RelativeLayout) driverView
				.findViewById(R.id.tc_layout_driver);
		driverLayoutBottom = (RelativeLayout) driverView
				.findViewById(R.id.driver_layout_bottom);
		wvTc = (WebView) driverView.findViewById(R.id.wv_tc_driver);
		tvTitle = (TextView) driverView.findViewById(R.id.tv_sign_up_driver);
		imgBackFromDriverTc = (ImageView) driverView
				.findViewById(R.id.img_back_tc_driver);

		tvTitle.setText("Signup");

		// Starts with the form and its bottom bar visible and the terms web view hidden.
		hideTermsConds();

		etFnameDriverSignup = (EditText) driverView
				.findViewById(R.id.et_fname_driver);
		etLnameDriverSignup = (EditText) driverView
				.findViewById(R.id.et_lname_driver);
		etUnameDriverSignup = (EditText) driverView
				.findViewById(R.id.et_uname_driver);
		etPwdDriverSignup = (EditText) driverView
				.findViewById(R.id.et_pwd_driver);
		etConfirmPwdDriverSignup = (EditText) driverView
				.findViewById(R.id.et_cpwd_driver);
		etEmailDriverSignup = (EditText) driverView
				.findViewById(R.id.et_email_driver);
		tvDobDriverSignup = (TextView) driverView
				.findViewById(R.id.et_dob_driver);
		etMobileCountryCodeDriverSignup = (EditText) driverView
				.findViewById(R.id.et_mobile__country_code_driver);
		etMobileDriverSignup = (EditText) driverView
				.findViewById(R.id.et_mobile_driver);
		etLicenseNumberDriverSignup = (EditText) driverView
				.findViewById(R.id.et_license_no);
		etCompanyNameDriverSignup = (EditText) driverView
				.findViewById(R.id.et_company_name_driver);
		etZipCodeDriverSignup = (EditText) driverView
				.findViewById(R.id.et_zip_code_driver);
		tvTCDriver = (TextView) driverView.findViewById(R.id.tv_tc_driver);
		imgLicense = (ImageView) driverView
				.findViewById(R.id.img_license_bitmap);
		rbtnMaleDriverSignup = (RadioButton) driverView
				.findViewById(R.id.rbtn_male_driver);
		rbtnFemaleDriverSignup = (RadioButton) driverView
				.findViewById(R.id.rbtn_female_driver);
		
		// Each listener unchecks the other button, so only one stays checked and GENDER holds the
		// last choice. The unchecked button's listener then fires with isChecked false and changes
		// nothing.
		rbtnMaleDriverSignup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
				if (isChecked) {
					
					GENDER = "1";
					
					rbtnFemaleDriverSignup.setChecked(false);
					
				} 
			}
		});
		

		rbtnFemaleDriverSignup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
				if (isChecked) {
					GENDER = "2";
					
					rbtnMaleDriverSignup.setChecked(false);
					
				} 
			}
		});

		tvDobDriverSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog opens on today's date. onDateSet writes the chosen day back into this
				// same Calendar before formatting it.
				final Calendar mcurrentDate = Calendar.getInstance();
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
							
								mcurrentDate.set(Calendar.YEAR, year);
								mcurrentDate.set(Calendar.MONTH, monthOfYear);
								mcurrentDate.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);

								// Produces a zero-padded month first. For example, monthOfYear 2
								// and dayOfMonth 7 give "03/07/" followed by the four-digit year,
								// which the signup handler splits on "/".
								String myFormat = "MM/dd/yyyy";
								SimpleDateFormat sdf = new SimpleDateFormat(
										myFormat, Locale.US);

								tvDobDriverSignup.setText(sdf.format(mcurrentDate.getTime()));
							}

						}, mYear, mMonth, mDay);
				// Caps the picker at the current time, so no future birth date can be picked.
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				datePickerDialog.setTitle(getResources().getString(R.string.hello_world));
				datePickerDialog.show();
			}
		});

		btUploadLicenseImage = (Button) driverView.findViewById(R.id.bt_license);
		btUploadLicenseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				selectImage();
			}
		});
		
		spnrCityDriverSignup = (Spinner) driverView.findViewById(R.id.spnr_city_driver);
		spnrCountryDriverSignup = (Spinner) driverView.findViewById(R.id.spnr_country_driver);
		cbTcDriverSignup = (CheckBox) driverView.findViewById(R.id.cb_tc_driver);
		// TC mirrors the checkbox: "1" when ticked and empty otherwise. An empty TC makes the
		// signup checks stop with the terms message.
		cbTcDriverSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                	TC = "1";
				}else {
					TC = "";
				}
			}
		});

		tvTCDriver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showTermsConds();
			}
		});

		// button Signup
		Button btnDriverSignup = (Button) driverView.findViewById(R.id.btn_driver_su);
		// A null transformation shows the button label in the case it was written, without any
		// all-caps styling.
		btnDriverSignup.setTransformationMethod(null);
		btnDriverSignup.setTypeface(CommonUtilities.fontStyle(getActivity()));
		btnDriverSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				FNAME = etFnameDriverSignup.getText().toString();
				LNAME = etLnameDriverSignup.getText().toString();
				UNAME = etUnameDriverSignup.getText().toString();
				PWD = etPwdDriverSignup.getText().toString();
				CPWD = etConfirmPwdDriverSignup.getText().toString();
				EMAIL = etEmailDriverSignup.getText().toString();

				// The split runs before the emptiness test. An empty text yields a single empty
				// piece, so the indexes below are read only when the text is non-empty.
				String dob = tvDobDriverSignup.getText().toString();
				String []split_dob = dob.split("/");				
				
				// In "MM/dd/yyyy" text the first piece is the month, the second the day and the
				// third the year. The unpadded text from populateSetDate splits into the same
				// three pieces.
				if (!dob.equals("")) {
					MONTH = split_dob[0];
					DAY = split_dob[1];
					YEAR = split_dob[2];
				}
				
				// The country-code field and the local number are joined with no separator, so the
				// length check further down measures both together.
				MOBILE = etMobileCountryCodeDriverSignup.getText().toString() + etMobileDriverSignup.getText().toString();
				LICENSE =  etLicenseNumberDriverSignup.getText().toString();
				COMPANY = etCompanyNameDriverSignup.getText().toString();
				ZIP = etZipCodeDriverSignup.getText().toString();

				
				// The checks run in this order, and only the first failing one shows a toast;
				// nothing is sent unless every branch is passed. Names must have 3 to 15
				// characters and the password 6 to 20.
				if (FNAME.equals("")) {
					
					CommonUtilities.toastShort(getActivity(), "Please Enter firstname");
				} else if (FNAME.length() <= 2) {

					CommonUtilities.toastShort(getActivity(), "Firstname should have only min 3 and max 15 characters");
				} else if (FNAME.length() > 15) {

					CommonUtilities.toastShort(getActivity(), "Firstname should have only min 3 and max 15 characters");
				} else if (LNAME.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter lastname");
				} else if (LNAME.length() <= 2) {

					CommonUtilities.toastShort(getActivity(), "Lastname should have only min 3 and max 15 characters");
				} else if (LNAME.length() > 15) {

					CommonUtilities.toastShort(getActivity(), "Lastname should have only min 3 and max 15 characters");
				} else if (UNAME.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter username");
				} else if (UNAME.length() <= 2) {

					CommonUtilities.toastShort(getActivity(), "Username should have only min 3 and max 15 characters");
				} else if (UNAME.length() > 15) {

					CommonUtilities.toastShort(getActivity(), "Username should have only min 3 and max 15 characters");
				} else if (PWD.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter password");
				} else if (PWD.length() <= 5) {

					CommonUtilities.toastShort(getActivity(), "Password should be min 6 and max 20 characters");
				} else if (PWD.length() > 20) {

					CommonUtilities.toastShort(getActivity(), "Password should be min 6 and max 20 characters");
				} else if (!CPWD.equals(PWD)) {

					CommonUtilities.toastLong(getActivity(), "Password and confirm password should be same");
				} else if (EMAIL.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter email address");
				} else if (dob.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter DOB");
				} else if (GENDER.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please choose gender ");
				} else if (MOBILE.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter mobile number");
				} else if (MOBILE.length() <= 9 || MOBILE.length() > 15) {

					// Accepts 10 to 15 characters for the joined number. For example, "+254" plus
					// nine digits is 13 characters and passes, while "+91" plus six digits is 9
					// and is refused.
					CommonUtilities.toastShort(getActivity(), "Please give valid mobile number");
				} else if (picturePath.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please upload the license image");
				} else if (LICENSE.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter license number");
				} else if (COMPANY.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter company name");
				}  else if (spnrCityDriverSignup.getSelectedItemPosition() <= 0) {
					
					// Position 0 is the placeholder, and -1 means nothing is selected, so both are
					// refused.
					CommonUtilities.toastShort(getActivity(), "Please choose city");
                    
				}  else if (spnrCountryDriverSignup.getSelectedItemPosition() <= 0) {
					
					CommonUtilities.toastShort(getActivity(), "Please Choose Country");
                   
				} else if (ZIP.equals("")) {

					CommonUtilities.toastShort(getActivity(), "Please enter zip code");
				} else if (TC.equals("")) {

					CommonUtilities.toastLong(getActivity(), "Please check terms and conditions");
				}else if ( etMobileCountryCodeDriverSignup.getText().toString().equals("") || 
						etMobileCountryCodeDriverSignup.getText().toString().replace(" ", "").equals("") ) {
					
					// Runs after the mobile length check, so a blank code reaches this test only
					// when the local number alone has 10 to 15 characters. Removing spaces also
					// rejects a code made only of spaces.
					CommonUtilities.toastShort(getActivity(), "Please enter country code");
					
				}
				
				else {

						// The selected positions index the parallel id lists, so CITYID and
						// COUNTRYID become the ids the server sent. The placeholder "0" is already
						// excluded by the checks above.
						CITYID = cityIdsList.get(spnrCityDriverSignup.getSelectedItemPosition());
						COUNTRYID = countryIdsList.get(spnrCountryDriverSignup.getSelectedItemPosition());
						String DriverSignupUrl = PickupUtilities.CONST_SERVER_URL + "users/driver_register.json";
						
						// Starts a new task on each valid click. The task reads the upper-case
						// fields and picturePath as they stand when it runs.
						new DriverSignupAsynTask().execute(DriverSignupUrl);
				}
			}
		});

		spnrCountryDriverSignup
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The first selection event arrives when the adapter is attached, and this
						// block moves the spinner to position 125 once. Changing the selection
						// fires this listener again for the new position, and the flag stops it
						// from forcing the jump a second time.
						if (country == null) {
							country = "fulFilled";
							spnrCountryDriverSignup.setSelection(125);
						}

						// Get select item
						String sItem = parent.getItemAtPosition(position)
								.toString();
                        
						// hmSpinnerIdVal maps a displayed name to its id and is filled before the
						// country adapter is set, so it exists whenever this listener fires. A
						// name missing from the map leaves the code field untouched.
						if (hmSpinnerIdVal.get(sItem) != null) {

							// Ids "125" and "109" get a fixed dialling code and a locked field.
							// Any other country clears the field and lets the user type a code.
							if (hmSpinnerIdVal.get(sItem).equals("125")) {

								etMobileCountryCodeDriverSignup.setText("+254");
								etMobileCountryCodeDriverSignup.setEnabled(false);
							} else if (hmSpinnerIdVal.get(sItem).equals("109")) {

								etMobileCountryCodeDriverSignup.setText("+91");
								etMobileCountryCodeDriverSignup.setEnabled(false);
							} else {

								etMobileCountryCodeDriverSignup.setText("");
								etMobileCountryCodeDriverSignup.setEnabled(true);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		return driverView;
	}

	
	/**
	 * Built by loadCountriesList from the same parsed pieces as the country lists. When two
	 * entries share a name, the id of the later one wins.
	 */
	HashMap<String, String> hmSpinnerIdVal;
	
	/**
	 * Shows a non-cancelable progress dialog, which the success or error callback dismisses once
	 * the request completes.
	 */
	private void loadCityList() {

		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		String cityUrl = PickupUtilities.CONST_SERVER_URL + "users/loadcity.json";

		StringRequest request = new StringRequest(Request.Method.GET, cityUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						if (response != null) {

							dialog.dismiss();
							try {

								// Flattens the JSON object's text instead of reading its keys.
								// {"1":"Alpha","2":"Beta"} becomes "1 Alpha,2 Beta", which splits
								// on commas into one "id name" piece per entry. A comma inside a
								// name would produce extra pieces.
								String[] split = new JSONObject(response).toString().replace("{", "")
										.replace("}", "").replace(":", " ").replace(", ", " ").replace("\"", "").split(",");

								for (int i = 0; i < split.length; i++) {

									// Removing digits from "1 Alpha" leaves " Alpha", keeping the
									// leading space, and strips any digits that belong to the
									// name.
									String citynames = split[i].replaceAll("[0-9]", "");
									
									cityNamesList.add(citynames);
									
									// Keeping only digits and dots turns "1 Alpha" into "1".
									String cityids = split[i].replaceAll("[^\\d.]", "");
                                    
									cityIdsList.add(cityids);
								}
                                
									
								// The adapter is attached only after both lists are filled. Any
								// exception while parsing is caught silently and leaves the
								// spinner without this adapter.
								spnrCityDriverSignup.setAdapter(new CitySpinnerAdapter(getActivity(), R.layout.spinner_text_layout, cityNamesList));	

							} catch (Exception e) {
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (error != null) {

							dialog.dismiss();
						}

					}
				});
		// Adds the request to the shared queue, then removes any cached response stored under the
		// same URL.
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(request);
		queue.getCache().remove(cityUrl);

	}

	/**
	 * Parses the reply the same way as loadCityList, but shows no progress dialog. It also fills
	 * hmSpinnerIdVal for the country selection listener.
	 */
	private void loadCountriesList() {

		String coutryUrl = PickupUtilities.CONST_SERVER_URL + "users/loadcountry.json";

		StringRequest request = new StringRequest(Request.Method.GET,
				coutryUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {

							if (response != null) {
								String[] split = new JSONObject(response)
										.toString().replace("{", "")
										.replace("}", "").replace(":", " ")
										.replace(", ", " ").replace("\"", "")
										.split(",");

								hmSpinnerIdVal = new HashMap<String, String>();

								for (int i = 0; i < split.length; i++) {

									String countrynames = split[i].replaceAll(
											"[0-9]", "");
									
									countryNamesList.add(countrynames);
									
									String countryids = split[i].replaceAll(
											"[^\\d.]", "");
									
									countryIdsList.add(countryids);
									
									hmSpinnerIdVal.put(countrynames, countryids);
								}

								// Attaching this adapter leads to the first onItemSelected call,
								// which moves the selection to position 125.
								spnrCountryDriverSignup
										.setAdapter(new CountrySpinnerAdapter(
												getActivity(),
												R.layout.spinner_text_layout,
												countryNamesList));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(request);
		queue.getCache().remove(coutryUrl);

	}


	// Open the DatePicker function
	public void selectDate(View v) {
		// Shows SelectDateFragment as a child dialog. The chosen date reaches the DOB text through
		// populateSetDate.
		DialogFragment newFragment = new SelectDateFragment();
		newFragment.show(getChildFragmentManager(), "DatePicker");
	}

	// populating date in Dob text view
	public void populateSetDate(int year, int month, int day) {
		// Writes month/day/year without zero padding, for example "3/7/" and the year. The signup
		// split on "/" still yields three pieces.
		tvDobDriverSignup.setText(month + "/" + day + "/" + year);

	}

	/**
	 * A dialog fragment that opens a DatePickerDialog on today's date and passes the chosen date
	 * to the enclosing fragment.
	 */
	public class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// DatePicker months start at 0, so one is added before the date is displayed.
			populateSetDate(yy, mm + 1, dd);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Without an output URI, the camera returns only a small bitmap in the "data" extra. It is
		// compressed to JPEG at quality 90 for the saved file and scaled to 35×35 for the preview.
		if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			// The file is named after the current time in milliseconds and placed in the root of
			// external storage.
			File destination = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");

			picturePath = destination.toString();

			Bitmap newBitmap = Bitmap.createScaledBitmap(thumbnail, 35, 35,
					false);

			if (newBitmap != null) {
				imgLicense.setVisibility(View.VISIBLE);
				imgLicense.setImageBitmap(newBitmap);
			} else {
				imgLicense.setVisibility(View.GONE);
			}

			try {
				destination.createNewFile();
				FileOutputStream fo = new FileOutputStream(destination);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_CANCELED) {

		}
		if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {

			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			// If the cursor is null, lacks that column, is empty or holds no path, the method
			// returns and picturePath keeps its previous value.
			Uri selectedImageUri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(selectedImageUri,
					projection, null, null, null);
			if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()
					|| cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
				return;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String selectedImagePath = cursor.getString(column_index);
			picturePath = selectedImagePath;
			Log.d("picturePath", picturePath);
			File file = new File(selectedImagePath);

			String fileName = file.getName();

			int nameLen = fileName.length();

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

			bitmapOptions.inJustDecodeBounds = true; // obtain the size of the
														// image, without loading
														// it in memory
			BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);

			// find the best scaling factor for the desired dimensions
			int desiredWidth = 200;
			int desiredHeight = 200;
			int widthScale = bitmapOptions.outWidth;
			int heightScale = bitmapOptions.outHeight;
			// Halves both sides while each half stays at least 200. For example, 1600×1200 goes to
			// 800×600 (scale 2) and then to 400×300 (scale 4); 200×150 fails the height test, so
			// the image is decoded at about a quarter of its size. A failed bounds decode reports
			// -1, which ends the loop at scale 1.
			int scale = 1;

			while (true) {
				if (widthScale / 2 < desiredWidth
						|| heightScale / 2 < desiredHeight) {
					break;
				}
				widthScale /= 2;
				heightScale /= 2;
				scale *= 2;
			}

			// decode with the sample size
			bitmapOptions.inSampleSize = scale;
			// Turns bounds-only mode off, so the second decode returns actual pixels.
			bitmapOptions.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);

			// If decoding yields no bitmap, no preview is shown and picturePath is cleared, so the
			// signup checks ask for an image again.
			Bitmap newBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 35, 35, false);

			if (newBitmap != null) {
				imgLicense.setVisibility(View.VISIBLE);
				imgLicense.setImageBitmap(newBitmap);
			} else {
				imgLicense.setVisibility(View.GONE);
				picturePath = "";
			}

		}
		if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_CANCELED) {

		}
	}

	/**
	 * Options are matched by their label text, so these strings must match the ones compared in
	 * the click handler.
	 */
	private void selectImage() {
		final CharSequence[] items = { "Take Photo", "Choose Photo", "Cancel" };
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				getActivity());
		alertBuilder.setTitle("What do you want to do?");
		alertBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (items[item].equals("Take Photo")) {

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The result returns to onActivityResult under TAKE_PHOTO.
					startActivityForResult(intent, TAKE_PHOTO);
				} else if (items[item].equals("Choose Photo")) {

					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					// Wraps the gallery pick in a chooser; the result returns under CHOOSE_PHOTO.
					startActivityForResult(Intent.createChooser(intent, "Select File"),
							CHOOSE_PHOTO);

				} else if (items[item].equals("Cancel")) {

					dialog.dismiss();
				}
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	
	/**
	 * Shows a blocking progress dialog, sends the form as a multipart POST on a background thread,
	 * and handles the JSON reply back on the main thread.
	 */
	private class DriverSignupAsynTask extends AsyncTask<String, Void, String> {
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
			
			// The image part is built from picturePath, and FileBody reads the file when the
			// request body is written.
			File file = new File(picturePath);
			String s = null;
			try {
				HttpClient client = new DefaultHttpClient();
				String postURL = params[0];
				HttpPost post = new HttpPost(postURL);

				FileBody bin = new FileBody(file);
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// Part names are the server's field names. The image goes under "filename", and
				// the other parts carry the upper-case fields as set by the last click.
				reqEntity.addPart("filename", bin);
				reqEntity.addPart("first_name", new StringBody(FNAME));
				reqEntity.addPart("last_name", new StringBody(LNAME));
				reqEntity.addPart("username", new StringBody(UNAME));
				reqEntity.addPart("password", new StringBody(PWD));
				reqEntity.addPart("confirm_password", new StringBody(CPWD));
				reqEntity.addPart("email", new StringBody(EMAIL));
				reqEntity.addPart("month", new StringBody(MONTH));
				reqEntity.addPart("day", new StringBody(DAY));
				reqEntity.addPart("year", new StringBody(YEAR));
				reqEntity.addPart("gender_id", new StringBody(GENDER));
				reqEntity.addPart("mobile", new StringBody(MOBILE));
				reqEntity.addPart("city", new StringBody(CITYID));
				reqEntity.addPart("country", new StringBody(COUNTRYID));
				reqEntity.addPart("is_agree_terms_conditions", new StringBody(
						TC));
				reqEntity.addPart("license_number", new StringBody(LICENSE));
				reqEntity
						.addPart("company_name", new StringBody(COMPANY));
				reqEntity.addPart("zipcode", new StringBody(ZIP));

				post.setEntity(reqEntity);

				HttpResponse response = client.execute(post);

				HttpEntity resEntity = response.getEntity();

				s = EntityUtils.toString(resEntity);
				Log.d("stream:", s);

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			// s stays null when any step throws, and onPostExecute then only dismisses the dialog.
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				Log.e("result-driver-signup", result);
				try {
					JSONObject driver_obj = new JSONObject(result);
					// The reply must contain both "Error" and "message". If either key is missing,
					// a JSONException is thrown and logged, and the form stays as it was.
					String error = driver_obj.getString("Error");
					String message = driver_obj.getString("message");

					if (error.equals("true")) {

						Log.d("message", message);
						CommonUtilities.toastShort(getActivity(), message);
					} else {
						
						JSONObject jsonObject = new JSONObject(result);
						// The server's user_id is kept for the OTP submit and resend requests.
						userIdForOtp = jsonObject.getString("user_id");
						
						// Clears the visible inputs and selections. The country-code field,
						// picturePath, GENDER and TC are not reset here.
						etFnameDriverSignup.setText("");
						etLnameDriverSignup.setText("");
						etUnameDriverSignup.setText("");
						etPwdDriverSignup.setText("");
						etConfirmPwdDriverSignup.setText("");
						etEmailDriverSignup.setText("");
						etMobileDriverSignup.setText("");
						tvDobDriverSignup.setText("");
						etLicenseNumberDriverSignup.setText("");
						etCompanyNameDriverSignup.setText("");
						etZipCodeDriverSignup.setText("");
						rbtnMaleDriverSignup.setChecked(false);
						rbtnFemaleDriverSignup.setChecked(false);
						spnrCityDriverSignup.setSelection(0);
						spnrCountryDriverSignup.setSelection(0);
						imgLicense.setVisibility(View.GONE);
						
						// Opens the code dialog only on the success branch, after userIdForOtp has
						// been set.
						otpPop();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Swaps the form for the terms web view and sets the back arrow to call hideTermsConds. The
	 * progress dialog stays up until the page reports it has finished.
	 */
	private void showTermsConds() {

		tcDriverlayout.setVisibility(View.VISIBLE);
		signupDriverScrollView.setVisibility(View.GONE);
		imgBackFromDriverTc.setVisibility(View.VISIBLE);
		imgBackFromDriver.setVisibility(View.GONE);
		driverLayoutBottom.setVisibility(View.GONE);
		tvTitle.setText("Terms & Conditions");

		wvTc.loadUrl(PickupUtilities.CONST_SERVER_URL + "pages/terms");

		// This dialog is dismissed only from onPageFinished.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(),
				"", "Loading...");
		wvTc.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		imgBackFromDriverTc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideTermsConds();
			}
		});
	}

	/**
	 * Reverses showTermsConds, showing the form, bottom bar and first back arrow again.
	 */
	private void hideTermsConds() {

		tcDriverlayout.setVisibility(View.GONE);
		signupDriverScrollView.setVisibility(View.VISIBLE);
		imgBackFromDriverTc.setVisibility(View.GONE);
		driverLayoutBottom.setVisibility(View.VISIBLE);
		imgBackFromDriver.setVisibility(View.VISIBLE);
		tvTitle.setText("SignUp");
	}

	/**
	 * Created by otpPop and read by the submit callbacks. etOtp is the code field inside that
	 * dialog.
	 */
	AlertDialog otpPopDialog;
	EditText etOtp;
	/**
	 * Set from the signup reply's "user_id" and sent as the user_id parameter by both
	 * submitOtpVolley and resendVolley.
	 */
	String userIdForOtp;

	/**
	 * Builds a non-cancelable dialog. Only the close icon or a reply handled by submitOtpVolley
	 * can close it.
	 */
	private void otpPop() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.otp_pop_layout, null);
		builder.setView(dialogView);
		builder.setCancelable(false);

		final ImageView ivClose = (ImageView) dialogView
				.findViewById(R.id.iv_otp_pop_close);

		etOtp = (EditText) dialogView.findViewById(R.id.et_otp_pop);

		TextView tvResend = (TextView) dialogView
				.findViewById(R.id.tv_otp_pop_resend);
		Button btnSubmit = (Button) dialogView
				.findViewById(R.id.btn_otp_pop_submit);
		btnSubmit.setTransformationMethod(null);
		
		otpPopDialog = builder.create();
		// A transparent window background leaves only the custom layout visible.
		otpPopDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		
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
				
				// Rejects an empty or spaces-only code before any request is made.
				if (etOtp.getText().toString().replace(" ", "").equals("") || etOtp.getText().toString().equals("")) {
					
					CommonUtilities.toastShort(getActivity(), "OTP not to be empty");
				} else {

					submitOtpVolley();
				}
			}
		});
		
		otpPopDialog.show();
	}

	/**
	 * Posts otp and user_id as form fields and routes on the "Error" and "status" values in the
	 * reply.
	 */
	private void submitOtpVolley() {
		String submitOtpUrl = PickupUtilities.CONST_SERVER_URL + "users/otp_login.json";
		Log.e("submitOtpUrl", submitOtpUrl);
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		StringRequest request = new StringRequest(Request.Method.POST,
				submitOtpUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						dialog.dismiss();
						// A null reply, or one that starts with "<HTML>", is treated as a
						// connection problem and is not parsed.
						if (response != null && !response.startsWith("<HTML>")) {

							Log.e("submitOtpUrlOnResponse", response);

							try {
								JSONObject jsonObject = new JSONObject(response);
								String error = jsonObject.getString("Error");
								String message = jsonObject.getString("message");

								// "false" closes the dialog and replaces the screen with
								// HomeFragment.
								if (error.equals("false")) {

									otpPopDialog.cancel();
									CommonUtilities.toastShort(getActivity(), message);

									HomeFragment homeFragment = new HomeFragment();
									FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
									fragmentTransaction.replace(android.R.id.content, homeFragment);
									fragmentTransaction.commit();

								} else if (error.equals("true")) {

									String status = jsonObject.getString("status");

									// Statuses "2" and "3" both clear the stored session and go to
									// HomeFragment through changeFragment. Status "1" keeps the
									// dialog open and empties the field for another attempt.
									if (status.equals("2")) {

										otpPopDialog.cancel();
										CommonUtilities.toastShort(getActivity(), message);

										SessionManagement1.clearSharedPrefs(getActivity());
										changeFragment(new HomeFragment());

									} else if (status.equals("3")) {

										otpPopDialog.cancel();
										CommonUtilities.toastShort(getActivity(), message);

										SessionManagement1.clearSharedPrefs(getActivity());
										changeFragment(new HomeFragment());

									} else if (status.equals("1")) {

										etOtp.setText("");

										CommonUtilities.toastShort(getActivity(), message);

										
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {

							CommonUtilities.toastShort(getActivity(),"Please check your internet connection...");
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
				}) {

			// Volley calls this when it builds the request body, so etOtp's text is taken at send
			// time, not when the request is queued.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("otp", etOtp.getText().toString());
				params.put("user_id", userIdForOtp);

				Log.e("submitOtpUrlParams", "**********submitOtpUrlParams*************");
				Log.e("user_id", userIdForOtp);
				return params;
			};

			// The Content-Type header matches the URL-encoded body that Volley builds from
			// getParams.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			};

		};
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(request);
		queue.getCache().remove(submitOtpUrl);
	}

	/**
	 * Asks the server to send a new code for userIdForOtp. Any reply that does not start with
	 * "<HTML>" only clears the OTP field, and its content is not read.
	 */
	private void resendVolley() {
		String resendOtpUrl = PickupUtilities.CONST_SERVER_URL + "users/resend_otp.json";
		Log.e("resendOtpUrl", resendOtpUrl);
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();

		StringRequest request = new StringRequest(Request.Method.POST,
				resendOtpUrl, new Response.Listener<String>() {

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
				}, new Response.ErrorListener() {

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
				params.put("user_id", userIdForOtp);

				Log.e("resendOtpUrlParams", "**********resendOtpUrlParams*************");
				Log.e("user_id", userIdForOtp);
				return params;
			};

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			};

		};
		RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
		queue.add(request);
		queue.getCache().remove(resendOtpUrl);
	}
	
	/**
	 * Replaces the content with a fade under the tag "fragment" and does not add the transaction
	 * to the back stack, unlike the back arrow in onCreateView.
	 */
	public void changeFragment(Fragment targetFragment) {

		getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

}

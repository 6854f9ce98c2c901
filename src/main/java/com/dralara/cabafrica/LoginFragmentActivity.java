/*
 * Rider login screen that the driver login reuses: a subclass sets the layout, login type,
 * forgot-password tag and home screen in fields before onCreate reads them. The login button
 * checks both inputs, and then a background task posts the credentials to the server. On success
 * the reply fills the session and the chosen home screen replaces this one; otherwise the server
 * message or a connection alert is shown. The forgot-password link hides the login layout and puts
 * ForGotPwdFragment over the content root.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragmentActivity extends FragmentActivity {

	LinearLayout loginLayout;
	EditText etUsername, etPassword;
	Button btnLogin;
	TextView tvForgotPwd;
	String USERNAME = "", PASSWORD = "";
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Defaults for the rider login. A subclass's instance initializer overwrites them during
	 * construction, so they are set before onCreate uses them.
	 */
	int layoutId = R.layout.login_layout;
	String loginTypeId = "2", forgotPwdBack = "RIDER_LOGIN";
	Class<?> homeActivity = UserHomeFragmentActivity.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
		// This is only a warning: the screen still loads, and a login can still be tried offline.
		if (!isInternetPresent) {
			CommonUtilities.toastShort(this, "You don't have internet connection.");
		}

		loginLayout = (LinearLayout) findViewById(R.id.ll_login);
		etUsername = (EditText) findViewById(R.id.et_username_login);
		etPassword = (EditText) findViewById(R.id.et_password_login);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvForgotPwd = (TextView) findViewById(R.id.tv_forgot_pwd_login);

		// Clearing the transformation method removes the button's default all-caps styling, so its
		// label shows as written.
		btnLogin.setTransformationMethod(null);
		btnLogin.setTypeface(CommonUtilities.fontStyle(this));
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				USERNAME = etUsername.getText().toString();
				PASSWORD = etPassword.getText().toString();
				// Inputs are not trimmed. The username is checked before the password, so only the
				// first missing field is reported.
				if (USERNAME.equals("")) {
					CommonUtilities.toastShort(LoginFragmentActivity.this, "Please enter username");
				} else if (PASSWORD.equals("")) {
					CommonUtilities.toastShort(LoginFragmentActivity.this, "Please enter password");
				} else {
					new LoginAsyncTask().execute(USERNAME, PASSWORD);
				}
			}
		});

		tvForgotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records in GlobalDataUtils.FPWD_BACK which login screen opened the
				// forgot-password fragment.
				GlobalDataUtils.FPWD_BACK = forgotPwdBack;
				loginLayout.setVisibility(View.GONE);
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ForGotPwdFragment()).commit();
			}
		});
	}

	class LoginAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LoginFragmentActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
			listValuePairs.add(new BasicNameValuePair("username", params[0]));
			listValuePairs.add(new BasicNameValuePair("password", params[1]));
			// The login type is 2 by default and 3 when DriverLoginFragment sets it.
			listValuePairs.add(new BasicNameValuePair("logintypeid", loginTypeId));
			String url = PickupUtilities.CONST_SERVER_URL + "users/login.json";
			return CommonUtilities.POST_METHOD(listValuePairs, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			Log.e("loginResult", result);
			try {
				// When the request fails, POST_METHOD returns an empty string. That makes this
				// constructor throw JSONException, which leads to the connection alert below.
				JSONObject login_obj = new JSONObject(result);
				if (login_obj.getString("Error").equals("false")) {
					String firstname = login_obj.getString("firstname");
					String lastname = login_obj.getString("lastname");
					// The session stores the password from the outer PASSWORD field as it is at
					// this moment, and an empty last argument.
					SessionManagement1.createSession(LoginFragmentActivity.this, login_obj.getString("user_id"), login_obj.getString("logintypeid"),
							login_obj.getString("image"), PASSWORD, firstname + " " + lastname, login_obj.getString("email"),
							firstname, lastname, login_obj.getString("mobile"), "");
					startActivity(new Intent(LoginFragmentActivity.this, homeActivity));
					// Finishing means the back button does not return to this login screen.
					finish();
				} else {
					CommonUtilities.toastShort(LoginFragmentActivity.this, login_obj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUtilities.toastShort(LoginFragmentActivity.this, GlobalDataUtils.INTERNET_ALERTMSG);
			}
		}
	}
}

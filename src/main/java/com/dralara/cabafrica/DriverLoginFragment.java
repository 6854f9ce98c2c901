package com.dralara.cabafrica;

/** The driver's login: the login screen for login type "3", opening the driver's home. */
public class DriverLoginFragment extends LoginFragmentActivity {
	{
		layoutId = R.layout.driver_login_layout;
		loginTypeId = "3";
		forgotPwdBack = "DRIVER_LOGIN";
		homeActivity = DriverHomeFragmentActivity.class;
	}
}

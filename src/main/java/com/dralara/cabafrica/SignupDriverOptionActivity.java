package com.dralara.cabafrica;

import android.support.v4.app.Fragment;

/** The driver's sign-up: the rider's sign-up host showing SignupDriverFragment. */
public class SignupDriverOptionActivity extends UesrRegisterOptionActivity {

	@Override
	Fragment signupFragment() {
		return new SignupDriverFragment();
	}
}

package com.dralara.cabafrica;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class PickUpActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows HomeFragment directly in the window's content root, with no layout of its own.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new HomeFragment()).commit();
	}
}

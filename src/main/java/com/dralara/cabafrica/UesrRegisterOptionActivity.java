/*
 * Sign-up host that shows the fragment returned by signupFragment, the rider form by default,
 * inside its layout's container. Subclasses override that method to show another form.
 */
package com.dralara.cabafrica;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

public class UesrRegisterOptionActivity extends FragmentActivity {

	View container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_option_layout);
		container = findViewById(R.id.container);

		((ViewGroup) findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				container.setVisibility(View.GONE);
			}
			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (((ViewGroup) parent).getChildCount() == 1)
					container.setVisibility(View.VISIBLE);
			}
		});

		getSupportFragmentManager().beginTransaction().replace(R.id.container, signupFragment()).commit();
	}

	Fragment signupFragment() {
		return new SignupRiderFragment();
	}
}

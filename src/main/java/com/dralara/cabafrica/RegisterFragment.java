/*
 * Builds the sign-up choice screen. It inflates the signup layout and shows a short toast when no
 * internet connection is detected; this check only warns, and the buttons stay usable offline. The
 * back image swaps the activity's content for a new HomeFragment, and the rider and driver buttons
 * each start their own registration activity.
 */
package com.dralara.cabafrica;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

public class  RegisterFragment extends Fragment {
	View registerView;
	Button btnRiderSignup,btnDriverSignup;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		registerView = inflater.inflate(R.layout.signup_layout, container, false);
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
		}
		
		ImageView imgBackFromRegister = (ImageView)registerView.findViewById(R.id.img_back_su);
		imgBackFromRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeFragment homeFragment = new HomeFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// android.R.id.content is the activity's root content area, so the whole screen is
				// replaced rather than a nested container. The transaction is not added to the
				// back stack.
				fragmentTransaction.replace(android.R.id.content, homeFragment);
				fragmentTransaction.commit();
			}
		});
		
		
	    Typeface fontStyle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/source_sans_pro.regular.ttf");

		btnRiderSignup = (Button)registerView.findViewById(R.id.btn_rider_su);
		btnDriverSignup =  (Button)registerView.findViewById(R.id.btn_driver_su);
		// Clearing the transformation method drops the button's default text transformation, which
		// is all caps on many themes, so the labels appear exactly as written in the layout.
		btnRiderSignup.setTransformationMethod(null);
		btnDriverSignup.setTransformationMethod(null);
		btnRiderSignup.setTypeface(fontStyle);
		btnDriverSignup.setTypeface(fontStyle);
		
		btnRiderSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UesrRegisterOptionActivity.class);
				startActivity(intent);
				
			}
		});
		
		btnDriverSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SignupDriverOptionActivity.class);
				startActivity(intent);
			}
		});

		return registerView;
	}
}

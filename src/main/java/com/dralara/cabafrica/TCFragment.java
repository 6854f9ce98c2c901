/*
 * Shows the server's terms page in a WebView, with a back arrow that returns to the rider or
 * driver signup form. On creation it checks connectivity, but only to warn; the page load is
 * started either way. A progress dialog covers the screen until the WebView reports the page
 * finished. The back target comes from the shared GlobalDataUtils.TC_BACK value, read each time
 * the arrow is tapped.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;
import com.app.pickup.utils.GlobalDataUtils;

public class TCFragment extends Fragment{

	View tcView;
	WebView wvTC;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		tcView = inflater.inflate(R.layout.terms_and_contions_layout, container, false);
		
		  cd = new ConnectionDetector(getActivity());
			isInternetPresent = cd.isConnectingToInternet();
			// Being offline only produces a toast; the page load below still runs regardless.
			if (!isInternetPresent) {
				CommonUtilities.toastShort(getActivity(),"You don't have internet connection.");
			}
		
		ImageView backFromTC=(ImageView) tcView.findViewById(R.id.img_back_tc);
		backFromTC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only "SIGNUP_RIDER" and "SIGNUP_DRIVER" are handled, so any other TC_BACK value
				// leaves the arrow doing nothing. A new signup fragment replaces this one in
				// R.id.container without adding to the back stack.
				if(GlobalDataUtils.TC_BACK.equals("SIGNUP_RIDER")){
					SignupRiderFragment signupRiderFragment = new SignupRiderFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.container, signupRiderFragment);
					fragmentTransaction.commit();
				}else if(GlobalDataUtils.TC_BACK.equals("SIGNUP_DRIVER")){
					SignupDriverFragment signupDriverFragment = new SignupDriverFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.container, signupDriverFragment);
					fragmentTransaction.commit();
				}
			}
		});
		
		wvTC = (WebView) tcView.findViewById(R.id.wv_tc);
		wvTC.loadUrl(PickupUtilities.CONST_SERVER_URL + "pages/terms");
		// The dialog is shown after loadUrl has been called and before the client is set, so its
		// only dismissal is the onPageFinished callback below.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Loading...");

		wvTC.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        //show the web page in webview but not in web browser
		        return super.shouldOverrideUrlLoading(view, url);
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        // The isShowing guard lets onPageFinished run more than once, for example across
		        // redirects, without dismissing twice.
		        if (dialog.isShowing()) {
		            dialog.dismiss();
		        }
		    }
		    // The error callback adds no handling of its own beyond the default.
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		    
		  
		});
		return tcView;
    }
   
}

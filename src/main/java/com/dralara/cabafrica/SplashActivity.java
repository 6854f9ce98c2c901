package com.dralara.cabafrica;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.app.pickup.utils.ConnectionDetector;

/**
 * Splash screen that opens PickUpActivity after SPLASH_TIME_OUT milliseconds when a connection is
 * present, and otherwise shows a blinking notice with a reload button.
 */
public class SplashActivity extends Activity{
private static int SPLASH_TIME_OUT = 2000;
	
	View splashFragment;
	ConnectionDetector cd;
	Button btnInternetReload;
	TextView tvInternet;
	Boolean isInternetPresent = false;
	Handler handler = new Handler();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_screen);
		
		btnInternetReload = (Button) findViewById(R.id.btn_reload);
		btnInternetReload.setTransformationMethod(null);
		tvInternet = (TextView) findViewById(R.id.tv_splash_screen_check_internet);
		btnInternetReload.setVisibility(View.GONE);
		tvInternet.setVisibility(View.GONE);
		
		// blink animation
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500); // duration - half a second
		anim.setStartOffset(20); // start offset - 20 milliseconds
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		
		tvInternet.startAnimation(anim);
		cd = new ConnectionDetector(this);
		// Check if Internet present
		isInternetPresent = cd.isConnectingToInternet();
		// The connection is checked once here. If it is absent, no delayed start is posted, so the
		// screen stays until the user taps reload.
		if (isInternetPresent) {
			/* New Handler to start the Menu-Activity and close this Splash-Screen after some seconds.*/
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					/* Create an Intent that will start the pickup activity. */
					Intent mainIntent = new Intent(SplashActivity.this, PickUpActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			}, SPLASH_TIME_OUT);
		}else{
			btnInternetReload.setVisibility(View.VISIBLE);
			tvInternet.setVisibility(View.VISIBLE);
		}
		
		btnInternetReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reload starts a fresh SplashActivity that repeats the check, in place of this one.
				Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash (back) cancels the delayed start of the app.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

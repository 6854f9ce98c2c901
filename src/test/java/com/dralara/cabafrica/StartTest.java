/*
 * Checks both outcomes of the splash screen under Robolectric. With a network, it hands off to
 * PickUpActivity, which shows the login and register buttons. With no active network, it stays
 * open, shows a reload button and a notice, and a reload click starts the splash again.
 * Main-looper time is advanced by hand, so the splash's delayed step runs only when the test idles
 * for it.
 */
package com.dralara.cabafrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashWithConnectionOpensHomeWithLoginAndRegister() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Before any looper time passes, the reload button is hidden and no activity has been
		// started yet.
		assertEquals(View.GONE, splash.findViewById(R.id.btn_reload).getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// 2000 ms of looper time is enough for the delayed hand-off to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = TestSupport.started(splash, PickUpActivity.class);
		// The splash finishes itself, so it doesn't stay behind the home screen.
		assertTrue(splash.isFinishing());

		// The home screen is built from the Intent that the splash actually sent.
		PickUpActivity home = Robolectric.buildActivity(PickUpActivity.class, next).setup().get();
		TestSupport.idle();
		assertTrue(home.findViewById(R.id.btn_login_hl).isShown());
		assertTrue(home.findViewById(R.id.btn_register_hl).isShown());
	}

	@Test
	public void splashWithoutConnectionShowsReloadAndNotice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the splash see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 3000 ms is longer than the 2000 that the connected case needs, so the missing hand-off
		// can't be put down to too short a wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_reload).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_splash_screen_check_internet).getVisibility());

		splash.findViewById(R.id.btn_reload).performClick();
		// started() asserts that the reload targets SplashActivity itself.
		TestSupport.started(splash, SplashActivity.class);
	}
}

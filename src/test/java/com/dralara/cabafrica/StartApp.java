/*
 * Starts the app from its splash screen under Robolectric, follows the screen that the splash
 * opens, if it opens one, and prints all visible text of the screen it ends on.
 */
package com.dralara.cabafrica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The README's start command: runs the app from its launcher under Robolectric and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2.5 s of main-looper time is longer than the 2 s after which StartTest sees the
		// hand-off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(screen).getNextStartedActivity();
		// With no connection the splash starts nothing, so the splash itself is printed.
		if (next != null) {
			screen = Robolectric.buildActivity(PickUpActivity.class, next).setup().get();
			TestSupport.idle();
		}
		System.out.println("=== " + screen.getClass().getSimpleName() + " shows:\n"
				+ TestSupport.shownText(screen.getWindow().getDecorView()));
	}
}

/*
 * Checks the start screen, PickUpActivity: which login each button of the login dialog opens, the
 * rider and driver sign-up choices, and that no position is stored in the AddressData preferences
 * before any location fix arrives.
 */
package com.dralara.cabafrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void loginOffersDriverAndUser() {
		PickUpActivity home = Robolectric.buildActivity(PickUpActivity.class).setup().get();
		TestSupport.idle();
		home.findViewById(R.id.btn_login_hl).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button leads to the driver login and the negative to the rider login, as
		// the started activities below show.
		assertEquals("Driver", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("User", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Each choice starts its own login activity from the home.
		TestSupport.started(home, DriverLoginFragment.class);
		home.findViewById(R.id.btn_login_hl).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		TestSupport.started(home, LoginFragmentActivity.class);
	}

	@Test
	public void noPlaceIsKeptBeforeTheFirstFix() {
		// GPS is enabled but no fix is simulated, so currentLat must stay unset.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildActivity(PickUpActivity.class).setup();
		TestSupport.idle();
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("AddressData", Context.MODE_PRIVATE)
				.getString("currentLat", null));
	}

	@Test
	public void registerShowsRiderAndDriverChoice() {
		PickUpActivity home = Robolectric.buildActivity(PickUpActivity.class).setup().get();
		TestSupport.idle();
		home.findViewById(R.id.btn_register_hl).performClick();
		TestSupport.idle();
		// Register shows the choice on the same screen, and each button starts its own sign-up
		// activity.
		assertTrue(home.findViewById(R.id.btn_rider_su).isShown());
		home.findViewById(R.id.btn_driver_su).performClick();
		TestSupport.started(home, SignupDriverOptionActivity.class);
		home.findViewById(R.id.btn_rider_su).performClick();
		TestSupport.started(home, UesrRegisterOptionActivity.class);
	}
}

/*
 * Robolectric tests of the settings screen: profile name and picture updates on a driver's home,
 * client and server checks of the names, and the rider's emergency contact picked from contacts,
 * saved, reloaded and called. Each test signs in a new account through TestSupport, opens settings
 * from the side menu and switches to edit mode. Camera, gallery and contact results are fed back
 * with receiveResult, and contacts come from a fake provider registered for the test. A JVM-wide
 * URL content handler makes fetched pictures arrive as streams. Background polls are stopped after
 * each test.
 */
package com.dralara.cabafrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pickup.sessionmgmt.SessionManagement1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static {
		// As on Android, URL.getContent() of a picture answers its stream (the JDK would decode it to an ImageProducer).
		try {
			// Every content type gets the connection's raw input stream.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@After
	public void stopPolls() {
		TestSupport.stopPolls();
	}

	private static DriverHomeFragmentActivity driverSettings(String name) throws Exception {
		// true makes a driver account, signed in with type "3".
		TestSupport.signIn(TestSupport.account(true, name, "secret1"), "3", name);
		DriverHomeFragmentActivity home = Robolectric.buildActivity(DriverHomeFragmentActivity.class).setup().get();
		TestSupport.menu(home, "SETTINGS");
		// The edit button switches settings from its read view to the form that update fills.
		home.findViewById(R.id.img_settings_edit).performClick();
		return home;
	}

	private static void update(Activity home, String first, String last) {
		((EditText) home.findViewById(R.id.et_settings_edit_fname)).setText(first);
		((EditText) home.findViewById(R.id.et_settings_edit_lname)).setText(last);
		// settings_update sends the form; names are checked locally before any request.
		home.findViewById(R.id.settings_update).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileSavesNamesThenPictureAndBackGoesToDriverHome() throws Exception {
		DriverHomeFragmentActivity home = driverSettings(TestSupport.unique("sp"));
		update(home, "Beth", "Otieno");
		// After saving, the screen returns to its read view, and the session holds the new full
		// name.
		TestSupport.waitForToast("Profile updated successfully");
		assertTrue(home.findViewById(R.id.settings_before_edit_layout).isShown());
		assertEquals("Beth Otieno", text(home, R.id.et_settings_fname) + " " + text(home, R.id.et_settings_lname));
		assertEquals("Beth Otieno", SessionManagement1.getUserFandLName(home));

		home.findViewById(R.id.img_settings_edit).performClick();
		assertEquals("Beth Otieno", text(home, R.id.et_settings_edit_fname) + " " + text(home, R.id.et_settings_edit_lname));
		home.findViewById(R.id.rl_settings_edit_upload_img).performClick();
		// Item 0 of the picture dialog is the camera; its result carries a 90×60 bitmap under
		// "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888)));
		assertTrue(home.findViewById(R.id.img_upload_photo_driver).isShown());
		home.findViewById(R.id.settings_update).performClick();
		ImageView picture = home.findViewById(R.id.img_settings_profile);
		// The shown picture must end up 60 pixels wide; the wait polls until then.
		TestSupport.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 60);
		// The stored image becomes a server upload URL, and the names stay as saved.
		assertTrue(SessionManagement1.getUserImage(home).startsWith(TestSupport.SERVER + "uploads/"));
		assertEquals("Beth Otieno", SessionManagement1.getUserFandLName(home));

		home.findViewById(R.id.img_settings_back).performClick();
		TestSupport.started(home, DriverHomeFragmentActivity.class);
	}

	@Test
	public void profileFormChecksNamesAndShowsServerRefusal() throws Exception {
		String name = TestSupport.unique("sf");
		DriverHomeFragmentActivity home = driverSettings(name);
		update(home, "", "Otieno");
		assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());
		update(home, "Beth", "");
		assertEquals("Please Enter Last Name", ShadowToast.getTextOfLatestToast());
		// A single space passes the local empty check but the server refuses it, so the toast
		// arrives later and in lower case.
		update(home, " ", "Otieno");
		TestSupport.waitForToast("Please enter first name");
		assertTrue(home.findViewById(R.id.settings_edit_layout).isShown());
		// The form stays open and the session keeps the names the account was created with.
		assertEquals(name + " Test", SessionManagement1.getUserFirstName(home) + " " + SessionManagement1.getUserLastName(home));
	}

	@Test
	public void emergencyContactIsPickedSavedShownAgainAndCalled() throws Exception {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Paths under /contacts/ get id, has-phone and name columns; any other query gets
				// a single data1 column for phone numbers.
				MatrixCursor c = new MatrixCursor(uri.getPath().startsWith("/contacts/")
						? new String[]{"_id", "has_phone_number", "display_name"} : new String[]{"data1"});
				if (uri.getPath().equals("/contacts/7")) {
					c.addRow(new Object[]{"7", "1", "Mary Wanjiru"});
				} else if (uri.getPath().equals("/contacts/8")) {
					c.addRow(new Object[]{"8", "0", "Ann"});
				} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "contact_id = 7".equals(selection)) {
					c.addRow(new Object[]{"0722000111"});
				}
				return c;
			}

			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		String name = TestSupport.unique("se");
		TestSupport.signIn(TestSupport.account(false, name, "secret1"), "2", name);
		UserHomeFragmentActivity home = TestSupport.riderHome().get();
		TestSupport.menu(home, "SETTINGS");
		home.findViewById(R.id.img_settings_edit).performClick();
		// The profile is saved once before the contact is opened; its toast is awaited so the
		// later toast check is not satisfied by it.
		update(home, name, "Test");
		TestSupport.waitForToast("Profile updated successfully");
		home.findViewById(R.id.rl_settings_contact).performClick();
		// A contact without a phone number is saved with no number (not "null"), then one with a two-word name
		for (String contact : new String[]{"8", "7"}) {
			home.findViewById(R.id.btn_emergency_contact_add).performClick();
			ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
			shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact)));
			assertTrue(home.findViewById(R.id.tv_emergency_contact_name).isShown() && home.findViewById(R.id.tv_emergency_contact_number).isShown());
			// Clearing toasts makes waitForToast wait for this save's toast instead of matching
			// the previous one.
			ShadowToast.reset();
			home.findViewById(R.id.btn_emergency_contact_save).performClick();
			TestSupport.waitForToast("Emergency contact saved successfully");
			if (contact.equals("8")) {
				// The trimmed name, a space and an empty number give "Ann ", so a missing number
				// is shown as nothing.
				assertEquals("Ann ", text(home, R.id.tv_emergency_contact_name).trim() + " " + text(home, R.id.tv_emergency_contact_number));
			}
		}
		assertEquals("Mary Wanjiru 0722000111", text(home, R.id.tv_emergency_contact_name) + " " + text(home, R.id.tv_emergency_contact_number));
		// After saving, the save button is hidden.
		assertFalse(home.findViewById(R.id.btn_emergency_contact_save).isShown());

		TestSupport.menu(home, "SETTINGS");
		// Reopening settings loads the contact again; the wait polls until its name appears.
		TestSupport.waitFor(() -> text(home, R.id.tv_emergency_contact_name).equals("Mary Wanjiru"));
		home.findViewById(R.id.rl_settings_contact).performClick();
		assertTrue(home.findViewById(R.id.emergency_contact_detail).isShown());
		assertEquals("0722000111", text(home, R.id.tv_emergency_contact_number).trim());
		home.findViewById(R.id.iv_settings_call_emergency).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent's data carries the saved number after the scheme.
		assertEquals("0722000111", call.getData().getSchemeSpecificPart().trim());

		// A picture from a provider that has no file for it is not uploaded; the update shows the saved contact
		home.findViewById(R.id.img_back_emergency_contact).performClick();
		home.findViewById(R.id.img_settings_edit).performClick();
		home.findViewById(R.id.rl_settings_edit_upload_img).performClick();
		// Item 1 of the picture dialog opens the gallery; the content URI returned belongs to the
		// fake documents provider.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.documents/document/1")));
		update(home, name, "Test");
		TestSupport.waitForToast("Profile updated successfully");
		// The profile update still succeeds and the saved contact is shown unchanged.
		assertEquals("Mary Wanjiru 0722000111", text(home, R.id.tv_emergency_contact_name) + " " + text(home, R.id.tv_emergency_contact_number));
		home.findViewById(R.id.img_settings_back).performClick();
		TestSupport.started(home, UserHomeFragmentActivity.class);
	}
}

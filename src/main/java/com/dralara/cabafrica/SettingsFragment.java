/*
 * Shows the signed-in user's profile, read from the stored session, in read-only fields. It lets
 * the user edit first and last name, attach a new photo, and pick, save and call an emergency
 * contact. One shared view tree holds a read-only layout, an edit layout and an emergency-contact
 * layout; click handlers switch between them by toggling visibility and rebinding the shared
 * EditText fields. Name updates go out as a multipart POST with the image file or as a plain form
 * POST, chosen by whether picturePath is empty. Each successful reply rewrites the session and
 * refreshes the views, and emergency contacts travel as one "name number" string that is split
 * back apart on each response.
 */
package com.dralara.cabafrica;

import com.app.pickup.utils.PickupUtilities;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment{

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell
	 * camera, gallery and contact-picker results apart; they only need to be distinct from each
	 * other.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int CHOOSE_PHOTO = 2;
	private static final int PICK_CONTACT = 3;
	
	/**
	 * Root of the inflated layout; every later findViewById goes through it, including lookups
	 * made long after onCreateView inside click handlers and background tasks.
	 */
	View settingsView;
	RelativeLayout rlSettingsBeforeEditLayout,settingsBeforeEditLayout,settingsEditLayout,rlUploadProfileImage,rlSettingsEmergencyContact,rlEmergencyContactDetail;
	/**
	 * etEmail and etMobile are reassigned as the screen switches: they point at the read-only
	 * views at first and after Cancel, and at the edit-layout views while editing. etFirstNameEdit
	 * and etLastNameEdit are only assigned once the edit icon is tapped.
	 */
	EditText etFirstNameEdit,etLastNameEdit,etEmail,etMobile,etFirstName,etLastName;
	ImageView ivProfileImage,ivProfileImage1,ivUploadProfileImage,ivEmergencyContactPic;
	Button btEmergencyAddContact,btEmergencyContactSave;
	ConnectionDetector cd;
	TextView tvEmergencyContactName,tvEmergencyContactNumber;
	/**
	 * Holds the last downloaded profile image; LoadImage writes it on the background thread and
	 * replaces it with the circular version on the main thread.
	 */
	Bitmap profileBitmap;
	/**
	 * Copied from the session in onCreateView and partly refreshed after a successful update; an
	 * empty user id skips the initial profile request.
	 */
	String sessionLOGIN_USER_ID="",sessionEMAIL="",sessionMOBILE="",sessionFIRSTNAME="",sessionLASTNAME="", sessionIMAGEURL="",sessionloginTypeID="";
	String editedFirstName="",editedLastName="";
	/**
	 * An empty picturePath means no new image is held, and the Update button uses that to pick the
	 * plain or multipart request. emergency_contact_name and emergency_contact_number hold the
	 * contact just picked and waiting to be saved; the *_default pair holds the contact last
	 * parsed from a profile response.
	 */
	String picturePath ="",emergency_contact_name,emergency_contact_number,emergency_contact_name_default,emergency_contact_number_default;
	/**
	 * Contact last returned by the load or save requests; when the number here is non-empty it
	 * wins over the *_default pair on the emergency screen.
	 */
	String emergency_contact_name_default_save="",emergency_contact_number_default_save="";
	/**
	 * CONTACT is the raw emergency contact string from the last load, where "" and "null" both
	 * mean none; TELPHONENUMBER is the number read from the screen just before dialing.
	 */
	String CONTACT="",TELPHONENUMBER="";
	private static final String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
	/**
	 * Set to the picked contact's photo URI when that contact has a photo.
	 */
	Uri photo;
	Boolean isInternetPresent = false;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		settingsView = inflater.inflate(R.layout.settings_driver_layout, container, false);
		cd = new ConnectionDetector(this.getActivity());
		// A missing connection only shows a toast; the screen is still built and the requests are
		// still made.
		isInternetPresent = cd.isConnectingToInternet();
		if(!isInternetPresent){
			CommonUtilities.toastShort(getActivity(), "You don't have internet connection.");
		}
		sessionLOGIN_USER_ID = SessionManagement1.getUserID(getActivity());
		sessionEMAIL = SessionManagement1.getUserEmail(getActivity());
		sessionFIRSTNAME = SessionManagement1.getUserFirstName(getActivity());
		sessionLASTNAME = SessionManagement1.getUserLastName(getActivity());
		sessionMOBILE = SessionManagement1.getUserMobile(getActivity());
		sessionIMAGEURL = SessionManagement1.getUserImage(getActivity());
		sessionloginTypeID = SessionManagement1.getUserTypeID(getActivity());
		if(!sessionLOGIN_USER_ID.equals("")){
			String URL = PickupUtilities.CONST_SERVER_URL + "user_profiles/edit_before/"+sessionLOGIN_USER_ID+".json";
			// The emergency contact is fetched right away so CONTACT and the default fields are
			// filled before the user opens the emergency screen. Volley delivers the response
			// through the main thread's queue, so the text views assigned below exist by the time
			// it runs.
			loadSettingsTask();
		}
		
		etEmail = (EditText) settingsView.findViewById(R.id.et_settings_email);
		etMobile = (EditText) settingsView.findViewById(R.id.et_settings_mobile);
		etFirstName = (EditText) settingsView.findViewById(R.id.et_settings_fname);
		etLastName = (EditText) settingsView.findViewById(R.id.et_settings_lname);
		ivProfileImage = (ImageView)settingsView.findViewById(R.id.img_settings_profile);
		ivProfileImage1 = (ImageView)settingsView.findViewById(R.id.img_settings_profile1);
		rlSettingsBeforeEditLayout = (RelativeLayout)settingsView.findViewById(R.id.settings_before_edit_layout);
				
		rlSettingsEmergencyContact  = (RelativeLayout)settingsView.findViewById(R.id.settings_emergency_contact);
		rlEmergencyContactDetail = (RelativeLayout)rlSettingsEmergencyContact.findViewById(R.id.emergency_contact_detail);
		btEmergencyContactSave = (Button)rlSettingsEmergencyContact.findViewById(R.id.btn_emergency_contact_save);
		btEmergencyAddContact = (Button)rlSettingsEmergencyContact.findViewById(R.id.btn_emergency_contact_add);
		tvEmergencyContactName = (TextView)rlEmergencyContactDetail.findViewById(R.id.tv_emergency_contact_name);
		tvEmergencyContactNumber = (TextView)rlEmergencyContactDetail.findViewById(R.id.tv_emergency_contact_number);
		ivEmergencyContactPic = (ImageView)rlEmergencyContactDetail.findViewById(R.id.iv_emergency_contact_picture);
			
		// The server may send the literal text "null" for a missing image, so both that and an
		// empty string fall back to the bundled round icon; any other value is treated as a URL
		// and downloaded.
		if(sessionIMAGEURL.equals("")){
			ivProfileImage.setImageResource(R.drawable.icon_profile_round);
		}else if(sessionIMAGEURL.equals("null")){
			ivProfileImage.setImageResource(R.drawable.icon_profile_round);
		}else{
			new LoadImage().execute(sessionIMAGEURL);
		}
		
		etEmail.setText(sessionEMAIL);
		// A null key listener leaves the text visible but stops typing into it, which makes these
		// fields read-only.
		etEmail.setKeyListener(null);
		etMobile.setText(sessionMOBILE);
		etMobile.setKeyListener(null);
		etFirstName.setText(sessionFIRSTNAME);
		etFirstName.setKeyListener(null);
		etLastName.setText(sessionLASTNAME.trim());
		etLastName.setKeyListener(null);
		
		
		ImageView ivEditText = (ImageView)settingsView.findViewById(R.id.img_settings_edit);
		ivEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opening edit mode hides the read-only layout and shows the edit layout. It then
				// rebinds etEmail and etMobile to the edit layout's copies and fills them from the
				// same session values.
				settingsEditLayout = (RelativeLayout)settingsView.findViewById(R.id.settings_edit_layout);	
				settingsEditLayout.setVisibility(View.VISIBLE);
				
				settingsBeforeEditLayout = (RelativeLayout)settingsView.findViewById(R.id.settings_before_edit_layout);
				settingsBeforeEditLayout.setVisibility(View.GONE);
				
				etEmail = (EditText) settingsView.findViewById(R.id.et_settings_edit_email);
				etMobile = (EditText) settingsView.findViewById(R.id.et_settings_edit_mobile);
				etFirstNameEdit = (EditText) settingsView.findViewById(R.id.et_settings_edit_fname);
				etLastNameEdit = (EditText) settingsView.findViewById(R.id.et_settings_edit_lname);
				
				etEmail.setText(sessionEMAIL);
				etEmail.setKeyListener(null);
				etMobile.setText(sessionMOBILE);
				etMobile.setKeyListener(null);
				etFirstNameEdit.setText(sessionFIRSTNAME);
				etFirstNameEdit.setTag(etFirstName.getKeyListener());
				etLastNameEdit.setText(sessionLASTNAME);
				etLastNameEdit.setTag(etFirstName.getKeyListener());
				TextView tvCancel = (TextView)settingsView.findViewById(R.id.tv_settings_cancel);
				tvCancel.setTypeface(CommonUtilities.fontStyle(getActivity()));
				tvCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel reverses the swap and shows the read-only layout again. It points
						// the shared fields back at that layout's views and restores the session
						// values. It also clears picturePath so a later Update without a new photo
						// sends the plain request.
						settingsEditLayout = (RelativeLayout)settingsView.findViewById(R.id.settings_edit_layout);	
						settingsEditLayout.setVisibility(View.GONE);
						
						settingsBeforeEditLayout = (RelativeLayout)settingsView.findViewById(R.id.settings_before_edit_layout);
						settingsBeforeEditLayout.setVisibility(View.VISIBLE);
						
						etEmail = (EditText) settingsView.findViewById(R.id.et_settings_email);
						etMobile = (EditText) settingsView.findViewById(R.id.et_settings_mobile);
						etFirstName = (EditText) settingsView.findViewById(R.id.et_settings_fname);
						etLastName = (EditText) settingsView.findViewById(R.id.et_settings_lname);
								
						etEmail.setText(sessionEMAIL);
						etEmail.setKeyListener(null);
						etMobile.setText(sessionMOBILE);
						etMobile.setKeyListener(null);
						etFirstName.setText(sessionFIRSTNAME);
						etFirstName.setKeyListener(null);
						etLastName.setText(sessionLASTNAME);
						etLastName.setKeyListener(null);
						// This view is assigned when edit mode opens, so it is set by the time
						// Cancel can be tapped.
						ivUploadProfileImage.setVisibility(View.VISIBLE);
						picturePath = "";
					}
				});
				
				rlUploadProfileImage = (RelativeLayout)settingsView.findViewById(R.id.rl_settings_edit_upload_img);	
				
				rlUploadProfileImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						selectImage();
					}
				});
				// The photo preview stays hidden until onActivityResult decodes a camera or
				// gallery image into it.
				ivUploadProfileImage = (ImageView) settingsView.findViewById(R.id.img_upload_photo_driver);
				ivUploadProfileImage.setVisibility(View.GONE);
				
				Button btnUpdate = (Button)settingsView.findViewById(R.id.settings_update);
				btnUpdate.setTypeface(CommonUtilities.fontStyle(getActivity()));
				btnUpdate.setTransformationMethod(null);
				btnUpdate.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both names must be non-empty. The check compares the raw text with "",
						// so the text is not trimmed first.
						editedFirstName = etFirstNameEdit.getText().toString();
						editedLastName = etLastNameEdit.getText().toString();
						if(editedFirstName.equals("")){
							CommonUtilities.toastShort(getActivity(), "Please Enter First Name");
						}else if(editedLastName.equals("")){
							CommonUtilities.toastShort(getActivity(), "Please Enter Last Name");
						}else{
							// With an empty picturePath only the names are sent, through the form
							// request. A set path sends the file at that path in a multipart
							// request to the same edit endpoint.
							if(picturePath.equals("")){
								updateSettingsWithoutImage(editedFirstName,editedLastName);
							}else{
								String URL = PickupUtilities.CONST_SERVER_URL + "user_profiles/edit/"+sessionLOGIN_USER_ID+".json";
								new updateSettings().execute(URL);
							}
						}
					}
				});
			}
		});
		ImageView imgBackFromSettings = (ImageView) settingsView.findViewById(R.id.img_settings_back);
		imgBackFromSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back navigation depends on the session's user type id: "3" opens the driver
				// home, "2" the user home, and any other value does nothing.
				if(sessionloginTypeID.equals("3")){
					Intent intent = new Intent(getActivity(),DriverHomeFragmentActivity.class);
					startActivity(intent);
				}else if(sessionloginTypeID.equals("2")){
					Intent intent = new Intent(getActivity(),UserHomeFragmentActivity.class);
					startActivity(intent);
				}
				
			}
		});
		RelativeLayout rlManageEmergencyContact = (RelativeLayout)rlSettingsBeforeEditLayout.findViewById(R.id.rl_settings_contact);
		rlManageEmergencyContact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The reload runs in the background, so the texts set below come from the values
				// held now. When the response arrives, it overwrites the same views with the
				// server's contact.
				loadSettingsTask();
				rlSettingsBeforeEditLayout.setVisibility(View.GONE);
				rlSettingsEmergencyContact.setVisibility(View.VISIBLE);
				btEmergencyAddContact.setVisibility(View.VISIBLE);
				// A non-empty number in the *_default_save pair, from a load or a save, is shown
				// first; otherwise the pair parsed from the last profile update is used.
				if(emergency_contact_number_default_save.equals("")){
					tvEmergencyContactName.setText(emergency_contact_name_default);
					tvEmergencyContactNumber.setText(emergency_contact_number_default);
					ivEmergencyContactPic.setVisibility(View.VISIBLE);
				}else{
					tvEmergencyContactName.setText(emergency_contact_name_default_save);
					tvEmergencyContactNumber.setText(emergency_contact_number_default_save);
					ivEmergencyContactPic.setVisibility(View.VISIBLE);
				}
				// The detail block is shown only when the last load returned a real contact; both
				// the empty string and the text "null" count as none. The save button stays hidden
				// until a new contact is picked.
				if(CONTACT.equals("")){
					rlEmergencyContactDetail.setVisibility(View.GONE);
					btEmergencyContactSave.setVisibility(View.GONE);
				}else if(CONTACT.equals("null")){
					rlEmergencyContactDetail.setVisibility(View.GONE);
					btEmergencyContactSave.setVisibility(View.GONE);
				}else{
					rlEmergencyContactDetail.setVisibility(View.VISIBLE);
					btEmergencyContactSave.setVisibility(View.GONE);
				}
			}
		});
		
		btEmergencyAddContact.setTransformationMethod(null);
		btEmergencyAddContact.setTypeface(CommonUtilities.fontStyle(getActivity()));
		btEmergencyAddContact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system contact picker; the choice comes back in onActivityResult under
				// PICK_CONTACT.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
			}
		});
		btEmergencyContactSave.setTransformationMethod(null);
		btEmergencyContactSave.setTypeface(CommonUtilities.fontStyle(getActivity()));
		btEmergencyContactSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// String.valueOf turns a null number into the text "null". The save button only
				// becomes visible after a pick has assigned this field.
				String stringEmergency_contact_number = String.valueOf(emergency_contact_number);         
				saveEmergencyContact(emergency_contact_name,stringEmergency_contact_number);
			}
		});
		ImageView imgBackFromEC = (ImageView) settingsView.findViewById(R.id.img_back_emergency_contact);
		imgBackFromEC.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlSettingsBeforeEditLayout.setVisibility(View.VISIBLE);
				rlSettingsEmergencyContact.setVisibility(View.GONE);
			}
		});
		ImageView imgCallFromEmerg = (ImageView) settingsView.findViewById(R.id.iv_settings_call_emergency);
		imgCallFromEmerg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Dials whatever number is currently shown, so it follows the last picked, saved
				// or loaded contact. ACTION_CALL places the call directly instead of opening the
				// dialer, and an empty number does nothing.
				TELPHONENUMBER = tvEmergencyContactNumber.getText().toString();
				if(!TELPHONENUMBER.equals("")){
					Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+TELPHONENUMBER));
                    startActivity(intent);
				}
			}
		});
		return settingsView;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results for each request code fall into empty branches and change nothing.
		if(requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {  
            
            // Without an output URI the camera returns only a small thumbnail Bitmap, in the
            // "data" extra.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");  
                        
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();  
            // The thumbnail is re-encoded as JPEG at quality 90 and written to a new file in
            // external storage named by the current millisecond time, so repeated captures do not
            // overwrite each other. Its path becomes picturePath, which routes the next Update
            // through the multipart upload.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);  
              
            File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");  
            picturePath = destination.toString();
            FileOutputStream fo;   
            try {  
                destination.createNewFile();  
                fo = new FileOutputStream(destination);  
                fo.write(bytes.toByteArray());  
                fo.close();  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
              
            if(thumbnail != null){
                ivUploadProfileImage.setImageBitmap(thumbnail);  
                ivUploadProfileImage.setVisibility(View.VISIBLE);
            }
            else{
                ivUploadProfileImage.setVisibility(View.GONE);
            }
        } else if(requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_CANCELED) {  
  
        }else if(requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
        	Uri selectedImageUri = data.getData();
        	
        	// The MediaStore DATA column maps the picked content URI to a file path on disk, which
        	// the multipart upload needs.
        	String[] projection = { MediaStore.MediaColumns.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = getActivity().managedQuery(selectedImageUri, projection, null, null,null);
			if (cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0 || !cursor.moveToFirst()
					|| cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) == null) {
				// No file behind this picture (a document or cloud provider): nothing to upload
				picturePath = "";
				ivUploadProfileImage.setVisibility(View.GONE);
				return;
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();

			String selectedImagePath = cursor.getString(column_index);
			picturePath = selectedImagePath;
			Log.d("picturePath",picturePath);
			File f = new File(picturePath);
			String picture = f.getName();
			int len = picture.length();
			// The first decode, with inJustDecodeBounds, reads only the image size and allocates
			// no pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, options);
			
			// Pick a power-of-two sample size so the preview stays near 200px
			int size = 1;
			// Example: for a 1600x1200 photo, size goes from 1 to 2 (800 and 600 are both at least
			// 200), then to 4 (400 and 300). It stops there because 1600/4/2 is 200 but 1200/4/2
			// is 150, so the preview is decoded at 400x300.
			while (options.outWidth/size/2 >= 200  &&
			          options.outHeight/size/2 >= 200)
			       size *= 2;
			options.inSampleSize = size;
			options.inJustDecodeBounds = false;
			// The second decode uses the sample size to build the preview bitmap. A null result
			// hides the preview, while picturePath keeps the path.
			Bitmap bm = BitmapFactory.decodeFile(picturePath,options);
			if(bm != null){
				ivUploadProfileImage.setImageBitmap(bm);
				ivUploadProfileImage.setVisibility(View.VISIBLE);
			}
			else{
				ivUploadProfileImage.setVisibility(View.GONE);
			}
              
        } else if(requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_CANCELED) {  
                       
        }else if(requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK){
        	Uri contactData = data.getData();            
            // The picked contact's row supplies its id, its HAS_PHONE_NUMBER flag and its display
            // name.
            Cursor c = getActivity().managedQuery(contactData, null, null, null, null); 
            if (c.moveToFirst()) { 
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // When the contact has a phone, the phone table is queried by contact id and the
                // first row's number is taken. If the contact has several numbers, the provider's
                // default order decides which one comes first.
                if ( hasPhone.equalsIgnoreCase("1")) { 
                    Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null); 
                    phones.moveToFirst(); 
                    String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    emergency_contact_number = cNumber;
                    tvEmergencyContactNumber.setText(String.valueOf(cNumber));
                } else {
                    // Without a phone the number becomes an empty string, so a later save sends
                    // only the name followed by a space.
                    emergency_contact_number = "";
                    tvEmergencyContactNumber.setText("");
                }
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
                emergency_contact_name = name;
                tvEmergencyContactName.setText(name);
                // A null photo stream means the contact has no photo, and the bundled profile
                // image is shown instead; otherwise the photo URI is kept in the photo field.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), 
                        contactData);
                if (inputStream == null) {
                    System.out.println("NoImage");
                    ivEmergencyContactPic.setImageResource(R.drawable.profile_image);
                    ivEmergencyContactPic.setVisibility(View.VISIBLE);
                    
                } else {
                    System.out.println("HadImage");
                    photo = Uri.withAppendedPath(contactData, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    ivEmergencyContactPic.setVisibility(View.VISIBLE);
                }
                // After a pick, the add button hides and the detail block and save button appear,
                // letting the user save the new choice.
                btEmergencyAddContact.setVisibility(View.GONE);
                tvEmergencyContactName.setVisibility(View.VISIBLE);
                tvEmergencyContactNumber.setVisibility(View.VISIBLE);
                rlEmergencyContactDetail.setVisibility(View.VISIBLE);
                btEmergencyContactSave.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == PICK_CONTACT && resultCode == Activity.RESULT_CANCELED){
        	
        }
	}
	private void selectImage() {
    	// The dialog dispatches on the label text of the tapped item, so the three strings here
    	// must match the checks below.
    	final CharSequence[] items = {"Take Photo","Choose Photo","Cancel"};
   	 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("What do you want to do?");
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {             
           @Override
           public void onClick(DialogInterface dialog, int item) {
             
               if(items[item].equals("Take Photo")){
               	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                   startActivityForResult(intent, TAKE_PHOTO);       
               }else if(items[item].equals("Choose Photo")){
               	// Limits the gallery picker to images and wraps it in a chooser, so the user can
               	// pick the app that supplies the file.
               	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                   intent.setType("image/*");
                   startActivityForResult(Intent.createChooser(intent, "Select File"), CHOOSE_PHOTO);
               }else if(items[item].equals("Cancel")){
               	dialog.dismiss();                   
               }
           }
        });                   
       AlertDialog alertDialog = alertBuilder.create();  
       alertDialog.show();
    }
	/**
	 * Downloads an image from the URL in args[0] while a non-cancelable progress dialog blocks the
	 * screen. It then crops the image to a circle and shows it in both profile image views.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
        ProgressDialog pDialog;
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading....");
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
       
		@Override
		protected Bitmap doInBackground(String... args) {
            try {
                // For an http URL, getContent returns an InputStream that BitmapFactory decodes.
                // Any failure is only logged, and the result is read back from the shared
                // profileBitmap field.
                profileBitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profileBitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {
 
            // The dialog is dismissed in both branches, so a failed download never leaves the
            // screen blocked.
            if (image != null) {
            	
            	profileBitmap = new CommonUtilities.CircleTransform().transform(image);
                ivProfileImage.setImageBitmap(profileBitmap);
                ivProfileImage1.setImageBitmap(profileBitmap);
                pDialog.dismiss();
 
            } else {
 
                pDialog.dismiss();
                Log.d("LoadImage", "Image Does Not exist or Network Error");  
            }
        }
    }
   
       /**
        * Sends the edited names and the chosen image as a multipart POST to the URL in params[0],
        * then applies the server's reply to the session and the views. It is started only from the
        * Update button, after edit mode has assigned settingsEditLayout.
        */
       private class updateSettings extends AsyncTask <String, Void, String>{
		
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
	        dialog.setMessage("Loading...");
	        dialog.setCancelable(false);
	        dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String responseBody = null;
			File file = new File(picturePath);
			try{
				HttpClient httpClient = new DefaultHttpClient();
				String postURL = params[0];
				HttpPost post = new HttpPost(postURL);
				FileBody bin = new FileBody(file);
				// Browser-compatible mode writes the parts the way an HTML form post does. The
				// body carries the file under the part name "filename", then the two names, then
				// the path string also under "filename".
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("filename", bin);
				reqEntity.addPart("firstname",new StringBody(editedFirstName));
				reqEntity.addPart("lastname",new StringBody(editedLastName));
				reqEntity.addPart("filename",new StringBody(picturePath));
		        post.setEntity(reqEntity);
		        HttpResponse response = httpClient.execute(post);
		        HttpEntity resEntity = response.getEntity();
		        // Any exception, including a network failure or an unreadable file, makes the
		        // result null, and onPostExecute then only dismisses the dialog.
		        responseBody = EntityUtils.toString(resEntity);
		        Log.d("stream:",responseBody);
			}catch(Exception e){
				e.printStackTrace();
				responseBody = null;
			}
			return responseBody;
		}
		@Override
		protected void onPostExecute(String aResult) {
			super.onPostExecute(aResult);
			dialog.dismiss();
			if (aResult != null) {
				try {
					JSONObject updatedJSON = new JSONObject(aResult);
					// The reply must hold "Error" and "message". An Error equal to the text
					// "false" means success; any other value only shows the message as a toast.
					String JSUpdateNameAndImageError = updatedJSON.getString("Error");
					String JSUpdateNameAndImageMessage = updatedJSON.getString("message");
					if(JSUpdateNameAndImageError.equals("false")){
						CommonUtilities.toastShort(getActivity(), JSUpdateNameAndImageMessage);
						rlSettingsBeforeEditLayout.setVisibility(View.VISIBLE);
						settingsEditLayout.setVisibility(View.GONE);
						rlSettingsEmergencyContact.setVisibility(View.GONE);
						
						// The reply's data object supplies the image URL and the userprofile and
						// user objects whose fields rebuild the session. A missing key throws
						// JSONException, which is only logged, so the layout changes already made
						// above stay in place.
						JSONObject user_obj = updatedJSON.getJSONObject("data");
						String userimage =  user_obj.getString("imageurl");
						
						
						String firstname = user_obj.getJSONObject("userprofile")
							   .getString("first_name");
						
						String latnamename = user_obj.getJSONObject("userprofile")
							   .getString("last_name");
						
						String mobile = user_obj.getJSONObject("userprofile")
			   				   .getString("mobile");
						
						String emergencycontact = user_obj.getJSONObject("userprofile")
			   				   .getString("emergency_contact");
						
						// The display name drops the last name when the server sends the text
						// "null": first "Ana" with last "null" gives "Ana", and with last "Diaz"
						// it gives "Ana Diaz".
						String username;
						if(latnamename.equals("null")){
							username = firstname;
						}else{
							username    =  firstname+" "+latnamename;
						}
						String userid	= user_obj.getJSONObject("userprofile")
								   .getString("user_id");
						
						String usertypeid = user_obj.getJSONObject("user")
								   .getString("user_type_id");
						String email = user_obj.getJSONObject("user")
								   .getString("email");
						
						String password = user_obj.getJSONObject("user")
								   .getString("password");
						// The session is overwritten with the values just read from the reply, and
						// the final argument is passed as an empty string.
						SessionManagement1.createSession(getActivity(), userid, usertypeid, userimage,password ,username, email,firstname,latnamename, mobile,"");
						sessionFIRSTNAME = firstname;
						sessionLASTNAME = latnamename;
						
						etFirstName.setText(firstname);
						etLastName.setText(latnamename);
						// The returned image URL is downloaded again, so both profile views show
						// the uploaded picture.
						new LoadImage().execute(userimage);
						if(emergencycontact.equals("null")){
							tvEmergencyContactName.setText("");
							tvEmergencyContactNumber.setText("");
							tvEmergencyContactName.setVisibility(View.GONE);
							tvEmergencyContactNumber.setVisibility(View.GONE);
						}else if(emergencycontact.equals("")){
							tvEmergencyContactName.setText("");
							tvEmergencyContactNumber.setText("");
							tvEmergencyContactName.setVisibility(View.GONE);
							tvEmergencyContactNumber.setVisibility(View.GONE);
						}else{
							// The stored contact is one string of the form "name number". The
							// split is made at the first space followed by a plus sign or a digit,
							// with at most two parts, so "Ann Lee +1 555 0100" gives "Ann Lee" and
							// "+1 555 0100". With no such space, the whole string becomes the name
							// and the number is empty.
							String[] parts = emergencycontact.split(" (?=[+\\d])", 2);
							emergency_contact_name_default = parts[0];
							emergency_contact_number_default = parts.length > 1 ? parts[1] : "";
							tvEmergencyContactName.setText(emergency_contact_name_default);
							tvEmergencyContactNumber.setText(emergency_contact_number_default);
							tvEmergencyContactName.setVisibility(View.VISIBLE);
							tvEmergencyContactNumber.setVisibility(View.VISIBLE);
							btEmergencyAddContact.setVisibility(View.VISIBLE);
							rlEmergencyContactDetail.setVisibility(View.VISIBLE);
						}
					}else{
						CommonUtilities.toastShort(getActivity(), JSUpdateNameAndImageMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
       /**
        * Sends only the two names, plus an empty filename field, as a form POST through
        * CommonUtilities.POST_METHOD from a background task. A successful reply is applied the
        * same way as in the multipart update, except that the image is not reloaded.
        */
       private void updateSettingsWithoutImage(String firstname,String lastname) {
	    	
	       class updateSettingsWithoutImage extends AsyncTask<String,Void,String>{
	    	   
	    	   ProgressDialog dialog;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new ProgressDialog(getActivity());
			        dialog.setMessage("Loading...");
			        dialog.setCancelable(false);
			        dialog.show();
				}
				@Override
				protected String doInBackground(String... params) {
					// Parameters arrive in execute order: first name, then last name.
					String fname_signup = params[0];
					String lname_signup = params[1];
					
					BasicNameValuePair firstname    = new BasicNameValuePair("firstname",fname_signup);
					BasicNameValuePair lastname     = new BasicNameValuePair("lastname",lname_signup);
					BasicNameValuePair filename     = new BasicNameValuePair("filename","");
					List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>(); 
	    			listValuePairs.add(firstname);    			
	    			listValuePairs.add(lastname);    			
	    			listValuePairs.add(filename);
	    			String uRL = PickupUtilities.CONST_SERVER_URL + "user_profiles/edit/"+sessionLOGIN_USER_ID+".json";
	    			String response = CommonUtilities.POST_METHOD(listValuePairs, uRL);
					return response;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result != null) {
						dialog.dismiss();
						try {
							JSONObject updatedJSON = new JSONObject(result);
							String JSUpdateNameAndImageError = updatedJSON.getString("Error");
							String JSUpdateNameAndImageMessage = updatedJSON.getString("message");
							if(JSUpdateNameAndImageError.equals("false")){
								CommonUtilities.toastShort(getActivity(), JSUpdateNameAndImageMessage);
								rlSettingsBeforeEditLayout.setVisibility(View.VISIBLE);
								settingsEditLayout.setVisibility(View.GONE);
								rlSettingsEmergencyContact.setVisibility(View.GONE);
								JSONObject user_obj = updatedJSON.getJSONObject("data");
								String userimage =  user_obj.getString("imageurl");
								
								String firstname = user_obj.getJSONObject("userprofile")
									   .getString("first_name");
								
								String latnamename = user_obj.getJSONObject("userprofile")
									   .getString("last_name");
								
								String mobile = user_obj.getJSONObject("userprofile")
					   				   .getString("mobile");
								
								String emergencycontact = user_obj.getJSONObject("userprofile")
					   				   .getString("emergency_contact");
								
								String username;
								if(latnamename.equals("null")){
									username = firstname;
								}else{
									username    =  firstname+" "+latnamename;
								}
								String userid	= user_obj.getJSONObject("userprofile")
										   .getString("user_id");
								
								String usertypeid = user_obj.getJSONObject("user")
										   .getString("user_type_id");
								String email = user_obj.getJSONObject("user")
										   .getString("email");
								
								String password = user_obj.getJSONObject("user")
										   .getString("password");
								SessionManagement1.createSession(getActivity(), userid, usertypeid, userimage,password, username, email,firstname,latnamename, mobile,"");
								sessionFIRSTNAME = firstname;
								sessionLASTNAME = latnamename;
								// Logs the stored session, then refills the read-only name fields
								// from it, so they show exactly what was just written.
								SessionManagement1.printDefaultSessionData(getActivity());
								etFirstName.setText(SessionManagement1.getUserFirstName(getActivity()));
								etLastName.setText(SessionManagement1.getUserLastName(getActivity()));
								if(emergencycontact.equals("null")){
									tvEmergencyContactName.setText("");
									tvEmergencyContactNumber.setText("");
									tvEmergencyContactName.setVisibility(View.GONE);
									tvEmergencyContactNumber.setVisibility(View.GONE);
								}else if(emergencycontact.equals("")){
									tvEmergencyContactName.setText("");
									tvEmergencyContactNumber.setText("");
									tvEmergencyContactName.setVisibility(View.GONE);
									tvEmergencyContactNumber.setVisibility(View.GONE);
								}else{
									// This is the same split as in the multipart update, but the
									// parts go only to the views, so the *_default fields keep
									// their older values.
									String[] parts = emergencycontact.split(" (?=[+\\d])", 2);
									tvEmergencyContactName.setText(parts[0]);
									tvEmergencyContactNumber.setText(parts.length > 1 ? parts[1] : "");
									tvEmergencyContactName.setVisibility(View.VISIBLE);
									tvEmergencyContactNumber.setVisibility(View.VISIBLE);
									btEmergencyAddContact.setVisibility(View.VISIBLE);
									rlEmergencyContactDetail.setVisibility(View.VISIBLE);
								}
							}else{
								CommonUtilities.toastShort(getActivity(), JSUpdateNameAndImageMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
	       }
	       new updateSettingsWithoutImage().execute(firstname,lastname);
    }

    /**
     * Posts the picked contact as a single "name number" field to the emergency contact endpoint.
     * It then splits the server's stored string back into the *_default_save pair, which the
     * emergency screen shows first the next time it opens.
     */
    private void saveEmergencyContact(String emergency_contact_name, final String emergency_contact_number){
		
		class EmergencyContactAsynTask extends AsyncTask<String, Void, String>{
			
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(getActivity());
		        dialog.setMessage("Loading...");
		        dialog.setCancelable(false);
		        dialog.show();
			}
			@Override
			protected String doInBackground(String... params) {
				String name_contact_emergency = params[0];
				String number_contact_emergency = params[1];
				// Example: name "Ann Lee" and number "+1 555 0100" are sent as the single value
				// "Ann Lee +1 555 0100".
				BasicNameValuePair emergencycontactnamenumber = new BasicNameValuePair("user_profile[emergency_contact]",name_contact_emergency+" "+number_contact_emergency);
				List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>(); 
    			listValuePairs.add(emergencycontactnamenumber);    			
    			String uRL = PickupUtilities.CONST_SERVER_URL + "user_profiles/emergencycontact/"+sessionLOGIN_USER_ID+".json";
    			String response = CommonUtilities.POST_METHOD(listValuePairs, uRL);
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					dialog.dismiss();
					try {
						JSONObject contact_obj = new JSONObject(result);
						String contact_error = contact_obj.getString("Error");
						if(contact_error.equals("false")){
							CommonUtilities.toastShort(getActivity(), contact_obj.getString("message"));
							
							JSONObject contact_data_obj = contact_obj.getJSONObject("data");
							String emergency_contact = contact_data_obj.getString("emergency_contact");
							
							Log.d("emergency_contact",emergency_contact);
							
							// Splitting the returned string reverses the join above. The shown
							// number has its spaces removed, so "+1 555 0100" displays as
							// "+15550100" while the saved field keeps the spaces.
							String[] parts = emergency_contact.split(" (?=[+\\d])", 2);
							emergency_contact_name_default_save = parts[0];
							emergency_contact_number_default_save  = parts.length > 1 ? parts[1] : "";
							tvEmergencyContactName.setText(emergency_contact_name_default_save);
							tvEmergencyContactNumber.setText(emergency_contact_number_default_save.replace(" ", ""));
							btEmergencyAddContact.setVisibility(View.VISIBLE);
							rlEmergencyContactDetail.setVisibility(View.VISIBLE);
							// After a save the add button returns, and the save button stays
							// hidden until another contact is picked.
							btEmergencyContactSave.setVisibility(View.GONE);
						}else{
							CommonUtilities.toastShort(getActivity(), contact_obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		new EmergencyContactAsynTask().execute(emergency_contact_name,emergency_contact_number);
	}

	/**
	 * Fetches the stored profile with a Volley POST. When the profile holds an emergency contact,
	 * it fills the *_default_save and *_default pairs and the contact views. CONTACT keeps the raw
	 * string so the emergency screen can tell whether any contact exists. A non-cancelable dialog
	 * blocks the screen until either listener dismisses it.
	 */
	private void loadSettingsTask() {
    	
    	final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();	
		String url = PickupUtilities.CONST_SERVER_URL + "user_profiles/edit_before/"+sessionLOGIN_USER_ID+".json";
		StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				if (response != null) {
					dialog.dismiss();
					JSONObject setting_obj;
					try {
						setting_obj = new JSONObject(response);
						String setting_error = setting_obj.getString("Error");
						// A reply whose Error is not "false", or one that fails to parse, leaves
						// the contact fields as they were; the dialog has already been dismissed
						// above.
						if(setting_error.equals("false")){
							CONTACT = setting_obj.getJSONObject("data")
									.getJSONObject("userprofile").
									getString("emergency_contact");
							
							if(CONTACT.equals("")){
							}else if(CONTACT.equals("null")){
							}else{
								// This uses the same "name number" split as the update tasks; for
								// example, "Ben 0100 200" gives the name "Ben" and the number
								// "0100 200".
								String[] parts = CONTACT.split(" (?=[+\\d])", 2);
								emergency_contact_name_default_save = parts[0];
								emergency_contact_number_default_save  = parts.length > 1 ? parts[1] : "";
								tvEmergencyContactName.setText(emergency_contact_name_default_save);
								tvEmergencyContactNumber.setText(emergency_contact_number_default_save);
								// Copying the values into the *_default pair as well keeps both
								// sources the emergency screen reads in agreement.
								emergency_contact_name_default = emergency_contact_name_default_save;
								emergency_contact_number_default = emergency_contact_number_default_save;
								btEmergencyAddContact.setVisibility(View.VISIBLE);
								rlEmergencyContactDetail.setVisibility(View.VISIBLE);
								btEmergencyContactSave.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialog.dismiss();
				}
			}
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both branches dismiss the dialog, so any Volley error only unblocks the screen
				// and shows no message.
				if (error != null) {
					dialog.dismiss();
				}else{
					dialog.dismiss();
				}
			}
		});
		RequestQueue rq = CommonUtilities.getRequestQueue(getActivity());
		rq.add(sr);
		// After the request is queued, any cache entry stored under this URL is removed from the
		// shared queue's cache.
		rq.getCache().remove(url);
    }

   
}

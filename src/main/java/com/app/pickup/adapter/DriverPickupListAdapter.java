/*
 * Fills each row of a driver's pickup list with a customer's name, mobile number, and pickup and
 * drop places, and lets the driver confirm one of them. A click on a row's confirm button builds a
 * booking URL from the logged-in user ID and that row's customer and car IDs. rideConfirmAsyncTask
 * then posts that URL through the shared Volley queue behind a blocking progress dialog. On
 * success the reply fills the clicked row's detail layout, stores the booking in a temporary
 * session and a global, and replaces the activity's container with the detail fragment. Other
 * replies either open the same fragment from the returned booking, or mark the list as stale
 * through confirmRide and offer to reload the home activity.
 */
package com.app.pickup.adapter;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.model.DriverPickupList;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.sessionmgmt.TempSession;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.GlobalDataUtils;
import com.dralara.cabafrica.DriverHomeFragmentActivity;
import com.dralara.cabafrica.DriverPickupListDetailFragment2;
import com.dralara.cabafrica.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list field holds the same list passed to super, so clearing it and calling
 * notifyDataSetChanged empties what the list view shows.
 */
public class DriverPickupListAdapter extends ArrayAdapter<DriverPickupList> {
    int Resource;
    LayoutInflater inflater;
    Context context;
    ArrayList<DriverPickupList> driverPickupListArrayList;
    /**
     * Reassigned on every getView call, so it only names the holder of the row being bound at that
     * moment.
     */
    ViewHolder holder;
    /**
     * Image address read by loadUserimage.
     */
    String url="";
    /**
     * Read again from the session on every confirm click, before the URL is built.
     */
    String LOGIN_ID="";
    Bitmap bitmapUserImage;
    /**
     * Written by the click handler and read by rideConfirmAsyncTask, so it must be set before that
     * method runs. The same string is the key evicted from the Volley cache.
     */
    String confirmRideURL ="";
    /**
     * Stale-list flag. While it is null, a click sends a confirm request. After an unusable reply
     * sets it to fulFilled, the next click resets it to null and only shows the reload dialog.
     */
    String confirmRide=null;
    // Creating view
    ImageView ivDriverPickupListProfileImage;

    /**
     * Point at the list part and the detail part of one row. The click handler resets them to the
     * clicked row, so the reply hides and shows parts of that row rather than of the last inflated
     * one.
     */
    RelativeLayout rlDriverPickupListAdapterLayout, rlDriverPickupListDetailLayout;

    SharedPreferences preferences;

    /**
     * ResourceId is the row layout inflated for each new row.
     */
    public DriverPickupListAdapter(Context ctx, int ResourceId, ArrayList<DriverPickupList> objects)
    {
        super(ctx, ResourceId, objects);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
        driverPickupListArrayList = objects;
        Resource = ResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a fresh row is inflated and wired with a listener; a recycled row reuses the holder
        // stored in its tag.
        if (v == null)
        {
            holder = new ViewHolder();

            v = inflater.inflate(Resource, null);
            // Captured as final so the click listener can look up this row's own layouts later,
            // after the adapter fields have moved on to other rows.
            final View row = v;
            // rlDriverPickupLayout
            rlDriverPickupListAdapterLayout = (RelativeLayout) v.findViewById(R.id.rl_pickup_lists_for_hide);
            rlDriverPickupListDetailLayout = (RelativeLayout) v.findViewById(R.id.driver_pickup_lists_hide2);
            // customer name
            holder.tvPickupListCustName = (TextView) v.findViewById(R.id.tv_pickup_lists_cust_name_result);
            // customer mobile number
            holder.tvPickupListMobileNumber = (TextView) v.findViewById(R.id.tv_pickup_lists_mobile_result);
            // customer pickup location
            holder.tvPickupListPickupLocation = (TextView) v.findViewById(R.id.tv_pickup_lists_result);
            // customer drop location
            holder.tvPickupListDropLocation = (TextView) v.findViewById(R.id.tv_pickup_lists_drop_result);

            // Confirm user pickup
            holder.btnConfirmPickup = (Button) v.findViewById(R.id.btn_pickup_lists_confirm);
            // Stores the holder so binding a recycled row skips the findViewById lookups.
            v.setTag(holder);
            // set typeface
            holder.btnConfirmPickup.setTransformationMethod(null);
            holder.btnConfirmPickup.setTypeface(CommonUtilities.fontStyle(context));

            // One listener per inflated row. Because rows are recycled, it reads the position from
            // the button tag at click time rather than capturing it.
            holder.btnConfirmPickup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Once a failed confirm has set the flag, the list is already cleared, so the
                    // click only resets the flag and offers the reload.
                    if(confirmRide != null)
                    {
                        confirmRide = null;
                        refreshAlertDialogue();
                    }
                    else
                    {
                        // Recycled rows carry their current position in the button tag
                        int clickedPosition = (Integer) view.getTag();
                        LOGIN_ID = SessionManagement1.getUserID(context);

                        // For login ID 7 and a row with customer ID 12 and car ID 3, this gives
                        // the server URL followed by bookings/add/7/12/3.json.
                        confirmRideURL = PickupUtilities.CONST_SERVER_URL + "bookings/add/"+LOGIN_ID+"/"+driverPickupListArrayList.get(clickedPosition).getPickupuserid()+"/"+driverPickupListArrayList.get(clickedPosition).getPickupcarid()+".json";
                        Log.e("confirmRideURL",confirmRideURL);
                        // the reply fills this row's layouts, not the last inflated row's
                        rlDriverPickupListAdapterLayout = (RelativeLayout) row.findViewById(R.id.rl_pickup_lists_for_hide);
                        rlDriverPickupListDetailLayout = (RelativeLayout) row.findViewById(R.id.driver_pickup_lists_hide2);
                        // Must come after the URL and both layout fields are set, since the
                        // request and its reply read them.
                        rideConfirmAsyncTask();
                    }
                }
            });
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        // Set on every bind, for new and recycled rows alike, so a click reads the position this
        // row shows now.
        holder.btnConfirmPickup.setTag(position);
        // Set customer name
        holder.tvPickupListCustName.setText(driverPickupListArrayList.get(position).getPickupcustname().trim());

        Log.e("tvPickupListCustName",""+holder.tvPickupListCustName.getText().toString());
        // Set customer number
        if(driverPickupListArrayList.get(position).getPickupcustmobileno().equals("null"))
        {
            holder.tvPickupListMobileNumber.setText("");
            Log.e("holder.tvPickupListMobileNumber",""+holder.tvPickupListMobileNumber.getText().toString());
        }
        else if(driverPickupListArrayList.get(position).getPickupcustmobileno().equals(""))
        {
            holder.tvPickupListMobileNumber.setText("");

            Log.e("holder.tvPickupListMobileNumber",""+holder.tvPickupListMobileNumber.getText().toString());
        }
        else
        {
            holder.tvPickupListMobileNumber.setText(driverPickupListArrayList.get(position).getPickupcustmobileno());

            Log.e("holder.tvPickupListMobileNumber",""+holder.tvPickupListMobileNumber.getText().toString());
        }
        holder.tvPickupListPickupLocation.setText(driverPickupListArrayList.get(position).getPickuppicklocation());
        holder.tvPickupListDropLocation.setText(driverPickupListArrayList.get(position).getPickupdroplocation());

        return v;
    }

    /**
     * Caches a row's views so binding a recycled row needs no lookups.
     */
    static class ViewHolder
    {
        Button btnConfirmPickup;
        TextView tvPickupListCustName, tvPickupListMobileNumber, tvPickupListPickupLocation, tvPickupListDropLocation;
    }

    // Call json to confirm ride
    private void rideConfirmAsyncTask()
    {
        // Display loader
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        // Not cancelable, so the driver cannot use the list until the response or error callback
        // dismisses the dialog.
        dialog.setCancelable(false);
        dialog.show();

        // Volley string Request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, confirmRideURL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // A null reply only dismisses the loader and leaves the list as it was.
                if(response != null)
                {
                    dialog.dismiss();
                    // Clear retrived user pickup list which was retrived before
                    driverPickupListArrayList.clear();
                    // Every non-null reply empties the shared list and redraws it before parsing,
                    // so the rows disappear whether or not the booking went through.
                    notifyDataSetChanged();
                    // A missing key anywhere below throws JSONException, which is only printed. By
                    // then the loader is dismissed and the list stays empty.
                    try
                    {
                        // Fetching JSON data
                        JSONObject driverPickupListResult = new JSONObject(response);

                        // Fetching Error
                        String driverPickupListError = driverPickupListResult.getString("Error");

                        // Error is compared as text, so only the exact string false takes the
                        // success path; any other value goes to the else branch.
                        if(driverPickupListError.equals("false"))
                        {
                            //Fetching data
                            JSONObject driverPickupListData = driverPickupListResult.getJSONObject("data");

                            // Fetch driver Profile image
                            String driverPickupListImage = driverPickupListData.getString("userimage");

                            // Fetch driver confirm user data
                            JSONObject driverPickupListConfirmUser = driverPickupListData.getJSONObject("confirmuser");

                            // Fetch customer name
                            String jsDriverPickupListFirstName = driverPickupListConfirmUser.getString("first_name");
                            // The last name is used only in the full name passed to the fragment;
                            // the row's detail view gets the first name alone.
                            String jsDriverPickupListLastName = driverPickupListConfirmUser.getString("last_name");
                            // Fetch customer mobile number
                            String jsDriverPickupListMobile = driverPickupListConfirmUser.getString("mobile");

                            // Fetching data
                            JSONObject driverPickupListBooking = driverPickupListData.getJSONObject("booking");

                            // Fetch customer pickup location
                            String jsDriverPickupListPickLocation = driverPickupListBooking.getString("start_place");
                            // Fetch customer drop location
                            String jsDriverPickupListDropLocation = driverPickupListBooking.getString("end_place");



                            // Set response to custom layout
                            TextView tvDriverPickupListCustName = (TextView) rlDriverPickupListDetailLayout.findViewById(R.id.tv_pickup_lists_cust_detail_name_result);
                            // All four views, and the image view below, are looked up inside the
                            // detail layout of the last clicked row.
                            TextView tvDriverPickupListMobile = (TextView) rlDriverPickupListDetailLayout.findViewById(R.id.tv_pickup_lists_detail_mobile_result);
                            TextView tvDriverPickupPickLocation = (TextView) rlDriverPickupListDetailLayout.findViewById(R.id.tv_pickup_lists_detail_pickup_result);
                            TextView tvDriverPickupListDropLocation = (TextView) rlDriverPickupListDetailLayout.findViewById(R.id.tv_pickup_lists_detail_drop_result);


                            // Initialise parameters for fragment detail

                            ivDriverPickupListProfileImage = (ImageView)rlDriverPickupListDetailLayout.findViewById(R.id.iv_pickuplist_detail_profile_img);
                            // setting data
                            tvDriverPickupListCustName.setText(jsDriverPickupListFirstName);
                            Log.e("vfggs","huj");
                            tvDriverPickupListMobile.setText(jsDriverPickupListMobile);
                            tvDriverPickupPickLocation.setText(jsDriverPickupListPickLocation);
                            tvDriverPickupListDropLocation.setText(jsDriverPickupListDropLocation);

                            // Set image to imagview
                            if(driverPickupListImage.equals(""))
                            {
                                // Loading default image
                                ivDriverPickupListProfileImage.setImageResource(R.drawable.profile_image);
                            }
                            // remove clear pickup list data
                            rlDriverPickupListAdapterLayout.setVisibility(View.GONE);
                            // load detail data
                            rlDriverPickupListDetailLayout.setVisibility(View.VISIBLE);

                            // The booking's id and car_id are read from the same booking object.
                            // The id goes into the global booking ID and, together with the car
                            // id, into the temporary session, alongside the image, first name and
                            // both places.
                            String booking_id = driverPickupListData.getJSONObject("booking").getString("id");
                            String car_id = driverPickupListData.getJSONObject("booking").getString("car_id");

                            GlobalDataUtils.BOOKING_ID_GLOBAL = booking_id;
                            // create session
                            TempSession.createTempSession(context,booking_id,car_id,"",driverPickupListImage,jsDriverPickupListFirstName,jsDriverPickupListPickLocation,jsDriverPickupListDropLocation);

                            Log.e("After_creating_session", "After_creating_session");
                            Log.e("booking_id",booking_id);
                            Log.e("car_id",car_id);
                            Log.e("driverPickupListImage",driverPickupListImage);
                            Log.e("jsDriverPickupListFirstName",jsDriverPickupListFirstName);
                            Log.e("jsDriverPickupListPickLocation",jsDriverPickupListPickLocation);
                            Log.e("jsDriverPickupListDropLocation",jsDriverPickupListDropLocation);
                            // passing variable to another fragment
                            Fragment fragment = new DriverPickupListDetailFragment2();
                            // Requires the adapter's context to be a FragmentActivity; the cast
                            // throws otherwise.
                            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Replaces whatever fragment sits in the container, including the one
                            // hosting this list.
                            fragmentTransaction.replace(R.id.container,fragment);
                            Bundle bundle  = new Bundle();
                            // For example, first name Ana and last name Diaz give the username Ana
                            // Diaz.
                            String customername = jsDriverPickupListFirstName+" " +jsDriverPickupListLastName;
                            bundle.putString("username",customername);
                            bundle.putString("mobile",jsDriverPickupListMobile);
                            bundle.putString("pickuplocation",jsDriverPickupListPickLocation);
                            bundle.putString("droplocation",jsDriverPickupListDropLocation);
                            bundle.putString("userimage",driverPickupListImage);
                            // Arguments are attached before commit so the fragment has them when
                            // it is created.
                            fragment.setArguments(bundle);
                            fragmentTransaction.commit();

                        }
                        else
                        {
                            Log.e("DriverPickupListElse","DriverPickupListElse");
                            // Any Error value other than false lands here. If data is an object
                            // with a booking, the detail fragment still opens from it; otherwise
                            // the list is marked stale.
                            dialog.dismiss();

                            if(driverPickupListResult.has("data"))
                            {
                                // Fetch Driver details JSONObject
                                if(driverPickupListResult.get("data") instanceof JSONObject)
                                {
                                    // Fetch driver image
                                    String userimage = driverPickupListResult.getJSONObject("data").getString("userimage");

                                    // This reply names the pickup key booking_place, not
                                    // start_place as on the success path. It also nests the name
                                    // and mobile under confirmuser.user_profile.
                                    JSONObject jsonObject = driverPickupListResult.getJSONObject("data").getJSONObject("booking");

                                    //Fetching  customer pickup location
                                    String pickuplocation = jsonObject.getString("booking_place");

                                    // Fetching customer drop location
                                    String droplocation = jsonObject.getString("end_place");

                                    // Customer user name must be present
                                    driverPickupListResult.getJSONObject("data").getJSONObject("confirmuser").getString("username");

                                    // Fetch customer mobile
                                    String custmobile = driverPickupListResult.getJSONObject("data").getJSONObject("confirmuser").getJSONObject("user_profile").getString("mobile");
                                    // Each lookup walks from the root again; a missing
                                    // user_profile throws and ends the branch in the catch.
                                    String custfname = driverPickupListResult.getJSONObject("data").getJSONObject("confirmuser").getJSONObject("user_profile").getString("first_name");

                                    String custlname = driverPickupListResult.getJSONObject("data").getJSONObject("confirmuser").getJSONObject("user_profile").getString("last_name");

                                    //  Initialise parameters for DriverPickupList Detail fragment
                                    DriverPickupListDetailFragment2 driverPickupListDetailFragment2 = new DriverPickupListDetailFragment2();
                                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.container,driverPickupListDetailFragment2);
                                    Bundle bundle  = new Bundle();

                                    // The same first-plus-last-name format as the success path, so
                                    // the fragment reads one username layout either way.
                                    String customername = custfname+" " +custlname;

                                    bundle.putString("username",customername);
                                    bundle.putString("mobile",custmobile);
                                    bundle.putString("pickuplocation",pickuplocation);
                                    bundle.putString("droplocation",droplocation);
                                    bundle.putString("userimage",userimage);
                                    driverPickupListDetailFragment2.setArguments(bundle);
                                    // Unlike the success path, this path fills no row views and
                                    // writes neither the session nor the global booking ID.
                                    fragmentTransaction.commit();

                                }
                                else
                                {
                                    // Mark list as stale and ask to reload now: the emptied list has no row left to click
                                    confirmRide = "fulFilled";
                                    refreshAlertDialogue();
                                }
                            }
                            else
                            {
                                // Mark list as stale and ask to reload now: the emptied list has no row left to click
                                confirmRide = "fulFilled";
                                refreshAlertDialogue();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // Parse failures are only printed. The loader is already dismissed, and
                        // the cleared list leaves no row on screen.
                        e.printStackTrace();
                    }
                }
                else
                {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On any network error the loader is dismissed and the list is left unchanged,
                // with no message shown.
                if (error != null) {
                    dialog.dismiss();
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });

        // The queue comes from CommonUtilities, shared by the adapter's requests.
        RequestQueue requestQueue = CommonUtilities.getRequestQueue(context);
        requestQueue.add(stringRequest);
        // Evicts any cached entry keyed by this URL after queuing the request.
        requestQueue.getCache().remove(confirmRideURL);
    }



    // Image Request Using volley
    private void loadUserimage()
    {
        // Display loader
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();

        // Asks for the image at no more than 80 by 80 pixels, then crops the result to a circle
        // before showing it.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>()
        {
            @Override
            public void onResponse(Bitmap response)
            {
                if(response != null)
                {
                    dialog.dismiss();
                    bitmapUserImage = CommonUtilities.getCircleBitmap(response);
                    // The target view is assigned only on the success path of a confirm reply, so
                    // that reply must come first.
                    ivDriverPickupListProfileImage.setImageBitmap(bitmapUserImage);
                }
                else
                {
                    dialog.dismiss();
                }
            }
        }, 80, 80, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(error != null)
                {
                    dialog.dismiss();
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });

        RequestQueue requestQueue = CommonUtilities.getRequestQueue(context);
        requestQueue.add(imageRequest);
        requestQueue.getCache().remove(url);
    }

    // Alert dialogue
    private void refreshAlertDialogue()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Pickup list has updated, please reload");

        builder.setPositiveButton("Reload", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Reload starts the driver home activity again; Cancel just closes the dialog and
                // leaves the emptied list.
                Intent intent = new Intent(context, DriverHomeFragmentActivity.class);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

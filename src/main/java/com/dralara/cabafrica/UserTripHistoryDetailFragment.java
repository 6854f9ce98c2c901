/*
 * Shows the details of one past trip from the fragment's argument Bundle and fetches the rider
 * photo and route map over the network with Volley when their URLs are given. onCreateView reads
 * every value, fills the text views, starts the image loads and wires the back and amount-detail
 * buttons. The amount fields stay in fields so the fare breakdown popup can read them later. Empty
 * strings and the literal text "null" are shown as placeholders ("0", "-", "---") or as default
 * drawables.
 */
package com.dralara.cabafrica;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

public class UserTripHistoryDetailFragment extends Fragment {
    /**
     * Holds the most recently created breakdown popup, so the popup's close button dismisses
     * whichever window it currently points to.
     */
    private PopupWindow pwindo;
    View tripDetailView;
    String tipAmount = "", comments = "";
    /**
     * Set from the arguments in onCreateView before loadImage and loadMapImage run, since those
     * methods read the URL from these fields rather than from a parameter.
     */
    String MAP_IMAGE = "";
    String USER_IMAGE = "";
    Bitmap userBitmap, mapBitmap;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    ImageView imgUser, imgTrackingMap, imgClosePopup;
    /**
     * Kept as fields because initiatePopupWindow reads them after onCreateView has returned, when
     * the amount-detail button is tapped.
     */
    String amount, baseamount, couponcode, offeramount;
    Button btnCreatePopup;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tripDetailView = inflater.inflate(R.layout.user_trip_history_detail_layout, container, false);
        imgUser = (ImageView) tripDetailView.findViewById(R.id.img_trip_history_user);
        imgTrackingMap = (ImageView) tripDetailView.findViewById(R.id.img_map_history_details_user);
        // The connectivity check only shows a toast, and loading still goes ahead, so the image
        // requests are queued even when offline and end in their error listeners.
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            CommonUtilities.toastShort(getActivity(),"You don't have internet connection." );
        }
        // The Bundle must carry "userimage", "trackingmap", "amount", "baseamount", "couponcode"
        // and "offeramount" as non-null strings, because equals is called on them directly. Only
        // "comments" and "tipamount" are checked for null.
        Bundle b = getArguments();
        String customerName = b.getString("name");
        String number = b.getString("number");
        String date = b.getString("date");
        String pickuplocation = b.getString("pickuplocation");
        String droplocation = b.getString("droplocation");
        String trackingmap = b.getString("trackingmap");
        MAP_IMAGE = trackingmap;
        String userimage = b.getString("userimage");
        USER_IMAGE = userimage;
        String carmodel = b.getString("carmodel");
        String carnumber = b.getString("carnumber");
        amount = b.getString("amount");
        baseamount = b.getString("baseamount");
        couponcode = b.getString("couponcode");
        offeramount = b.getString("offeramount");
        tipAmount = b.getString("tipamount");
        comments = b.getString("comments");

        // An empty string and the text "null" both count as no photo. Only any other value is
        // treated as a URL and fetched.
        if (userimage.equals("")) {
            imgUser.setImageResource(R.drawable.icon_profile_round);
        } else if (userimage.equals("null")) {
            imgUser.setImageResource(R.drawable.icon_profile_round);
        } else {
            loadImage();
        }

        // The same rule as the photo applies here, with the background drawable used as the
        // placeholder map.
        if (trackingmap.equals("")) {
            imgTrackingMap.setImageResource(R.drawable.login_bg_480_800);
        } else if (trackingmap.equals("null")) {
            imgTrackingMap.setImageResource(R.drawable.login_bg_480_800);
        }else {
            loadMapImage();
        }


        ImageView imgBackFromTHD = (ImageView) tripDetailView.findViewById(R.id.img_user_history_details_back);
        imgBackFromTHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back builds a fresh history list and replaces this fragment in R.id.container.
                // No back-stack entry is added, so the system back key does not return here.
                UserTripHistoryFragment tripHistoryFragment = new UserTripHistoryFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, tripHistoryFragment);
                fragmentTransaction.commit();
            }
        });
        TextView tvDate = (TextView) tripDetailView.findViewById(R.id.tv_user_history_details_date_result);
        TextView tvPickupLocation = (TextView) tripDetailView.findViewById(R.id.tv_user_history_pickup_details_result);
        TextView tvDropLocation = (TextView) tripDetailView.findViewById(R.id.tv_user_history_details_drop_result);
        TextView tvCustomerName = (TextView) tripDetailView.findViewById(R.id.tv_user_history_details_cust_name_result);
        TextView tvMobileNumber = (TextView) tripDetailView.findViewById(R.id.tv_user_history_details_mobile_result);
        TextView tvCarModel = (TextView) tripDetailView.findViewById(R.id.tv_user_trip_history_details_car_model);
        TextView tvCarNumber = (TextView) tripDetailView.findViewById(R.id.tv_user_trip_history_details_car_number);
        TextView tvAmount = (TextView) tripDetailView.findViewById(R.id.tv_user_trip_history_detail_total_amount_result);
        TextView tvReview = (TextView) tripDetailView.findViewById(R.id.tv_user_history_details_review_result);
        TextView tvTipAmount = (TextView) tripDetailView.findViewById(R.id.tv_user_trip_history_detail_tip_amount_result);
        Button btnAmountDetail = (Button) tripDetailView.findViewById(R.id.btn_user_trip_history_detail_amount_detail);
        // Clearing the transformation method shows the button label as written instead of the
        // theme's transformed form, such as all caps.
        btnAmountDetail.setTransformationMethod(null);



        tvDate.setText(date);
        tvPickupLocation.setText(pickuplocation);
        tvDropLocation.setText(droplocation);
        tvCustomerName.setText(customerName);
        tvMobileNumber.setText(number);
        tvCarModel.setText(carmodel);
        tvCarNumber.setText(carnumber);
        // Null, "null" and "" all show "---". For example, a trip with no review text in the
        // Bundle displays "---".
        if (comments == null || comments.equals("null") || comments.equals("")) {
            tvReview.setText("---");
        } else {
            tvReview.setText(comments);
        }
        if (tipAmount == null || tipAmount.equals("null") || tipAmount.equals("")) {
            tvTipAmount.setText("0");
        } else {
            tvTipAmount.setText(tipAmount);
        }
        // Unlike the tip, amount is not null-checked, so a missing "amount" key throws here before
        // the listener below is set.
        if (amount.equals("")) {
            tvAmount.setText("0");
        } else if (amount.equals("null")) {
            tvAmount.setText("0");
        } else {
            tvAmount.setText(amount);
        }

        btnAmountDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initiatePopupWindow();
            }
        });
        return tripDetailView;
    }

    //loading user image
    private void loadImage() {
        // The dialog cannot be cancelled by the user, so every branch of both the success and
        // error listeners dismisses it. Otherwise the screen would stay blocked.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        String url = USER_IMAGE;

        // The decoded bitmap is limited to at most 300 by 300 pixels, and the null decode config
        // leaves Volley's default in place.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            pDialog.dismiss();
                            // The bitmap returned by getCircleBitmap is kept in userBitmap as well
                            // as shown.
                            userBitmap = CommonUtilities.getCircleBitmap(bitmap);
                            imgUser.setImageBitmap(userBitmap);
                        } else {
                            pDialog.dismiss();
                            imgUser.setImageResource(R.drawable.icon_profile_round);
                        }
                    }
                }, 300, 300, null,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A non-null error restores the default profile icon. Both branches close
                        // the dialog.
                        if (error != null) {
                            pDialog.dismiss();
                            imgUser.setImageResource(R.drawable.icon_profile_round);
                        } else {
                            pDialog.dismiss();
                        }
                    }
                });
        // The shared queue is obtained from CommonUtilities. The cache entry for the URL is
        // removed after queueing.
        RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
        queue.add(request);
        queue.getCache().remove(url);
    }

    //loading map
    private void loadMapImage() {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        String url = MAP_IMAGE;

        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            pDialog.dismiss();
                            // On success the raw bitmap is shown with no circle conversion. A null
                            // bitmap only closes the dialog and leaves the view unchanged.
                            imgTrackingMap.setImageBitmap(bitmap);
                        } else {
                            pDialog.dismiss();
                        }
                    }
                }, 300, 300, null,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            pDialog.dismiss();
                            // On failure the same background drawable used for a missing map URL
                            // is shown.
                            imgTrackingMap.setImageResource(R.drawable.login_bg_480_800);
                        } else {
                            pDialog.dismiss();
                        }
                    }
                });
        RequestQueue queue = CommonUtilities.getRequestQueue(getActivity());
        queue.add(request);
        queue.getCache().remove(url);
    }


    /**
     * Each tap builds a new full-screen popup and overwrites pwindo, then fills it from the fields
     * saved in onCreateView.
     */
    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.screen_popup,null);
            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The popup is shown before its fields are filled. If a later step throws, it stays
            // visible with whatever text the layout already holds.
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            TextView tvBaseAmount = (TextView) layout.findViewById(R.id.tv_screen_popup_base_amount_result);
            TextView tvCouponCode = (TextView) layout.findViewById(R.id.tv_screen_popup_coupon_code_result);
            TextView tvOfferAmount = (TextView) layout.findViewById(R.id.tv_screen_popup_offer_amount_result);
            TextView tvAmountPaid = (TextView) layout.findViewById(R.id.tv_screen_popup_amount_paid_result);
            ImageView imgClosePopup = (ImageView) layout.findViewById(R.id.img_close_popup);
            // Dismissing goes through the field, which at click time refers to the popup created
            // by this call, since the full-screen popup covers the button.
            imgClosePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pwindo.dismiss();
                }
            });
            // The same placeholder rule as the main screen applies: "" or "null" gives "0". For
            // example, a trip with no base fare shows 0 here.
            if (baseamount.equals("")) {
                tvBaseAmount.setText("0");
            } else if (baseamount.equals("null")) {
                tvBaseAmount.setText("0");
            } else {
                tvBaseAmount.setText(baseamount);
            }
            // A missing coupon shows "-" rather than "0", because it is a code and not an amount.
            if (couponcode.equals("")) {
                tvCouponCode.setText("-");
            } else if (couponcode.equals("null")) {
                tvCouponCode.setText("-");
            } else {
                tvCouponCode.setText(couponcode);
            }
            if (offeramount.equals("")) {
                tvOfferAmount.setText("0");
            } else if (offeramount.equals("null")) {
                tvOfferAmount.setText("0");
            } else {
                tvOfferAmount.setText(offeramount);
            }
            // The paid amount repeats the total shown on the main screen, using the same
            // placeholder rule.
            if (amount.equals("")) {
                tvAmountPaid.setText("0");
            } else if (amount.equals("null")) {
                tvAmountPaid.setText("0");
            } else {
                tvAmountPaid.setText(amount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

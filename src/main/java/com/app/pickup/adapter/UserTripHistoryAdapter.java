/*
 * Shows the signed-in user's trips as list rows and lets the user cancel a trip or open the rating
 * screen for it. getView binds each UserTripHistory into a recycled row through a ViewHolder, and
 * the trip status string decides whether the cancel link, rating link and location icon appear and
 * which background colour the row gets. Cancelling runs in three steps: the row's click stores its
 * booking id in the shared booking_id field, showAlertForCancelTrip asks for confirmation, and
 * loadUserCancelTrip posts that id with Volley. A successful cancel makes the owning fragment
 * reload the history.
 */
package com.app.pickup.adapter;

import com.app.pickup.utils.PickupUtilities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pickup.model.UserTripHistory;
import com.app.pickup.sessionmgmt.SessionManagement1;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.RoundImage;
import com.bumptech.glide.Glide;
import com.dralara.cabafrica.R;
import com.dralara.cabafrica.UserPaymentRatingActivity;
import com.dralara.cabafrica.UserTripHistoryFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter showing the user's trip history rows.
 */

public class UserTripHistoryAdapter extends ArrayAdapter<UserTripHistory> {

    /**
     * Points to this adapter so the Volley response callback in loadUserCancelTrip can refresh the
     * list.
     */
    private UserTripHistoryAdapter adapter;
    ViewHolder finalHolder;
    /**
     * Booking to cancel, written by a row's cancel click and read when the cancel URL is built;
     * since one field serves every row, the most recently tapped row is the one cancelled.
     */
    String booking_id = "";
    /**
     * The context.
     */
    private Context context;
    int Resource;

    private List<UserTripHistory> items;

    ArrayList<UserTripHistory> tripHistoriesArrayList;
    /**
     * Scratch value for the parsed rating, overwritten on every getView call.
     */
    float rev_count;
    LayoutInflater inflater;
    /**
     * Owning fragment, asked to reload the trip history after a successful cancel.
     */
    UserTripHistoryFragment fragment;
    String eventIdForVol;

    /**
     * The list passed to super is the adapter's backing data, which getItem(position) reads in
     * getView.
     */
    public UserTripHistoryAdapter(Context context, int textViewResourceId,
                                  ArrayList<UserTripHistory> tripHistories, UserTripHistoryFragment fragment) {
        super(context, textViewResourceId, tripHistories);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.tripHistoriesArrayList = tripHistories;
        this.Resource = textViewResourceId;
        this.fragment = fragment;
        this.adapter = this;
    }

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView tvTripDriverName;
        TextView tvTripMobileNumber;
        TextView tvTripPickupLocation;
        TextView tvTripDropLocation;
        TextView tvTripDate;
        TextView tvTripStatus;
        ImageView imgTrip;
        ImageView imgLocation;
        TextView tvRatings, tvCancelTrip;
        RatingBar totalRatings;
    }

    /**
     * Rows are recycled, so each visibility, listener and background below is set on every pass;
     * otherwise a row would keep state from the trip it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final UserTripHistory rowItem = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated only for a new row; a recycled convertView reuses its tagged ViewHolder
            // instead.
            convertView = mInflater.inflate(R.layout.user_trip_history_adapter_layout, null);
            holder = new ViewHolder();
            holder.tvTripDriverName = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_driver_name_result);
            holder.tvTripMobileNumber = (TextView) convertView.findViewById(R.id.tv_user_trip_history_driver_contact_result);
            holder.tvTripPickupLocation = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_pickpup_loc_result);
            holder.tvTripDropLocation = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_drop_loc_result);
            holder.tvTripDate = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_date_result);
            holder.tvTripStatus = (TextView) convertView.findViewById(R.id.tv_user_trip_history_ad_status_result);
            holder.imgTrip = (ImageView) convertView.findViewById(R.id.user_img_trip2);
            holder.imgLocation = (ImageView) convertView.findViewById(R.id.user_img_location_trip);
            holder.tvRatings = (TextView) convertView.findViewById(R.id.tv_user_trip_history_adpt_ratings);
            holder.totalRatings = (RatingBar) convertView.findViewById(R.id.totalRating);
            holder.tvCancelTrip = (TextView) convertView.findViewById(R.id.user_trip_history_adapter_cancel_trip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // trim() needs a non-null driver name, unlike the number below, which falls back to empty
        // text when null.
        holder.tvTripDriverName.setText(rowItem.getTripdrivername().trim());
        if (rowItem.getTripdrivernumber() == null) {
            holder.tvTripMobileNumber.setText("");
        } else {
            holder.tvTripMobileNumber.setText(rowItem.getTripdrivernumber());
        }
        holder.tvTripPickupLocation.setText(rowItem.getTrippickuplocation());
        holder.tvTripDropLocation.setText(rowItem.getTripdroplocation());
        holder.tvTripDate.setText(rowItem.getTripdate());
        holder.tvTripStatus.setText(rowItem.getTripstatus());

        // The cancel link shows for any status except these three, so a "ride confirm" trip or an
        // unknown status can be cancelled.
        if (!rowItem.getTripstatus().equals("ride cancel") && !rowItem.getTripstatus().equals("ride start") && !rowItem.getTripstatus().equals("ride end")) {
            holder.tvCancelTrip.setVisibility(View.VISIBLE);
            finalHolder = holder;
                // A new listener is set on each bind so that a recycled view cancels the trip it
                // now shows, not an earlier one.
                holder.tvCancelTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be set before the dialog, because loadUserCancelTrip reads
                        // booking_id only after the user taps Yes.
                        booking_id = rowItem.getBookingId();
                        showAlertForCancelTrip("Metro Rides");
                    }
                });
            } else {

                holder.tvCancelTrip.setVisibility(View.INVISIBLE);

            }

            // An empty string or the literal text "null" both mean no photo; any other value is
            // loaded by Glide with a round transform, using the default icon as placeholder and on
            // error.
            if (rowItem.getTripimage().equals("")) {
                holder.imgTrip.setImageResource(R.drawable.icon_profile_round);
            } else if (rowItem.getTripimage().equals("null")) {
                holder.imgTrip.setImageResource(R.drawable.icon_profile_round);
            } else {
                String url = rowItem.getTripimage();
                Glide.with(context).load(url)
                        .transform(new RoundImage(context))
                        .placeholder(R.drawable.icon_profile_round)
                        .error(R.drawable.icon_profile_round)
                        .into(holder.imgTrip);
            }

            // Finished trips show the location icon and, if still unrated, a link to rate the
            // trip.
            if (rowItem.getTripstatus().equals("ride end")) {
                holder.imgLocation.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.parseColor("#EFEFF4"));

                // A trip counts as unrated when its rating is "null", empty or "0"; a value such
                // as "4" hides the link.
                if (rowItem.getRating().equals("null") || rowItem.getRating().equals(null) || rowItem.getRating().equals("") || rowItem.getRating().equals("0")) {
                    holder.tvRatings.setVisibility(View.VISIBLE);
                    holder.tvRatings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rating screen receives the booking's id, date, amount and image,
                            // plus a flag saying it was opened from this list.
                            Intent intent = new Intent(context, UserPaymentRatingActivity.class);
                            intent.putExtra("bookingId", rowItem.getBookingId());
                            intent.putExtra("bookingDate", rowItem.getTripdate());
                            intent.putExtra("bookingAmount", rowItem.getTripamount());
                            intent.putExtra("bookingImage", rowItem.getTripimage());
                            intent.putExtra("fromUserTripHistoryAdptr", "yes");
                            context.startActivity(intent);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.tvRatings.setVisibility(View.INVISIBLE);
                }

                if (!rowItem.getTip_amount().equals("null") && !rowItem.getTip_amount().equals(null) && !rowItem.getTip_amount().equals("")) {
                    rowItem.getTip_amount().equals("0");
                }

            } else if (rowItem.getTripstatus().equals("ride confirm")) {
                convertView.setBackgroundColor(Color.parseColor
                        ("#FFFFF5"));
                holder.imgLocation.setVisibility(View.INVISIBLE);
                holder.tvRatings.setVisibility(View.INVISIBLE);
            } else {
                holder.imgLocation.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(Color.parseColor
                        ("#FFE6E6"));
                holder.tvRatings.setVisibility(View.INVISIBLE);
            }
            // A non-numeric rating such as "null" or "" falls back to 0, so the bar shows no
            // stars; "4.5" gives four and a half.
            try {
                rev_count = Float.parseFloat(rowItem.getRating());
            } catch (NumberFormatException e) {
                rev_count = 0;
            }
            // Layer 2 of a standard RatingBar's progress LayerDrawable is the filled-star layer,
            // tinted here with SRC_ATOP.
            LayerDrawable stars = (LayerDrawable) holder.totalRatings.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);

            holder.totalRatings.setRating(rev_count);
            return convertView;
        }

    /**
     * Shows a progress dialog the user cannot dismiss, then posts the cancel request; every
     * callback path closes the dialog.
     */
    private void loadUserCancelTrip() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();

        // The request carries the booking id and the session user id in its path, with no body.
        String url = PickupUtilities.CONST_SERVER_URL + "bookings/usercancel/" + booking_id + "/" +
                SessionManagement1.getUserID(context) + ".json";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is JSON holding string fields "Error" and "message"; an
                        // "Error" value of "false" means the ride was cancelled, and otherwise the
                        // server's message is toasted.
                        if (response != null) {
                            dialog.dismiss();
                            try {
                                JSONObject user_cancel_trip_obj = new JSONObject(response);
                                String error = user_cancel_trip_obj.getString("Error");
                                String message = user_cancel_trip_obj.getString("message");

                                if (error.equals("false")) {
                                    CommonUtilities.toastShort(context, "Your ride has been cancelled.");
                                    // The fragment reloads the history so the cancelled trip shows
                                    // its new status and loses its cancel link.
                                    fragment.loadTripHistoryAsync();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    CommonUtilities.toastShort(context, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }

                    }
                });
        RequestQueue rq = CommonUtilities.getRequestQueue(context);
        rq.add(stringRequest);
        // Removes any cached response stored under this URL in the queue's cache.
        rq.getCache().remove(url);
    }

    /**
     * Non-cancelable, so the user must choose: Yes starts loadUserCancelTrip for the stored
     * booking_id, and No only closes the dialog.
     */
    public void showAlertForCancelTrip(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage("Are you sure to cancel the trip?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadUserCancelTrip();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

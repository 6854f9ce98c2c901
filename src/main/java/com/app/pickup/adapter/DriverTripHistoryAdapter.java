/*
 * Binds each row of a driver's trip history to one record: customer name, number, pickup and drop
 * places, date, status and a trip image. Rows are recycled through a holder kept in the view tag,
 * and every shown field is rewritten on each bind. Glide loads the image as a round picture, with
 * a default icon for missing values. The status picks the row's background and whether the
 * location icon is shown.
 */
package com.app.pickup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pickup.model.DriverTripHistory;
import com.app.pickup.utils.RoundImage;
import com.bumptech.glide.Glide;
import com.dralara.cabafrica.R;

import java.util.ArrayList;

public class DriverTripHistoryAdapter extends ArrayAdapter<DriverTripHistory>
{

    int Resource;
    LayoutInflater inflater;
    Context context;
    ArrayList<DriverTripHistory> tripHistoriesArrayList;
    ViewHolder holder;
    /**
     * Holds the last image address bound; each bind with an image overwrites it.
     */
    String url="";
    Bitmap bitmapUserImage;

    public DriverTripHistoryAdapter(Context ctx, int ResourceId, ArrayList<DriverTripHistory> objects)
    {
        super(ctx, ResourceId, objects);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
        tripHistoriesArrayList = objects;
        Resource = ResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Only a fresh row is inflated and looked up; a recycled row reuses the holder from its
        // tag.
        if (v == null)
        {
            holder = new ViewHolder();

            v = inflater.inflate(Resource, null);
            // trip customer name
            holder.tvTripCustName = (TextView) v.findViewById(R.id.tv_driver_trip_history_ad_driver_name_result);
            // trip customer mobile number
            holder.tvTripCustNumber = (TextView) v.findViewById(R.id.tv_driver_trip_history_driver_contact_result);
            // trip pickup location
            holder.tvTripPickupLocation = (TextView) v.findViewById(R.id.tv_driver_trip_history_ad_pickpup_loc_result);
            // trip drop location
            holder.tvTripDropLocation = (TextView) v.findViewById(R.id.tv_driver_trip_history_ad_drop_loc_result);
            // trip date
            holder.tvTripDate = (TextView) v.findViewById(R.id.tv_driver_trip_history_ad_date_result);
            // trip status
            holder.tvTripStatus = (TextView) v.findViewById(R.id.tv_driver_trip_history_ad_status_result);
            // trip image
            holder.imgTrip = (ImageView) v.findViewById(R.id.driver_img_trip);
            // location reference image
            holder.imgLocation = (ImageView) v.findViewById(R.id.driver_img_location_trip);


            // Stores the holder so later binds of this view skip the lookups.
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        // Every field is set on every bind, since a recycled row still shows its previous trip
        // until overwritten.
        holder.tvTripCustName.setText(tripHistoriesArrayList.get(position).getTripcustomername());
        holder.tvTripPickupLocation.setText(tripHistoriesArrayList.get(position).getTrippickuplocation());
        holder.tvTripDropLocation.setText(tripHistoriesArrayList.get(position).getTripdroplocation());
        holder.tvTripDate.setText(tripHistoriesArrayList.get(position).getTripdate());
        holder.tvTripStatus.setText(tripHistoriesArrayList.get(position).getTripstatus());


        // load image
        // Fetch trip image
        if (tripHistoriesArrayList.get(position).getTripimage().equals("null"))
        {
            // Loading default image
            Glide.clear(holder.imgTrip);
            // Clearing Glide first cancels any load still pending for this recycled view, which
            // could otherwise replace the default icon later. The literal "null" and empty cases
            // are handled the same way.
            holder.imgTrip.setImageResource(R.drawable.icon_profile_round);
        }
        else if (tripHistoriesArrayList.get(position).getTripimage().equals(""))
        {
            // Loading default image
            Glide.clear(holder.imgTrip);
            holder.imgTrip.setImageResource(R.drawable.icon_profile_round);
        }
        else
        {
            // Load round image with Glide
            url = tripHistoriesArrayList.get(position).getTripimage();
            // RoundImage transforms the loaded bitmap, and the same default icon shows while
            // loading and on failure.
            Glide.with(context).load(url).transform(new RoundImage(context)).placeholder(R.drawable.icon_profile_round).error(R.drawable.icon_profile_round).into(holder.imgTrip);
        }


        // A literal "null" or empty number shows as a dash; any other value is shown as it is.
        if (tripHistoriesArrayList.get(position).getTripnumber().equals("null"))
        {
            holder.tvTripCustNumber.setText("-");
        }
        else if (tripHistoriesArrayList.get(position).getTripnumber().equals(""))
        {
            holder.tvTripCustNumber.setText("-");
        }
        else
        {
            holder.tvTripCustNumber.setText(tripHistoriesArrayList.get(position).getTripnumber());
        }


        // load image according to trip status
        if (tripHistoriesArrayList.get(position).getTripstatus().equals("ride end"))
        {
            // load imgae reference
            holder.imgLocation.setVisibility(View.VISIBLE);
            // Only the exact status "ride end" shows the location icon. "ride confirm" and any
            // other status hide it, and each of the three cases sets its own background, so a
            // recycled row never keeps the old one.
            v.setBackgroundColor(Color.parseColor("#FFE6E6"));
        }
        else  if (tripHistoriesArrayList.get(position).getTripstatus().equals("ride confirm"))
        {
            // load imgae reference
            holder.imgLocation.setVisibility(View.GONE);
            v.setBackgroundColor(Color.parseColor("#FFFFF5"));
        }
        else
        {
            // load imgae reference
            holder.imgLocation.setVisibility(View.GONE);
            v.setBackgroundColor(Color.parseColor("#EFEFF4"));
        }

        return v;
    }

    static class ViewHolder
    {
        ImageView imgTrip, imgLocation;
        TextView tvTripCustName, tvTripCustNumber, tvTripPickupLocation, tvTripDropLocation, tvTripDate, tvTripStatus, tvTripAmount;
    }
}

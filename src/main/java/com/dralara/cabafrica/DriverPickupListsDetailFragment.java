/*
 * Shows one trip's date, customer name, mobile number and pickup and drop places from the fragment
 * arguments. It also copies the drop place into the shared static
 * LatitudeLongitude.DROP_LOCATION_ADDRESS. The back icon swaps the container for a new
 * UserTripHistoryFragment.
 */
package com.dralara.cabafrica;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pickup.locationmanager.LatitudeLongitude;
import com.app.pickup.utils.CommonUtilities;
import com.app.pickup.utils.ConnectionDetector;

public class DriverPickupListsDetailFragment extends Fragment {

    View tripDetailView;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        tripDetailView = inflater.inflate(R.layout.driver_pickup_lists_detail_layout, container, false);

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        // Only warns the user; the details come from the arguments, not the network, so they are
        // shown regardless.
        if (!isInternetPresent) {
            CommonUtilities
                    .toastShort(getActivity(),
                            "You don't have internet connection.");
        }

        // The caller must set arguments with the keys name, number, date, pickuplocation and
        // droplocation; a missing key reads as null.
        Bundle bundle = getArguments();
        String customerName = bundle.getString("name");
        String number = bundle.getString("number");
        String date = bundle.getString("date");
        String pickuplocation = bundle.getString("pickuplocation");
        String droplocation = bundle.getString("droplocation");

        //setting drop location
        LatitudeLongitude.DROP_LOCATION_ADDRESS = droplocation;

        ImageView imgBackFromTHD = (ImageView) tripDetailView.findViewById(R.id.img_user_history_details_back);

        imgBackFromTHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTripHistoryFragment tripHistoryFragment = new UserTripHistoryFragment();
                // The replace is committed without addToBackStack, so Back does not return to this
                // detail screen.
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


        // The other fields are shown exactly as given; setText with a null string leaves its view
        // empty.
        tvDate.setText(date);
        tvPickupLocation.setText(pickuplocation);
        tvDropLocation.setText(droplocation);
        tvCustomerName.setText(customerName);

        // A null number, an empty one or the literal text null is shown as a dash; for example, a
        // null from the bundle displays as -.
        if(number == null || number.equals("null") || number.equals(""))
            tvMobileNumber.setText("-");
        else
        tvMobileNumber.setText(number);

        return tripDetailView;

    }
}

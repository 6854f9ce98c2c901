/*
 * Wraps the map view in a MapWrapperLayout so that a drag listener can see every touch that
 * reaches the map.
 */
package com.app.pickup.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;

public class CustomMapFragment extends MapFragment {

	private MapWrapperLayout mMapWrapperLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mOriginalView = super.onCreateView(inflater, container, savedInstanceState);
		mMapWrapperLayout = new MapWrapperLayout(getActivity());
		mMapWrapperLayout.addView(mOriginalView);
		return mMapWrapperLayout;
	}

	/**
	 * Call only after onCreateView has run; until then the wrapper field is null.
	 */
	public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
		mMapWrapperLayout.setOnDragListener(onDragListener);
	}
}

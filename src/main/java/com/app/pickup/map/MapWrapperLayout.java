/*
 * A frame layout that reports each touch event to an optional listener before passing it on to its
 * children.
 */
package com.app.pickup.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {

	public interface OnDragListener {
		public void onDrag(MotionEvent motionEvent);
	}

	private OnDragListener mOnDragListener;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public void setOnDragListener(OnDragListener mOnDragListener) {
		this.mOnDragListener = mOnDragListener;
	}

	/**
	 * The listener only observes: the result of normal dispatch is returned unchanged, so the map
	 * still handles the gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnDragListener != null)
			mOnDragListener.onDrag(ev);
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Wraps an activity's content in this frame, above a vertical menu layer. attachToActivity moves
 * the window decor's first child into the frame and puts the frame back at decor index 0, so it
 * must run before openMenu or closeMenu. Opening shows the menu and shrinks that content by
 * scaleValue; closing hides the menu and restores full size. While the menu is open, touches on
 * the shrunken content are consumed, and lifting the finger there closes the menu.
 */
package com.pickup.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private LinearLayout layoutMenu;
	private View viewContent;
	private OnMenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean isOpened;

	public interface OnMenuListener {
		public void openMenu();
		public void closeMenu();
	}

	public ResideMenu(Context context) {
		super(context);
		layoutMenu = new LinearLayout(context);
		layoutMenu.setOrientation(LinearLayout.VERTICAL);
		layoutMenu.setGravity(Gravity.CENTER_VERTICAL);
		layoutMenu.setVisibility(GONE);
		// Added first, so the content added later in attachToActivity is drawn above it.
		addView(layoutMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		viewContent = viewDecor.getChildAt(0);
		// The content is detached before being re-added, since a view that already has a parent
		// can't be added to another.
		viewDecor.removeViewAt(0);
		addView(viewContent);
		viewDecor.addView(this, 0);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setSwipeDirectionDisable(int direction) {
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		layoutMenu.addView(menuItem);
	}

	public void clearIgnoredViewList() {
	}

	public void openMenu(int direction) {
		layoutMenu.setVisibility(VISIBLE);
		// With the pivot at the right edge and vertical middle, the content shrinks toward the
		// right and uncovers the menu on the left.
		viewContent.setPivotX(getWidth());
		viewContent.setPivotY(getHeight() / 2f);
		viewContent.setScaleX(scaleValue);
		viewContent.setScaleY(scaleValue);
		isOpened = true;
		if (menuListener != null)
			menuListener.openMenu();
	}

	public void closeMenu() {
		layoutMenu.setVisibility(GONE);
		viewContent.setScaleX(1f);
		viewContent.setScaleY(1f);
		isOpened = false;
		if (menuListener != null)
			menuListener.closeMenu();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With that pivot, the scaled content spans x from width*(1-scaleValue) to width; at width
		// 1000 and scale 0.5, touches at x 500 or more land on it.
		if (isOpened && ev.getX() >= getWidth() * (1 - scaleValue)) {
			if (ev.getAction() == MotionEvent.ACTION_UP)
				closeMenu();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Builds one menu row: an icon followed by a white title, laid out horizontally and centred
 * vertically, with paddings given in pixels. Each constructor first runs the one-argument
 * constructor, so both child views exist before the icon, size or title are set. The sized
 * constructors replace the icon's layout params with the given width and height.
 */
package com.pickup.ResideMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

	private ImageView iv_icon;
	private TextView tv_title;

	public ResideMenuItem(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(30, 20, 30, 20);
		iv_icon = new ImageView(context);
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setPadding(20, 0, 0, 0);
		addView(iv_icon);
		addView(tv_title);
	}

	public ResideMenuItem(Context context, int icon, String title, int textSize, Typeface typeface) {
		this(context);
		iv_icon.setImageResource(icon);
		setTitle(title, textSize, typeface);
	}

	public ResideMenuItem(Context context, int icon, int width, int height, String title, int textSize, Typeface typeface) {
		this(context, icon, title, textSize, typeface);
		iv_icon.setLayoutParams(new LayoutParams(width, height));
	}

	public ResideMenuItem(Context context, Bitmap icon, int width, int height, String title, int textSize, Typeface typeface) {
		this(context);
		iv_icon.setImageBitmap(icon);
		iv_icon.setLayoutParams(new LayoutParams(width, height));
		setTitle(title, textSize, typeface);
	}

	private void setTitle(String title, int textSize, Typeface typeface) {
		tv_title.setText(title);
		// textSize is read as scaled pixels, so it follows the user's font-size setting.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv_title.setTypeface(typeface);
	}
}

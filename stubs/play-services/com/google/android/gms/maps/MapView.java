// Stand-in for Google Play services (no served version runs here).
// A plain view; dragging it moves the camera as a map would.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private float lastX, lastY;

    public MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Point centre = new Point(getWidth() / 2 - (int) (event.getX() - lastX), getHeight() / 2 - (int) (event.getY() - lastY));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getProjection().fromScreenLocation(centre), map.getCameraPosition().zoom));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}

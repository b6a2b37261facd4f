/*
 * Unlike the MapView of Google Maps v1, which pans and zooms under the user's finger, this map
 * moves only through its MapController.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MapView (served by no registry; needs no MapActivity and no key):
 * a plain view that holds its overlays and draws them in Web Mercator around the centre that its
 * MapController keeps, on a plain background with no map tiles. A tap on a clickable map is
 * offered to the overlays, topmost first.
 */
public class MapView extends FrameLayout {

    static final int TILE_SIZE = 256;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private float downX;
    private float downY;

    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return controller.getCenter();
    }

    public int getZoomLevel() {
        return controller.getZoom();
    }

    /** Nothing restores the map's state here, so nothing is saved. */
    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // A touch that moves beyond the slop is dropped rather than panning the map, and a
            // touch within it is offered to the overlays as a tap.
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
        }
        return true;
    }

    static double worldSize(int zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    static double mercatorX(double lon) {
        return (lon + 180) / 360;
    }

    static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    Point toPixels(GeoPoint p) {
        GeoPoint c = getMapCenter();
        double world = worldSize(getZoomLevel());
        double x = (mercatorX(p.getLongitudeE6() / 1E6) - mercatorX(c.getLongitudeE6() / 1E6)) * world;
        double y = (mercatorY(p.getLatitudeE6() / 1E6) - mercatorY(c.getLatitudeE6() / 1E6)) * world;
        return new Point((int) Math.round(x + getWidth() / 2.0), (int) Math.round(y + getHeight() / 2.0));
    }

    GeoPoint fromPixels(int x, int y) {
        GeoPoint c = getMapCenter();
        double world = worldSize(getZoomLevel());
        double mx = mercatorX(c.getLongitudeE6() / 1E6) + (x - getWidth() / 2.0) / world;
        double my = mercatorY(c.getLatitudeE6() / 1E6) + (y - getHeight() / 2.0) / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((mx * 360 - 180) * 1E6));
    }
}

/*
 * A MapView that can pass touches to an optional GestureDetector first. When the detector reports
 * an event as handled, the map does not see it; otherwise, or before setOnGestureListener is
 * called, the map handles the event as usual.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class TailoredMapView extends MapView {
    
    GestureDetector detector;

    public TailoredMapView(Context context, String apiKey) {
        super(context, apiKey);
    }

    public TailoredMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TailoredMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (detector != null && detector.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener gestureHandler) {
        // Each call replaces any earlier detector.
        detector = new GestureDetector(getContext(), gestureHandler);
    }

}

package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MyLocationOverlay (served by no registry): while enabled it
 * listens to every enabled provider of the LocationManager, draws the last fix as a dot and runs
 * the runOnFirstFix runnables, on the main thread, at the first fix.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

    private final LocationManager locationManager;
    private final MapView mapView;
    private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
    private Location fix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapView = mapView;
    }

    public boolean enableMyLocation() {
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
        return !providers.isEmpty();
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    /** Runs the runnable now if there is a fix already (and returns true), else at the first. */
    public boolean runOnFirstFix(Runnable runnable) {
        if (fix != null) {
            runnable.run();
            return true;
        }
        onFirstFix.add(runnable);
        return false;
    }

    public GeoPoint getMyLocation() {
        if (fix == null) {
            return null;
        }
        return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
    }

    @Override
    public void onLocationChanged(Location location) {
        fix = location;
        mapView.invalidate();
        List<Runnable> runnables = new ArrayList<Runnable>(onFirstFix);
        onFirstFix.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || fix == null) {
            return;
        }
        Point at = mapView.toPixels(getMyLocation());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF2A7FFF);
        // Only the dot is drawn here; Maps v1 also draws the fix's accuracy circle around it.
        canvas.drawCircle(at.x, at.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
    }
}

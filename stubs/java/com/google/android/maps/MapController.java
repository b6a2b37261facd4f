package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's MapController (served by no registry): keeps the centre and the
 * zoom level (1 to 21; each level doubles the scale) of its MapView. It moves at once, without
 * animation.
 */
public class MapController {

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    private final MapView mapView;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    GeoPoint getCenter() {
        return center;
    }

    int getZoom() {
        return zoom;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        center = point;
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        mapView.invalidate();
        return zoom;
    }

    /** Zooms in as far as a span of that size around the centre still fits the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : MapView.TILE_SIZE;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : MapView.TILE_SIZE;
        double lat = center.getLatitudeE6() / 1E6;
        double halfLatSpan = latSpanE6 / 2E6;
        double latFraction = Math.abs(MapView.mercatorY(lat + halfLatSpan) - MapView.mercatorY(lat - halfLatSpan));
        double lonFraction = lonSpanE6 / 360E6;
        int level = MAX_ZOOM;
        while (level > MIN_ZOOM && (lonFraction * MapView.worldSize(level) > width
                || latFraction * MapView.worldSize(level) > height)) {
            level--;
        }
        setZoom(level);
    }
}

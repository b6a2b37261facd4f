package com.selvivex.lib;

import com.google.android.maps.GeoPoint;

/**
 * Map helpers.
 */
public class GeoUtils {

	/** A map point from degrees. */
	public static GeoPoint point(double lat, double lon) {
		// Microdegrees, truncated toward zero: 48.5 becomes 48500000.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
}

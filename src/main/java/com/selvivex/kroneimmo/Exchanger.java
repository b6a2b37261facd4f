/*
 * Holds one MapView in a public static field that any code can read or replace.
 */
package com.selvivex.kroneimmo;

import com.google.android.maps.MapView;

public class Exchanger {
    public static MapView mMapView;
}

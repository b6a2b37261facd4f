/*
 * Overlay that exposes the marker items it currently holds.
 */
package com.selvivex.kroneimmo;

import com.google.android.maps.OverlayItem;

import java.util.List;

public interface KroneOverlayItem {

	public List<OverlayItem> getItems();

}

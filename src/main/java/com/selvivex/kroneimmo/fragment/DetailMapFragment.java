/*
 * Shows one listing on a map. afterViews creates the map in code, inserts it as the first child of
 * the container and adds a current-location overlay. setData then stores the listing, and
 * updateMap drops a single pin at its coordinates, centres and zooms there, and reveals a notice
 * when the location is flagged as not exact. setData depends on onCreate and afterViews having run
 * first, since it uses the pin drawable and the map they create.
 */
package com.selvivex.kroneimmo.fragment;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.Exchanger;
import com.selvivex.kroneimmo.KroneSingleOverlayItem;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.model.Immos;
import com.selvivex.lib.GeoUtils;

@EFragment(R.layout.fragment_detail_map)
@OptionsMenu(R.menu.fragment_detail_map)
public class DetailMapFragment extends AbstractFragment 
{	
	@ViewById(R.id.mapContainerDetail)
	FrameLayout mapContainerDetail;
	
	@ViewById
	TextView locationNotExactOverlay;
	
	@ViewById(R.id.fragment_detail_map)
	View content;

    MapView oldMapView;

	private MyLocationOverlay myLocationOverlay;

	@SystemService
	LocationManager locationManager;
	Location lastLocation;	

	Drawable pinMarkerList;
	Drawable pinMarkerSingle;
	
	private Immos immo;

	@AfterViews
	public void afterViews() 
	{
		String googleKey = getString(R.string.google_maps_key_release);
		
		oldMapView = new MapView(getActivity(), googleKey);
		oldMapView.setClickable(true);
		
		// Index 0 makes the map the first child, so views already in the container are drawn above
		// it.
		mapContainerDetail.addView(oldMapView,0);
		
		// Current Location Support
		myLocationOverlay = new MyLocationOverlay(getActivity(),oldMapView);
		oldMapView.getOverlays().add(myLocationOverlay);
		   
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				Exchanger.mMapView.getController().animateTo(myLocationOverlay.getMyLocation());
			}
		});
		
	}	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pinMarkerList = getResources().getDrawable(R.drawable.pin_liste);
		pinMarkerSingle = getResources().getDrawable(R.drawable.pin_preise);
	}
	
	public void setData(Immos immo) {
		this.immo = immo;
		updateMap();
	}


	private void updateMap() 
	{
		KroneSingleOverlayItem itemizedOverlay = new KroneSingleOverlayItem(getActivity(), immo, pinMarkerSingle);
		// getLat and getLon must hold decimal text, because Float.parseFloat throws on null or
		// non-numeric values; GeoUtils.point receives the parsed numbers.
		GeoPoint point = GeoUtils.point(Float.parseFloat(immo.getLat()), Float.parseFloat(immo.getLon()));
		itemizedOverlay.add(new OverlayItem(point, immo.getTitle(), immo.getShort_text() ));

		// Add the markers
		oldMapView.getOverlays().add(itemizedOverlay);
		oldMapView.getController().setCenter(point);
		oldMapView.getController().setZoom(16);
		
		// the provided map location is not exact
		if (immo.getLocationNotExact()!=null && immo.getLocationNotExact()==1) {
			// Reached only when the flag is non-null and equals 1. The null test runs first
			// because comparing the Integer to 1 unboxes it. For any other value the notice keeps
			// the visibility the layout gives it.
			locationNotExactOverlay.setVisibility(View.VISIBLE);
		}

	}
	
}

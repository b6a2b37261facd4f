/*
 * Shows properties near the device's location both as a paged list and as grouped pins on a shared
 * map view. refresh picks the best last-known fix over all providers and asks for GPS updates.
 * Each accepted fix goes through updateData, which stores it in lastLocation, rebuilds the paging
 * adapter around it and redraws the map. The paging adapter loads pages from Server.searchLocation
 * with the current filter and redraws the map after each appended page, so the pins follow
 * adapter.getImmos(). The map view comes from Exchanger.mMapView, is attached to mapContainer in
 * afterViews and detached in onDestroyView, and the fragment instance is retained across
 * re-creation.
 */
package com.selvivex.kroneimmo.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.garvevo.mobilesdk.log.GarvevoLogLevel;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.DetailActivity;
import com.selvivex.kroneimmo.Exchanger;
import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.KroneListOverlayItem;
import com.selvivex.kroneimmo.KroneOverlayItem;
import com.selvivex.kroneimmo.KroneSingleOverlayItem;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.SearchAdapter;
import com.selvivex.kroneimmo.SearchAdapter_;
import com.selvivex.kroneimmo.Server;
import com.selvivex.kroneimmo.UndefinedListEndlessAdapter;
import com.selvivex.kroneimmo.model.Immos;
import com.selvivex.kroneimmo.model.Type;
import com.selvivex.lib.GeoUtils;
import com.selvivex.lib.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.ListView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EFragment(R.layout.fragment_umgebung)
@OptionsMenu(R.menu.fragment_umgebung)
public class UmgebungFragment extends AbstractFragment implements LocationListener {

	@App
	KroneImmoApp app;
	@SystemService
	LocationManager locationManager;
	
	/**
	 * Created in afterViews; clearMap drops it from the overlays and updateMap adds it back last,
	 * and onResume/onPause switch its location tracking on and off.
	 */
	private MyLocationOverlay myLocationOverlay;
	@ViewById(R.id.list)
	ListView list;
	/**
	 * Replaced on every newEndlessAdapter call; updateMap builds its pins from this adapter's
	 * items.
	 */
	SearchAdapter adapter;
	/**
	 * Centre of every search; while it is null, loadResults returns null instead of querying.
	 */
	Location lastLocation;
	private UndefinedListEndlessAdapter endlessAdapter;
	
	@ViewById(R.id.mapContainer)
	FrameLayout mapContainer;
	
	/**
	 * The same object as Exchanger.mMapView once afterViews has run.
	 */
	MapView oldMapView;
	
	Drawable pinMarkerSingle;
	Drawable pinMarkerList;
	
	/**
	 * Kept from onCreate and set back to null at the end of afterViews.
	 */
	Bundle onCreateBundle;
	
	/**
	 * Uid of the type picked in the filter dialog; it stays null until one is picked and is passed
	 * to every search.
	 */
	private String filter;

	String[] types;

	@OptionsItem(com.selvivex.kroneimmo.R.id.menu_filter)
	public void onFilter() {
		DialogFragment df=new FilterDialogFragment();
		// The target lets the dialog find this fragment again through getTargetFragment after it
		// is re-created.
		df.setTargetFragment(this, 0);
		df.show(getActivity().getSupportFragmentManager(), "FILTER");
	}

	// A named static class, so that the framework can make it again when the activity is restored.
	public static class FilterDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final UmgebungFragment target = (UmgebungFragment) getTargetFragment();
			// Titles are listed in the order of app.types, so the clicked index which maps back to
			// the same Type.
			List<String> types= new ArrayList<String>();
			for (int i = 0; i < target.app.types.size(); i++) {
				Type t = target.app.types.get(i);
				types.add(t.getTitle());
			}
			return new AlertDialog.Builder(getActivity())
					.setTitle("Filter")
					.setItems(types.toArray(new String[]{}),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Type selected = target.app.types.get(which);
									target.applyFilter(selected);
								}
							}).create();
		}
	}

	@OptionsItem(com.selvivex.kroneimmo.R.id.menu_refresh)
	public void refresh() {
		// Passing false includes disabled providers; any of them can give a null last-known fix,
		// which isBetterLocation handles. The local lastLocation hides the field, which is only
		// set through updateData.
		List<String> providers = locationManager.getProviders(false);
		Location lastLocation=null; 
		for (String p : providers) {
			Location locOfProvider = locationManager.getLastKnownLocation(p);
			if(isBetterLocation(locOfProvider, lastLocation)){
				lastLocation = locOfProvider;
			}
		}
		if(lastLocation!=null){
			updateData(lastLocation);
		}
		
		// GPS updates at most every 100 ms and 10 m; onLocationChanged stops them after the first
		// accepted fix, and onStop stops them otherwise.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 10.0f, this);
		
		list.invalidate();
		
		// Builds the adapter from the field lastLocation as it stands at this moment; if there is
		// no fix yet, its pages load nothing.
		newEndlessAdapter();
	}
	private void applyFilter(Type selected) {
		filter=selected.getUid();
		
		// A new adapter makes the list load its results again with the new filter.
		newEndlessAdapter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateBundle=savedInstanceState;
		// Retained, so adapter, endlessAdapter and lastLocation outlive re-creation; afterViews
		// relies on endlessAdapter != null to skip a new refresh.
		setRetainInstance(true);
		
		pinMarkerList = getResources().getDrawable(R.drawable.pin_liste);
		pinMarkerSingle = getResources().getDrawable(R.drawable.pin_preise);
		
		if(adapter==null){
			adapter = SearchAdapter_.getInstance_(getActivity());
		}
	}

	private void newEndlessAdapter() {
		adapter = SearchAdapter_.getInstance_(getActivity());
		
		// Each page queries around lastLocation with 100 as the radius argument, the page offset
		// and the filter; count is not passed on.
		endlessAdapter = new UndefinedListEndlessAdapter<Immos>(getLayoutInflater(), adapter, 30) {
	        
			@Override
			public List<Immos> loadResults(int offset, int count) {
				
				return (lastLocation!=null)? Server.searchLocation( 
										lastLocation.getLatitude(),
										lastLocation.getLongitude(),
										100, offset, filter) : null;
			}
			
			@Override
			protected void appendCachedData() {
				super.appendCachedData();
				
				// After the base class appends a loaded page, the map is redrawn so that it holds
				// the new items too.
				updateMap();
			}
	    };
	    
	    // list is still null when this runs before the views are bound; afterViews then sets the
	    // adapter itself.
	    if(list!=null){
	        list.setAdapter(endlessAdapter);
	    }
	}

	@AfterViews
	public void afterViews() {
		// A view can have only one parent, so the shared map view is added here and removed again
		// in onDestroyView.
		oldMapView = Exchanger.mMapView;
		oldMapView.setClickable(true);
		mapContainer.addView(oldMapView);
		myLocationOverlay= new MyLocationOverlay(getActivity(), oldMapView);
		oldMapView.getOverlays().add(myLocationOverlay);
		// On the first fix, the shared map animates to the device position.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				Exchanger.mMapView.getController().animateTo(myLocationOverlay.getMyLocation());
			}
		});
		
		// After re-creation this is the retained adapter; on the first pass it is null and refresh
		// builds one.
		list.setAdapter(endlessAdapter);
		
		if(endlessAdapter==null){
			refresh();
		}else{
			updateMap();
		}
		onCreateBundle=null;
		
		createGarvevoBanner();
		banner.addView(garvevoView);
	}

	@ViewById(R.id.garvevo_banner)
	LinearLayout banner;
	
	private GarvevoBannerView garvevoView;
	
	private void createGarvevoBanner(){
		garvevoView = new GarvevoBannerView(getActivity());
		
		GarvevoLogger.setLogLevel(GarvevoLogLevel.D);
		
		LinearLayout.LayoutParams params ;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Full width and wrapped height, wrapped in AbsListView.LayoutParams.
		garvevoView.setLayoutParams(new AbsListView.LayoutParams(params));
		
		garvevoView.setAdConfiguration(KroneImmoApp.getGarveVoConfig(KroneImmoApp.ALIAS_START));
		
		garvevoView.getAdConfiguration().setAdAnimation(AdAnimation.FLIP_FROM_LEFT);
		garvevoView.getAdConfiguration().setRefreshInterval(10);
		
		// This fragment is the banner's callback; onAdSuccess below makes the container visible
		// once an ad arrives.
		garvevoView.setViewCallback(this);
	}
	@Override
	public void onAdSuccess() {
		banner.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Frees the shared map view so that the next afterViews can add it again.
		mapContainer.removeAllViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
		garvevoView.load();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
		garvevoView.stop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The map's state goes into the same bundle as the fragment's.
		oldMapView.onSaveInstanceState(outState);
	}
	@Override
	public void onStart() {
		super.onStart();
		
		track("Umkreis");
	}
	@Override
	public void onStop() {
		super.onStop();
		
		// Stops GPS updates that are still running because no fix was accepted.
		locationManager.removeUpdates(this);
	}
	@Override
	public void onLocationChanged(Location location) {
		Log.v("GPS location: "+location.getLatitude()+";"+location.getLongitude());
		// Accepts only a fix younger than one second whose accuracy is under 100 m, or 0 when it
		// has none. A fix 1.5 s old or accurate to 150 m is skipped, and after the first accepted
		// fix the updates stop.
		if(location.getTime()>System.currentTimeMillis()-1000 && (location.getAccuracy()<100 || location.getAccuracy()==0)){
			updateData(location);
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	

	@UiThread
	public void updateData(Location location) {
		// Stored even when null; a null location then triggers no reload.
		lastLocation = location;
		if(location!=null){
			Log.v("New location: "+location.getLatitude()+";"+location.getLongitude());
			newEndlessAdapter();
			updateMap();
		}
	}


	/**
	 * 120000 ms.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	/**
	 * Groups properties with exactly the same coordinates; equality compares float bits, so "48.2"
	 * and "48.20" parse to the same key. A non-numeric string throws NumberFormatException.
	 */
	private static class LocationKey {
		float lat;
		float lon;
		public LocationKey(String lat, String lon) {
			this(Float.parseFloat(lat), Float.parseFloat(lon));
		}
		public LocationKey(float lat, float lon) {
			super();
			this.lat = lat;
			this.lon = lon;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(lat);
			result = prime * result + Float.floatToIntBits(lon);
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LocationKey other = (LocationKey) obj;
			if (Float.floatToIntBits(lat) != Float.floatToIntBits(other.lat))
				return false;
			if (Float.floatToIntBits(lon) != Float.floatToIntBits(other.lon))
				return false;
			return true;
		}
		
	}
	/**
	 * Returns true when currentBestLocation is null, even for a null location, so refresh keeps
	 * null until a real fix follows. Example: a fix 3 min newer wins at once, and one 3 min older
	 * loses. One 30 s newer but 50 m less accurate from the same provider wins through the last
	 * branch, because 50 is not above 200.
	 */
	protected boolean isBetterLocation(Location location,
            Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		if(location==null) return false;
		
		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		
		boolean isBetterAccuracy =false;
		// If it's been more than two minutes since the current location, use the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}
		
		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());
		
		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			isBetterAccuracy=true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
	  return isBetterAccuracy;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	  // Two null providers count as the same provider.
	  if (provider1 == null) {
	    return provider2 == null;
	  }
	  return provider1.equals(provider2);
	}

	public void clearMap(){
		mappedImmos.clear();
		// This also removes myLocationOverlay; updateMap adds it back.
		oldMapView.getOverlays().clear();
	}
	
	private boolean mapExpanded=false;
	
	@Click(R.id.change)
	public void onChangeView() {

		// The map gets weight f and the list 1-f, so together they always fill the weight of 1.
		ValueAnimator.AnimatorUpdateListener updateListener=new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float f = (Float) animator.getAnimatedValue();
				top.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, f));
				list.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1-f));
				content.requestLayout();
			}
		};
	    
		// Animate the map weight between 0.3 and 1 over 400 ms
		ValueAnimator animation;
		// When true the map grows from 0.3 to 1 and the list shrinks from 0.7 to 0; the flag flips
		// right after start, so the next tap reverses it.
		if(startSmallMap){
			animation = ValueAnimator.ofFloat(.3f, 1);
		}else{
			animation = ValueAnimator.ofFloat(1, .3f);
		}
		animation.addUpdateListener(updateListener );
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// A hardware layer is used for the animation only and removed on both end and
				// cancel.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
					content.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
					content.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
					content.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});
		animation.setDuration(400);
		animation.start();
		
		startSmallMap = !startSmallMap;
	}

	/**
	 * Which way the next onChangeView animates.
	 */
	boolean startSmallMap = true;

	@ViewById(R.id.top)
	View top;

	@ViewById(R.id.fragment_umgebung)
	View content;

	@ItemClick(R.id.list)
	public void click(Immos immo){
		DetailActivity.start(getActivity(), immo);
	}
	
	private Map<String, ArrayList<Immos>> mappedImmos=new HashMap<>();
	
	
	@UiThread
	public void updateMap() {
		List<Immos> immoList = adapter.getImmos();
		// The overlays are cleared before new ones are built, which also removes
		// myLocationOverlay; it is added again at the end, after zoomToViewAll has read the pins.
		clearMap();
		
		Map<LocationKey, ArrayList<Immos>> mapListByLoc= new HashMap<LocationKey, ArrayList<Immos>>();
		for(Immos immo:immoList){
			LocationKey loc = new LocationKey(immo.getLat() ,immo.getLon());
			ArrayList<Immos> locList = mapListByLoc.get(loc);
			
			if(locList==null){
				locList= new ArrayList<Immos>();
				mapListByLoc.put(loc, locList);
			}
			
			locList.add(immo);
		}
		
		Set<LocationKey> locs = mapListByLoc.keySet();
		
		for(LocationKey loc:locs){
			ArrayList<Immos> immos = mapListByLoc.get(loc);
				
				// Each marker has its own try, so one that fails is logged and the other pins are
				// still drawn.
				try {
					GeoPoint point = GeoUtils.point(loc.lat, loc.lon);

					// A location with one property gets that property's pin and text; a shared
					// location gets a list pin titled with the count, such as "3 Immobilien".
					if(immos.size()==1){
						Immos singleImmo = immos.get(0);
						KroneSingleOverlayItem itemizedOverlay = new KroneSingleOverlayItem(getActivity(), singleImmo, pinMarkerSingle);
						itemizedOverlay.add(new OverlayItem(point, singleImmo.getTitle(), singleImmo.getShort_text()));
						oldMapView.getOverlays().add(itemizedOverlay);
					}else{
						KroneListOverlayItem itemizedOverlay = new KroneListOverlayItem(getActivity(), immos, pinMarkerList);
						itemizedOverlay.add(new OverlayItem(point, immos.size()+" Immobilien", ""));
						oldMapView.getOverlays().add(itemizedOverlay);
					}
				} catch (Exception e) {
					Log.w("Cannot add marker", e);
				}
		}
		
		// zoomToViewAll casts every overlay to KroneOverlayItem, so it must run while
		// myLocationOverlay is still off the list.
		zoomToViewAll();
		
		// With no results the bounds in zoomToViewAll stay at their start values, so the map is
		// recentred on the last location at zoom 14, once there is one.
		if ((immoList == null || immoList.size() == 0) && lastLocation != null) {
			oldMapView.getController().setCenter(GeoUtils.point(lastLocation.getLatitude(), lastLocation.getLongitude()));
			oldMapView.getController().setZoom(14);
		}
		oldMapView.getOverlays().add(myLocationOverlay);
	}
	
	private void zoomToViewAll() {
		// Example: pins at latitudes 48000000 and 48100000 (E6) give a centre of 48050000 and a
		// span of 100000 * 1.2 = 120000.
		int lat1 = Integer.MAX_VALUE;
		int lat2 = Integer.MIN_VALUE;
		int lon1 = Integer.MAX_VALUE;
		int lon2 = Integer.MIN_VALUE;
		
		// This is the same view as oldMapView after afterViews.
		List<Overlay> overlays = Exchanger.mMapView.getOverlays();
		if (overlays != null) {
			for (Overlay overlay : overlays) {
				KroneOverlayItem itemizedOverlay = ((KroneOverlayItem) overlay);
				List<OverlayItem> overlayItems = itemizedOverlay.getItems();
				if (overlay != null) {
					for (OverlayItem j: overlayItems) {
						GeoPoint item = j.getPoint();
						int lat = item.getLatitudeE6();
						int lon = item.getLongitudeE6();

						lat2 = Math.max(lat, lat2);
						lat1 = Math.min(lat, lat1);
						
						lon2 = Math.max(lon, lon2);
						lon1 = Math.min(lon, lon1);
					}
				}
			}
		}

		MapController mapController = Exchanger.mMapView.getController();
		// With no pins, the sum Integer.MAX_VALUE + Integer.MIN_VALUE is -1, and -1 / 2 in integer
		// division gives 0.
		mapController.animateTo(new GeoPoint((lat2 + lat1) / 2,
				(lon2 + lon1) / 2));
		mapController.zoomToSpan((int) (Math.abs(lat2 - lat1) * 1.2),
				(int) (Math.abs(lon2 - lon1) * 1.2));
	}

}

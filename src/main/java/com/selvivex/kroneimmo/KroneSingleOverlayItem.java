package com.selvivex.kroneimmo;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.selvivex.kroneimmo.model.Immos;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay that draws markers for one listing and opens that listing's detail view on a tap.
 * Markers live in mOverlays; every change calls populate so the base class reads size and
 * createItem again. The same tag can be stored for callers.
 */
public class KroneSingleOverlayItem extends ItemizedOverlay<OverlayItem> implements KroneOverlayItem {
	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Activity activity;
	private Immos immo;
	private String tag;

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass is drawn, so markers have no shadow.
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}

	public KroneSingleOverlayItem(Activity activity, Immos immo, Drawable drawable) {
		// boundCenterBottom anchors the marker image at its bottom centre, on the map point.
		super(boundCenterBottom(drawable));
		this.activity = activity;
		this.immo = immo;
		// Called with an empty list so the overlay starts with zero items.
		populate();
	}

	public void add(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public List<OverlayItem> getItems() {
		// The live list is returned, so changes made through it skip populate.
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected boolean onTap(int i) {
		// The tap index only selects the item whose snippet is read.
		OverlayItem item = mOverlays.get(i);
		TextView message = (TextView) activity.getLayoutInflater().inflate(R.layout.overlay, null);
		SpannableString s = new SpannableString(item.getSnippet());
		Linkify.addLinks(s, Linkify.WEB_URLS);
		message.setText(s);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		// Whichever marker is tapped, the detail view opens for the single listing passed to the
		// constructor.
		DetailActivity.start(activity, immo);
		return true;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}

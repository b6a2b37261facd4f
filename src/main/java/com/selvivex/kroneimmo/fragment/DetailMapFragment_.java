/*
 * Subclass of DetailMapFragment that carries out the wiring its annotations declare. It fetches
 * the location service and enables the options menu before the parent's onCreate. It inflates the
 * layout when the parent returns no view, binds the annotated views and then calls afterViews. It
 * also adds a builder that creates instances with an arguments bundle.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.selvivex.kroneimmo.R;

import org.holoeverywhere.LayoutInflater;

public final class DetailMapFragment_
  extends DetailMapFragment
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate so locationManager is already set when
        // DetailMapFragment.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_detail_map, container, false);
        }
        afterSetContentView_();
        return contentView_;
    }

    private void afterSetContentView_() {
        this.locationNotExactOverlay = ((TextView) findViewById(R.id.locationNotExactOverlay));
        this.mapContainerDetail = ((FrameLayout) findViewById(R.id.mapContainerDetail));
        this.content = findViewById(R.id.fragment_detail_map);
        // afterViews runs only after all three views are bound, because it adds the map to
        // mapContainerDetail.
        afterViews();
    }

    public View findViewById(int id) {
        // Before onCreateView stores the root view, lookups return null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    private View contentView_;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static DetailMapFragment_.FragmentBuilder_ builder() {
        return new DetailMapFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public DetailMapFragment build() {
            DetailMapFragment_ fragment_ = new DetailMapFragment_();
            // Each build makes a new fragment and gives it the builder's bundle, empty here, as
            // its arguments.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}

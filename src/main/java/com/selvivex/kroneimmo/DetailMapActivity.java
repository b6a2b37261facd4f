/*
 * Screen that hosts the map fragment. Once the views are bound, it passes the listing from the
 * intent extra to the fragment and enables the action bar's up navigation.
 */
package com.selvivex.kroneimmo;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.selvivex.kroneimmo.fragment.DetailMapFragment;
import com.selvivex.kroneimmo.model.Immos;

@EActivity(R.layout.activity_detail_map)
public class DetailMapActivity extends AbstractActivity{

    @Extra(EXTRA_DATA)
    Immos immo;

    @FragmentById(R.id.activity_detail_map_fragment)
    DetailMapFragment fragment;

    @AfterViews
    public void setup () {
        fragment.setData(immo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
}

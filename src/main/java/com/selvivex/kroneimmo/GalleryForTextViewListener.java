/*
 * Keeps a text indicator in the form "current/total" in step with either a list selection or a
 * pager page. Positions are zero-based, so position 2 of 5 shows "3/5". The total comes from the
 * AdapterView on a selection and from the stored PagerAdapter on a page change. A null indicator
 * makes each callback a no-op, and a cleared selection empties the text.
 */
package com.selvivex.kroneimmo;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class GalleryForTextViewListener implements AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {
    TextView indicator;
    PagerAdapter adapter;

    public GalleryForTextViewListener(PagerAdapter adapter, TextView indicator) {
        this.indicator = indicator;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (indicator != null)
            indicator.setText((position+1) + "/" + parent.getCount());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (indicator != null)
            indicator.setText("");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null)
            indicator.setText((position+1) + "/" + adapter.getCount());
    }
}

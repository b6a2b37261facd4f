package org.holoeverywhere.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for HoloEverywhere's AbsSpinner (the library is served by no registry): shows the
 * adapter's view of the selected item; a new adapter selects its first item. Fills itself from
 * android:entries as Android's does.
 */
public abstract class AbsSpinner extends AdapterView<SpinnerAdapter> {

    private SpinnerAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // On a data change or invalidation this stub keeps the selected position, clamped to
            // the new count (5 with 3 items gives 2), while Android's spinner seeks the selected
            // row id and drops the selection on invalidation.
            int count = adapter.getCount();
            int position = getSelectedItemPosition();
            setSelection(count == 0 ? INVALID_POSITION : Math.max(0, Math.min(position, count - 1)));
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public AbsSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            ArrayAdapter<CharSequence> entriesAdapter = new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_spinner_item, entries);
            entriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setAdapter(entriesAdapter);
        }
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        resetNotifiedPosition();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        setSelection(adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION);
    }

    @Override
    public void setSelection(int position) {
        setSelectedPositionInt(position);
        removeAllViews();
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            addView(adapter.getView(position, null, this));
        }
    }

    @Override
    public View getSelectedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}

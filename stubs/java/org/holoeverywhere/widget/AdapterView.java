package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for HoloEverywhere's AdapterView (the library is served by no registry): a view over
 * an adapter with one selected position. As on Android, the OnItemSelectedListener hears of a new
 * selection after the current message (once the view is attached), and only when it changed.
 */
public abstract class AdapterView<T extends Adapter> extends FrameLayout {

    public static final int INVALID_POSITION = -1;

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }

    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = INVALID_POSITION;
    private int notifiedPosition = INVALID_POSITION;

    private final Runnable selectionNotifier = new Runnable() {
        @Override
        public void run() {
            if (notifiedPosition == selectedPosition) {
                return;
            }
            notifiedPosition = selectedPosition;
            if (onItemSelectedListener == null) {
                return;
            }
            if (selectedPosition >= 0) {
                onItemSelectedListener.onItemSelected(AdapterView.this, getSelectedView(),
                        selectedPosition, getAdapter().getItemId(selectedPosition));
            } else {
                onItemSelectedListener.onNothingSelected(AdapterView.this);
            }
        }
    };

    public AdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public final OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public Object getSelectedItem() {
        T adapter = getAdapter();
        if (adapter == null || selectedPosition < 0 || selectedPosition >= adapter.getCount()) {
            return null;
        }
        return adapter.getItem(selectedPosition);
    }

    /** A new adapter: its first selection is reported even if the position is the same. */
    protected void resetNotifiedPosition() {
        notifiedPosition = INVALID_POSITION;
    }

    protected void setSelectedPositionInt(int position) {
        selectedPosition = position;
        removeCallbacks(selectionNotifier);
        post(selectionNotifier);
    }
}

package org.holoeverywhere.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for HoloEverywhere's Spinner (the library is served by no registry): a click opens a
 * dialog with the adapter's drop-down views; the item picked there becomes the selection.
 */
public class Spinner extends AbsSpinner {

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        if (!super.performClick() && getAdapter() != null) {
            // This stub opens only a dialog with no title and ignores android:spinnerMode and
            // android:prompt, which Android's Spinner reads to choose between a drop-down and a
            // dialog and to title the dialog.
            new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(new DropDownAdapter(getAdapter()), getSelectedItemPosition(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setSelection(which);
                                    dialog.dismiss();
                                }
                            })
                    .show();
        }
        return true;
    }

    private static final class DropDownAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        DropDownAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}

/*
 * Feeds the spinner from a list of model objects, using toString for the labels and the position
 * as the id. The constructor registers the adapter as the spinner's selection listener, so a later
 * setOnItemSelectedListener call on the spinner replaces it and these callbacks stop. The closed
 * view reads the content description on every getView, so changing the description updates the
 * hint at the next redraw.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvivex.kroneimmo.model.UniqueObject;

import java.util.List;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

/**
 * Spinner adapter over model objects (position i is list item i). The closed spinner shows its
 * content description as a hint before the chosen item, e.g. "Bundesland: Wien". The adapter
 * listens to the spinner's selection and hands the chosen object on.
 */
public class HintedSpinnerAdapter extends BaseAdapter implements SpinnerAdapter, AdapterView.OnItemSelectedListener {

	/**
	 * The standard selection callback with the selected object added.
	 */
	public interface CutomOnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id, Object item);
	}

	private final List<? extends UniqueObject> items;
	private final LayoutInflater inflater;
	private final Spinner spinner;
	private final CutomOnItemSelectedListener listener;

	public HintedSpinnerAdapter(Context context, List<? extends UniqueObject> items, LayoutInflater inflater, Spinner spinner) {
		// Without a listener, selections are received but passed to no one.
		this(context, items, inflater, spinner, null);
	}

	public HintedSpinnerAdapter(Context context, List<? extends UniqueObject> items, LayoutInflater inflater, Spinner spinner,
			CutomOnItemSelectedListener listener) {
		this.items = items;
		this.inflater = inflater;
		this.spinner = spinner;
		this.listener = listener;
		// This only ties the adapter to the spinner's selection events; the constructor does not
		// set the adapter on the spinner.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they stay meaningful only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = text(convertView, parent, android.R.layout.simple_spinner_item);
		CharSequence hint = spinner.getContentDescription();
		// Content description "Bundesland" with item "Wien" gives "Bundesland: Wien"; with no
		// description, only the item text is shown.
		tv.setText(hint == null ? items.get(position).toString() : hint + ": " + items.get(position));
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = text(convertView, parent, android.R.layout.simple_spinner_dropdown_item);
		tv.setText(items.get(position).toString());
		return tv;
	}

	private TextView text(View convertView, ViewGroup parent, int layout) {
		// Reuses a recycled view as is; both layouts need a TextView as their root, or the cast
		// fails.
		return (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, selections are dropped.
		if (listener != null) {
			listener.onItemSelected(parent, view, position, id, getItem(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

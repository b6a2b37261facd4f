/*
 * Passes the two spinner positions through fragment arguments. builder() collects them in a
 * Bundle, build() attaches it to a new instance, and onCreate reads them back before the base
 * onCreate runs. onCreateView then takes the base view or inflates the dialog layout, binds both
 * spinners from it and calls setup, so setup sees the positions and the spinners together.
 */
package com.selvivex.kroneimmo.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selvivex.kroneimmo.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Spinner;

/**
 * Subclass of DialogFragmentSortOrder that reads its arguments, inflates its layout, binds the
 * two spinners and runs setup; create it through builder().
 */
public final class DialogFragmentSortOrder_ extends DialogFragmentSortOrder {

	/**
	 * Argument keys shared by the builder and injectFragmentArguments_.
	 */
	private static final String SORT_BY_POS_ARG = "sortByPos";
	private static final String SORT_ORDER_POS_ARG = "sortOrderPos";

	private View contentView_;

	private void init_(Bundle savedInstanceState) {
		injectFragmentArguments_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			// Each position is read only if it is present, so if one is set without the other, the
			// missing one keeps its previous value.
			if (args_.containsKey(SORT_BY_POS_ARG)) {
				sortByPos = args_.getInt(SORT_BY_POS_ARG);
			}
			if (args_.containsKey(SORT_ORDER_POS_ARG)) {
				sortOrderPos = args_.getInt(SORT_ORDER_POS_ARG);
			}
		}
	}

	private void afterSetContentView_() {
		sortBy = ((Spinner) findViewById(R.id.spinner_sort_by));
		sortOrder = ((Spinner) findViewById(R.id.spinner_sort_order));
		setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Inflated without attaching; findViewById below searches only under this root.
			contentView_ = inflater.inflate(R.layout.dialog_fragment_sort_order, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	public View findViewById(int id) {
		// Null before onCreateView, so the spinner lookups must come after it.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_ {

		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		public DialogFragmentSortOrder build() {
			// Creates the subclass so the argument injection runs, even though the declared return
			// type is the base class.
			DialogFragmentSortOrder_ fragment_ = new DialogFragmentSortOrder_();
			// Android requires arguments to be set before the fragment is attached; build sets
			// them at once on a fresh instance.
			fragment_.setArguments(args_);
			return fragment_;
		}

		public FragmentBuilder_ sortByPos(int sortByPos) {
			args_.putInt(SORT_BY_POS_ARG, sortByPos);
			return this;
		}

		public FragmentBuilder_ sortOrderPos(int sortOrderPos) {
			args_.putInt(SORT_ORDER_POS_ARG, sortOrderPos);
			return this;
		}
	}
}

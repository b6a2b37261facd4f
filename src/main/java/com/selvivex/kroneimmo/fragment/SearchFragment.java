/*
 * Builds the property search form and passes its values on as a SearchDetailParam. setup runs once
 * the views are bound: it fills the type and state spinners from the app's lists, adds four range
 * seek bars, restores lastParam and attaches an ad banner. Picking a state resets the district
 * choice. The district dialog and the methods setDistrictButton and saveParam share the districts
 * list and the checkedDistricts array, which are indexed in parallel. onSearch starts the result
 * list with saveParam's snapshot, and onPause stores that snapshot in lastParam so a later setup
 * can restore it through initParam.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.log.GarvevoLogLevel;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.RangeSeekBar;
import com.selvivex.kroneimmo.SearchDetailParam;
import com.selvivex.kroneimmo.SearchResultListActivity;
import com.selvivex.kroneimmo.SearchResultListActivity_;
import com.selvivex.kroneimmo.model.Area;
import com.selvivex.kroneimmo.model.Type;
import com.selvivex.kroneimmo.model.UniqueObject;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Spinner;

@EFragment(R.layout.search) @OptionsMenu(R.menu.fragment_search)
public class SearchFragment
		extends AbstractFragment
{
	@App
	KroneImmoApp app;
	@ViewById(R.id.garvevo_banner) LinearLayout banner;
	/**
	 * Created in setup, loaded in onResume and stopped in onPause.
	 */
	private GarvevoBannerView garvevoView;

	@ViewById(R.id.content_view) View contentView;
	@SystemService LayoutInflater inflater;

	@ViewById(R.id.bundeslandSpinner) Spinner bundeslandSpinner;
	@ViewById(R.id.bezirkSpinner) Spinner bezirkSpinner;
	@ViewById(R.id.artSpinner) Spinner artSpinner;
	@ViewById(R.id.multiBezirkSelection) Button multiBezirkSelection;
	private List<Type> districts;
	/**
	 * Entry i is true when districts.get(i) is ticked; null means no district choice, which is
	 * shown as all districts.
	 */
	private boolean[] checkedDistricts;

	@ViewById(R.id.search) Button search;

	@ViewById(R.id.seekbarContainer) LinearLayout seekBarContainer;

	private RangeSeekBar<Integer> rentRangeSeekbar;
	private RangeSeekBar<Integer> priceRangeSeekbar;
	private RangeSeekBar<Integer> roomRangeSeekbar;
	private RangeSeekBar<Integer> sizeRangeSeekbar;

	boolean selectedArt = false;
	Handler handler = new Handler();
	/**
	 * Written by onSaveInstanceState and read back only by initParam.
	 */
	SearchDetailParam lastParam;
	// last selected bundesland position, used to detect a change of the selection
	private int prevBundeslandPos = -1;

	private void createGarvevoBanner()
	{
		garvevoView = new GarvevoBannerView(getActivity());
		GarvevoLogger.setLogLevel(GarvevoLogLevel.D); // change this to fine tune the desired logging level

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		garvevoView.setLayoutParams(new AbsListView.LayoutParams(params));
		garvevoView.setAdConfiguration(KroneImmoApp.getGarveVoConfig(KroneImmoApp.ALIAS_SUCHE));

		// customization params
		garvevoView.getAdConfiguration().setAdAnimation(AdAnimation.FLIP_FROM_LEFT);
		garvevoView.getAdConfiguration().setRefreshInterval(10);
		// Registering this fragment as the callback is how onAdSuccess gets called.
		garvevoView.setViewCallback(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		track("Suche");
	}

	@Override
	public void onAdSuccess()
	{
		// Reveals the banner container only after an ad has loaded.
		banner.setVisibility(View.VISIBLE);
	}

	@AfterViews
	public void setup()
	{
		// Retaining the instance keeps fields such as lastParam across activity recreation, while
		// setup runs again for the new views.
		setRetainInstance(true);
		artSpinner.setAdapter(new HintedSpinnerAdapter(getActivity(), app.types, inflater, artSpinner));

		bundeslandSpinner.setAdapter(
				new HintedSpinnerAdapter(getActivity(), app.areas, inflater, bundeslandSpinner, new HintedSpinnerAdapter.CutomOnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id, Object item)
					{
						Area area = (Area) item;
						area.getDistricts();
						// bundesland changed, clear old settings of districts
						if (prevBundeslandPos != position)
						{
							// prevBundeslandPos starts at -1, so the first selection event also
							// comes here; both fields are cleared together so the ticks never
							// index another state's district list.
							checkedDistricts = null;
							districts = null;
							setDistrictButton();
							prevBundeslandPos = position;
						}
						// The last area entry disables district selection and clears the button
						// text; otherwise the button shows the checked districts, or all.
						if (position == app.areas.size() - 1)
						{
							multiBezirkSelection.setEnabled(false);
							multiBezirkSelection.setText("");
						} else
						{
							multiBezirkSelection.setEnabled(true);
							setDistrictButton();
						}
						// request a new layout of the content
						contentView.requestLayout();
					}
				}));

		// Labels the button from the current district state before any selection event arrives.
		setDistrictButton();

		// The seek bars must exist before initParam, which writes saved bounds into them.
		addFilterSeekBars(seekBarContainer, inflater);

		// Does nothing on the first setup, because lastParam is still null.
		initParam();

		createGarvevoBanner();
		banner.addView(garvevoView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		garvevoView.load();
	}

	@Click(R.id.multiBezirkSelection)
	public void onBezirkSelection()
	{
		// The list is reloaded from the selected Area each time the dialog opens; a non-null
		// checkedDistricts is reused as is.
		districts = ((Area) bundeslandSpinner.getSelectedItem()).getDistricts();
		int size = districts.size();
		CharSequence[] spinnerBezirk = new CharSequence[size];
		for (int i = 0; i < size; i++)
		{
			spinnerBezirk[i] = districts.get(i).toString();
		}

		if (checkedDistricts == null)
		{
			// A new boolean array is all false, so the dialog opens with no district ticked.
			checkedDistricts = new boolean[spinnerBezirk.length];
			for (int i = 0; i < spinnerBezirk.length; i++)
			{
				checkedDistricts[i] = false;
			}
		}

		// Each tick is written straight into the shared array, so it takes effect however the
		// dialog is closed, unless Clear drops the array.
		DialogInterface.OnMultiChoiceClickListener districtDialogListener = new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				if (isChecked)
				{
					checkedDistricts[which] = true;
				} else
				{
					checkedDistricts[which] = false;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Bezirke auswählen");
		builder.setMultiChoiceItems(spinnerBezirk, checkedDistricts, districtDialogListener);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Set to null before dismiss, so the dismiss listener relabels the button as "Alle
				// Bezirke".
				checkedDistricts = null;
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// OK, Clear and cancel all close the dialog, so the label is refreshed on every
				// path.
				setDistrictButton();
			}
		});
		alert.show();
	}

	/**
	 * Method which sets the text of the district button
	 */
	private void setDistrictButton()
	{
		String btnTitle = "";
		int checkedCount = 0;
		if (checkedDistricts != null && checkedDistricts.length > 0)
		{
			// Walks districts and checkedDistricts in parallel: with [A, B, C] and A and C ticked,
			// btnTitle becomes "A, C, " and checkedCount becomes 2.
			for (int i = 0; i < districts.size(); i++)
			{
				if (checkedDistricts[i])
				{
					btnTitle += districts.get(i).toString() + ", ";
					checkedCount++;
				}
			}
		}
		if (checkedCount > 0)
		{
			// Cutting at the last ", " removes the trailing separator: "A, C, " turns into "Bezirk
			// (2) A, C".
			btnTitle = "Bezirk (" + checkedCount + ") " + btnTitle.substring(0, btnTitle.lastIndexOf(", "));
		} else
		{
			btnTitle = "Alle Bezirke";
		}
		multiBezirkSelection.setText(btnTitle);
	}

	@Click(R.id.search)
	public void onSearch()
	{
		Intent intent = new Intent(getActivity(), SearchResultListActivity_.class);
		SearchDetailParam p = saveParam();
		intent.putExtra(SearchResultListActivity.EXTRA_PARAM, p);
		startActivity(intent);
	}

	private SearchDetailParam saveParam()
	{
		SearchDetailParam p = new SearchDetailParam();
		p.rubricID = getSpinnerUid(artSpinner);
		p.artPos = artSpinner.getSelectedItemPosition();
		p.bundesland = getSpinnerUid(bundeslandSpinner);
		p.bundeslandPos = bundeslandSpinner.getSelectedItemPosition();
		p.bezirk = getSpinnerUid(bezirkSpinner);
		p.bezirkPos = bezirkSpinner.getSelectedItemPosition();
		// The param holds the same array object, so later ticks also change this param.
		p.checkedDistricts = checkedDistricts;
		if (checkedDistricts != null)
		{
			ArrayList<String> districtIDs = new ArrayList<String>();
			// Only ticked districts give an ID; if the array exists but nothing is ticked, the
			// list is empty rather than null.
			for (int i = 0; i < districts.size(); i++)
			{
				if (checkedDistricts[i])
				{
					districtIDs.add(districts.get(i).getUid());
				}
			}
			p.districtIDs = districtIDs;
		}
		// A bound is set only when moved off the bar's limit, and these limits match
		// addFilterSeekBars. For example, price 0..500000 sets no bound, while 100000..500000 sets
		// only minPrice.
		if (priceRangeSeekbar.getSelectedMinValue().intValue() > 0)
		{
			p.minPrice = priceRangeSeekbar.getSelectedMinValue();
		}
		if (priceRangeSeekbar.getSelectedMaxValue().intValue() < 500000)
		{
			p.maxPrice = priceRangeSeekbar.getSelectedMaxValue();
		}
		if (rentRangeSeekbar.getSelectedMinValue().intValue() > 0)
		{
			p.minRent = rentRangeSeekbar.getSelectedMinValue();
		}
		if (rentRangeSeekbar.getSelectedMaxValue().intValue() < 4000)
		{
			p.maxRent = rentRangeSeekbar.getSelectedMaxValue();
		}
		if (roomRangeSeekbar.getSelectedMinValue().intValue() > 0)
		{
			p.minRooms = roomRangeSeekbar.getSelectedMinValue();
		}
		if (roomRangeSeekbar.getSelectedMaxValue().intValue() < 8)
		{
			p.maxRooms = roomRangeSeekbar.getSelectedMaxValue();
		}
		if (sizeRangeSeekbar.getSelectedMinValue().intValue() > 0)
		{
			p.minSize = sizeRangeSeekbar.getSelectedMinValue();
		}
		if (sizeRangeSeekbar.getSelectedMaxValue().intValue() < 300)
		{
			p.maxSize = sizeRangeSeekbar.getSelectedMaxValue();
		}
		return p;
	}

	public void addFilterSeekBars(final ViewGroup viewGroup, final LayoutInflater inflater)
	{
		// The order of the calls sets the display order from top to bottom: size, rooms, price,
		// rent.
		sizeRangeSeekbar = addRangeSeekBar(viewGroup, inflater, getString(R.string.flaeche), 0, 300, R.string.size_unit);
		roomRangeSeekbar = addRangeSeekBar(viewGroup, inflater, getString(R.string.zimmer), 0, 8, R.string.rooms_unit);

		priceRangeSeekbar = addRangeSeekBar(viewGroup, inflater, getString(R.string.preis), 0, 500000, R.string.price_unit);

		rentRangeSeekbar = addRangeSeekBar(viewGroup, inflater, getString(R.string.miete), 0, 4000, R.string.rent_unit);
	}

	/**
	 * Each bar gets its own row from rangeseekbar_widget; both value labels are formatted through
	 * stringResource with the value as its argument.
	 */
	public RangeSeekBar<Integer> addRangeSeekBar(ViewGroup viewGroup, LayoutInflater inflater, String label, int min, int max, final int stringResource)
	{
		View view = inflater.inflate(R.layout.rangeseekbar_widget, viewGroup, false);

		final TextView lower = (TextView) view.findViewById(R.id.seekbarLower);
		final TextView upper = (TextView) view.findViewById(R.id.seekbarUpper);
		TextView labelTv = (TextView) view.findViewById(R.id.seekbarLabel);
		labelTv.setText(label);

		// Create the range seekbar
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(min, max, getActivity());

		// Keeps both labels in step with every drag of the bar.
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
		{
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
			{
				lower.setText(getString(stringResource, minValue));
				upper.setText(getString(stringResource, maxValue));
				Log.i("KroneImmo", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
			}
		});

		// Before the first drag, the labels show the full range.
		lower.setText(getString(stringResource, min));
		upper.setText(getString(stringResource, max));

		ViewGroup vg = (ViewGroup) view.findViewById(R.id.seekbar);
		vg.addView(seekBar);

		// Add to the view group
		viewGroup.addView(view);

		return seekBar;
	}

	public void initParam()
	{
		// Spinner positions are restored first and then the district ticks; any bound saved as
		// null stays at the bar's limit.
		if (lastParam != null)
		{
			artSpinner.setSelection(lastParam.artPos);
			bundeslandSpinner.setSelection(lastParam.bundeslandPos);
			bezirkSpinner.setSelection(lastParam.bezirkPos);
			checkedDistricts = lastParam.checkedDistricts;
			setDistrictButton();
			if (lastParam.minPrice != null)
				priceRangeSeekbar.setSelectedMinValue(lastParam.minPrice);
			if (lastParam.maxPrice != null)
				priceRangeSeekbar.setSelectedMaxValue(lastParam.maxPrice);
			if (lastParam.minRent != null)
				rentRangeSeekbar.setSelectedMinValue(lastParam.minRent);
			if (lastParam.maxRent != null)
				rentRangeSeekbar.setSelectedMaxValue(lastParam.maxRent);
			if (lastParam.minRooms != null)
				roomRangeSeekbar.setSelectedMinValue(lastParam.minRooms);
			if (lastParam.maxRooms != null)
				roomRangeSeekbar.setSelectedMaxValue(lastParam.maxRooms);
			if (lastParam.minSize != null)
				sizeRangeSeekbar.setSelectedMinValue(lastParam.minSize);
			if (lastParam.maxSize != null)
				sizeRangeSeekbar.setSelectedMaxValue(lastParam.maxSize);
		}
	}

	/**
	 * Get the UID of the currently selected element in spinner sp
	 */
	public String getSpinnerUid(Spinner sp)
	{
		// Returns null for a null spinner or when nothing is selected; the cast expects the
		// spinner's items to be UniqueObject.
		if (sp != null)
		{
			UniqueObject obj = (UniqueObject) sp.getSelectedItem();
			if (obj != null)
			{
				return obj.getUid();
			}
		}
		return null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Calling the save method with a throwaway Bundle updates lastParam on every pause, not
		// only when the system saves state.
		onSaveInstanceState(new Bundle());
		garvevoView.stop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The form state is kept in lastParam; outState receives nothing here beyond what super
		// writes.
		lastParam = saveParam();
	}
}

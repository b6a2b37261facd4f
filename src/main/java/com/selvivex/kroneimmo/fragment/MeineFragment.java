/*
 * Lists the saved favourite listings and lets the user open or remove them. Each onResume reloads
 * the adapter from the application's favourites and starts the ad banner, and onPause stops the
 * banner and ends any open selection mode. Removal depends on the platform version. Below
 * Honeycomb, a long-press context menu deletes one entry and the delete-all item asks for
 * confirmation. On Honeycomb and later, the list switches to multiple choice and action-mode items
 * go to performActions. actionMode is shared state: while it is set, item taps do not open the
 * detail screen.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuItem;
import com.garvevo.mobilesdk.log.GarvevoLogLevel;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.App;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.DetailActivity;
import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.SearchAdapter;
import com.selvivex.kroneimmo.model.Immos;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

@EFragment(R.layout.simple_list_layout)
@OptionsMenu(R.menu.fragment_meine)
public class MeineFragment extends AbstractFragment 
{

	@Bean
	SearchAdapter adapter;
	
	@App
	KroneImmoApp app;
	
	@ViewById
	ListView list;

	@ViewById(R.id.garvevo_banner)
	LinearLayout banner;

	@ViewById(R.id.empty_list_view_text)
	TextView emptyTextView;
	
	@ViewById(R.id.empty_list_view_container)
	View emptyListViewContainer;
	
	ActionMode actionMode;
	
	/**
	 * Whether the next select-all press checks (true) or unchecks (false) every row; it flips
	 * after each press.
	 */
	private boolean toCheck = true;
	
	private GarvevoBannerView garvevoView;

	/**
	 * Must run before onResume, which calls load on the banner; afterViews calls it, and
	 * afterViews runs first.
	 */
	private void createGarvevoBanner() {

		garvevoView = new GarvevoBannerView(getActivity());

        GarvevoLogger.setLogLevel(GarvevoLogLevel.D);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The LinearLayout parameters are wrapped in list-view parameters: full width, with height
        // fitting the ad.
        garvevoView.setLayoutParams(new AbsListView.LayoutParams(params));
        garvevoView.setAdConfiguration(KroneImmoApp.getGarveVoConfig(KroneImmoApp.ALIAS_START));
        garvevoView.getAdConfiguration().setAdAnimation(AdAnimation.FLIP_FROM_LEFT);
        garvevoView.getAdConfiguration().setRefreshInterval(10);
        garvevoView.setViewCallback(this);

	}

	@Override
	public void onAdSuccess() {
		// The banner container is made visible only once an ad has loaded.
		banner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		track("Meine");
	}
	
	@AfterViews
	public void afterViews() 
	{
		list.setAdapter(adapter);
		list.setEmptyView(emptyListViewContainer);
		emptyTextView.setText("Keine Anzeigen gespeichert");
		
		// Only older versions use the context menu; newer ones delete through the action mode.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			registerForContextMenu(list);
		}
		
		createGarvevoBanner();
		banner.addView(garvevoView);


	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps adapter and actionMode across configuration changes.
		setRetainInstance(true);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Clearing before appending keeps favourites from being listed twice after repeated
		// resumes.
		adapter.clear();
		adapter.append(app.getFavorites());
		adapter.notifyDataSetInvalidated();
		
		// Start Banner
		garvevoView.load();
	}
	
	@OptionsItem(R.id.menu_delete_all)
	public void startActionMode()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			actionMode = getSupportActivity().startActionMode(new HCMultiChoiceModeListener(this, list));
		}
		else
			deleteAll();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Any open selection mode is ended whenever the fragment pauses.
		if (actionMode!=null) actionMode.finish();

		garvevoView.stop();
		
	}

	public void deleteAll()
    {
    	DialogFragment all = new DeleteAllDialogFragment();
    	// The target lets the dialog reach this fragment's app and adapter, also after the dialog
    	// is recreated.
    	all.setTargetFragment(this, 0);
    	all.show(getSupportActivity().getSupportFragmentManager());
    }

	// A named static class, so that the framework can make it again when the activity is restored.
	public static class DeleteAllDialogFragment extends DialogFragment
	{
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			final MeineFragment target = (MeineFragment) getTargetFragment();
			return new AlertDialog.Builder(getActivity())
			.setPositiveButton(R.string.loeschen, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) 
				{
					// Deletes the stored favourites first, then empties the adapter directly
					// instead of reloading it.
					target.app.deleteFavorites();
    				target.adapter.clear();
    				target.adapter.notifyDataSetInvalidated();
    				Toast.makeText(getActivity(), R.string.merkliste_geloescht, Toast.LENGTH_SHORT).show();
				} })
			.setTitle(R.string.loeschen)
			.setMessage(R.string.alle_eintraege_in_der_merkliste_loeschen)
			.setIcon(R.drawable.ic_launcher)
			.setNeutralButton(R.string.abbrechen, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } })
			.create();
		}
	}
	
	@ItemClick(R.id.list)
	public void onDetail(Immos immo)
	{
		if(actionMode == null)
		{
			// Taps made while rows are being selected are ignored here.
			DetailActivity.start(getSupportActivity(), immo);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View v, android.view.ContextMenu.ContextMenuInfo menuinfo)
	{
		super.onCreateContextMenu(contextmenu, v, menuinfo);
		getSupportActivity().getSupportMenuInflater().inflate(R.menu.fragment_meine_context, contextmenu);
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
		boolean ret = true;
    	if (item.getItemId() == R.id.menu_delete)
    	{
    		AdapterView.AdapterContextMenuInfo listterinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		// The context menu info gives the position of the long-pressed row.
    		Immos immo = (Immos) list.getItemAtPosition(listterinfo.position);
    		app.deleteFavorite(immo);
    		
    		adapter.clear();
    		adapter.append(app.getFavorites());
    		adapter.notifyDataSetInvalidated();
    		Toast.makeText(getActivity(), "Aus Merkliste entfernt", Toast.LENGTH_SHORT).show();
    	}
    	else
    		ret = super.onContextItemSelected(item);
    	return ret;
    }
	
	public boolean performActions(MenuItem item)
	{
		boolean ret = false;
		SparseBooleanArray array = list.getCheckedItemPositions();
    	if(item.getItemId()==R.id.menu_delete_selected)
		{
			// This local list of positions shadows the ListView field, which is why the code below
			// uses this.list.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(int i = 0; i < array.size(); i++)
			{
				if(array.valueAt(i) == true)
					list.add(array.keyAt(i));
			}
			// Positions are handled from highest to lowest. Example: checked values {1: true, 3:
			// false, 4: true} give [4, 1], so row 4 is deleted before row 1.
			Collections.sort(list, Collections.reverseOrder());
			for(Integer position : list)
			{
				// Positions at or beyond the current row count are skipped.
				if(position < this.list.getCount())
				{
					Immos immo = (Immos) this.list.getItemAtPosition(position);
					app.deleteFavorite(immo);
				}
			}
			
			adapter.clear();
    		adapter.append(app.getFavorites());
    		adapter.notifyDataSetInvalidated();
    		// Finishing the mode and clearing actionMode lets item taps open details again.
    		actionMode.finish();
    		actionMode = null;
    		ret = true;
		}
    	else if (item.getItemId() == R.id.menu_select_all)
    	{
    		// Applies the same state to every row: the first press checks them all, the next
    		// unchecks them all.
    		for (int i = 0; i < list.getCount(); i++)
    		{
    			list.setItemChecked(i, toCheck);
    		}
    		if (toCheck)
    			toCheck = false;
    		else
    			toCheck = true;
    		ret = true;
    	}
    	return ret;
	}
	
	public void onDestoryActionMode()
	{
		// Resets the shared mode state, so onDetail opens listings again and rows are no longer
		// checkable.
		actionMode = null;
		list.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}
	
}

/*
 * Dialog for picking a sort field and direction with two spinners. The starting positions come
 * from fragment arguments or, after recreation, from the saved state. On OK the two positions are
 * turned into one SearchResultListActivity sort-mode constant and sent, together with the raw
 * positions, to the host activity, which must be a SearchResultListActivity.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.SearchResultListActivity;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Spinner;

@EFragment(resName = "dialog_fragment_sort_order")
public class DialogFragmentSortOrder extends DialogFragment 
{
	public static String TAG = "SORT_ORDER";
	
	@ViewById(resName = "spinner_sort_by")
	Spinner sortBy;
	
	@ViewById(resName = "spinner_sort_order")
	Spinner sortOrder;
	
	@FragmentArg
	public int sortByPos;
	
	@FragmentArg
	public int sortOrderPos;
	
	@AfterViews
	public void setup()
	{
		sortBy.setSelection(sortByPos);
		sortOrder.setSelection(sortOrderPos);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
         
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        if(savedInstanceState!= null)
        {
        	// Saved positions replace the argument values; a missing key falls back to position 0.
        	sortByPos = savedInstanceState.getInt("SORT_BY", 0);
        	sortOrderPos = savedInstanceState.getInt("SORT_ORDER", 0);
        }
        // The retained instance keeps sortByPos and sortOrderPos across configuration changes.
        setRetainInstance(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
    	// These are the keys onCreate reads back.
    	outState.putInt("SORT_BY", sortBy.getSelectedItemPosition());
    	outState.putInt("SORT_ORDER", sortOrder.getSelectedItemPosition());
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_sort_order, null))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		   {
			   // Every combination of spinner positions maps to exactly one constant. Casting the
			   // host to SearchResultListActivity throws ClassCastException if the dialog runs
			   // over any other activity.
			   public void onClick(DialogInterface dialog, int id) 
			   {
				   int order;
				   // Position 0 of the order spinner selects the ascending constants and any other
				   // position the descending ones. Within each branch, sort-by positions 0, 1 and
				   // 2 pick the Preis, Miete and PLZ modes, and any other position picks a Datum
				   // mode. Example: sort-by 1 with order 1 yields SortModeTypeMieteAbsteigend.
				   if(sortOrder.getSelectedItemPosition() == 0)
				   {
					//aufst.
					   switch(sortBy.getSelectedItemPosition())
					   {
					   	case 0:
					   		order = SearchResultListActivity.SortModeTypePreisAufsteigend;
					   		break;
					   	case 1:
					   		order = SearchResultListActivity.SortModeTypeMieteAufsteigend;
					   		break;
					   	case 2:
					   		order = SearchResultListActivity.SortModeTypePLZAufsteigend;
					   		break;
						default:
							// Beyond position 2 the ascending branch maps to
							// SortModeTypeDatumNeuest, while the descending branch uses
							// SortModeTypeDatumAelterst.
							order = SearchResultListActivity.SortModeTypeDatumNeuest;
							break;
					   }
				   }
				   else
				   {
					//absteig.
					   switch(sortBy.getSelectedItemPosition())
					   {
					   	case 0:
					   		order = SearchResultListActivity.SortModeTypePreisAbsteigend;
					   		break;
					   	case 1:
					   		order = SearchResultListActivity.SortModeTypeMieteAbsteigend;
					   		break;
					   	case 2:
					   		order = SearchResultListActivity.SortModeTypePLZAbsteigend;
					   		break;
						default:
							order = SearchResultListActivity.SortModeTypeDatumAelterst;
							break;
					   }
				   }
				   ((SearchResultListActivity)getActivity()).refreshSortOrder(order, sortBy.getSelectedItemPosition(), sortOrder.getSelectedItemPosition());
			   }
		   })
		.setNegativeButton(R.string.abbrechen, new DialogInterface.OnClickListener() 
		   {
			   // Cancel does nothing more; pressing the button closes the dialog.
			   public void onClick(DialogInterface dialog, int id) 
			   {
				   
			   }
		   })
		.setTitle(R.string.sortierung);
		return builder.create();
	}
}

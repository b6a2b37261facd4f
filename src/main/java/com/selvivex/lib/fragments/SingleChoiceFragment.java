/*
 * Shows a titled single-choice list dialog. The title, the choices and the preselected index
 * travel in the fragment's arguments, so they survive recreation. The click listener does not:
 * after recreation it is taken from the hosting activity instead.
 */
package com.selvivex.lib.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SingleChoiceFragment extends DialogFragment {

	/**
	 * Held only in memory, so it is null after the system rebuilds the fragment through the
	 * no-argument constructor.
	 */
	private DialogInterface.OnClickListener listener;
	
	/**
	 * For the system, which recreates the fragment with this one; the listener is then the activity
	 * if it is one.
	 */
	public SingleChoiceFragment() {
	}
	
	public SingleChoiceFragment(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The activity fallback runs only when no listener was passed in. If neither is available,
		// a null listener is handed to the builder.
		if (listener == null && getActivity() instanceof DialogInterface.OnClickListener) {
			listener = (DialogInterface.OnClickListener) getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Expects the arguments written by newInstance. The keys must stay identical in both
		// methods.
		Bundle bundle = getArguments();
		builder.setTitle(bundle.getString("title"));
		// An index of -1 leaves no item checked. Any other value preselects that position.
		builder.setSingleChoiceItems(bundle.getCharSequenceArray("choices"),
				bundle.getInt("selection"),
				listener);
		return builder.create();
	}
	
	public static SingleChoiceFragment newInstance(String title, CharSequence[] choices, int selection, DialogInterface.OnClickListener listener) {
		SingleChoiceFragment frag = new SingleChoiceFragment(listener);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putCharSequenceArray("choices", choices);
		args.putInt("selection", selection);
	    frag.setArguments(args);
	    return frag;
	}
}

/*
 * Shows an alert dialog whose title, message and button labels travel in the arguments bundle, so
 * they survive recreation, and reports button taps to a YesNoDialogListener. newInstance fills the
 * bundle and sets the listener; onCreateDialog reads the bundle back and falls back to the host
 * activity as listener. The Context overload takes its labels from the platform yes and no
 * strings.
 */
package com.selvivex.lib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class YesNoDialogFragment extends DialogFragment {

	public interface YesNoDialogListener {

		void OnYesClicked(DialogInterface dialog);
		void OnNoClicked(DialogInterface dialog);

	}

	/**
	 * Not kept in the arguments bundle; after the fragment is recreated it is the activity if that
	 * is a listener, else null and a tap only closes the dialog.
	 */
	YesNoDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Assumes the bundle set by newInstance; a fragment built any other way has no arguments
		// here.
		Bundle bundle = getArguments();
		// Only fills a missing listener, so one passed to newInstance takes precedence over the
		// activity.
		if (listener == null && getActivity() instanceof YesNoDialogListener) {
			listener = (YesNoDialogListener) getActivity();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(bundle.getString("msg"));

		String pos = bundle.getString("pos");
		// A null or empty label leaves that button out entirely; a tap on a shown button also
		// closes the dialog.
		if (pos != null && pos.length() > 0) {
			builder.setPositiveButton(pos,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (listener != null)
								listener.OnYesClicked(dialog);
						}
					});
		}

		String neg = bundle.getString("neg");
		if (neg != null && neg.length() > 0) {
			builder.setNegativeButton(neg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (listener != null)
								listener.OnNoClicked(dialog);
						}
					});
		}

		String title = bundle.getString("title");
		builder.setTitle(title);

		return builder.create();
	}

	public static YesNoDialogFragment newInstance(String title, String msg,
			String positiv, String negativ, YesNoDialogListener listener) {
		YesNoDialogFragment myFragment = new YesNoDialogFragment();
		myFragment.setListener(listener);

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("pos", positiv);
		args.putString("neg", negativ);

		myFragment.setArguments(args);
		return myFragment;
	}

	public static YesNoDialogFragment newInstance(Context ctx, String title, String msg,
			YesNoDialogListener listener) {
	    return newInstance(title, msg, ctx.getString(android.R.string.yes), ctx.getString(android.R.string.no), listener);
	}

	public void setListener(YesNoDialogListener listener) {
		this.listener = listener;
	}

}

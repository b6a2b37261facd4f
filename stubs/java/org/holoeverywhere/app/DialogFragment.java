package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for HoloEverywhere's DialogFragment (the library is served by no registry): an
 * ActionBarSherlock dialog fragment whose view is made by onCreateView with HoloEverywhere's
 * LayoutInflater. As in HoloEverywhere, an AlertDialog from onCreateDialog shows the fragment's
 * own view in place of the view its builder was given, so that the fragment reads the views the
 * user sees.
 */
public class DialogFragment extends SherlockDialogFragment {

    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getShowsDialog() && getView() != null && getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).setView(getView());
        }
        super.onActivityCreated(savedInstanceState);
    }
}

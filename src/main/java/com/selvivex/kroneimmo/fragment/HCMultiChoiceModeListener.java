package com.selvivex.kroneimmo.fragment;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvivex.kroneimmo.R;

import org.holoeverywhere.widget.ListView;

/**
 * Action mode of the favourites list (API 11 and up): its items go to
 * MeineFragment.performActions; on its end the checks are cleared and the fragment told.
 */
public class HCMultiChoiceModeListener implements ActionMode.Callback {

	/**
	 * The fragment handles the actions and learns when the mode ends.
	 */
	private final MeineFragment fragment;
	private final ListView list;

	public HCMultiChoiceModeListener(MeineFragment fragment, ListView list) {
		this.fragment = fragment;
		this.list = list;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.fragment_meine_action_mode, menu);
		// Returning true starts the mode. False would cancel it.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False, since the menu never changes after creation.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return fragment.performActions(item);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Checks are cleared before the fragment is told, so it sees an empty selection.
		list.clearChoices();
		fragment.onDestoryActionMode();
	}
}

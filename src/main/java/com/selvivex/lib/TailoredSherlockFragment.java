/*
 * Gives fragments typed access to their host; the cast throws ClassCastException under any other
 * activity.
 */
package com.selvivex.lib;

import com.actionbarsherlock.app.SherlockFragment;

public class TailoredSherlockFragment extends SherlockFragment {

	public TailoredSherlockFragmentActivity getTailoredActivity(){
		return (TailoredSherlockFragmentActivity)getSherlockActivity();
	}
}

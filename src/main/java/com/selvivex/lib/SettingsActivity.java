/*
 * Base settings screen with two helpers. start opens any activity class from a context.
 * addVersionPreference appends an entry showing the app's version name as its title and build code
 * as its summary.
 */
package com.selvivex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SettingsActivity extends PreferenceActivity{
	
	protected static void start(Context ctx, Class clazz){
		ctx.startActivity(new Intent(ctx, clazz));
	}

	/**
	 * When category is true, the entry sits under a "versionsinfo" category; otherwise it goes
	 * straight on the root screen. Call it after the preference screen has been set, since root
	 * receives the new entries.
	 */
	protected void addVersionPreference(boolean category) {
		final PreferenceScreen root = getPreferenceScreen();
		final PreferenceCategory prefCat= new PreferenceCategory(this);
		prefCat.setTitle(getString(R.string.versionsinfo));
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			final Preference versionText = new Preference(this);
			versionText.setTitle(getString(R.string.version, info.versionName));
			versionText.setSummary(getString(R.string.build,info.versionCode));
			if(category){
				root.addPreference(prefCat);
				prefCat.addPreference(versionText);
			}	
			else
				root.addPreference(versionText);
			
		} catch (Exception e) {
			// Any failure, such as the package lookup, is only logged and the screen keeps its
			// current entries.
			Log.w("Showing version name failed",e);
		}
	}
	protected void addVersionPreference() {
		addVersionPreference(false);
	}
}

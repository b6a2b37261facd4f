/*
 * Process-wide application object. onCreate creates the single FileLoader and ImageCache that
 * activities fetch through the getters. It also checks network state and exposes a flag that
 * reports true only on its first read. It refreshes the ad settings on a background thread into
 * the default shared preferences, and builds version, device and OS strings for display or
 * reports.
 */
package com.selvivex.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvivex.lib.ad.AdConfig;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

public class TailoredApplication extends Application {
	private boolean isAppStart =true;
	FileLoader fileLoader;
	ImageCache imageCache;
	
	@Override
	public void onCreate() {
		super.onCreate();
		fileLoader = new FileLoader(this);
		imageCache = new ImageCache();
	}
	public ImageCache getImageCache() {
		return imageCache;
	}
	public FileLoader getFileLoader() {
		return fileLoader;
	}
	
	 /**
	  * Returns true only when an active network exists and is in the CONNECTED state; no active
	  * network gives false.
	  */
	 public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			NetworkInfo.State state = cm.getActiveNetworkInfo().getState();
			if (NetworkInfo.State.CONNECTED.equals(state)) {
				return true;
			}
		}

		return false;
	}
	 
	/**
	 * Returns true on the first call in the process and false on every later call, since the flag
	 * is cleared as it is read.
	 */
	public boolean isAppStart(){
			boolean b = false;
			if(isAppStart){
				isAppStart = false;
				b = true;
			}
			return b;
	}
	/**
	 * The URL string is resolved on the caller's thread, and the download runs on a new thread.
	 */
	public void refreshAdConfig(final int urlRes) {
		final String url = getString(urlRes);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = Utils.convertStreamToString(new URL(url)
							.openStream());
					Gson gson = new Gson();
					// An anonymous TypeToken subclass keeps the List<AdConfig> element type, which
					// Gson needs to build AdConfig objects rather than plain maps.
					Type listType = new TypeToken<List<AdConfig>>() {
					}.getType();
					List<AdConfig> config = gson.fromJson(data, listType);
					String type = AdConfig.getSelectedType(config);
					String value = AdConfig.getSelectedValue(config);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TailoredApplication.this);
					// Type and value are written together in one commit. If any step fails, the
					// exception is logged and the stored ad preferences stay unchanged.
					prefs.edit().putString(AdConfig.PREF_TYPE, type).putString(AdConfig.PREF_VALUE,value).commit();
				} catch (Exception e) {
					Log.w("Update ad config failed", e);
				}
			}
		}).start();
	}
	public String getAppVersion() {
		String s = "";
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName "1.2" and versionCode 34 give "1.2-b34". If the package
			// lookup fails, an empty string is returned.
			s = info.versionName + "-b" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}
	public String getAppVersionName() {
		String s = "";
		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			s = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}
	public String getDeviceInfo() {
		// Slash-joined build fields: model, manufacturer, brand, product, device and build id.
		return Build.MODEL + "/" + Build.MANUFACTURER + "/" + Build.BRAND + "/"
				+ Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.ID;
	}
	public String getOSInfo() {
		return "Android " + Build.VERSION.RELEASE + ";SDK "
				+ Build.VERSION.SDK_INT;
	}
	
}

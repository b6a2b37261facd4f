/*
 * Holds one ad source as type, value and enabled flag, plus the preference keys and type names
 * that updateAdView in the activity reads back.
 */
package com.selvivex.lib.ad;

import java.util.List;

public class AdConfig {

	public static final String TYPE_NONE = "None";
	public static final String TYPE_TAILORED_ADS = "TailoredAds";
	public static final String TYPE_AD_MOB = "AdMob";
	public static final String TYPE_URL = "URL";
	public static final String PREF_TYPE = "AD_TYPE";
	public static final String PREF_VALUE = "AD_VALUE";

	public static String getSelectedType(List<AdConfig> array){
		return getSelected(array).type;
	}

	public static String getSelectedValue(List<AdConfig> array){
		return getSelected(array).value;
	}

	/**
	 * The first enabled entry wins; an empty list or one with nothing enabled yields the shared
	 * TYPE_NONE entry with an empty value, and a null list throws NullPointerException.
	 */
	private static AdConfig getSelected(List<AdConfig> array){
		for(AdConfig config : array){
			if(config.enabled){
				return config;
			}
		}
		return noneConfig;
	}

	public String type;
	public String value;
	boolean enabled;
	private static AdConfig noneConfig = new AdConfig(TYPE_NONE, "", false);
	public AdConfig(String type, String value, boolean enabled) {
		super();
		this.type = type;
		this.value = value;
		this.enabled = enabled;
	}
}

/*
 * Returns user-facing prompt strings, preferring a string resource that the host app defines and
 * falling back to built-in English text.
 */
package com.garvevo.mobilesdk.locale;

import android.content.Context;

public class LocalizedTextsProvider {
	
	public enum TextResources {
		TXT_NO_NETWORK("garvevo_no_network", "Please check your Internet connectivity."),
		TXT_CONFIRM("garvevo_confirm", "OK"),
		TXT_DONT_ALLOW("garvevo_dont_allow", "Don't Allow"),
		TXT_LOCATION_PERMISSION_PROMPT("garvevo_location_permission_prompt", "Do you want to allow the ad to use your current location?"),
		TXT_STORE_PICTURE_ALERT("garvevo_store_picture_prompt", "Do you want to allow the ad to store a picture in your gallery?"),
		TXT_STORE_SCREENSHOT_ALERT("garvevo_store_screenshot_prompt", "Do you want to allow the ad to take a screenshot and store it in your gallery?"),
		TXT_TAKE_PHOTO_ALERT("garvevo_take_picture_prompt", "Do you want to allow the ad to take a picture with your camera and store it in your gallery?"),
		TXT_CREATE_CALENDAR_EVENT_ALERT("garvevo_create_calendar_event", "Do you want to allow the ad to create an event in your calendar?");
		
		/**
		 * Name of the static field looked up in the host app's generated R$string class, for
		 * example garvevo_no_network.
		 */
		private String resourceName;
		private String defaultText;
		
		private TextResources(String resourceName, String defaultText) {
			this.resourceName = resourceName;
			this.defaultText = defaultText;
		}
	}
	
	/**
	 * Loads the class named by the app's package name plus .R$string, reads the int field named by
	 * resourceName and resolves it. Any exception, such as a missing class or field or styled text
	 * that is not a String, returns defaultText instead.
	 */
	public String getText(Context ctx, TextResources text) {
		String localizedText = null;
		try {
			Class<?> stringClass = Class.forName(ctx.getPackageName() + ".R$string");
			Integer localizedTextID = (Integer) stringClass.getField(text.resourceName).get(null);
			localizedText = (String) ctx.getResources().getText(localizedTextID);
		} catch (Exception e) {
			localizedText = text.defaultText;
		}
		return localizedText;
	}
}

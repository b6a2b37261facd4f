package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;

/**
 * Retrieves information about the device such as screen density and other device specific characteristics.
 */
public class DeviceInformationProvider {

	private String deviceModel;
	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	private NetworkMonitor networkMonitor;
	private DeviceIDManager deviceIdManager;
	private Context context;

	/**
	 * Network listening starts here, and display and model values are read once, so later getters
	 * return construction-time values.
	 */
	public DeviceInformationProvider(Context context, NetworkMonitor networkMonitor) {
		this.context = context;
		this.deviceIdManager = new DeviceIDManager(context);
		this.networkMonitor = networkMonitor;
		networkMonitor.startListeningNetworkState();

		initDeviceProperties();
	}

	private void initDeviceProperties() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;

		// For example "Acme X1" when the manufacturer is "Acme" and the model "X1".
		deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
	}

        public String getNetworkType() {
                return networkMonitor.getNetworkType();
        }

	public String getDeviceModel() {
		return deviceModel;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	/**
	 * Returns the carrier of the device. If the operator name is not available,
	 * returns "NO_CARRIER".
	 * 
	 * @return the carrier name without control characters
	 */
	public String getCarrier() {
		// Read on every call, not cached, so a change of operator shows up on the next call.
		String carrier;

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		carrier = manager.getNetworkOperatorName();

		// Only null maps to "NO_CARRIER"; an empty operator name is returned as an empty string.
		if(carrier == null) {
			carrier = "NO_CARRIER";
			GarvevoLogger.getInstance(DeviceInformationProvider.class).d("No carrier has found!");
		}
		
		StringBuilder sb = new StringBuilder();
		// For example "Op\nNet" becomes "OpNet"; ordinary spaces and letters are kept.
		for(int i=0;i<carrier.length();i++) {
			char ch = carrier.charAt(i);
			int type = Character.getType(ch);

			// Drop control characters from the operator name.
			if (type != Character.CONTROL) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Tries to obtain the Device ID.
	 * 
	 * @return the device id
	 */
	public String getDeviceId() {
		// The manager caches the id statically, so repeated calls after the first resolution are
		// cheap.
		return deviceIdManager.getDeviceId();
	}
}

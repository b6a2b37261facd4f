/*
 * Holds the settings for an app's video: width, height, length, bitrate, a type string, a set of
 * linear ad types and a set of non-linear configurations, along with the app name that goes to the
 * base class. The linear ad types can only be read through a read-only view and are replaced as a
 * whole by the varargs setter. The non-linear set is handed out as is, so callers that change it
 * change this object.
 */
package com.garvevo.mobilesdk.vast;

import com.garvevo.mobilesdk.BaseConfiguration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class encapsulating the configuration parameters for User's video.
 * 
 */
public class BaseVideoConfiguration extends BaseConfiguration {

	private static final long serialVersionUID = 2832424207059314152L;

	private int videoWidth;
	private int videoHeight;
	private int videoLength;
	private int videoBitrate;
	private String videoType;
	private Set<AdType> adTypes = new HashSet<AdType>();
	private Set<NonLinearConfiguration> nonLinearConfigs = new HashSet<NonLinearConfiguration>();

	public BaseVideoConfiguration(String appName) {
		super(appName);
	}

	public void clearNonLinearConfigs() {
		nonLinearConfigs.clear();
	}

	public void addNonLinearConfig(NonLinearConfiguration nonLinearConfig) {
		nonLinearConfigs.add(nonLinearConfig);
	}

	public Set<NonLinearConfiguration> getNonLinearConfigs() {
		// Returns the live backing set rather than a copy.
		return nonLinearConfigs;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public Set<AdType> getLinearAdTypes() {
		// This is a read-only view over the field, so later calls to setLinearAdTypes or
		// clearLienarAdTypes show up in a view that was obtained earlier.
		return Collections.unmodifiableSet(adTypes);
	}

	public void clearLienarAdTypes() {
		adTypes.clear();
	}

	public void setLinearAdTypes(AdType... adTypes) {
		// Clearing first makes each call replace the whole set, so calling with no arguments
		// leaves it empty and repeated types collapse into one entry.
		this.adTypes.clear();
		for (AdType type : adTypes) {
			this.adTypes.add(type);
		}
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

}

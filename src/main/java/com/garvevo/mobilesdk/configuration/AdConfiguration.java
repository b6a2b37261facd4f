/*
 * Holds per-request ad settings on top of BaseGarvevoConfiguration. Each of the four mediation
 * partner setters also records that partner's id in a set, which drives hasMediationPartners and
 * the partner CSV. The refresh interval is passed through a RefreshIntervalValidator before it is
 * stored, and extra key/value parameters accumulate as a map from a key to a list of values.
 * equals, hashCode and toString cover the same fields and fold in the superclass result.
 */
package com.garvevo.mobilesdk.configuration;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.BaseGarvevoConfiguration;
import com.garvevo.mobilesdk.configuration.internal.RefreshIntervalValidator;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration, attributes of which can be changed for each ad request.
 *
 */
public class AdConfiguration extends BaseGarvevoConfiguration {

	/**
	 * Java serialization uses this value to match stored instances to the class; changing it stops
	 * earlier serialized instances from loading.
	 */
	private static final long serialVersionUID = -756260512184770350L;

	private PlacementType placementType;
	private GreystripeConfiguration greystripeConfiguration;
	private MillennialConfiguration millenialConfiguration;
	private VdopiaConfiguration vdopiaConfiguration;
	/**
	 * Stored as given and never parsed here; it takes part in equals and hashCode.
	 */
	private String failedMediationPartnersCSV;
	/**
	 * Maps each key to its values in the order they were added; duplicate values are kept.
	 */
	private Map<String, List<String>> extraKeyValueParams = new HashMap<String, List<String>>();
	private ViewGroup.LayoutParams maxSize;
	/**
	 * Holds the validator's output, not necessarily the raw value passed to setRefreshInterval.
	 */
	private Integer refreshInterval;
	private RefreshIntervalValidator refreshIntervalValidator = new RefreshIntervalValidator();
	private Integer groupId;
	private AdAnimation adAnimation;
	private AdmobConfiguration admobConfiguration;
	/**
	 * Only the four partner setters add to this set and nothing here removes from it, so a partner
	 * stays listed after it is added.
	 */
	private Set<MediationPartnerId> supportedMediationPartners = new HashSet<MediationPartnerId>();
        /**
         * Starts false; it is left out of equals, hashCode and toString, so two configurations
         * differing only here compare equal.
         */
        private boolean imageBannerResizeEnabled = false; 

	public AdConfiguration(String appName){
		super(appName);
	}

	public PlacementType getPlacementType() {
		return placementType;
	}

	public void setPlacementType(PlacementType placementType) {
		this.placementType = placementType;
	}	

        public boolean isImageBannerResizeEnabled() {
                return imageBannerResizeEnabled;
        }

        public void enableImageBannerResize(boolean enableResize) {
                this.imageBannerResizeEnabled = enableResize;
        }

	public GreystripeConfiguration getGreystripeConfiguration() {
		return greystripeConfiguration;
	}

	public void setGreystripeConfiguration(
			GreystripeConfiguration greystripeConfiguration) {
		// The id is added even when the argument is null, so setGreystripeConfiguration(null)
		// still marks Greystripe as supported.
		supportedMediationPartners.add(MediationPartnerId.GREYSTRIPE);
		this.greystripeConfiguration = greystripeConfiguration;
	}

	public String getFailedMediationPartnersCSV() {
		return failedMediationPartnersCSV;
	}

	public void setFailedMediationPartnersCSV(String failedMediationPartnersCSV) {
		this.failedMediationPartnersCSV = failedMediationPartnersCSV;
	}

	public VdopiaConfiguration getVdopiaConfiguration() {
		return vdopiaConfiguration;
	}

	public void setVdopiaConfiguration(VdopiaConfiguration vdopiaConfiguration) {
		// Same rule as the other partner setters: VDOPIA is recorded regardless of the argument's
		// value.
		supportedMediationPartners.add(MediationPartnerId.VDOPIA);
		this.vdopiaConfiguration = vdopiaConfiguration;
	}

	public ViewGroup.LayoutParams getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(ViewGroup.LayoutParams maxSize) {
		this.maxSize = maxSize;
	}

	public Integer getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(Integer refreshInterval) {
		// Stores whatever getRefreshIntervalFor returns for the argument, so reading the value
		// back may give something other than what was passed.
		this.refreshInterval = refreshIntervalValidator.getRefreshIntervalFor(refreshInterval);
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public AdAnimation getAdAnimation() {
		return adAnimation;
	}

	public void setAdAnimation(AdAnimation adAnimation) {
		this.adAnimation = adAnimation;
	}

	/**
	 * Appends to an existing list for the key. For example, ("k", "a", "b") then ("k", "c") leaves
	 * k mapped to [a, b, c]; a call with no values still creates an empty list for the key.
	 */
	public void addKeyValueParameter(String key, String... values) {
		List<String> paramsList = extraKeyValueParams.get(key);
		if(paramsList == null){
			paramsList = new ArrayList<String>();
			extraKeyValueParams.put(key, paramsList);
		}

		for(String v : values){
			paramsList.add(v);	
		}		
	}

	public void clearKeyValueParameters(){
		// Replaces the map instead of clearing it, so a map obtained earlier from
		// getExtraKeyValueParams keeps its old entries and no longer reflects this configuration.
		extraKeyValueParams = new HashMap<String, List<String>>();
	}

	/**
	 * Returns the live map, so changes made by a caller show up in this configuration and in its
	 * equals and hashCode.
	 */
	public Map<String, List<String>> getExtraKeyValueParams() {
		return extraKeyValueParams;
	}

	public void setAdmobConfiguration(AdmobConfiguration admobConfiguration) {
		// Records ADMOB before storing the configuration, even when the argument is null.
		supportedMediationPartners.add(MediationPartnerId.ADMOB);
		this.admobConfiguration = admobConfiguration;
	}

	public AdmobConfiguration getAdmobConfiguration() {
		return admobConfiguration;
	}

	public MillennialConfiguration getMillennialConfiguration() {
		return millenialConfiguration;
	}

	public void setMillennialConfiguration(MillennialConfiguration millenialConfiguration) {
		// Records MILLENNIAL before storing the configuration, even when the argument is null.
		supportedMediationPartners.add(MediationPartnerId.MILLENNIAL);
		this.millenialConfiguration = millenialConfiguration;
	}

	public boolean hasMediationPartners() {
		return !supportedMediationPartners.isEmpty();
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<MediationPartnerId> getSupportedMediationPartners() {
		return supportedMediationPartners;
	}

	/**
	 * Returns null, not an empty string, when no partner has been set.
	 */
	public String getSupportedMediationPartnersCSV() {
		return getMediationPartnersCSV(supportedMediationPartners);
	}

	/**
	 * Joins the partner names with commas, adding a separator only when another element follows;
	 * for two partners the result is "nameA,nameB". The order follows HashSet iteration, not the
	 * order the setters were called.
	 */
	private String getMediationPartnersCSV(Set<MediationPartnerId> mediationPartnersSet) {
		String commaSeparatedMediationPartners = null;

		if (!mediationPartnersSet.isEmpty()) {
			String seperator = ",";
			StringBuilder sb = new StringBuilder();

			Iterator<MediationPartnerId> iterator = mediationPartnersSet.iterator();
			while (iterator.hasNext()) {
				MediationPartnerId mediationPartnerId = iterator.next();

				sb.append(mediationPartnerId.getPartnerName());

				if (iterator.hasNext()) {
					sb.append(seperator);
				}
			}

			commaSeparatedMediationPartners = sb.toString();
		}

		return commaSeparatedMediationPartners;
	}

	/**
	 * Uses the usual multiply-by-31 scheme over the same fields that equals compares, with a null
	 * field contributing 0, so equal objects give equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the superclass hash so fields held by BaseGarvevoConfiguration also count.
		int result = super.hashCode();
		result = prime * result
				+ ((adAnimation == null) ? 0 : adAnimation.hashCode());
		result = prime * result
				+ ((admobConfiguration == null) ? 0 : admobConfiguration.hashCode());
		result = prime * result
				+ ((extraKeyValueParams == null) ? 0 : extraKeyValueParams
						.hashCode());
		result = prime
				* result
				+ ((failedMediationPartnersCSV == null) ? 0
						: failedMediationPartnersCSV.hashCode());
		result = prime
				* result
				+ ((greystripeConfiguration == null) ? 0 : greystripeConfiguration
						.hashCode());
		result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
		result = prime * result + ((maxSize == null) ? 0 : maxSize.hashCode());
		result = prime
				* result
				+ ((millenialConfiguration == null) ? 0 : millenialConfiguration
						.hashCode());
		result = prime * result
				+ ((placementType == null) ? 0 : placementType.hashCode());
		result = prime
				* result
				+ ((refreshInterval == null) ? 0 : refreshInterval.hashCode());
		result = prime
				* result
				+ ((refreshIntervalValidator == null) ? 0
						: refreshIntervalValidator.hashCode());
		result = prime
				* result
				+ ((supportedMediationPartners == null) ? 0
						: supportedMediationPartners.hashCode());
		result = prime
				* result
				+ ((vdopiaConfiguration == null) ? 0 : vdopiaConfiguration
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass fields are checked first. The getClass comparison then means an instance
		// of a subclass never equals a plain AdConfiguration.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AdConfiguration other = (AdConfiguration) obj;
		
		if (adAnimation == null) {
			if (other.adAnimation != null)
				return false;
		} else if (!adAnimation.equals(other.adAnimation))
			return false;
		
		if (admobConfiguration == null) {
			if (other.admobConfiguration != null)
				return false;
		} else if (!admobConfiguration.equals(other.admobConfiguration))
			return false;
		
		if (extraKeyValueParams == null) {
			if (other.extraKeyValueParams != null)
				return false;
		} else if (!extraKeyValueParams.equals(other.extraKeyValueParams))
			return false;
		
		if (failedMediationPartnersCSV == null) {
			if (other.failedMediationPartnersCSV != null)
				return false;
		} else if (!failedMediationPartnersCSV.equals(other.failedMediationPartnersCSV))
			return false;
		
		if (greystripeConfiguration == null) {
			if (other.greystripeConfiguration != null)
				return false;
		} else if (!greystripeConfiguration.equals(other.greystripeConfiguration))
			return false;
		
		if (groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!groupId.equals(other.groupId))
			return false;
		
		if (maxSize == null) {
			if (other.maxSize != null)
				return false;
		} else if (!maxSize.equals(other.maxSize))
			return false;
		
		if (millenialConfiguration == null) {
			if (other.millenialConfiguration != null)
				return false;
		} else if (!millenialConfiguration.equals(other.millenialConfiguration))
			return false;
		
		if (placementType == null) {
			if (other.placementType != null)
				return false;
		} else if (!placementType.equals(other.placementType))
			return false;
		
		if (refreshInterval == null) {
			if (other.refreshInterval != null)
				return false;
		} else if (!refreshInterval.equals(other.refreshInterval))
			return false;
		
		// The validator instances are compared through their own equals, so two configurations can
		// differ on it even with identical stored values.
		if (refreshIntervalValidator == null) {
			if (other.refreshIntervalValidator != null)
				return false;
		} else if (!refreshIntervalValidator.equals(other.refreshIntervalValidator))
			return false;
		
		if (supportedMediationPartners == null) {
			if (other.supportedMediationPartners != null)
				return false;
		} else if (!supportedMediationPartners.equals(other.supportedMediationPartners))
			return false;
		
		if (vdopiaConfiguration == null) {
			if (other.vdopiaConfiguration != null)
				return false;
		} else if (!vdopiaConfiguration.equals(other.vdopiaConfiguration))
			return false;
		
		return true;
	}

	@Override
	public String toString() {
		// Lists every field except imageBannerResizeEnabled and appends the superclass's string at
		// the end.
		return "AdConfiguration [adAnimation=" + adAnimation
				+ ", admobConfiguration=" + admobConfiguration
				+ ", extraKeyValueParams=" + extraKeyValueParams
				+ ", failedMediationPartnersCSV=" + failedMediationPartnersCSV
				+ ", greystripeConfiguration=" + greystripeConfiguration
				+ ", groupId=" + groupId + ", maxSize=" + maxSize
				+ ", millenialConfiguration=" + millenialConfiguration
				+ ", placementType=" + placementType + ", refreshInterval="
				+ refreshInterval + ", refreshIntervalValidator="
				+ refreshIntervalValidator + ", supportedMediationPartners="
				+ supportedMediationPartners + ", vdopiaConfiguration="
				+ vdopiaConfiguration + "] + " + super.toString();
	}

}

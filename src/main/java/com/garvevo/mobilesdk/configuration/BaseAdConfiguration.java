/*
 * Holds the ad settings shared by every ad configuration: animation, placement, group, refresh
 * interval, device-ID use and per-partner mediation settings. Each partner setter keeps
 * supportedMediationPartners in step with its field. A configuration adds the partner's id, and
 * null removes it, so the set and the CSV built from it show which partners are configured. A
 * refresh interval passes through a validator before it is stored. Equality and hashing cover only
 * some of the fields.
 */
package com.garvevo.mobilesdk.configuration;

import com.garvevo.mobilesdk.BaseConfiguration;
import com.garvevo.mobilesdk.configuration.internal.RefreshIntervalValidator;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseAdConfiguration extends BaseConfiguration {
   private static final long serialVersionUID = -8351629831969310426L;

	private AdAnimation adAnimation = AdAnimation.ANIMATION_NONE;
	/**
	 * Set to true by the constructor; subclasses can change it through toggleDeviceIDUsage.
	 */
	private boolean enableDeviceID;
	private Integer groupId;
	private boolean imageBannerResizeEnabled = false;
   /**
    * The partner configurations are transient and come back null after deserialization.
    * supportedMediationPartners is serialized, so a restored object can list partners whose
    * configuration field is null.
    */
   private transient AdmobConfiguration admobConfiguration;
   private transient MillennialConfiguration millenialConfiguration;
	private PlacementType placementType;
   private transient GreystripeConfiguration greystripeConfiguration;
   private transient VdopiaConfiguration vdopiaConfiguration;
   private transient RubiconConfiguration rubiconConfiguration;
   
   /**
    * Starts with CUSTOM from the constructor. No setter here removes CUSTOM, so the set stays
    * non-empty unless a caller edits the live set returned by getSupportedMediationPartners.
    */
   private Set<MediationPartnerId> supportedMediationPartners = new HashSet<MediationPartnerId>();
   /**
    * Serialized with the configuration (the validator is Serializable), so setRefreshInterval
    * still has it after deserialization.
    */
   private RefreshIntervalValidator refreshIntervalValidator = new RefreshIntervalValidator();
   /**
    * Holds the validator's output rather than the caller's raw value.
    */
   private Integer refreshInterval;
   /**
    * Stored as given; nothing in this class builds or parses it.
    */
   private String failedMediationPartnersCSV;
   private boolean hideAfterRefreshInterval;
	
	
	public BaseAdConfiguration(String applicationName) {
		super(applicationName);
		enableDeviceID = true;
      // Seeding CUSTOM makes hasMediationPartners return true even before any partner setter is
      // called.
      supportedMediationPartners.add(MediationPartnerId.CUSTOM);
	}
	
   protected void toggleDeviceIDUsage(boolean isDeviceIDSupported) {
      this.enableDeviceID = isDeviceIDSupported;
   }

	public boolean isDeviceIDEnabled() {
		return enableDeviceID;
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
	
	public void enableImageBannerResize(boolean imageBannerResizeEnabled) {
		this.imageBannerResizeEnabled = imageBannerResizeEnabled;
	}
	
   public GreystripeConfiguration getGreystripeConfiguration() {
      return greystripeConfiguration;
   }

   /**
    * Passing null both clears the field and removes GREYSTRIPE from the supported set. The
    * Rubicon, Vdopia, AdMob and Millennial setters follow the same pattern with their own id.
    */
   public void setGreystripeConfiguration(GreystripeConfiguration greystripeConfiguration) {
      if (greystripeConfiguration == null) {
         supportedMediationPartners.remove(MediationPartnerId.GREYSTRIPE);
      } else {
         supportedMediationPartners.add(MediationPartnerId.GREYSTRIPE);
      }
      this.greystripeConfiguration = greystripeConfiguration;
   }
   
   public RubiconConfiguration getRubiconConfiguration() {
      return this.rubiconConfiguration;
   }

   public void setRubiconConfiguration(RubiconConfiguration rubiconConfiguration) {
      if (rubiconConfiguration == null) {
         supportedMediationPartners.remove(MediationPartnerId.RUBICON);
      } else {
         supportedMediationPartners.add(MediationPartnerId.RUBICON);
      }
      this.rubiconConfiguration = rubiconConfiguration;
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
      if (vdopiaConfiguration == null) {
         supportedMediationPartners.remove(MediationPartnerId.VDOPIA);
      } else {
         supportedMediationPartners.add(MediationPartnerId.VDOPIA);
      }
      this.vdopiaConfiguration = vdopiaConfiguration;
   }
   public Integer getRefreshInterval() {
      return refreshInterval;
   }

   public void setRefreshInterval(Integer refreshInterval) {
      // The stored value is whatever the validator returns for this input, so getRefreshInterval
      // can differ from what was passed in.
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
   
   public void setAdmobConfiguration(AdmobConfiguration admobConfiguration) {
      if (admobConfiguration == null) {
         supportedMediationPartners.remove(MediationPartnerId.ADMOB);
      } else {
         supportedMediationPartners.add(MediationPartnerId.ADMOB);
      }
      this.admobConfiguration = admobConfiguration;
   }
   
   public AdmobConfiguration getAdmobConfiguration() {
      return admobConfiguration;
   }
   
   public MillennialConfiguration getMillennialConfiguration() {
      return millenialConfiguration;
   }

   public void setMillennialConfiguration(MillennialConfiguration millenialConfiguration) {
      if (millenialConfiguration == null) {
         supportedMediationPartners.remove(MediationPartnerId.MILLENNIAL);
      } else {
         supportedMediationPartners.add(MediationPartnerId.MILLENNIAL);
      }
      this.millenialConfiguration = millenialConfiguration;
   }
   
   public boolean hasMediationPartners() {
      return !supportedMediationPartners.isEmpty();
   }
   
   /**
    * Returns the backing set itself, not a copy. Any change the caller makes alters this
    * configuration's partner list and its CSV.
    */
   public Set<MediationPartnerId> getSupportedMediationPartners() {
      return supportedMediationPartners;
   }
   
   public String getSupportedMediationPartnersCSV() {
      return getMediationPartnersCSV(supportedMediationPartners);
   }
   
   /**
    * Joins each partner's name with commas. For example, a set of two partners named a and b gives
    * "a,b", in HashSet iteration order rather than insertion order. An empty set gives null, not
    * an empty string.
    */
   private String getMediationPartnersCSV(Set<MediationPartnerId> mediationPartnersSet) {
      String mediationPartnersCSV = null;
      if (!mediationPartnersSet.isEmpty()) {
         String SEPARATOR = ",";
         StringBuilder stringBuilder = new StringBuilder();
         Iterator<MediationPartnerId> iterator = mediationPartnersSet.iterator();
         while (iterator.hasNext()) {
            stringBuilder.append(iterator.next().getPartnerName());
            // Appending the separator only when another element follows avoids a trailing comma.
            if (iterator.hasNext()) {
               stringBuilder.append(SEPARATOR);
            }
         }
         mediationPartnersCSV = stringBuilder.toString();
      }
      return mediationPartnersCSV;
   }

   public boolean isHideAfterRefreshIntervalEnabled() {
      return hideAfterRefreshInterval;
   }

   public void setHideAfterRefreshInterval(boolean hideAfterRefreshInterval) {
      this.hideAfterRefreshInterval = hideAfterRefreshInterval;
   }

   /**
    * Mixes in the same five fields that equals compares, so equal objects hash alike. The
    * device-ID flag, partner configurations, partner set, failed-partners CSV and hide flag are
    * left out of both.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + (adAnimation == null ? 0 : adAnimation.hashCode());
      result = prime * result + (groupId == null ? 0 : groupId.hashCode());
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
      result = prime * result + (imageBannerResizeEnabled ? 1231 : 1237);
      result = prime * result + (placementType == null ? 0 : placementType.hashCode());
      result = prime * result + (refreshInterval != null ? refreshInterval.hashCode() : 0);
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // The superclass check runs first, so the base fields must match before the fields here are
      // compared.
      if (!super.equals(obj)) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      BaseAdConfiguration other = (BaseAdConfiguration) obj;
      if (adAnimation != other.adAnimation) {
         return false;
      }
      // These null-aware comparisons match the null handling in hashCode: two nulls are equal, and
      // a null never equals a value.
      if (groupId == null) {
         if (other.groupId != null) {
            return false;
         }
      } else if (!groupId.equals(other.groupId)) {
         return false;
      }
      if (imageBannerResizeEnabled != other.imageBannerResizeEnabled) {
         return false;
      }
      if (placementType != other.placementType) {
         return false;
      }
      if (refreshInterval == null) {
         if (other.refreshInterval != null) {
            return false;
         }
      } else if (!refreshInterval.equals(other.refreshInterval)) {
         return false;
      }
      return true;
   }
}

/*
 * Folds the three added fields into equals and hashCode on top of the base class, so two
 * configurations are equal only when the base fields and all three match.
 */
package com.garvevo.mobilesdk.configuration;

import java.io.Serializable;

/**
 * Ad configuration of the Garvevo ad server: adds an alias and network and subnetwork ids to the
 * base settings; the ids are boxed so an unset value stays null.
 */
public class GarvevoAdConfiguration extends BaseAdConfiguration implements Serializable {
   private static final long serialVersionUID = 4386217016513391672L;

   private String alias;
   private Integer networkId;
   private Integer subnetworkId;

   public GarvevoAdConfiguration(String appName) {
      super(appName);
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public Integer getNetworkId() {
      return networkId;
   }

   public void setNetworkId(Integer networkId) {
      this.networkId = networkId;
   }

   public Integer getSubnetworkId() {
      return subnetworkId;
   }

   public void setSubnetworkId(Integer subnetworkId) {
      this.subnetworkId = subnetworkId;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      // A null field adds 0, and each step multiplies by 31 so that the same values in different
      // fields give different hashes.
      result = prime * result + (alias == null ? 0 : alias.hashCode());
      result = prime * result + (networkId == null ? 0 : networkId.hashCode());
      result = prime * result + (subnetworkId == null ? 0 : subnetworkId.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // The base comparison runs first; the getClass check below is what guards the cast.
      if (!super.equals(obj)) {
         return false;
      }
      // getClass rather than instanceof, so an instance of a subclass never equals an instance of
      // this class.
      if (getClass() != obj.getClass()) {
         return false;
      }
      GarvevoAdConfiguration other = (GarvevoAdConfiguration) obj;
      return eq(alias, other.alias) && eq(networkId, other.networkId) && eq(subnetworkId, other.subnetworkId);
   }

   private static boolean eq(Object a, Object b) {
      // Null-safe: two nulls are equal, and a null never equals a value.
      return a == null ? b == null : a.equals(b);
   }
}

/*
 * Adds a single mpID string to the shared ad settings and extends the base class's equality and
 * hashing to include it.
 */
package com.garvevo.mobilesdk.configuration;

public class GenericAdConfiguration extends BaseAdConfiguration {
   private static final long serialVersionUID = -3967186183134210348L;
	private String mpID;
	
	public GenericAdConfiguration(String applicationName) {
		super(applicationName);
	}
	
	public String getMpID() {
		return mpID;
	}
	
	public void setMpID(String mpID) {
		this.mpID = mpID;
	}

   /**
    * Builds on the base hash and folds in mpID, with a null mpID contributing 0, so objects equal
    * under equals hash alike.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + (mpID == null ? 0 : mpID.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!super.equals(obj)) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      GenericAdConfiguration other = (GenericAdConfiguration) obj;
      // A null mpID equals only another null mpID; otherwise String.equals decides.
      if (mpID == null) {
         if (other.mpID != null) {
            return false;
         }
      } else if (!mpID.equals(other.mpID)) {
         return false;
      }
      return true;
   }
}

/*
 * Derives a placement key string from an ad configuration, or takes one given directly, and pairs
 * it with a numeric id that is set separately through setId. Garvevo configurations contribute
 * domain, network id, subnetwork id and alias, while generic configurations contribute domain and
 * mediation partner id.
 */
package com.garvevo.mobilesdk.model.internal;

import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.configuration.GenericAdConfiguration;

public class Cache {
	private String placementId;
	private long id;

	public Cache(BaseAdConfiguration adConfiguration) {
		// Any other configuration type, or null, matches neither branch and leaves placementId
		// null.
		if (adConfiguration instanceof GarvevoAdConfiguration) {
			GarvevoAdConfiguration garvevoConfig = (GarvevoAdConfiguration) adConfiguration;
			placementId = buildPlacemetID(garvevoConfig.getDomain(),
					garvevoConfig.getAlias(), garvevoConfig.getNetworkId(),
					garvevoConfig.getSubnetworkId());
		} else if (adConfiguration instanceof GenericAdConfiguration) {
			GenericAdConfiguration genericAdConfiguration = (GenericAdConfiguration) adConfiguration;
			placementId = buildPlacemetID(genericAdConfiguration.getDomain(),
					genericAdConfiguration.getMpID());
		}
	}

	public Cache(String placementId) {
		super();
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	public static String buildPlacemetID(String domaine, String alias,
			Integer networkId, Integer subnetworkID) {
		StringBuilder builder = new StringBuilder();
		// Parts are joined in the order domain, network, subnetwork, alias, which differs from the
		// parameter order: for "d", "a", 5, 7 the result is "d-5-7-a", and a null part appears as
		// the text "null".
		builder.append(domaine).append("-").append(networkId).append("-")
				.append(subnetworkID).append("-").append(alias);
		return builder.toString();
	}

	public static String buildPlacemetID(String domaine, String mediationPartnerID) {
		StringBuilder builder = new StringBuilder();
		builder.append(domaine).append("-").append(mediationPartnerID);
		return builder.toString();
	}

}

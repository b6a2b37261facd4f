/*
 * Keeps one mediation plugin per partner id and hands it out by id. The constructor fills the
 * repository from the first configuration. Later updatePlugins calls add plugins for partners not
 * yet registered while keeping existing instances, so a plugin built once is reused for every
 * later lookup.
 */
package com.garvevo.mobilesdk.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobPlugin;
import com.garvevo.mobilesdk.mediation.custom.CustomMediationPlugin;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripePlugin;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialPlugin;
import com.garvevo.mobilesdk.mediation.rubicon.internal.RubiconPlugin;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaPlugin;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediationPluginRepository {

	private AdViewFactory adViewFactory;
	private NetworkMonitor networkMonitor;
	private Map<MediationPartnerId, MediationPlugin> mediationPlugins;
	/**
	 * Set only on the first call, from the first configuration's partners, and never extended
	 * afterwards.
	 */
	private Set<MediationPartnerId> pluginTypes;
	private Context context;
	
	/**
	 * updatePlugins runs at once, so the repository is filled before any lookup.
	 */
	public MediationPluginRepository(AdViewFactory adViewFactory, NetworkMonitor monitor, BaseAdConfiguration configuration, Context context) {
		this.context = context;
		this.adViewFactory = adViewFactory;
		this.networkMonitor = monitor;
		updatePlugins(configuration);
	}
	
	public void updatePlugins(BaseAdConfiguration configuration) {
		
		// The map is created by the first configuration that has partners; until then it stays
		// null.
		if (null == mediationPlugins && configuration.hasMediationPartners()) {
			mediationPlugins = new HashMap<MediationPartnerId, MediationPlugin>();
		}
		
		if(null == pluginTypes) {
			pluginTypes = new HashSet<MediationPartnerId>( configuration.getSupportedMediationPartners() );
		} else {
			// All partners of the new configuration are already known, so do nothing
			if (pluginTypes.containsAll(configuration.getSupportedMediationPartners()) ) {
				return;
			}
		}
		
		// Reached on the first call or when a partner is missing from pluginTypes. Since
		// pluginTypes is not updated, a configuration with a new partner reaches this loop on
		// every call, and the containsKey checks stop plugins from being rebuilt. Ids with no
		// branch are skipped.
		for (MediationPartnerId partnerId : configuration.getSupportedMediationPartners()) {
			if ( partnerId.equals(MediationPartnerId.ADMOB)) {
				if (!mediationPlugins.containsKey(partnerId)) {
					mediationPlugins.put(partnerId, new AdmobPlugin(adViewFactory, networkMonitor));
				}
			} else if (partnerId.equals(MediationPartnerId.MILLENNIAL)) {
				if (!mediationPlugins.containsKey(MediationPartnerId.MILLENNIAL)) {
					mediationPlugins.put(MediationPartnerId.MILLENNIAL, new MillennialPlugin(adViewFactory, networkMonitor));
				}
			} else if (partnerId.equals(MediationPartnerId.GREYSTRIPE)) {
				if (!mediationPlugins.containsKey(MediationPartnerId.GREYSTRIPE)) {
					// Only this plugin also receives the context and the configuration, namely the
					// one passed to the call that created it.
					mediationPlugins.put(MediationPartnerId.GREYSTRIPE, new GreystripePlugin(adViewFactory, networkMonitor, context, configuration));
				}
			} else if (partnerId.equals(MediationPartnerId.VDOPIA)) { 
				if (!mediationPlugins.containsKey(MediationPartnerId.VDOPIA)) {
					mediationPlugins.put(MediationPartnerId.VDOPIA, new VdopiaPlugin(adViewFactory, networkMonitor));
				}
			} else if (MediationPartnerId.CUSTOM.equals(partnerId)) {
				if (!mediationPlugins.containsKey(MediationPartnerId.CUSTOM)) {
					mediationPlugins.put(partnerId, new CustomMediationPlugin(adViewFactory));
				}
			} else if (MediationPartnerId.RUBICON.equals(partnerId)) {
				if (!mediationPlugins.containsKey(MediationPartnerId.RUBICON)) {
					mediationPlugins.put(partnerId, new RubiconPlugin(adViewFactory, networkMonitor));
				}
			} 
		}
		
	}
	
	/**
	 * Returns null for a partner that has no registered plugin.
	 */
	public MediationPlugin getPlugin(MediationPartnerId partnerId) {
		return mediationPlugins.get(partnerId);
	}

}

package com.mobsmith.sdk;

/**
 * Stand-in for the MobSmith SDK (com.mobsmith.sdk, Rubicon), which no registry serves: the ad
 * request the app hands to RubiconConfiguration. It carries nothing; nothing is sent anywhere.
 */
public class MBSAdRequest {
}

package com.vdopia.client.android;

/**
 * Stand-in for the Vdopia SDK (com.vdopia.client.android), which no registry serves: the handle
 * of one in-app (interstitial) ad, passed to VDO.AdEventListener.
 */
public class VDOAdObject {
}

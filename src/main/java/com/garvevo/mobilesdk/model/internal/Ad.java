/*
 * Mutable holder for one ad: the fields parsed from the server's response, the cache bookkeeping
 * and the URLs of the files to cache. It has no logic beyond getters and setters, an append-only
 * resource list and a toString for logs. Every field starts at its Java default (null, 0 or
 * false), except cacheSize, which starts at 3, and resourcesURLS, which starts as an empty list.
 */
package com.garvevo.mobilesdk.model.internal;

import com.garvevo.mobilesdk.model.AdAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad as the server delivered it and as the cache stores it. hashCode is the identity hash: it
 * names the ad's cache directory.
 */
public class Ad {
    /**
     * 0 until an id is set; AdDAO.createAd hands back the ad with its stored id.
     */
    private long id;
    /**
     * May be null: AdStatus.getStatusForResponseString returns null for a missing or unknown
     * deliveryStatus.
     */
    private AdStatus adStatus;
    private AdType adType;
    private MediationPartnerId mediationPartnerId;
    private MediationAction mediationAction;
    private AdAnimation animation;
    private long cacheId;
    private boolean cacheable;
    private String html5Content;
    /**
     * Boxed, so that "not given" (null) stays distinct from 0 seconds.
     */
    private Integer refreshInterval;
    private String resourcesPath;
    private long timeStamp;
    private long expirationDate;
    private boolean allowOfflineDisplay;
    /**
     * Its only setter is setHmlURI.
     */
    private String htmlURI;
    private String viewEvent;
    private String deliveryID;
    /**
     * The server's cacheSize sets both queue limits (AdQueue), so the default is the queue's own
     * size, 3.
     */
    private int cacheSize = 3;
    private String manifestUrl;
    /**
     * One comma-separated string; this class neither splits it nor checks it.
     */
    private String failedMediationProvidersCSV;
    /**
     * Never null: it starts empty, and the class only ever appends to it.
     */
    private List<String> resourcesURLS = new ArrayList<String>();

    /**
     * Leaves every field at its default; the ad is filled in through the setters.
     */
    public Ad() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AdStatus getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(AdStatus adStatus) {
        this.adStatus = adStatus;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public MediationPartnerId getMediationPartnerId() {
        return mediationPartnerId;
    }

    public void setMediationPartnerId(MediationPartnerId mediationPartnerId) {
        this.mediationPartnerId = mediationPartnerId;
    }

    public MediationAction getMediationAction() {
        return mediationAction;
    }

    public void setMediationAction(MediationAction mediationAction) {
        this.mediationAction = mediationAction;
    }

    public AdAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(AdAnimation animation) {
        this.animation = animation;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public String getHtml5Content() {
        return html5Content;
    }

    public void setHtml5Content(String html5Content) {
        this.html5Content = html5Content;
    }

    /**
     * Seconds; null means the configuration's interval applies.
     */
    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(Integer refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isAllowOfflineDisplay() {
        return allowOfflineDisplay;
    }

    public void setAllowOfflineDisplay(boolean allowOfflineDisplay) {
        this.allowOfflineDisplay = allowOfflineDisplay;
    }

    public String getHtmlURI() {
        return htmlURI;
    }

    public void setHmlURI(String htmlURI) {
        this.htmlURI = htmlURI;
    }

    public String getViewEvent() {
        return viewEvent;
    }

    public void setViewEvent(String viewEvent) {
        this.viewEvent = viewEvent;
    }

    public String getDeliveryID() {
        return deliveryID;
    }

    public void setDeliveryID(String deliveryID) {
        this.deliveryID = deliveryID;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * No range check: 0 or a negative size is stored as given.
     */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public String getFailedMediationProvidersCSV() {
        return failedMediationProvidersCSV;
    }

    public void setFailedMediationProvidersCSV(String failedMediationProvidersCSV) {
        this.failedMediationProvidersCSV = failedMediationProvidersCSV;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in the ad.
     */
    public List<String> getResourcesURLS() {
        return resourcesURLS;
    }

    /**
     * Appends without checks: a null is kept, and a URL added twice appears twice, in order.
     */
    public void addResourceForCaching(String url) {
        resourcesURLS.add(url);
    }

    /**
     * Keeps log lines short by leaving out the HTML content, the resource path and list, the view
     * event, the animation, the timestamp, the cache id and size, and the failed-provider list.
     */
    @Override
    public String toString() {
        return "Ad [id=" + id + ", adType=" + adType + ", adStatus=" + adStatus + ", mediationPartnerId="
                + mediationPartnerId + ", mediationAction=" + mediationAction + ", cacheable=" + cacheable
                + ", allowOfflineDisplay=" + allowOfflineDisplay + ", refreshInterval=" + refreshInterval
                + ", expirationDate=" + expirationDate + ", deliveryID=" + deliveryID + ", htmlURI=" + htmlURI
                + ", manifestUrl=" + manifestUrl + "]";
    }
}

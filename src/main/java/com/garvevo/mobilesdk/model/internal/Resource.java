package com.garvevo.mobilesdk.model.internal;

/**
 * A cached file of an ad: the URL it came from and where it lies on the device.
 */
public class Resource {
    /**
     * All fields are final, so a moved file needs a new Resource.
     */
    private final long adId;
    private final String orginalUrl;
    private final String localPath;

    public Resource(long adId, String orginalUrl, String localPath) {
        this.adId = adId;
        this.orginalUrl = orginalUrl;
        this.localPath = localPath;
    }

    public long getAdId() {
        return adId;
    }

    public String getOrginalUrl() {
        return orginalUrl;
    }

    public String getLocalPath() {
        return localPath;
    }
}

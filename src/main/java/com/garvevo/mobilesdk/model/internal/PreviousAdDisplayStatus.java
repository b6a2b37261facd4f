package com.garvevo.mobilesdk.model.internal;

/**
 * How the previous ad of a container ended.
 */
public enum PreviousAdDisplayStatus {
    DISPLAY_FIRST_AD, DOWNLOAD_ERROR, DISPLAY_ERROR, DISPLAY_SUCCESS
}

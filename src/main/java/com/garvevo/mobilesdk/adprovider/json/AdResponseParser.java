/*
 * Turns a JSON ad response into an Ad, reading each known key only when it is present and
 * otherwise leaving the Ad as constructed. The timestamp is always set to the current time, and
 * the expiration falls back to one week after it when the response has none. Unrecognised status,
 * type, flag, animation, partner and action values are logged and skipped. JSON that can't be
 * parsed, or values outside the try blocks that can't be read as the requested type, make parseAd
 * throw JSONException. When several animations are offered, one is chosen at random with the
 * parser's own Random.
 */
package com.garvevo.mobilesdk.adprovider.json;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for parsing the ad response from a JSON format to an {@link Ad} object.
 *
 */
public class AdResponseParser {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdResponseParser.class);

    private static final String DELIVERY_STATUS_KEY = "deliveryStatus";
    private static final String TYPE_KEY = "type";
    private static final String REFRESH_INTERVAL_KEY = "refreshInterval";
    private static final String EXPIRATION_TIMESTAMP_KEY = "expirationTimestamp";
    private static final String ANIMATION_TYPE_KEY = "animationType";
    private static final String CACHEABLE_KEY = "cacheable";
    private static final String OFFLINE_ENABLED_KEY = "offlineEnabled";
    private static final String CACHE_SIZE_KEY = "cacheSize";
    private static final String AD_SNIPPET_KEY = "adSnippet";
    private static final String AD_MANIFEST_URL_KEY = "adManifestUrl";
    private static final String MEDIATION_PARTNER_ID_KEY = "mediationPartnerId";
    private static final String DELIVERY_ID = "deliveryID";
    private static final String MEDIATION_ACTION_KEY = "mediationAction";

    /**
     * Used only to pick one entry from a comma-separated animation list.
     */
    private Random random = new Random();


    /**
     * Parses the ad response from a JSON format to an {@link Ad} object.
     */
    public Ad parseAd(String jsonString) throws JSONException {
        Ad result = new Ad();

        // Malformed input throws JSONException here, before any field is set, and it propagates to
        // the caller.
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has(DELIVERY_STATUS_KEY)) {
            String adStatus = jsonObject.getString(DELIVERY_STATUS_KEY);
            AdStatus status = AdStatus.getStatusForResponseString(adStatus);
            // A null lookup means the string matches no known status, so the status is left unset
            // rather than failing the whole parse.
            if (status == null) {
                LOGGER.w("Invalid response status: " + adStatus);
            } else {
                result.setAdStatus(status);
            }
        }

        if (jsonObject.has(TYPE_KEY)) {
            String adType = jsonObject.getString(TYPE_KEY);
            AdType type = AdType.getTypeForResponseString(adType);
            if (type == null) {
                LOGGER.w("Invalid ad type: " + adType);
            } else {
                result.setAdType(type);
            }
        }

        if (jsonObject.has(REFRESH_INTERVAL_KEY)) {
            result.setRefreshInterval(jsonObject.getInt(REFRESH_INTERVAL_KEY));
        }
        // Set before the expiration because the default expiration below is computed from this
        // timestamp.
        result.setTimeStamp(System.currentTimeMillis());
        if (jsonObject.has(EXPIRATION_TIMESTAMP_KEY)) {
            // The response gives seconds and the Ad stores milliseconds, so a value of 1000
            // becomes 1,000,000.
            result.setExpirationDate(jsonObject.getLong(EXPIRATION_TIMESTAMP_KEY) * 1000);
        } else {
            // Default expiration: one week from now.
            result.setExpirationDate(result.getTimeStamp() + 604800000L);
        }

        if (jsonObject.has(ANIMATION_TYPE_KEY)) {
            String animationTypes = jsonObject.getString(ANIMATION_TYPE_KEY);
            try {
                // For "A,B", split gives two entries and nextInt(2) picks index 0 or 1. Names go
                // to valueOf unchanged, so they must match an AdAnimation constant exactly; " B"
                // with a leading space fails. An empty string splits into one empty entry, which
                // valueOf also rejects.
                String[] animations = animationTypes.split(",");
                int index = random.nextInt(animations.length);
                String randomAnimation = animations[index];
                AdAnimation adAnimation = AdAnimation.valueOf(randomAnimation);
                result.setAnimation(adAnimation);
            } catch (Exception e) {
                LOGGER.e("The animation type could not be read. (Received animation: " + animationTypes + ")");
            }
        }

        if (jsonObject.has(CACHEABLE_KEY)) {
            // getInt is outside any try, so a non-numeric value throws JSONException out of
            // parseAd. A numeric value such as 2 maps to null below and is only logged.
            Integer cacheable = jsonObject.getInt(CACHEABLE_KEY);
            Boolean isCacheable = getBooleanValueOf(cacheable);
            if (isCacheable != null) {
                result.setCacheable(isCacheable);
            } else {
                LOGGER.w("Invalid cacheable value: " + cacheable);
            }
        }

        if (jsonObject.has(OFFLINE_ENABLED_KEY)) {
            Integer offlineEnabled = jsonObject.getInt(OFFLINE_ENABLED_KEY);
            Boolean isOfflineEnabled = getBooleanValueOf(offlineEnabled);
            if (isOfflineEnabled != null) {
                result.setAllowOfflineDisplay(isOfflineEnabled);
            } else {
                LOGGER.w("Invalid offline enabled value: " + offlineEnabled);
            }
        }

        if (jsonObject.has(CACHE_SIZE_KEY)) {
            // Stored as given, with no range check.
            Integer cacheSize = jsonObject.getInt(CACHE_SIZE_KEY);
            result.setCacheSize(cacheSize);
        }

        if (jsonObject.has(AD_SNIPPET_KEY)) {
            String html5 = jsonObject.getString(AD_SNIPPET_KEY);
            result.setHtml5Content(html5);
        }

        if (jsonObject.has(AD_MANIFEST_URL_KEY)) {
            result.setManifestUrl(jsonObject.getString(AD_MANIFEST_URL_KEY));
        }

        if (jsonObject.has(MEDIATION_PARTNER_ID_KEY)) {
            // Declared before the try so the catch can log it; if getString itself fails, the log
            // shows null.
            String mediationPartnerId = null;
            try {
                mediationPartnerId = jsonObject.getString(MEDIATION_PARTNER_ID_KEY);
                result.setMediationPartnerId(MediationPartnerId.create(mediationPartnerId));
            } catch (Exception e) {
                LOGGER.w("Invalid mediation partner id: " + mediationPartnerId);
            }
        }
        if (jsonObject.has(DELIVERY_ID)) {
            result.setDeliveryID(jsonObject.getString(DELIVERY_ID));
        }

        if (jsonObject.has(MEDIATION_ACTION_KEY)) {
            String mediationAction = jsonObject.getString(MEDIATION_ACTION_KEY);
            try {
                // valueOf needs the exact constant name. Unknown actions are logged only at debug
                // level and leave the action unset.
                result.setMediationAction(MediationAction.valueOf(mediationAction));
            } catch (Exception e) {
                LOGGER.d("Invalid mediation action: " + mediationAction);
            }
        }

        return result;
    }

    /**
     * Maps 1 to true, 0 to false and every other number to null, so callers can log the bad value.
     * The Integer is unboxed, but every caller passes a value from getInt, which is never null.
     */
    private Boolean getBooleanValueOf(Integer value) {
        if (value == 1) {
            return true;
        } else if (value == 0) {
            return false;
        }
        return null;
    }
}

/*
 * Supplies the shared pieces for building ad-call query strings. Subclasses append their built-in
 * parameters and count them in defaultKeysCounter. Caller-supplied pairs then go through
 * addExtraKeyValueParams, which validates them, prefixes keys with "kv" and caps how many keys and
 * values are kept, each key holding a sorted, duplicate-free set of values.
 * buildMultipleValueParam later renders such a set as one parameter, and buildURL in the subclass
 * joins everything into the final string. Dropped input is reported as warnings through the
 * subclass's getLogger.
 */
package com.garvevo.mobilesdk.adprovider.net;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public abstract class BaseURLBuilder {
    protected static final String RANDOM_PARAM = "random";
    protected static final String SEMICOLON = ";";
    protected static final String DEVICE_ID_PARAM = "appguid";
    protected static final String APP_NAME_VERSION_PARAM = "appn";
    protected static final String PROTOCOL_VERSION_NAME_PARAM = "mversion";
    protected static final String GROUP_PARAM = "grp";
    protected static final String CARRIER_PARAM = "msdkcarrier";
    protected static final String FLASH_PARAM = "mflash";
    protected static final String SEPARATOR = "/";
    protected static final String DELIVERY_ID = "deliveryID";
    protected static final String SDK_VERSION = "sdkversion";
    protected static final String CONNECTION_TYPE = "connectiontype";
    protected static final String DEVICE_MODEL = "devicemodel";
    protected static final String SCREEN_WIDTH = "screenwidth";
    protected static final String SCREEN_HEIGHT = "screenheight";
    protected static final String SCREEN_DENSITY = "screendensity";
    protected static final NumberFormat SIMPLE_NUMBER_FORMATER = new DecimalFormat("#0");
    private static final String KEY_VALUE_PARAM_PREFIX = "kv";
    private static final String VALUE_SEPARATOR = ":";
    private static final String EQUALS = "=";
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Number of built-in parameters a subclass has appended. addExtraKeyValueParam adds it to the
     * count of extra keys when deciding whether a new key fits, so a subclass must finish counting
     * before any extras are added.
     */
    protected int defaultKeysCounter = 0;
    private final URLValidator urlValidator = new URLValidator();
    /**
     * A LinkedHashMap, so extra keys come out in the order they were first added; each TreeSet
     * keeps its values sorted and drops duplicates.
     */
    private final HashMap<String, TreeSet<String>> extraKeyValueParams = new LinkedHashMap<String, TreeSet<String>>();

    protected URLValidator getUrlValidator() {
        return urlValidator;
    }

    public HashMap<String, TreeSet<String>> getExtraKeyValueParams() {
        return extraKeyValueParams;
    }

    /**
     * Each value is URL-encoded before it is validated and stored. A key with several values leads
     * to one addExtraKeyValueParam call per value.
     */
    protected void addExtraKeyValueParams(Map<String, List<String>> params) {
        for (Map.Entry<String, List<String>> parameter : params.entrySet()) {
            for (String parameterValue : parameter.getValue()) {
                try {
                    addExtraKeyValueParam(parameter.getKey(), URLEncoder.encode(parameterValue, DEFAULT_ENCODING));
                } catch (UnsupportedEncodingException e) {
/*
Values that cannot be encoded are skipped.
 */
                }
            }
        }
    }

    protected void addExtraKeyValueParam(String key, String value) {
        String actualKey = KEY_VALUE_PARAM_PREFIX + key;
        // Only the caller's key is validated, not the "kv"-prefixed one; a rejected pair is logged
        // and skipped rather than thrown.
        if (urlValidator.isValidKey(key) && urlValidator.isValidValue(value)) {
            TreeSet<String> paramsList = extraKeyValueParams.get(actualKey);
            if (paramsList == null) {
                paramsList = new TreeSet<String>();
                // The limit is checked only when a key is new, so values for a known key are never
                // refused on this ground. Example: with 13 default keys and 19 extras the sum is
                // 32, not over 32, so the key is accepted; with 20 extras the sum is 33 and every
                // further new key is dropped with all its values.
                if (defaultKeysCounter + extraKeyValueParams.keySet().size() > 32) {
/*
Limit on the number of keys per URL.
 */
                    getLogger().w("The maximum number of keys has been reached for this URL. Skipping key: " + key + " and all its values.");
                    return;
                }
                extraKeyValueParams.put(actualKey, paramsList);
            }

            // At most 128 values are kept per key; below that, a value already in the set takes no
            // extra room.
            if (paramsList.size() < 128) {
                paramsList.add(value);
            } else {
/*
Limit on the number of values per key.
 */
                getLogger().w("The maximum number of values has been reached for key: " + key + ". Skipping value: " + value);
            }
        } else {
            getLogger().w("The key or value of the provided extra parameter contains invalid characters. Skipping parameter. " + "Key: " + key + " Value: " + value);
        }
    }

    protected String buildKeyValueParam(String customKey, String value) {
        return buildRegularParam(KEY_VALUE_PARAM_PREFIX + customKey, value);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is not expected to run; if
     * it did, only the text appended before the failure would be returned.
     */
    protected String buildRegularParam(String param, String value) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode(param, DEFAULT_ENCODING));
            sb.append(EQUALS);
            sb.append(URLEncoder.encode(value, DEFAULT_ENCODING));
        } catch (UnsupportedEncodingException e) {
            getLogger().w("UTF-8 not supported on this platform. ");
        }
        return sb.toString();
    }

    /**
     * Produces name=v1:v2 in the set's iteration order, with ":" written only between values, so
     * one value gives name=v1 and an empty set gives name= .
     */
    protected String buildMultipleValueParam(String param, Set<String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode(param, DEFAULT_ENCODING));
            sb.append(EQUALS);

            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String value = iterator.next();
                sb.append(URLEncoder.encode(value, DEFAULT_ENCODING));
                if (iterator.hasNext()) {
                    sb.append(VALUE_SEPARATOR);
                }
            }
        } catch (UnsupportedEncodingException e) {
            getLogger().w("UTF-8 not supported on this platform. ");
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 digest as lowercase hex. Signum 1 makes BigInteger read the bytes as a
     * positive number, and toString(16) drops leading zeros, so a digest starting with byte 0x0a
     * gives 31 characters instead of 32. If MD5 or UTF-8 is unavailable the input comes back
     * unchanged.
     */
    protected String hashUsingMD5(String subject) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] subjectBytes = subject.getBytes(DEFAULT_ENCODING);
            byte[] digest = md.digest(subjectBytes);
            BigInteger bigInt = new BigInteger(1, digest);
            subject = bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            getLogger().w("MD5 not supported. Returning original String.");
        } catch (UnsupportedEncodingException e) {
            getLogger().w("UTF-8 not supported. Returning original String.");
        }
        return subject;
    }

    /**
     * A random UUID is 36 characters with four hyphens; removing them leaves 32 hex characters.
     */
    protected String generateRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    protected abstract GarvevoLogger getLogger();

    public abstract String buildURL();
}

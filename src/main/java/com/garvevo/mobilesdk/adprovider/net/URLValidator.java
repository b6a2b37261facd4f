package com.garvevo.mobilesdk.adprovider.net;

import java.util.regex.Pattern;

/**
 * Checks the parts an ad request URL is built from. Keys and aliases are plain names; values
 * arrive URL-encoded and must not be empty or hold the URL's separators.
 */
public class URLValidator {
    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9_\\-]+");
    /**
     * Same as keys plus '.'. The '+' needs at least one character, so an empty alias fails.
     */
    private static final Pattern ALIAS_PATTERN = Pattern.compile("[A-Za-z0-9_\\-.]+");
    /**
     * Any one of these anywhere in a value rejects it: ';', '=', ':', '/' or whitespace. Encoded
     * forms such as %2F pass.
     */
    private static final Pattern INVALID_VALUE_CHARS = Pattern.compile("[;=:/\\s]");

    public URLValidator() {
    }

    public boolean isValidKey(String key) {
        return key != null && KEY_PATTERN.matcher(key).matches();
    }

    public boolean isValidValue(String value) {
        return value != null && value.length() > 0 && !INVALID_VALUE_CHARS.matcher(value).find();
    }

    public boolean isValidAlias(String alias) {
        return alias != null && ALIAS_PATTERN.matcher(alias).matches();
    }
}

/*
 * URI scheme prefixes, each ending in a colon, that mark special link types; getPrefix returns the
 * text to match.
 */
package com.garvevo.mobilesdk.view.internal;

public enum SpecialLinkType {
    TEL("tel:"),
    MAILTO("mailto:"),
    SMS("sms:"),
    CALLTO("callto:"),
    MARKET("market:"),
    GEO("geo:"),
    STREETVIEW("streetview:");

    SpecialLinkType(String prefix) {
        this.prefix = prefix;
    }

    private String prefix;

    public String getPrefix() {
        return prefix;
    }
}

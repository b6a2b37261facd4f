package com.garvevo.mobilesdk.model.internal;

/**
 * What to do when a mediated ad fails; parsed with valueOf, so the names are the wire values.
 */
public enum MediationAction {
    /**
     * Renaming a constant changes the accepted wire value; valueOf throws on unknown names.
     */
    CALL_AGAIN, DEFAULT_CONDITIONAL, DEFAULT
}

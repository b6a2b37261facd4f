/*
 * Hands out a new JSBridgeInjectionBuilder on each call, each bound to the one SizeUnitType given
 * at construction, so builders never share their accumulating injection string.
 */
package com.garvevo.mobilesdk.bridge;

import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;

/**
 * Factory for building {@link JSBridgeInjectionBuilder} objects.
 */
public class JSBridgeInjectionBuilderFactory {
    private SizeUnitType sizeUnitType;

    public JSBridgeInjectionBuilderFactory(SizeUnitType sizeUnitType) {
        this.sizeUnitType = sizeUnitType;
    }

    public JSBridgeInjectionBuilder createJsBridgeInjectionBuilder() {
        return new JSBridgeInjectionBuilder(sizeUnitType);
    }
}

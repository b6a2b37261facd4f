package com.garvevo.mobilesdk.bridge;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.mraid.MRAIDBridgeImplementation;
import com.garvevo.mobilesdk.bridge.ormma.ORMMABridgeImplementation;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

/**
 * Factory which creates JavaScript bridges depending on the given {@link AdType}.
 */
public class JSBridgeFactory {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(JSBridgeFactory.class);

    /**
     * GARVEVO_RICH, GARVEVO_SIMPLE, MEDIATION and ORMMA all share the ORMMA bridge; only MRAID uses
     * the callback and context. A null type throws NullPointerException from the switch.
     */
    public static JSBridge createBridge(AdType type, UtilityController utilityController, DisplayController displayController, Context context, MRAIDViewCallback callback) {
        switch (type) {
            case GARVEVO_RICH:
            case GARVEVO_SIMPLE:
            case MEDIATION:
            case ORMMA:
                LOGGER.d("Type:" + type + " - Creating ORMMA bridge");
                return new ORMMABridgeImplementation(utilityController, displayController);
            case MRAID:
                LOGGER.d("Type:" + type + " - Creating MRAID bridge");
                return new MRAIDBridgeImplementation(utilityController, displayController, callback, context);
            // An AdType constant added later without a case here fails at runtime with
            // IllegalArgumentException rather than falling back to a bridge.
            default:
                throw new IllegalArgumentException("There is no bridge implementation for the type: " + type);
        }
    }

}

package com.garvevo.mobilesdk.bridge.json;

import android.graphics.Color;

import com.garvevo.mobilesdk.model.internal.ExpandProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the JSON objects an ad passes through the bridge to model objects.
 */
public class ObjectMapper {

    /**
     * Reads ORMMA/MRAID expandProperties: width, height, useCustomClose, useBackground,
     * backgroundColor (a number or "#RRGGBB") and backgroundOpacity. Missing keys keep the defaults.
     */
    public static ExpandProperties mapExpandProperties(String json) throws JSONException {
        ExpandProperties properties = new ExpandProperties();
        JSONObject object = new JSONObject(json);
        if (object.has("width")) {
            properties.setWidth(object.getInt("width"));
        }
        if (object.has("height")) {
            properties.setHeight(object.getInt("height"));
        }
        properties.setUseCustomClose(object.optBoolean("useCustomClose", false));
        properties.setUseBackground(object.optBoolean("useBackground", false));
        if (object.has("backgroundColor")) {
            Object color = object.get("backgroundColor");
            properties.setBackgroundColor(color instanceof Number ? ((Number) color).intValue() & 0xFFFFFF
                    : Color.parseColor(color.toString()) & 0xFFFFFF);
        }
        if (object.has("backgroundOpacity")) {
            properties.setBackgroundOpacity(object.getDouble("backgroundOpacity"));
        }
        return properties;
    }
}

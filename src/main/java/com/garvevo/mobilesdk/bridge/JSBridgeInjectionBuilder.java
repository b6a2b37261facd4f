package com.garvevo.mobilesdk.bridge;

import android.location.Location;

import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.view.internal.ViewState;

import java.util.Locale;

/**
 * Builder class for constructing Strings that can be used to inject properties into JavaScript.
 */

public class JSBridgeInjectionBuilder {

    /**
     * Not thread safe: one builder holds a single injection buffer and a first-append flag, and
     * both are changed on every append.
     */
    private SizeUnitType sizeUnitType;
    /**
     * True after the first append, so each later append writes a leading ", " and the object never
     * starts with a comma.
     */
    private boolean appendAlreadyCalled = false;
    private StringBuilder injection;

    /**
     * Sizes are converted to this unit type on every append, so one builder writes all its sizes
     * in a single unit.
     */
    public JSBridgeInjectionBuilder(SizeUnitType sizeUnitType) {
        this.sizeUnitType = sizeUnitType;
        injection = new StringBuilder("{ ");
    }

    /**
     * Appends a {@link ViewState} to the injection String.
     * @param state the state which is to be appended
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendState(ViewState state) {

        // The same separator step opens every append method; a new append method must repeat it or
        // the fields run together.
        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        // Lower-cases the enum name, so a constant DEFAULT is written as state : 'default'.
        injection.append("state : '" + state.toString().toLowerCase(Locale.US) + "'");
        return this;

    }

    /**
     * Appends the screen size to the injection String.<br>
     * The size will be adjusted depending on the selected {@link SizeUnitType}.
     * @param screenWidth the width of the device screen
     * @param screenHeight the height of the device screen
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendScreenSize(SizeUnit screenWidth, SizeUnit screenHeight) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("screenSize : { width : " + screenWidth.getValue(sizeUnitType) + ", height : " + screenHeight.getValue(sizeUnitType) + " }");
        return this;

    }

    /**
     * Appends the size to the injection String.<br>
     * The size will be adjusted depending on the selected {@link SizeUnitType}.
     * @param width the width of the component
     * @param height the height of the component
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendSize(SizeUnit width, SizeUnit height) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("size : { width : " + width.getValue(sizeUnitType) + ", height : " + height.getValue(sizeUnitType) + " }");
        return this;

    }

    /**
     * Appends the current position of a ad to the injection String.<br>
     * The size will be adjusted depending on the selected {@link SizeUnitType}.
     * @param x the position from the left
     * @param y the position from the top
     * @param width the width of the component
     * @param height the height of the component
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendCurrentPosition(SizeUnit x, SizeUnit y, SizeUnit width, SizeUnit height) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("currentPosition : { x : " + x.getValue(sizeUnitType) + ", y : " + y.getValue(sizeUnitType) + ", width : " + width.getValue(sizeUnitType) + ", height : " + height.getValue(sizeUnitType) + " }");
        return this;

    }

    /**
     * Appends the default position of an ad to the injection String.<br>
     * The size will be adjusted depending on the selected {@link SizeUnitType}.
     * @param x the default position from the left
     * @param y the default position from the top
     * @param width the default width of the component
     * @param height the default height of the component
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendDefaultPosition(SizeUnit x, SizeUnit y, SizeUnit width, SizeUnit height) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("defaultPosition : { x : " + x.getValue(sizeUnitType) + ", y : " + y.getValue(sizeUnitType) + ", width : " + width.getValue(sizeUnitType) + ", height : " + height.getValue(sizeUnitType) + " }");
        return this;

    }

    /**
     * Appends the maximum size of an ad to the injection String.<br>
     * The size will be adjusted depending on the selected {@link SizeUnitType}.
     * @param width the maximum ad width
     * @param height the maximum ad height
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendMaxSize(SizeUnit width, SizeUnit height) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("maxSize : { width : " + width.getValue(sizeUnitType) + ", height : " + height.getValue(sizeUnitType) + " }");
        return this;

    }

    /**
     * Appends the rotation of the given orientation to the injection String.
     * @param degree the device rotation in degrees
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendOrientation(int degree) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("orientation : " + degree);
        return this;

    }

    /**
     * Appends the state of the device keyboard.
     * @param open true if the keyboard is open, false if it's closed
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendKeyboardState(boolean open) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("keyboardState : " + open);
        return this;

    }

    /**
     * Appends the visibility state of the ad.
     * @param visible true if the ad is visible, false if it's hidden
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendViewable(boolean visible) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("viewable : " + visible);
        return this;

    }

    /**
     * Appends the location to the injection String.
     * @param location the location which is to be appended
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendLocation(Location location) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        // Latitude and longitude are doubles and accuracy is a float, all written with Java's
        // default toString, e.g. lat: 48.1, lon: 11.5, acc: 20.0. A null location throws
        // NullPointerException.
        injection.append("location : { lat: " + location.getLatitude() +
                ", lon: " + location.getLongitude() +
                ", acc: " + location.getAccuracy() +
                " }");
        return this;

    }

    /**
     * Appends the network type to the injection String.
     * @param type the network type which is to be appended
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendNetwork(String type) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        // The type is put between single quotes with no escaping, so a quote inside it ends the
        // JavaScript string early.
        injection.append("network : '" + type + "'");
        return this;

    }

    /**
     * Appends the heading to the injection String.
     * @param degree the heading in degrees
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendHeading(int degree) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        injection.append("heading : " + degree);
        return this;

    }

    /**
     * Appends the supported services to the injection String.
     * @param services the services which is to be appended
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendSupports(String services) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        // The services string is inserted raw, so the caller must pass a valid JavaScript
        // expression such as an array literal.
        injection.append("supports : " + services);
        return this;

    }

    /**
     * Appends the tilt to the injection String.
     * @param x the tilt on the x axis
     * @param y the tilt on the y axis
     * @param z the tilt on the z axis
     * @return the builder to add more data
     */
    public JSBridgeInjectionBuilder appendTilt(float x, float y, float z) {

        if (appendAlreadyCalled) injection.append(", ");
        else appendAlreadyCalled = true;

        // Tilt values are written as quoted strings, unlike the other numbers, e.g. tilt : { x :
        // "0.5", y : "0.0", z : "9.8"}.
        injection.append("tilt : { x : \"" + x + "\", y : \"" + y + "\", z : \"" + z + "\"}");
        return this;

    }

    /**
     * Constructs the final injection String, which can be injected into the JavaScript with a call to the webView.
     * @return the final injection String
     */
    public String buildInjectionString() {

        // With no appends this gives "{  }", an empty object.
        injection.append(" }");
        String builtInjection = injection.toString();

        // Reset builder
        injection = new StringBuilder("{ ");
        appendAlreadyCalled = false;

        // The object literal is wrapped in a fire-change-event call, so the result is script for
        // the WebView and not a bare object.
        return JavaScriptLibrary.getFireChangeEventJS(builtInjection);

    }

}

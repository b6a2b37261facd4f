/*
 * Forwards each JavaScript call unchanged to one of two controllers fixed at construction. Alerts,
 * activation, calls, mail, SMS, pictures and image size go to UtilityController, while show, hide,
 * close, custom close, open, map and video go to DisplayController. No method adds checks or
 * conversions, so argument handling lives in the controllers. The class stays abstract because
 * getJSBridgeInjectionBuilderFactory is left to the format subclasses that JSBridgeFactory
 * creates.
 */
package com.garvevo.mobilesdk.bridge;

import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;

/**
 * Base class for bridge implementations handling all JavaScript calls coming from the webView, regardless of the actual format.<br>
 *
 * Holds references to {@link UtilityController} and {@link DisplayController}.
 */

public abstract class JSBridgeImplementation implements JSBridge {

    private UtilityController utilityController;
    private DisplayController displayController;

    /**
     * Stores both controllers without null checks, so a null controller only shows up as a
     * NullPointerException on the first call forwarded to it.
     */
    public JSBridgeImplementation(UtilityController utilityController, DisplayController displayController) {
        this.utilityController = utilityController;
        this.displayController = displayController;
    }

    /**
     * These getters let format-specific subclasses reach the same controllers this class forwards
     * to.
     */
    protected DisplayController getDisplayController() {
        return displayController;
    }

    protected UtilityController getUtilityController() {
        return utilityController;
    }

    /**
     * The JavascriptInterface annotation is repeated on each override because Java does not
     * inherit method annotations from interfaces, and on newer Android the WebView exposes only
     * annotated methods to JavaScript.
     */
    @Override
    @JavascriptInterface
    public void showAlert(String message) {
        utilityController.showAlert(message);
    }

    @Override
    @JavascriptInterface
    public void activate(String event) {
        utilityController.activate(event);
    }

    @Override
    @JavascriptInterface
    public void deactivate(String event) {
        utilityController.deactivate(event);
    }

    @Override
    @JavascriptInterface
    public void makeCall(String uri) {
        utilityController.makeCall(uri);
    }

    @Override
    @JavascriptInterface
    public void sendMail(String to, String subject, String body) {
        utilityController.sendMail(to, subject, body);
    }

    @Override
    @JavascriptInterface
    public void sendSMS(String to, String body) {
        utilityController.sendSMS(to, body);
    }

    @Override
    @JavascriptInterface
    public void storePicture(String url) {
        utilityController.storePicture(url);
    }

    @Override
    @JavascriptInterface
    public void onImageSize(int width, int height) {
        utilityController.onImageSize(width, height);
    }

    @Override
    @JavascriptInterface
    public void show() {
        displayController.show();
    }

    @Override
    @JavascriptInterface
    public void hide() {
        displayController.hide();
    }

    @Override
    @JavascriptInterface
    public void close() {
        displayController.close();
    }

    @Override
    @JavascriptInterface
    public void useCustomClose(boolean processCustomCloseEvents) {
        displayController.useCustomClose(processCustomCloseEvents);
    }

    @Override
    @JavascriptInterface
    public void open(String url, boolean back, boolean forward, boolean refresh) {
        displayController.open(url, back, forward, refresh);
    }

    @Override
    @JavascriptInterface
    public void openMap(String poi, boolean fullscreen) {
        displayController.openMap(poi, fullscreen);
    }

    /**
     * Arguments keep the interface's order, so the int array arrives as the start position and the
     * two strings as the start and stop events, whatever names they carry here.
     */
    @Override
    @JavascriptInterface
    public void playVideo(String videoUrl, boolean audioMuted, boolean autoPlay, boolean controls, boolean loopVideo, int[] startCoordinates, String startStyle, String stopStyle) {
        displayController.playVideo(videoUrl, audioMuted, autoPlay, controls, loopVideo, startCoordinates, startStyle, stopStyle);
    }

}

/*
 * Declares the calls that ad JavaScript in a WebView can make into native code: alerts, control
 * activation, phone, mail, SMS, picture storage, window and media actions, and access to the
 * injection builder factory. JSBridgeFactory returns an ORMMA or MRAID implementation of it, and
 * JSBridgeImplementation forwards most of these calls to utility or display controllers.
 */
package com.garvevo.mobilesdk.bridge;

import android.webkit.JavascriptInterface;

/**
 * Cross-format facade handling JavaScript calls to/from a {@link com.garvevo.mobilesdk.view.internal.AbstractAd} and it's {@link AdView}.
 */

public interface JSBridge {

    @JavascriptInterface
    public void showAlert(String message);

    @JavascriptInterface
    public void activate(String controlName);

    @JavascriptInterface
    public void deactivate(String controlName);

    @JavascriptInterface
    public void makeCall(String phoneNumber);

    @JavascriptInterface
    public void sendMail(String recipient, String subject, String body);

    @JavascriptInterface
    public void sendSMS(String recipient, String body);

    @JavascriptInterface
    public void storePicture(String url);

    @JavascriptInterface
    public void onImageSize(int width, int height);

    @JavascriptInterface
    public void close();

    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose);

    @JavascriptInterface
    public void open(String url, boolean back, boolean forward, boolean refresh);

    @JavascriptInterface
    public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls, boolean loop, int[] startPosition, String startEvent, String stopEvent);

    @JavascriptInterface
    public void openMap(String poi, boolean fullscreen);

    @JavascriptInterface
    public void show();

    @JavascriptInterface
    public void hide();

    /**
     * JSBridgeImplementation leaves this unimplemented, so each format subclass supplies the
     * factory that fixes the size unit for its injected properties.
     */
    @JavascriptInterface
    public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory();

}

/*
 * ORMMA level 1/2 API (window.ormma) over window.ormmaview (ormma_bridge.js).
 */
(function () {
    var view = window.ormmaview;
    var ormma = window.ormma = {};
    var expandProperties = { width: -1, height: -1, useCustomClose: false, useBackground: false, isModal: true };
    /* events whose native listener is started with the first page listener */
    var nativeEvents = {
        locationChange: true, networkChange: true, keyboardChange: true, orientationChange: true,
        screenChange: true, tiltChange: true, shake: true, headingChange: true
    };

    ormma.getVersion = function () { return '1.1.0'; };
    ormma.getState = function () { return view.getProperty('state'); };
    ormma.getSize = function () { return view.getProperty('size'); };
    ormma.getMaxSize = function () { return view.getProperty('maxSize'); };
    ormma.getScreenSize = function () { return view.getProperty('screenSize'); };
    ormma.getDefaultPosition = function () { return view.getProperty('defaultPosition'); };
    ormma.getOrientation = function () { return view.getProperty('orientation'); };
    ormma.getNetwork = function () { return view.getProperty('network'); };
    ormma.getLocation = function () { return view.getProperty('location'); };
    ormma.getHeading = function () { return view.getProperty('heading'); };
    ormma.getTilt = function () { return view.getProperty('tilt'); };
    ormma.getKeyboardState = function () { return view.getProperty('keyboardState'); };
    ormma.isViewable = function () { return view.getProperty('viewable'); };
    ormma.supports = function (feature) {
        var supports = view.getProperty('supports') || [];
        for (var i = 0; i < supports.length; i++) {
            if (supports[i] === feature) {
                return true;
            }
        }
        return false;
    };

    ormma.addEventListener = function (event, listener) {
        if (view.addEventListener(event, listener) === 1 && nativeEvents[event]) {
            view.nativeCall('activate', event);
        }
    };
    ormma.removeEventListener = function (event, listener) {
        if (view.removeEventListener(event, listener) === 0 && nativeEvents[event]) {
            view.nativeCall('deactivate', event);
        }
    };

    ormma.getExpandProperties = function () { return expandProperties; };
    ormma.setExpandProperties = function (properties) {
        for (var key in properties) {
            if (properties.hasOwnProperty(key)) {
                expandProperties[key] = properties[key];
            }
        }
    };
    /* dimensions {x, y, width, height} in pixels; with a URL that page opens expanded */
    ormma.expand = function (dimensions, url) {
        var properties = {};
        for (var key in expandProperties) {
            if (expandProperties.hasOwnProperty(key)) {
                properties[key] = expandProperties[key];
            }
        }
        if (dimensions) {
            properties.width = dimensions.width;
            properties.height = dimensions.height;
        }
        view.nativeCall('expandORMMA', url || null, JSON.stringify(properties));
    };
    ormma.close = function () { view.nativeCall('close'); };
    ormma.hide = function () { view.nativeCall('hide'); };
    ormma.show = function () { view.nativeCall('show'); };
    ormma.resize = function (width, height) { view.nativeCall('resize', width, height); };
    ormma.useCustomClose = function (flag) { view.nativeCall('useCustomClose', !!flag); };
    ormma.open = function (url, controls) {
        var c = controls || [];
        view.nativeCall('open', url, c.indexOf('back') >= 0, c.indexOf('forward') >= 0, c.indexOf('refresh') >= 0);
    };
    ormma.openMap = function (poi, fullscreen) { view.nativeCall('openMap', poi, !!fullscreen); };
    ormma.makeCall = function (number) { view.nativeCall('makeCall', number); };
    ormma.sendMail = function (recipient, subject, body) { view.nativeCall('sendMail', recipient, subject || '', body || ''); };
    ormma.sendSMS = function (recipient, body) { view.nativeCall('sendSMS', recipient, body || ''); };
    ormma.storePicture = function (url) { view.nativeCall('storePicture', url); };
    ormma.showAlert = function (message) { view.nativeCall('showAlert', message); };
    /* date: a Date or an ISO 8601 string */
    ormma.createEvent = function (date, title, body) {
        view.nativeCall('createEvent', date instanceof Date ? date.toISOString() : String(date), title || '', body || '');
    };
    ormma.playAudio = function (url, p) {
        p = p || {};
        view.nativeCall('playAudio', url, p.autoplay !== false, !!p.controls, !!p.loop, !!p.inline,
            p.startStyle || 'normal', p.stopStyle || 'normal');
    };
    /* properties: audio ('muted'), autoplay, controls, loop, position {top, left, width, height}, startStyle, stopStyle */
    ormma.playVideo = function (url, p) {
        p = p || {};
        var pos = p.position || {};
        view.nativeCall('playVideo', url, p.audio === 'muted', p.autoplay !== false, p.controls !== false, !!p.loop,
            [pos.left || 0, pos.top || 0, pos.width || -1, pos.height || -1], p.startStyle || 'fullscreen', p.stopStyle || 'exit');
    };
})();

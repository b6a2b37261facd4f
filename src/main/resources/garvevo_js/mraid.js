/*
 * MRAID 2 API (window.mraid) over window.ormmaview (ormma_bridge.js).
 */
(function () {
    var view = window.ormmaview;
    var mraid = window.mraid = {};
    var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
    var resizeProperties = null;
    var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
    var events = { ready: true, error: true, stateChange: true, viewableChange: true, sizeChange: true };

    function copy(from, to) {
        for (var key in from) {
            if (from.hasOwnProperty(key)) {
                to[key] = from[key];
            }
        }
        return to;
    }

    mraid.getVersion = function () { return '2.0'; };
    mraid.getState = function () { return view.getProperty('state'); };
    mraid.getPlacementType = function () { return 'inline'; };
    mraid.isViewable = function () { return view.getProperty('viewable'); };
    mraid.getCurrentPosition = function () { return view.getProperty('currentPosition'); };
    mraid.getDefaultPosition = function () { return view.getProperty('defaultPosition'); };
    mraid.getMaxSize = function () { return view.getProperty('maxSize'); };
    mraid.getScreenSize = function () { return view.getProperty('screenSize'); };
    mraid.supports = function (feature) {
        var supports = view.getProperty('supports') || [];
        return supports.indexOf(feature) >= 0;
    };

    mraid.addEventListener = function (event, listener) {
        if (!events[event]) {
            view.fireErrorEvent('Unknown event: ' + event, 'addEventListener');
            return;
        }
        view.addEventListener(event, listener);
    };
    mraid.removeEventListener = function (event, listener) { view.removeEventListener(event, listener); };

    mraid.open = function (url) { view.nativeCall('open', url, false, false, false); };
    mraid.close = function () { view.nativeCall('close'); };
    mraid.useCustomClose = function (flag) {
        expandProperties.useCustomClose = !!flag;
        view.nativeCall('useCustomClose', !!flag);
    };
    mraid.getExpandProperties = function () { return copy(expandProperties, {}); };
    mraid.setExpandProperties = function (properties) {
        copy(properties, expandProperties);
        if (properties.hasOwnProperty('useCustomClose')) {
            view.nativeCall('useCustomClose', !!properties.useCustomClose);
        }
    };
    mraid.expand = function (url) { view.nativeCall('expand', url || null, JSON.stringify(expandProperties)); };
    mraid.getResizeProperties = function () { return resizeProperties; };
    mraid.setResizeProperties = function (properties) { resizeProperties = copy(properties, {}); };
    mraid.resize = function () {
        if (!resizeProperties) {
            view.fireErrorEvent('Resize properties are not set.', 'resize');
            return;
        }
        view.nativeCall('resize', JSON.stringify(resizeProperties));
    };
    mraid.getOrientationProperties = function () { return copy(orientationProperties, {}); };
    mraid.setOrientationProperties = function (properties) {
        copy(properties, orientationProperties);
        view.nativeCall('setOrientationProperties', JSON.stringify(orientationProperties));
    };
    mraid.storePicture = function (url) { view.nativeCall('storePicture', url); };
    /* parameters: a W3C calendar event, dates as ISO 8601 strings or Dates */
    mraid.createCalendarEvent = function (parameters) {
        var event = copy(parameters, {});
        for (var key in event) {
            if (event[key] instanceof Date) {
                event[key] = event[key].toISOString();
            }
        }
        view.nativeCall('createCalendarEvent', JSON.stringify(event));
    };
    mraid.playVideo = function (url) {
        view.nativeCall('playVideo', url, false, true, true, false, [0, 0, -1, -1], 'fullscreen', 'exit');
    };
})();

/*
 * Page side of the Garvevo SDK bridge. window.ormmaview keeps the properties the native side
 * sends through fireChangeEvent / fireErrorEvent, fires the matching events and forwards calls to
 * the native bridge object (window.garvevoBridge, see MRAIDView.JS_BRIDGE_NAME).
 */
(function () {
    var ormmaview = window.ormmaview = {};
    var listeners = {};
    var properties = {
        state: 'loading',
        size: { width: 0, height: 0 },
        screenSize: { width: 0, height: 0 },
        maxSize: { width: 0, height: 0 },
        defaultPosition: { x: 0, y: 0, width: 0, height: 0 },
        currentPosition: { x: 0, y: 0, width: 0, height: 0 },
        orientation: 0,
        keyboardState: false,
        viewable: false,
        network: 'unknown',
        location: null,
        heading: -1,
        tilt: { x: 0, y: 0, z: 0 },
        supports: []
    };

    /* property -> event fired when it changes, with the arguments for the listeners */
    var changeEvents = {
        state: function (v) { return ['stateChange', v]; },
        size: function (v) { return ['sizeChange', v.width, v.height]; },
        screenSize: function (v) { return ['screenChange', v.width, v.height]; },
        orientation: function (v) { return ['orientationChange', v]; },
        keyboardState: function (v) { return ['keyboardChange', v]; },
        viewable: function (v) { return ['viewableChange', v]; },
        location: function (v) { return ['locationChange', v.lat, v.lon, v.acc]; },
        network: function (v) { return ['networkChange', v !== 'offline' && v !== 'unknown', v]; },
        heading: function (v) { return ['headingChange', v]; },
        tilt: function (v) { return ['tiltChange', parseFloat(v.x), parseFloat(v.y), parseFloat(v.z)]; },
        shake: function (v) { return ['shake']; }
    };

    ormmaview.addEventListener = function (event, listener) {
        (listeners[event] = listeners[event] || []).push(listener);
        return listeners[event].length;
    };

    /* without a listener all listeners of the event are removed; returns how many are left */
    ormmaview.removeEventListener = function (event, listener) {
        var list = listeners[event] || [];
        if (!listener) {
            list = [];
        } else {
            for (var i = list.length - 1; i >= 0; i--) {
                if (list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        }
        listeners[event] = list;
        return list.length;
    };

    ormmaview.fireEvent = function (event) {
        var args = Array.prototype.slice.call(arguments, 1);
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            try {
                list[i].apply(window, args);
            } catch (e) {
                if (window.console) {
                    console.log('Listener of ' + event + ' failed: ' + e);
                }
            }
        }
    };

    ormmaview.fireChangeEvent = function (changes) {
        var wasLoading = properties.state === 'loading';
        for (var key in changes) {
            if (changes.hasOwnProperty(key)) {
                properties[key] = changes[key];
            }
        }
        for (key in changes) {
            if (changes.hasOwnProperty(key) && changeEvents[key]) {
                ormmaview.fireEvent.apply(ormmaview, changeEvents[key](changes[key]));
            }
        }
        if (wasLoading && properties.state !== 'loading') {
            ormmaview.fireEvent('ready');
        }
    };

    ormmaview.fireErrorEvent = function (message, action) {
        ormmaview.fireEvent('error', message, action);
    };

    ormmaview.getProperty = function (name) {
        return properties[name];
    };

    /* calls a method of the native bridge: nativeCall('open', url, false, false, false) */
    ormmaview.nativeCall = function (method) {
        var bridge = window.garvevoBridge;
        var args = Array.prototype.slice.call(arguments, 1);
        if (!bridge || typeof bridge[method] !== 'function') {
            ormmaview.fireErrorEvent('Method not supported: ' + method, method);
            return undefined;
        }
        try {
            return bridge[method].apply(bridge, args);
        } catch (e) {
            ormmaview.fireErrorEvent('Native call failed: ' + e, method);
            return undefined;
        }
    };

    /* a simple image banner reports its image size, so the banner can follow it */
    window.addEventListener('load', function () {
        var images = document.getElementsByTagName('img');
        if (images.length === 1 && images[0].naturalWidth > 0) {
            ormmaview.nativeCall('onImageSize', images[0].naturalWidth, images[0].naturalHeight);
        }
    });
})();

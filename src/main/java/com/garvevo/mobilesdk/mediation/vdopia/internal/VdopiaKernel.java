/*
 * Wraps the Vdopia SDK in one process-wide kernel. The first init() creates it, which initializes
 * the SDK with the configuration's application key and installs the private dispatcher as the
 * SDK's listener. Ads then add and remove their own AdEventListener on the kernel. The dispatcher
 * passes each SDK callback, with its ad object or banner view unchanged, to all of them. The
 * static methods are synchronized on the class, so creation, lookup and teardown see one instance;
 * destroy() shuts the SDK down and empties the listener set, and a later init() starts over.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

import android.app.Activity;

import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Initializes the Vdopia SDK once and fans its single event listener out to every registered
 * Vdopia ad, each of which picks the events of its own banner or in-app ad.
 */
public class VdopiaKernel {

    /**
     * Null before init() and after destroy(); it is read and written only inside the
     * class-synchronized static methods.
     */
    private static VdopiaKernel instance;

    /**
     * Copy-on-write, so the dispatcher iterates over a snapshot while ads register or remove
     * themselves on other threads: no ConcurrentModificationException is thrown, and a change
     * applies from the next event on. Adding one listener twice keeps a single entry, so it gets
     * each event once.
     */
    private Set<VDO.AdEventListener> listeners = new CopyOnWriteArraySet<VDO.AdEventListener>();

    /**
     * dispatcher is already set here: field initializers run before the constructor body, even
     * though the field is declared further down.
     */
    private VdopiaKernel(Activity activity, VdopiaConfiguration configuration) {
        VDO.initialize(activity, configuration.getApplicationKey());
        VDO.setListener(dispatcher);
    }

    /**
     * Later calls keep the first kernel and its configuration until destroy().
     */
    public static synchronized void init(Activity activity, VdopiaConfiguration configuration) {
        if (instance == null) {
            instance = new VdopiaKernel(activity, configuration);
        }
    }

    /**
     * Returns null before init() or after destroy().
     */
    public static synchronized VdopiaKernel getInstance() {
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            VDO.destroy();
            instance.listeners.clear();
            instance = null;
        }
    }

    public void registerAdEventListener(VDO.AdEventListener listener) {
        listeners.add(listener);
    }

    public void removeAdEventListener(VDO.AdEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * When no listener is registered, an SDK event is simply dropped.
     */
    private VDO.AdEventListener dispatcher = new VDO.AdEventListener() {
        @Override
        public void playedPreApp(VDOAdObject adObject) {
            for (VDO.AdEventListener listener : listeners) {
                listener.playedPreApp(adObject);
            }
        }

        @Override
        public void playedInApp(VDOAdObject adObject) {
            for (VDO.AdEventListener listener : listeners) {
                listener.playedInApp(adObject);
            }
        }

        @Override
        public void noPreApp(VDOAdObject adObject) {
            for (VDO.AdEventListener listener : listeners) {
                listener.noPreApp(adObject);
            }
        }

        @Override
        public void noInApp(VDOAdObject adObject) {
            for (VDO.AdEventListener listener : listeners) {
                listener.noInApp(adObject);
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject adObject) {
            for (VDO.AdEventListener listener : listeners) {
                listener.interstitialWillShow(adObject);
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject adObject) {
            for (VDO.AdEventListener listener : listeners) {
                listener.interstitialDidDismiss(adObject);
            }
        }

        @Override
        public void noBanner(VDOBannerView bannerView) {
            for (VDO.AdEventListener listener : listeners) {
                listener.noBanner(bannerView);
            }
        }

        @Override
        public void displayedBanner(VDOBannerView bannerView) {
            for (VDO.AdEventListener listener : listeners) {
                listener.displayedBanner(bannerView);
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView bannerView) {
            for (VDO.AdEventListener listener : listeners) {
                listener.bannerTapStarted(bannerView);
            }
        }

        @Override
        public void bannerTapEnded(VDOBannerView bannerView) {
            for (VDO.AdEventListener listener : listeners) {
                listener.bannerTapEnded(bannerView);
            }
        }
    };
}

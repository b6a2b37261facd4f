package com.garvevo.mobilesdk.controller;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.controller.animation.AdAnimator;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Replaces the ad shown in a container with the next one, animated when an animation is set. Runs
 * on the UI thread.
 */
public class AdSwitcher {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdSwitcher.class);

    private BaseAdConfiguration adConfiguration;

    public AdSwitcher(BaseAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    /**
     * Runs onMustWait while the current ad cannot stop (expanded, playing video); otherwise shows
     * next, removes the old ad and runs onShown.
     */
    public void showNextAd(final AdView next, final BaseGarvevoContainer container, BaseAdConfiguration cfg,
                           final Runnable onShown, Runnable onMustWait) {
        View oldChild = container.getChild();
        final AdView oldAd = oldChild instanceof AdView ? (AdView) oldChild : null;
        // Nothing is changed while waiting; onMustWait decides when to try again.
        if (oldAd != null && !oldAd.canStop()) {
            LOGGER.d("Current ad can not stop, the next ad has to wait.");
            onMustWait.run();
            return;
        }

        if (!(next instanceof View)) {
            // A partner interstitial is no view: it has shown itself while loading.
            onShown.run();
            return;
        }

        final View nextView = (View) next;
        // the next ad was loaded inside the invisible dummy layout
        if (nextView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nextView.getParent()).removeView(nextView);
        }
        // The view is detached first because a view that still has a parent cannot be added again.
        container.addAdView(next);
        // Made visible before the animation so it is drawn during the transition.
        nextView.setVisibility(View.VISIBLE);
        next.onAddedToParent(container);

        AdAnimation animation = next.getAdAnimation();
        // The ad's own animation wins; otherwise cfg, and only when cfg is null the switcher's
        // configuration.
        if (animation == null) {
            BaseAdConfiguration config = cfg != null ? cfg : adConfiguration;
            animation = config.getAdAnimation();
        }

        // With no old child, no animation or ANIMATION_NONE the swap is immediate; otherwise the
        // removal and onShown wait for the animation to end.
        if (oldChild != null && animation != null && animation != AdAnimation.ANIMATION_NONE) {
            final View oldView = oldChild;
            new AdAnimator().animate(nextView, oldView, animation, new AdAnimator.AnimationEndedCallback() {
                @Override
                public void onAnimationEnded() {
                    removeOld(container, oldView, oldAd);
                    onShown.run();
                }
            });
        } else {
            removeOld(container, oldChild, oldAd);
            onShown.run();
        }
    }

    /**
     * Only AdView children get onRemovedFromAdContainer; other views are just removed.
     */
    private void removeOld(BaseGarvevoContainer container, View oldView, AdView oldAd) {
        if (oldView != null) {
            container.removeView(oldView);
            if (oldAd != null) {
                oldAd.onRemovedFromAdContainer();
            }
        }
    }
}

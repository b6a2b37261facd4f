/*
 * Swaps two views inside a banner with either a two-stage 3D flip or a paired slide, then tells an
 * optional callback that the swap is done. animate picks the kind from the AdAnimation value. A
 * flip turns the outgoing view and, from that rotation's end listener, starts a second rotation on
 * the incoming view. A slide starts both translations at once and listens only to the outgoing
 * one. The six translation objects are per-instance fields, so each call reuses them and resets
 * their duration and listener.
 */
package com.garvevo.mobilesdk.controller.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.view.GarvevoBannerView;

public class AdAnimator {

	/**
	 * Total time in milliseconds: a slide runs 700 ms, and a flip runs two halves of 350 ms each.
	 */
	private static final int ANIMATION_DURATION = 700;

	/**
	 * RELATIVE_TO_SELF values are fractions of the view's own size: the incoming view starts one
	 * full width to the left (-1.0) and ends in place, while its OUT partner moves from in place
	 * to one width to the right.
	 */
	private Animation TRANSLATE_LEFT_TO_RIGHT_VIEW_IN = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private Animation TRANSLATE_LEFT_TO_RIGHT_VIEW_OUT = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	/**
	 * Mirror of the left-to-right pair: the incoming view enters from one width to the right
	 * (1.0), and the outgoing view leaves one width to the left.
	 */
	private Animation TRANSLATE_RIGHT_TO_LEFT_VIEW_IN = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private Animation TRANSLATE_RIGHT_TO_LEFT_VIEW_OUT = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	/**
	 * Vertical pair: the incoming view enters from one height above (-1.0), and the outgoing view
	 * drops one height below.
	 */
	private Animation TRANSLATE_TOP_TO_BOTTOM_VIEW_IN = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	private Animation TRANSLATE_TOP_TO_BOTTOM_VIEW_OUT = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

	public void animate(final View viewIn, final View viewOut, AdAnimation animationType, final AnimationEndedCallback animationEndedCallback) {
		final Animation viewInAnimation;
		final Animation viewOutAnimation;
		
		// A null animationType throws NullPointerException here; any value not listed falls to the
		// empty default, so no view changes and the callback is never called.
		switch (animationType) {
		case FLIP_FROM_RIGHT:
			startFlip(viewIn, viewOut, 0, -90, animationEndedCallback);
			break;
		case FLIP_FROM_LEFT:
			startFlip(viewIn, viewOut, 0, 90, animationEndedCallback);
			break;
		case LEFT_TO_RIGHT:
			viewInAnimation = TRANSLATE_LEFT_TO_RIGHT_VIEW_IN;
			viewOutAnimation = TRANSLATE_LEFT_TO_RIGHT_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback, viewInAnimation, viewOutAnimation);
			break;
		case RIGHT_TO_LEFT:
			viewInAnimation = TRANSLATE_RIGHT_TO_LEFT_VIEW_IN;
			viewOutAnimation = TRANSLATE_RIGHT_TO_LEFT_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback,viewInAnimation, viewOutAnimation);
			break;
		case TOP_TO_BOTTOM:
			viewInAnimation = TRANSLATE_TOP_TO_BOTTOM_VIEW_IN;
			viewOutAnimation = TRANSLATE_TOP_TO_BOTTOM_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback, viewInAnimation, viewOutAnimation);
			break;
		default:
		}
	}

	/**
	 * Angles are in degrees, and both halves pivot on viewOut's centre. For FLIP_FROM_RIGHT,
	 * viewOut turns from 0 to -90, then viewIn turns from 90 to 0, continuing the same direction
	 * of spin.
	 */
	private void startFlip(final View viewIn, final View viewOut, final int startAngle, final int stopAngle, final AnimationEndedCallback animationEndedCallback) {
		// Find the center of the view
		final float centerX = viewOut.getWidth() / 2.0f;
		final float centerY = viewOut.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, stopAngle, centerX, centerY, 310.0f, true);
		rotation.setDuration(ANIMATION_DURATION / 2);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				viewIn.setVisibility(View.INVISIBLE);
				viewOut.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			
			public void onAnimationEnd(Animation animation) {
				// Hiding viewOut when it is edge-on lets viewIn take its place; the second half is
				// chained here rather than started with an offset.
				viewOut.setVisibility(View.INVISIBLE);
//				Reverse start and stop angles
				final Rotate3dAnimation secondRotation = new Rotate3dAnimation(stopAngle * - 1, startAngle * - 1, centerX, centerY, 310.0f, false);
				secondRotation.setDuration(ANIMATION_DURATION / 2);
				secondRotation.setInterpolator(new DecelerateInterpolator());
				secondRotation.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
						viewIn.setVisibility(View.VISIBLE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						notifyAnimationEnd(animationEndedCallback);
					}
				});

				viewIn.startAnimation(secondRotation);
			}
		});
		viewOut.startAnimation(rotation);
	}

	private void startTranslation(final View viewIn, final View viewOut, final AnimationEndedCallback animationEndedCallback,
			final Animation viewInAnimation, final Animation viewOutAnimation) {
		viewInAnimation.setDuration(ANIMATION_DURATION);
		viewOutAnimation.setDuration(ANIMATION_DURATION);

		// Only the outgoing animation carries this listener; both animations share the same
		// duration, so its end marks the end of the whole slide and the callback runs once.
		AnimationListener customAnimationListener = new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				viewIn.setVisibility(View.VISIBLE);
				viewOut.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				viewOut.setVisibility(View.INVISIBLE);
				notifyAnimationEnd(animationEndedCallback);
			}
		};
		viewOutAnimation.setAnimationListener(customAnimationListener);

		// The parent is cast to GarvevoBannerView, so viewOut must sit directly inside one, or a
		// ClassCastException is thrown.
		if (((GarvevoBannerView) viewOut.getParent()).getVisibility() == View.VISIBLE) {
			viewIn.startAnimation(viewInAnimation);
			viewOut.startAnimation(viewOutAnimation);
		} else {
			// With the banner not visible, no animation runs: the end handler is called directly,
			// hiding viewOut and notifying the callback before viewIn is made visible.
			customAnimationListener.onAnimationEnd(null);
			viewIn.setVisibility(View.VISIBLE);
		}
	}

	private void notifyAnimationEnd(final AnimationEndedCallback animationEndedCallback) {
		// A null callback is allowed and is simply skipped.
		if (null != animationEndedCallback) {
			animationEndedCallback.onAnimationEnded();
		}
	}

	public interface AnimationEndedCallback {
		void onAnimationEnded();
	}
}

/*
 * Builds its behaviour as a table of FSM rules in the constructor: each rule names a state, an
 * event, the next state and a Runnable that drives the view through the callback. The public
 * methods except setFullscreen, the provider's fetch callback and the two player listeners turn
 * what happens into events for process(), which holds the controller's lock. Some Runnables feed a
 * follow-up event straight to the FSM, so a PLAY while prepared resolves to pre-roll or content in
 * one step. Tracking runs beside the FSM: the listeners pick the matching VAST URLs off the
 * current ad and pass each non-empty one to the offline tracking service.
 */
package com.garvevo.mobilesdk.vast.controller;

import android.content.Context;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.vast.AdType;
import com.garvevo.mobilesdk.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerEvent;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerState;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.player.AdPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayerListener;
import com.garvevo.mobilesdk.vast.player.VideoProgress;
import com.garvevo.mobilesdk.vast.provider.VastAdProvider;

import java.util.List;

/**
 * Joins the video view, the ad provider and the players: fetches the configured ads on prepare,
 * plays the pre-roll before the content, the mid-roll at the content's midpoint and the post-roll
 * at its end, and sends the VAST tracking URLs of what the players report. Events from the
 * provider's threads and the players' UI thread go through the FSM one at a time.
 */
public class GarvevoVideoController {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GarvevoVideoController.class);

	private final Context context;
	private final BaseVideoConfiguration configuration;
	private final GarvevoVideoControllerCallback callback;
	/**
	 * Holds the current state. process() and onPlaybackChanged reach it only under this
	 * controller's lock, since events arrive from the provider's threads and from the players.
	 */
	private final GarvevoVideoControllerFSM fsm = new GarvevoVideoControllerFSM();
	private final VastAdProvider adProvider;
	private final OfflineTrackingService trackingService;

	public GarvevoVideoController(Context context, BaseVideoConfiguration configuration,
			GarvevoVideoControllerCallback callback, DeviceMonitors monitors) {
		this.context = context;
		this.configuration = configuration;
		this.callback = callback;
		// Owned by this controller; it keeps the fetched ads, which the rules and listeners query
		// later through hasLinearAd, getLinearAd and provideLinearAd.
		this.adProvider = new VastAdProvider(monitors);
		this.trackingService = new OfflineTrackingService(monitors.getNetworkMonitor());
		initRules();
		// adPlayerListener and contentPlayerListener are field initializers, so they already exist
		// here even though they are declared below; the rules are in place before any player event
		// can reach process().
		callback.registerAdVideoListener(adPlayerListener);
		callback.registerContentVideoListener(contentPlayerListener);
	}

	/**
	 * Has a rule only in IDLE: it starts the fetch, and the view hears onPrepared once the ads
	 * arrive.
	 */
	public void prepare() {
		process(GarvevoVideoControllerEvent.PREPARE);
	}

	/**
	 * From IDLE it fetches and then plays at once; from PREPARED it starts the pre-roll or the
	 * content; from PAUSED_CONTENT or PAUSED_AD it resumes.
	 */
	public void play() {
		process(GarvevoVideoControllerEvent.PLAY);
	}

	/**
	 * A PAUSE rule exists only for PLAYING_CONTENT.
	 */
	public void pause() {
		process(GarvevoVideoControllerEvent.PAUSE);
	}

	/**
	 * Each state but IDLE has a STOP rule that stops both players and returns to IDLE, so a later
	 * prepare() or play() fetches the ads again.
	 */
	public void stop() {
		process(GarvevoVideoControllerEvent.STOP);
	}

	/**
	 * Goes straight to the callback, outside the FSM and its lock; the state does not change.
	 */
	public void setFullscreen(boolean isFullscreen) {
		callback.triggerFullscreen(isFullscreen);
	}

	/**
	 * The lock covers the whole rule, including any follow-up event its Runnable sends to the FSM
	 * directly.
	 */
	private synchronized void process(GarvevoVideoControllerEvent event) {
		fsm.processEvent(event);
	}

	private void initRules() {
		// Shared by the PREPARE and PLAY rules from IDLE. The state they enter decides what
		// ADS_DOWNLOADED does next: only prepare, or prepare and then play.
		Runnable fetchAds = new Runnable() {
			@Override
			public void run() {
				callback.showProgress();
				// The provider answers later through this callback; success and failure both come
				// back through process(), so they wait for the lock like any other event.
				adProvider.loadAds(context, configuration, new VastAdProvider.VastAdProviderCallback() {
					@Override
					public void onAdsFetched() {
						process(GarvevoVideoControllerEvent.ADS_DOWNLOADED);
					}

					@Override
					public void onError(Exception e) {
						LOGGER.e("Fetching the video ads failed.", e);
						process(GarvevoVideoControllerEvent.ERROR);
					}
				});
			}
		};
		// Final because the WAITING_FOR_ADS rule's Runnable runs it as well.
		final Runnable adsFetched = new Runnable() {
			@Override
			public void run() {
				callback.setNonLinearAds(adProvider.getNonLinearAds());
				// Stays -1 when there is no mid-roll ad or its inline has no Garvevo extension; an
				// extension start time of 30, for example, is passed on as 30.
				long midrollStartTime = -1;
				Ad midroll = adProvider.getLinearAd(AdType.MID_ROLL);
				GarvevoExtension extension = midroll == null ? null : midroll.getInLine().getGarvevoExtension();
				if (extension != null) {
					midrollStartTime = extension.getLongMidrollStartTime();
				}
				callback.setMidrollConfigs(adProvider.hasLinearAd(AdType.MID_ROLL), (int) midrollStartTime);
				callback.hideProgress();
				callback.onPrepared();
			}
		};
		Runnable error = new Runnable() {
			@Override
			public void run() {
				callback.onError();
			}
		};
		Runnable playContent = new Runnable() {
			@Override
			public void run() {
				callback.playContent();
			}
		};
		Runnable backToContent = new Runnable() {
			@Override
			public void run() {
				callback.switchToContent(true);
			}
		};

		// IDLE has two ways in: PREPARE only fetches, while PLAY fetches into WAITING_FOR_ADS so
		// that the arrival of the ads starts playback.
		fsm.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PREPARE, GarvevoVideoControllerState.FETCHING_ADS, fetchAds);
		fsm.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.WAITING_FOR_ADS, fetchAds);
		fsm.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.ADS_DOWNLOADED, GarvevoVideoControllerState.PREPARED, adsFetched);
		// After the overlays and mid-roll settings are handed over and onPrepared fires, PLAY
		// follows in the same call. It expects the FSM to be in PREPARED by then, so that the
		// PREPARED rule below picks the pre-roll or the content.
		fsm.addRule(GarvevoVideoControllerState.WAITING_FOR_ADS, GarvevoVideoControllerEvent.ADS_DOWNLOADED, GarvevoVideoControllerState.PREPARED, new Runnable() {
			@Override
			public void run() {
				adsFetched.run();
				fsm.processEvent(GarvevoVideoControllerEvent.PLAY);
			}
		});
		// Whichever way the fetch started, a failure returns to IDLE with onError, so prepare() or
		// play() can start over.
		fsm.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, error);
		fsm.addRule(GarvevoVideoControllerState.WAITING_FOR_ADS, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, error);

		// PRE_PLAYING is left at once: the Runnable sends PREROLL when the provider has a
		// pre-roll, otherwise PLAY, and one of the next two rules moves on to PLAYING_AD or
		// PLAYING_CONTENT.
		fsm.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PRE_PLAYING, new Runnable() {
			@Override
			public void run() {
				fsm.processEvent(adProvider.hasLinearAd(AdType.PRE_ROLL) ? GarvevoVideoControllerEvent.PREROLL
						: GarvevoVideoControllerEvent.PLAY);
			}
		});
		fsm.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.PREROLL, GarvevoVideoControllerState.PLAYING_AD, switchToAd(AdType.PRE_ROLL));
		fsm.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_CONTENT, playContent);

		// The content is paused before the mid-roll takes over; the pre-roll and post-roll rules
		// skip this, as the content has not started yet or has reached its end.
		fsm.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.MIDROLL, GarvevoVideoControllerState.PLAYING_AD, new Runnable() {
			@Override
			public void run() {
				callback.pauseContent();
				switchToAd(AdType.MID_ROLL).run();
			}
		});
		fsm.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.POSTROLL, GarvevoVideoControllerState.PLAYING_AD, switchToAd(AdType.POST_ROLL));
		// Ends the session: the app gets onCompletion, and a new prepare() or play() starts over
		// with a fresh fetch.
		fsm.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.IDLE, new Runnable() {
			@Override
			public void run() {
				callback.onCompletion();
			}
		});
		fsm.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.PAUSE, GarvevoVideoControllerState.PAUSED_CONTENT, new Runnable() {
			@Override
			public void run() {
				callback.pauseContent();
			}
		});
		// Resuming uses the same playContent Runnable as the first start.
		fsm.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_CONTENT, playContent);
		// Content errors, whether playing or paused, end in IDLE with onError; ad errors instead
		// count as completion in the ad listener.
		fsm.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, error);
		fsm.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, error);

		// An ad ends by completing, being skipped or failing; the content then goes on, or, after
		// the post-roll, reports its end again.
		fsm.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.PLAYING_CONTENT, backToContent);
		// Opening the click-through only changes the state, with no Runnable; PLAY resumes the ad,
		// and a completion that arrives while paused returns to the content.
		fsm.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.BROWSER, GarvevoVideoControllerState.PAUSED_AD, null);
		fsm.addRule(GarvevoVideoControllerState.PAUSED_AD, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_AD, new Runnable() {
			@Override
			public void run() {
				callback.playAd();
			}
		});
		fsm.addRule(GarvevoVideoControllerState.PAUSED_AD, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.PLAYING_CONTENT, backToContent);

		Runnable stop = new Runnable() {
			@Override
			public void run() {
				callback.stopAd();
				callback.stopContent();
			}
		};
		// Added for every state but IDLE, including the passing PRE_PLAYING state; STOP in IDLE
		// has no rule.
		for (GarvevoVideoControllerState state : GarvevoVideoControllerState.values()) {
			if (state != GarvevoVideoControllerState.IDLE) {
				fsm.addRule(state, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, stop);
			}
		}
	}

	/**
	 * provideLinearAd runs when the rule fires, not when this Runnable is built in initRules, so
	 * it gets the ad fetched for the slot.
	 */
	private Runnable switchToAd(final AdType slot) {
		return new Runnable() {
			@Override
			public void run() {
				callback.switchToAd(adProvider.provideLinearAd(slot));
			}
		};
	}

	/**
	 * Skips null and empty URLs and hands the rest to the tracking service.
	 */
	private void track(String url) {
		if (url != null && url.length() > 0) {
			trackingService.trackOrReportURL(context, url);
		}
	}

	/**
	 * Sends every URL of the given type, so several trackers for one event all fire; a list with
	 * none of that type sends nothing.
	 */
	private void track(List<TrackingEvent> trackingEvents, TrackingEventType type) {
		for (TrackingEvent trackingEvent : trackingEvents) {
			if (trackingEvent.getEvent() == type) {
				track(trackingEvent.getUri());
			}
		}
	}

	/**
	 * Both helpers take the first creative of the inline ad and cast it, so an ad whose first
	 * creative is of the other kind throws ClassCastException.
	 */
	private static Linear linear(Ad ad) {
		return (Linear) ad.getInLine().getCreatives().get(0);
	}

	private static NonLinearAds nonLinearAds(Ad ad) {
		return (NonLinearAds) ad.getInLine().getCreatives().get(0);
	}

	/**
	 * Reports of the ad player. The FSM hears only of a click that opens a browser and of the ad
	 * ending by completion, skip or error; everything else is tracking.
	 */
	private final AdPlayer.AdPlayerListener adPlayerListener = new AdPlayer.AdPlayerListener() {
		@Override
		public void onVideoLoaded(Ad ad) {
			// Loading counts as showing: all impression URLs, then the creativeView and start
			// trackers, are sent once the ad video has loaded.
			for (Impression impression : ad.getInLine().getImpressions()) {
				track(impression.getUri());
			}
			track(linear(ad).getTrackingEvents(), TrackingEventType.creativeView);
			track(linear(ad).getTrackingEvents(), TrackingEventType.start);
		}

		@Override
		public void onShowSkipControl(boolean visible, Ad ad) {
			callback.showSkipControl(visible);
		}

		@Override
		public void onFullscreenStateChanged(Ad ad, boolean isFullscreen) {
			callback.onAdFullscreenStateChanged(isFullscreen);
		}

		@Override
		public void onVideoClicked(Ad ad) {
			VideoClicks videoClicks = linear(ad).getVideoClicks();
			for (VideoClicks.VideoClick clickTracking : videoClicks.getClickTrackings()) {
				track(clickTracking.getUri());
			}
			// Without a click-through only the click trackers fire and the ad keeps playing; with
			// several click-throughs, only the first is opened.
			if (!videoClicks.getClickThroughs().isEmpty()) {
				callback.launchBrowser(videoClicks.getClickThroughs().get(0).getUri());
				process(GarvevoVideoControllerEvent.BROWSER);
			}
		}

		@Override
		public void onTrackingEvent(TrackingEventType trackingEventType, Ad ad) {
			track(linear(ad).getTrackingEvents(), trackingEventType);
			// A finished ad and a skipped ad both end like a completion and return to the content;
			// other event types are only tracked.
			if (trackingEventType == TrackingEventType.complete || trackingEventType == TrackingEventType.skip_ad) {
				process(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
			}
		}

		@Override
		public void onError(Exception exception, Ad ad) {
			LOGGER.e("The ad failed to play.", exception);
			for (String error : ad.getInLine().getErrors()) {
				track(error);
			}
			// A failed ad also ends as PLAYBACK_COMPLETE, so playback falls back to the content
			// instead of taking the error path.
			process(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
		}
	};

	private final VideoPlayerListener contentPlayerListener = new VideoPlayerListener() {
		@Override
		public void onImpression() {
			// The content has no impression to track.
		}

		@Override
		public void onProgressChanged(VideoProgress videoProgress) {
			// The midpoint starts the mid-roll only if one was fetched; END leads to POSTROLL or,
			// with no post-roll, to PLAYBACK_COMPLETE. Other progress values are ignored.
			if (videoProgress == VideoProgress.MIDPOINT && adProvider.hasLinearAd(AdType.MID_ROLL)) {
				process(GarvevoVideoControllerEvent.MIDROLL);
			} else if (videoProgress == VideoProgress.END) {
				process(adProvider.hasLinearAd(AdType.POST_ROLL) ? GarvevoVideoControllerEvent.POSTROLL
						: GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
			}
		}

		@Override
		public void onFullscreenStateChanged(boolean isFullscreen) {
			// Nothing follows from the content's own fullscreen change.
		}

		@Override
		public void onElapsedTimeChanged(int videoCurrentPosition) {
			// Overlays are timed by the content player itself.
		}

		@Override
		public void onError(Exception exception) {
			LOGGER.e("The content failed to play.", exception);
			process(GarvevoVideoControllerEvent.ERROR);
		}

		@Override
		public void onOverlayClicked(Ad ad) {
			// Only the first NonLinear of the first creative is used; a null click-through opens
			// nothing, and no click URL is tracked here.
			NonLinear nonLinear = nonLinearAds(ad).getNonLinears().get(0);
			// The content player has paused itself for the browser.
			if (nonLinear.getNonLinearClickThrough() != null) {
				callback.launchBrowser(nonLinear.getNonLinearClickThrough());
			}
		}

		@Override
		public void onOverlayTrackingEvent(TrackingEventType trackingEventType, Ad ad) {
			track(nonLinearAds(ad).getTrackingEvents(), trackingEventType);
		}

		@Override
		public void onOverlayFailed(Ad ad) {
			// A failed overlay only sends its error URLs; the FSM and the content are left as they
			// are.
			for (String error : ad.getInLine().getErrors()) {
				track(error);
			}
		}

		@Override
		public void onPlaybackChanged(boolean isPlaying, boolean isFullscreen) {
			// Takes the same lock as process(), then sets the state directly, with no rule or
			// Runnable, since the player has already paused or resumed; only the two content
			// states are mirrored.
			synchronized (GarvevoVideoController.this) {
				// Keeps the state in step when the player pauses or resumes by itself, e.g. when an
				// overlay opens the browser.
				GarvevoVideoControllerState state = fsm.getCurrentState();
				if (!isPlaying && state == GarvevoVideoControllerState.PLAYING_CONTENT) {
					fsm.setCurrentState(GarvevoVideoControllerState.PAUSED_CONTENT);
				} else if (isPlaying && state == GarvevoVideoControllerState.PAUSED_CONTENT) {
					fsm.setCurrentState(GarvevoVideoControllerState.PLAYING_CONTENT);
				}
			}
		}
	};
}

/*
 * Drives the fetch, load, display and retry cycle of ads in a container through a finite-state
 * machine whose transition rules are all registered in initFSM. Events reach the machine from
 * several sources: the network and screen monitors, setViewable, the provider callbacks in
 * fetchAd, and the AdViewCallback methods that loaded ad views call back into. Each matching rule
 * moves to a new state and may run one of the runnables built in initFSM. A fetched ad is loaded
 * in a background task, queued when adViewDidLoad fires, shown through AdSwitcher, and dropped
 * from the queue only after the switch succeeds. setManagedView must run before loadAds, since the
 * load, display and resize paths all use the container it stores, and subclasses supply the pause,
 * resume, keep and notify behaviour.
 */
package com.garvevo.mobilesdk.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.AdProvider;
import com.garvevo.mobilesdk.adprovider.AdProviderException;
import com.garvevo.mobilesdk.adprovider.QueuedGarvevoProvider;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.monitor.ScreenEventsMonitor;
import com.garvevo.mobilesdk.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AdController implements AdViewCallback {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdController.class);

    /**
     * Limit for retries scheduled by onErrorRunnable per run of consecutive download errors. With
     * 2, the first and second errors each schedule a LOAD and the third schedules nothing; only a
     * successful display resets the count.
     */
    private static final int MAX_RETRIES = 2;

    /**
     * Set by the display runnable when it starts switching to the head of the queue. It is
     * refreshed in place when the provider sends a keep command.
     */
    protected AdView currentAd;

	/**
	 * initFSM replaces this instance with a fresh one before any rule is added. The listeners read
	 * this field when they fire, so they use the replaced machine.
	 */
	protected AdFSM adFSM = new AdFSM();
	protected BaseAdConfiguration adConfiguration;
	protected BaseGarvevoContainer container;
	/**
	 * Last size applied by resizeContainer. It is null until the first resize, in which case
	 * adViewDidResize compares against the container's current layout params instead.
	 */
	private Controller.Dimensions currentSize;
	private Context context;
	private DeviceMonitors monitors;
	private AdProvider adProvider;
	/**
	 * Ad views that finished loading and wait to be shown. The head is only peeked by the display
	 * runnable and is removed after AdSwitcher reports success, so an ad whose switch must wait
	 * stays first in line.
	 */
	private Queue<AdView> adsQueue = new LinkedList<AdView>();
    /**
     * Single pending retry timer; onErrorRunnable cancels it before creating a new one.
     */
    private AdTimer retryTimer;

    private AdSwitcher adSwitcher = null;
    /**
     * Outcome of the previous ad, sent to the provider with every getNextAd call. The load, fail,
     * keep, custom event and retry paths update it.
     */
    private PreviousAdDisplayStatus previousAdStatus = PreviousAdDisplayStatus.DISPLAY_FIRST_AD;
    /**
     * Counts consecutive download errors and is reset to zero only when a new ad is displayed.
     */
    private int retryCount = 0;

	private boolean isDestroyed = false;
	/**
	 * Starts true so the first display proceeds; setViewable sends an FSM event only when this
	 * value actually changes.
	 */
	private boolean viewable = true;
	
	/**
	 * The rules are built before the network listener is registered, so a connectivity event only
	 * reaches a configured machine. Screen listening starts later, in setManagedView.
	 */
	public AdController(Context context, BaseAdConfiguration adConfiguration, DeviceMonitors monitors) {
		this.context = context;
		this.adConfiguration = adConfiguration;
		this.monitors = monitors;
        adSwitcher = new AdSwitcher(adConfiguration);

		this.adProvider = new QueuedGarvevoProvider(monitors);
				
		initFSM();
		initNetworkMonitor();
		viewable = true;
	}
	
	public AdView getCurrentAd() {
		return currentAd;
	}
	
	public boolean isDestroyed() {
		return isDestroyed;
	}
	
	/**
	 * Only a change to connected is forwarded, and from ERROR it leads straight to a new fetch;
	 * losing the connection sends nothing.
	 */
	private void initNetworkMonitor() {
		monitors.getNetworkMonitor().registerNetworkMonitorListener(
				new NetworkMonitor.NetworkMonitorListener() {
					@Override
					public void onNetworkStateChanged(boolean deviceConnected) {
						if (deviceConnected) {
							adFSM.processEvent(AdFSM.AdEvent.NETWORK_CONNECTED);
						}
					}
				});
	}
	
	/**
	 * Initialize FSM rules and actions
	 */
	private void initFSM() {
		// Each rule maps a state and an event to a next state and an optional action. A null
		// action means the transition itself is all that happens.
		adFSM  = new AdFSM();
		
        Runnable fetchAdRunnable = new SafeRunnable() {
            @Override
            public void safeRun() {
                fetchAd();
            }
        };


		// Shows the head of the ad queue. If the controller is not viewable it sends VIEWABLE_OFF
		// instead, which the LOADED rule turns into NOT_VIEWABLE_DOWNLOADED; VIEWABLE_ON later
		// reruns this runnable with the same queued ad.
		Runnable displayNextRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				if (!viewable) {
					// still not viewable, so go directly to that state
					adFSM.processEvent(AdFSM.AdEvent.VIEWABLE_OFF);
					
				} else {
					// Peeking rather than polling keeps the ad queued if the switch has to wait,
					// so the rerun after CLOSE finds it again.
					final AdView nextAd = adsQueue.peek();
					
					if (nextAd != null) {
						currentAd = nextAd;
						// Disables clicks and expansion on the ad being replaced so it cannot
						// start an expand during the switch.
						if (container.getChild() instanceof AdView) {
							AdView adView = (AdView) container.getChild();
							if (adView != null) {
								adView.setClickingEnabled(false);
								adView.setExpandingEnabled(false);
							}
						}

						// A container enlarged by an earlier resize request goes back to its
						// default size before the next ad appears.
						if (containerNeedsResize()) {
							resizeContainer(container.getDefaultLayoutParams());
						}
												
						// normal behaviour
						adSwitcher.showNextAd(
                            nextAd,
                            container,
                            adConfiguration,
                            new SafeRunnable() {
                                @Override
                                public void safeRun() {
                                    adsQueue.remove(nextAd); //Remove is ok since the peek() return the first element. It's the same reference.
                                    // From LOADED this reaches NORMAL and runs
                                    // onAdDisplayedRunnable, which resets the retry count.
                                    adFSM.processEvent(AdFSM.AdEvent.NEW_AD_DISPLAY_OK);

                                    // Only the DEFAULT and SUCCESS statuses notify the subclass;
                                    // any other status notifies nothing.
                                    switch (nextAd.getAdStatus()){
                                        case DEFAULT:
                                            notifyDefault();
                                            break;
                                        case SUCCESS:
                                            notifySuccess();
                                            break;
                                    }
                                }
                            },
                            new SafeRunnable() {
                                @Override
                                public void safeRun() {
                                    // The switch could not run yet, so the ad is left at the head
                                    // of the queue for the next attempt.
                                    adFSM.processEvent(AdFSM.AdEvent.NEW_AD_DISPLAY_NEEDS_TO_WAIT);
                                }
                            }
                        );

					} else {
						// An empty queue, for example after adViewDidLoad was called with a null
						// view, leads the LOADED error rule to fetch again.
						LOGGER.w("Could not display a new ad since the ad queue was empty.");
						adFSM.processEvent(AdFSM.AdEvent.NEW_AD_DISPLAY_ERROR);
					}
				}
			}
		};
		
		Runnable onAdDisplayedRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
                // A displayed ad ends the run of download errors, so the next error starts the
                // retry budget from one again.
                retryCount = 0;
				onAdSuccessfullyDisplayed();
			}
		};

		
		// Serves load failures after download, display errors and download errors while expanded.
		// It fetches immediately, without the timer used after download errors in LOADING.
		Runnable onAdCouldNotBeDisplayedRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				fetchAd();
			}
		};
		
		// Pauses the provider before the controller; the VIEWABLE_ON runnable resumes them in the
		// same order.
		Runnable viewableOffRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				// first pause adProvider
				adProvider.pause();
				// then pause the controller
				pause();
			}
		};
		
		Runnable viewableOnRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				adProvider.resume();
				resume();
			}
		};
		
		// The visibility change is posted to the container, while pause runs at once on the
		// calling thread. The state stays NORMAL.
		Runnable autoHideRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				container.post(new SafeRunnable() {
					@Override
					public void safeRun() {
						container.setVisibility(View.INVISIBLE);
					}
				});
				pause();
			}
		};

        // Custom events pause refreshing only when the subclass reports a view callback. Otherwise
        // the move to NORMAL is the only effect.
        Runnable customEventRunnable = new SafeRunnable() {
            @Override
            public void safeRun() {
                // If a view callback is present, pause the ad refresh cycle
                if (hasViewCallback()) {
                    pause();
                }
            }
        };
		
		Runnable pauseRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				pause();
			}
		};
		
		Runnable resumeRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				resume();
			}
		};
		
		Runnable keepRunnable = new SafeRunnable() {
			@Override
			public void safeRun() {
				keep();
			}
		};

        // Schedules a LOAD after the refresh interval of the ad shown, or after 30 s when the
        // container holds no AdView. Example: with a 45 s ad interval, the first and second errors
        // each wait 45000 ms and send LOAD, which the ERROR rule turns into a new fetch; the third
        // error schedules nothing.
        Runnable onErrorRunnable = new SafeRunnable() {
            @Override
            public void safeRun() {
                LOGGER.d("TST - onErrorRunnable");
                retryCount++;

                if(retryCount <= MAX_RETRIES) {
                    // Tells the provider on the next fetch that the previous request failed to
                    // download.
                    previousAdStatus = PreviousAdDisplayStatus.DOWNLOAD_ERROR;

                    View currentView = container.getChild();
                    long millis;

                    if (currentView instanceof AdView) {
                        millis = getRefreshInterval((AdView) currentView);
                    } else {
                        millis = 30000L;
                    }

                    if (retryTimer != null) {
                        // Cancel to be sure only one timer is running
                        retryTimer.cancel();
                    }

                    // A refresh interval of zero schedules no retry, leaving the machine in ERROR
                    // until the network reconnects.
                    if(millis != 0){
                        LOGGER.d("Scheduling retry: " + retryCount);
                        retryTimer = new AdTimer(millis, new AdTimer.OnTimeUpListener() {
                            @Override
                            public void onTimeUp() {
                                adFSM.processEvent(AdFSM.AdEvent.LOAD);
                            }
                        });

                        retryTimer.run();
                    }
                }
            }
        };


		// Main path: LOAD fetches, a download moves to DOWNLOADED, adViewDidLoad moves to LOADED
		// and starts the display, and a successful switch lands in NORMAL.
		adFSM.addRule(AdFSM.AdState.INIT, 		AdFSM.AdEvent.LOAD,						AdFSM.AdState.LOADING, 				fetchAdRunnable);
		
		adFSM.addRule(AdFSM.AdState.LOADING, 	AdFSM.AdEvent.NEW_AD_DOWNLOAD_OK,		AdFSM.AdState.DOWNLOADED, 			null);
        // Download failures from LOADING go to ERROR, where onErrorRunnable may schedule a retry.
        adFSM.addRule(AdFSM.AdState.LOADING,    AdFSM.AdEvent.NEW_AD_DOWNLOAD_ERROR,    AdFSM.AdState.ERROR,                onErrorRunnable);
        // A keep command skips loading. The provider callback then sends either a second KEEP or a
        // load error from DOWNLOADED.
        adFSM.addRule(AdFSM.AdState.LOADING, 	AdFSM.AdEvent.KEEP,						AdFSM.AdState.DOWNLOADED, 			null);
		adFSM.addRule(AdFSM.AdState.LOADING, 	AdFSM.AdEvent.EXPAND,					AdFSM.AdState.EXPANDED, 			null);
		// A custom user event ends the fetch cycle in NORMAL without displaying a new ad.
		adFSM.addRule(AdFSM.AdState.LOADING, 	AdFSM.AdEvent.CUSTOM_EVENT,				AdFSM.AdState.NORMAL, 				customEventRunnable);
		
		adFSM.addRule(AdFSM.AdState.DOWNLOADED,	AdFSM.AdEvent.NEW_AD_LOADED_OK,			AdFSM.AdState.LOADED, 				displayNextRunnable);
		// A load failure after download goes back to LOADING and fetches at once, carrying the
		// DISPLAY_ERROR status set by the caller.
		adFSM.addRule(AdFSM.AdState.DOWNLOADED,	AdFSM.AdEvent.NEW_AD_LOADED_ERROR,		AdFSM.AdState.LOADING, 				onAdCouldNotBeDisplayedRunnable);
		adFSM.addRule(AdFSM.AdState.DOWNLOADED,	AdFSM.AdEvent.KEEP,						AdFSM.AdState.NORMAL, 				keepRunnable);
		
		adFSM.addRule(AdFSM.AdState.LOADED,		AdFSM.AdEvent.NEW_AD_DISPLAY_OK,		AdFSM.AdState.NORMAL, 				onAdDisplayedRunnable);
		// The new ad has to wait, so the controller parks in EXPANDED_TIMED_OUT until a CLOSE
		// reruns the display.
		adFSM.addRule(AdFSM.AdState.LOADED,		AdFSM.AdEvent.NEW_AD_DISPLAY_NEEDS_TO_WAIT,		AdFSM.AdState.EXPANDED_TIMED_OUT, 	null);
		adFSM.addRule(AdFSM.AdState.LOADED,		AdFSM.AdEvent.NEW_AD_DISPLAY_ERROR,		AdFSM.AdState.LOADING, 				onAdCouldNotBeDisplayedRunnable);
		// Becoming non-viewable during display parks the downloaded ad; the VIEWABLE_ON rule for
		// NOT_VIEWABLE_DOWNLOADED resumes the display.
		adFSM.addRule(AdFSM.AdState.LOADED, 	AdFSM.AdEvent.VIEWABLE_OFF,				AdFSM.AdState.NOT_VIEWABLE_DOWNLOADED, 	null);
		
		adFSM.addRule(AdFSM.AdState.NORMAL, 	AdFSM.AdEvent.LOAD,						AdFSM.AdState.LOADING,				fetchAdRunnable);
		// Expansion and video playback pause refreshing and leave NORMAL; CLOSE or VIDEO_END
		// resume it.
		adFSM.addRule(AdFSM.AdState.NORMAL,	 	AdFSM.AdEvent.EXPAND,					AdFSM.AdState.EXPANDED,				pauseRunnable);
		adFSM.addRule(AdFSM.AdState.NORMAL,	 	AdFSM.AdEvent.VIDEO_START,				AdFSM.AdState.EXPANDED_VIDEO, 		pauseRunnable);
		// Screen and show/hide events keep the state NORMAL and only pause or resume the subclass.
		adFSM.addRule(AdFSM.AdState.NORMAL,	 	AdFSM.AdEvent.SCREEN_ON,				AdFSM.AdState.NORMAL,				resumeRunnable);
		adFSM.addRule(AdFSM.AdState.NORMAL,	 	AdFSM.AdEvent.SCREEN_OFF,				AdFSM.AdState.NORMAL,				pauseRunnable);
		adFSM.addRule(AdFSM.AdState.NORMAL,	 	AdFSM.AdEvent.SHOW,						AdFSM.AdState.NORMAL,				resumeRunnable);

		adFSM.addRule(AdFSM.AdState.NORMAL,	 	AdFSM.AdEvent.HIDE,						AdFSM.AdState.NORMAL,				pauseRunnable);
		adFSM.addRule(AdFSM.AdState.NORMAL, 	AdFSM.AdEvent.VIEWABLE_OFF,				AdFSM.AdState.NOT_VIEWABLE,			viewableOffRunnable);
		adFSM.addRule(AdFSM.AdState.NORMAL, 	AdFSM.AdEvent.AUTO_HIDE,				AdFSM.AdState.NORMAL,				autoHideRunnable);
		adFSM.addRule(AdFSM.AdState.NORMAL, 	AdFSM.AdEvent.CUSTOM_EVENT,				AdFSM.AdState.NORMAL, 				customEventRunnable);
		
		adFSM.addRule(AdFSM.AdState.NOT_VIEWABLE,AdFSM.AdEvent.VIEWABLE_ON,				AdFSM.AdState.NORMAL,				viewableOnRunnable);
		
		adFSM.addRule(AdFSM.AdState.NOT_VIEWABLE_DOWNLOADED, 
				AdFSM.AdEvent.VIEWABLE_ON,	AdFSM.AdState.LOADED, displayNextRunnable);
		
		adFSM.addRule(AdFSM.AdState.EXPANDED,	AdFSM.AdEvent.CLOSE, 					AdFSM.AdState.NORMAL,	 			resumeRunnable);
		
		// While expanded, fetching and downloading continue but the state stays EXPANDED. A
		// finished load moves to EXPANDED_TIMED_OUT, so the new ad waits until CLOSE displays it.
		adFSM.addRule(AdFSM.AdState.EXPANDED, 	AdFSM.AdEvent.LOAD, 					AdFSM.AdState.EXPANDED, 			fetchAdRunnable);
		
		adFSM.addRule(AdFSM.AdState.EXPANDED, 	AdFSM.AdEvent.NEW_AD_DOWNLOAD_OK, 		AdFSM.AdState.EXPANDED, 			null);

        adFSM.addRule(AdFSM.AdState.EXPANDED,   AdFSM.AdEvent.NEW_AD_DOWNLOAD_ERROR,    AdFSM.AdState.EXPANDED,             onAdCouldNotBeDisplayedRunnable);

		adFSM.addRule(AdFSM.AdState.EXPANDED, 	AdFSM.AdEvent.NEW_AD_LOADED_OK,			AdFSM.AdState.EXPANDED_TIMED_OUT,	null);

        adFSM.addRule(AdFSM.AdState.EXPANDED,   AdFSM.AdEvent.NEW_AD_DOWNLOAD_ERROR,    AdFSM.AdState.EXPANDED,                       onAdCouldNotBeDisplayedRunnable);

		adFSM.addRule(AdFSM.AdState.EXPANDED, 	AdFSM.AdEvent.KEEP,						AdFSM.AdState.EXPANDED, 			keepRunnable);

		adFSM.addRule(AdFSM.AdState.EXPANDED_TIMED_OUT, AdFSM.AdEvent.CLOSE,			AdFSM.AdState.LOADED, 				displayNextRunnable);
		
		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO, AdFSM.AdEvent.VIDEO_END,	AdFSM.AdState.NORMAL, 					resumeRunnable);
		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO, AdFSM.AdEvent.CLOSE,		AdFSM.AdState.NORMAL, 					resumeRunnable);


        //Expanded Video
		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO, 		AdFSM.AdEvent.LOAD, 					AdFSM.AdState.EXPANDED_VIDEO, 			fetchAdRunnable);
		
		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO, 		AdFSM.AdEvent.NEW_AD_DOWNLOAD_OK, 		AdFSM.AdState.EXPANDED_VIDEO, 			null);

        adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO,         AdFSM.AdEvent.NEW_AD_DOWNLOAD_ERROR,    AdFSM.AdState.EXPANDED_VIDEO,             onAdCouldNotBeDisplayedRunnable);

		// Same waiting scheme for video: a finished load parks in EXPANDED_VIDEO_TIMED_OUT, and
		// either CLOSE or VIDEO_END displays the queued ad.
		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO, 		AdFSM.AdEvent.NEW_AD_LOADED_OK,			AdFSM.AdState.EXPANDED_VIDEO_TIMED_OUT,	null);

        adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO,         AdFSM.AdEvent.NEW_AD_DOWNLOAD_ERROR,    AdFSM.AdState.EXPANDED_VIDEO,                 onAdCouldNotBeDisplayedRunnable);

		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO, 		AdFSM.AdEvent.KEEP,						AdFSM.AdState.EXPANDED_VIDEO, 			keepRunnable);

		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO_TIMED_OUT, AdFSM.AdEvent.CLOSE,	AdFSM.AdState.LOADED, 				displayNextRunnable);

		adFSM.addRule(AdFSM.AdState.EXPANDED_VIDEO_TIMED_OUT, AdFSM.AdEvent.VIDEO_END,	AdFSM.AdState.LOADED, 				displayNextRunnable);


        //Download error state
        adFSM.addRule(AdFSM.AdState.ERROR,                  AdFSM.AdEvent.LOAD,                    AdFSM.AdState.LOADING,              fetchAdRunnable);
        // Besides the retry timer's LOAD, a reconnect also restarts fetching from ERROR, even when
        // the retry budget is spent.
        adFSM.addRule(AdFSM.AdState.ERROR,                  AdFSM.AdEvent.NETWORK_CONNECTED,       AdFSM.AdState.LOADING,              fetchAdRunnable);
	}
	
	/**
	 * Calls that repeat the current value send nothing, so VIEWABLE_OFF and VIEWABLE_ON events
	 * alternate.
	 */
	public void setViewable(boolean viewable) {
		if (this.viewable != viewable) {
			this.viewable = viewable;
			if (viewable) {
				adFSM.processEvent(AdFSM.AdEvent.VIEWABLE_ON);
			} else {
				adFSM.processEvent(AdFSM.AdEvent.VIEWABLE_OFF);
			}
		}
	}
	
	/**
	 * Registered in setManagedView and removed in destroy.
	 */
	private ScreenEventsMonitor.ScreenEventListener screenEventListener = new ScreenEventsMonitor.ScreenEventListener() {
		@Override
		public void onScreenOn() {
			adFSM.processEvent(AdFSM.AdEvent.SCREEN_ON);
		}

		@Override
		public void onScreenOff() {
			adFSM.processEvent(AdFSM.AdEvent.SCREEN_OFF);
		}
	};
	
	/**
	 * Must be called before loadAds. The size given to the provider takes width and height from
	 * the default layout params, which may be Android's negative MATCH_PARENT or WRAP_CONTENT
	 * constants rather than pixels. It adds the container's left and top, which are zero before
	 * the first layout pass.
	 */
	public void setManagedView(BaseGarvevoContainer managedView) {
		container = managedView;
		
		// create the adSize parameter based on the given managed view
		final ViewGroup.LayoutParams managedViewLP = managedView.getDefaultLayoutParams();

        Controller.Dimensions dimensions = new Controller.Dimensions();
        dimensions.width = managedViewLP.width;
        dimensions.height = managedViewLP.height;
        dimensions.x = managedView.getLeft();
        dimensions.y = managedView.getTop();

		adProvider.setAdSize(dimensions);
		
		// setup screen receivers
		monitors.getScreenEventsMonitor().registerListener(screenEventListener);
	}
	
	/**
	 * Sends the first LOAD from a background task; from INIT it moves to LOADING and calls
	 * fetchAd.
	 */
	public void loadAds() {
		// execute the initial load
		final SafeAsyncTask<Void, Void> loadTask = new SafeAsyncTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				adFSM.processEvent(AdFSM.AdEvent.LOAD);
				return null;
			}
		};
		loadTask.execute();
	}
	
	/**
	 * Requests the next ad along with the previous outcome and routes each provider result to an
	 * FSM event.
	 */
	private void fetchAd() {
		AdProvider.OnAdCallback onAdCallback = new AdProvider.OnAdCallback() {
            @Override
            public void onError(AdProviderException cause) {
                LOGGER.w("Could not get a new ad.");
                LOGGER.w("An exception has occurred while getting the new ad.", cause);
                notifyFailure();
                // From LOADING this leads to ERROR and the retry timer; while expanded it fetches
                // again at once.
                adFSM.processEvent(AdFSM.AdEvent.NEW_AD_DOWNLOAD_ERROR);
            }

            @Override
            public void onAd(AdView result) {
                LOGGER.d("Got a new ad.");
                // The download event is sent before loading starts, so DOWNLOADED is reached
                // before adViewDidLoad or adViewDidFailLoading can report back.
                adFSM.processEvent(AdFSM.AdEvent.NEW_AD_DOWNLOAD_OK);

                // Makes this controller receive the view's load, fail, expand, close and resize
                // callbacks.
                result.setAdViewCallback(AdController.this);

                loadContent(result);
            }

            @Override
            public void onKeep(Ad mediationConfig) {
                LOGGER.d("Got keep command.");

                // The first KEEP below moves LOADING to DOWNLOADED. The branch after it sends
                // either a second KEEP, which reaches NORMAL and runs keep(), or a load error that
                // fetches again.
                if(currentAd != null) {
                    currentAd.refresh(mediationConfig);
                }
                adFSM.processEvent(AdFSM.AdEvent.KEEP);
                // When no ad is displayed to keep, or the mediating partner's configuration has
                // failLoad set, the kept ad is treated as a display error and the refetch path
                // runs. Otherwise it counts as a success.
                if (currentAd == null || (MediationPartnerId.ADMOB.equals(currentAd.getMediationConfig().getMediationPartnerId()) &&
                        adConfiguration.getAdmobConfiguration().isFailLoad())
                        || (MediationPartnerId.MILLENNIAL.equals(currentAd.getMediationConfig().getMediationPartnerId()) &&
                        adConfiguration.getMillennialConfiguration().isFailLoad())
                        || (MediationPartnerId.GREYSTRIPE.equals(currentAd.getMediationConfig().getMediationPartnerId()) &&
                        adConfiguration.getGreystripeConfiguration().isFailLoad())
                        || (MediationPartnerId.VDOPIA.equals(currentAd.getMediationConfig().getMediationPartnerId()) &&
                        adConfiguration.getVdopiaConfiguration().isFailLoad())) {
                    // Set first: the event's action fetches at once and sends this status.
                    previousAdStatus = PreviousAdDisplayStatus.DISPLAY_ERROR;
                    adFSM.processEvent(AdFSM.AdEvent.NEW_AD_LOADED_ERROR);
                } else {
                    adFSM.processEvent(AdFSM.AdEvent.KEEP);
                    previousAdStatus = PreviousAdDisplayStatus.DISPLAY_SUCCESS;

                    notifySuccess();
                }
            }

            @Override
            public void onCustomUserEvent(String customEvent) {
                // From LOADING or NORMAL this ends in NORMAL. The status is set after the event,
                // so it only affects the next fetch.
                adFSM.processEvent(AdFSM.AdEvent.CUSTOM_EVENT);
                previousAdStatus = PreviousAdDisplayStatus.DISPLAY_SUCCESS;

                notifyCustomUserEvent(customEvent);
            }
        };

        adProvider.getNextAd(adConfiguration, context, onAdCallback, previousAdStatus);
	}

    /**
     * Runs the ad's content load in a background task. An exception from it is reported through
     * adViewDidFailLoading instead of escaping the task.
     */
    private void loadContent(final AdView result) {
        LOGGER.d("loadContent - on thread: " + Thread.currentThread().getName());
        final SafeAsyncTask<Void, Void> loadTask = new SafeAsyncTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
                SafeRunnable safe = new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        result.loadContent(container.hashCode());
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);

                        LOGGER.e("Failed to load ad content in webview.", e);

                        // The ad is passed on as a View only when it is one; otherwise the failure
                        // is reported with null.
                        if (result instanceof View) {
                            adViewDidFailLoading((View) result, e);
                        } else {
                            adViewDidFailLoading(null, e);
                        }
                    }
                };

                safe.run();

                return null;
			}
		};
		loadTask.execute();
    }
	
	/**
	 * Either gets the refresh interval from the current ad or uses the one supplied in the configuration.
	 * If no refresh interval is supplied, uses the default one.
	 * 
	 * @return The refresh interval, in ms.
	 */
	protected Long getRefreshInterval(AdView adview) {
		// The ad's own interval wins over the configuration, and 30 s is the fallback. Example:
		// with a null ad and a configuration of 60, this returns 60000; with both null it returns
		// 30000. The multiplication is done in long, so large second values cannot overflow int.
		Integer refreshInterval;
		if (adview == null || adview.getRefreshInterval() == null) {
			refreshInterval = adConfiguration.getRefreshInterval();
			if (refreshInterval == null) {
				refreshInterval = 30;
				LOGGER.d("Using the default refresh interval. User value was null.");
			}
		} else {
			refreshInterval = adview.getRefreshInterval();
		}
		
		return refreshInterval * 1000L; // get in ms
	}

	@Override
	public void adViewDidClose(View adView) {
		// CLOSE resumes refreshing from the expanded states and, from the timed-out states,
		// displays the ad that was waiting.
		adFSM.processEvent(AdFSM.AdEvent.CLOSE);		
	}

	@Override
	public void adViewDidExpand(View adView) {
		adFSM.processEvent(AdFSM.AdEvent.EXPAND);
	}

	@Override
	public void adViewDidFailLoading(View adView, Exception exception) {
        LOGGER.e("An error occurred while loading the webview.", exception);
        // Set before the event, because the DOWNLOADED rule fetches immediately and sends this
        // status with the request.
        previousAdStatus = PreviousAdDisplayStatus.DISPLAY_ERROR;

		adFSM.processEvent(AdFSM.AdEvent.NEW_AD_LOADED_ERROR);
	}

	@Override
	public void adViewDidHide(View adView) {
		adFSM.processEvent(AdFSM.AdEvent.HIDE);
	}

	@Override
	public void adViewDidLoad(final AdView adView) {
        //Posting the job so that we make sure it gets executed on the UI thread.
        container.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The ad must be queued before NEW_AD_LOADED_OK, since that event's action peeks
                // the queue. A null view still sends the event, and the display step then works
                // with whatever the queue holds.
                previousAdStatus = PreviousAdDisplayStatus.DISPLAY_SUCCESS;

                if(adView != null) {
                    adsQueue.add(adView);
                }

                adFSM.processEvent(AdFSM.AdEvent.NEW_AD_LOADED_OK);
            }
        });
	}

	@Override
	public void adViewDidShow(View adView) {
		adFSM.processEvent(AdFSM.AdEvent.SHOW);
	}

	@Override
	public void adViewFinishedVideoPlayback(View adView) {
		// video is finished ...
		adFSM.processEvent(AdFSM.AdEvent.VIDEO_END);
	}

	@Override
	public void adViewStartedVideoPlayback(View adView) {
		adFSM.processEvent(AdFSM.AdEvent.VIDEO_START);
	}

    @Override
    public void adViewDidResize(View adview, int width, int height, boolean resizeContainer) {
        LOGGER.d("adViewDidResize() called with params: " + width + " " + height);

        // With resizeContainer false, only the new size is reported and the container keeps its
        // params.
        if (!resizeContainer) {
            // leave the container as it is, only notify about the new size
            notifyAdResize(new ViewGroup.LayoutParams(width, height));
        } else {
        	
        	// Compares against the last size this controller applied, or against the container's
        	// current params when nothing was resized yet.
        	Controller.Dimensions containerSize;
        	if (currentSize != null) {
        		containerSize = currentSize;
        	} else {
        		containerSize = new Controller.Dimensions();
        		containerSize.width = container.getCurrentLayoutParams().width;
        		containerSize.height = container.getCurrentLayoutParams().height;
        	}
            // Example: with the container at 320x50, a request for 320x480 resizes the container
            // and notifies; a second request for 320x480 then changes nothing.
            if (width != 0 && height != 0) {
                // has a both valid size
            	
                if (containerSize.width != width || containerSize.height != height) {
                    // update container only if the size is different from the current size
                    container.setCurrentLayoutParams(new ViewGroup.LayoutParams(width, height));
                    resizeContainer(container.getCurrentLayoutParams());
                    notifyAdResize(container.getCurrentLayoutParams());
                }
            } else {
                // width & height is invalid, use the stored defaults

                if (containerNeedsResize()) {
                    // A zero width or height means reverting to the default size, done only when
                    // the current size differs from it.
                    container.setCurrentLayoutParams(new ViewGroup.LayoutParams(container.getDefaultLayoutParams().width, container.getDefaultLayoutParams().height));
                    resizeContainer(container.getDefaultLayoutParams());
                    notifyAdResize(container.getDefaultLayoutParams());
                }
            }
        }
    }
	
	/**
	 * Marks the controller destroyed and stops screen events, then tears down the subclass, the
	 * FSM and the provider in that order.
	 */
	public void destroy() {
		LOGGER.d("destroying controller");

		isDestroyed = true;
		monitors.getScreenEventsMonitor().removeListener(screenEventListener);
		destroyController();
		adFSM.killFSM();
		adProvider.destroy();
	}

    /**
     * Returns false when either layout params object is null, so no resize is attempted without
     * both sizes.
     */
    private boolean containerNeedsResize() {
        ViewGroup.LayoutParams defaultSize = container.getDefaultLayoutParams();
        ViewGroup.LayoutParams currentSize = container.getCurrentLayoutParams();

        return  defaultSize != null &&
                currentSize != null &&
                (defaultSize.width != currentSize.width || defaultSize.height != currentSize.height);
    }


	/**
	 * Applies the given size to the container and remembers it as the current size.
	 *
	 * @param size the new container size
     */
    private void resizeContainer(ViewGroup.LayoutParams size) {
        // Changes the container's own layout params in place and records the size in currentSize,
        // which adViewDidResize uses for its next comparison.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = size.height;
        params.width = size.width;

        currentSize = new Controller.Dimensions();
        currentSize.width = size.width;
        currentSize.height = size.height;
        
        container.setLayoutParams(params);
        // requestLayout makes the new size take effect and invalidate redraws the container.
        container.requestLayout();
        container.invalidate();
	}


    @Override
    public void addViewToDummyLayout(View toCenter) {
        // The dummy layout is found by its fixed id; the cast below assumes whatever holds that id
        // is a RelativeLayout.
        View rlDummyLayout = container.findViewById(BaseGarvevoContainer.DUMMY_LAYOUT_ID);

        RelativeLayout rlTarget;

        if (rlDummyLayout == null) {
            LOGGER.d("Created dummy layout.");

            // Created once, invisible and filling the container; later calls reuse it through
            // findViewById.
            rlTarget = new RelativeLayout(container.getContext());
            rlTarget.setVisibility(View.INVISIBLE);
            rlTarget.setId(BaseGarvevoContainer.DUMMY_LAYOUT_ID);

            RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            container.addView(rlTarget, aParams);
        } else {
            rlTarget = (RelativeLayout) rlDummyLayout;
        }

        rlTarget.addView(toCenter);
        LOGGER.d("Added view to dummy layout.");
    }

    @Override
    public void removeViewFromDummyLayout(View toRemove) {
        View rlDummyLayout = container.findViewById(BaseGarvevoContainer.DUMMY_LAYOUT_ID);
        LOGGER.d("Trying to remove view from dummy layout.");

        // With no dummy layout present, nothing was added, so the call does nothing.
        if (rlDummyLayout != null) {
            ((RelativeLayout) rlDummyLayout).removeView(toRemove);
            LOGGER.d("Removed view from dummy layout.");
        }

    }

	/*
	 * PROTECTED API. Children may customize behaviour depending on implementation
	 */
	
	abstract protected void keep();
	
	/**
	 * Called after the retry count is reset, once a new ad has reached NORMAL.
	 */
	abstract protected void onAdSuccessfullyDisplayed();
	
	/**
	 * Called for pause and screen-off events, expansion, video start, hiding, auto-hide,
	 * non-viewability and custom events with a view callback.
	 */
	abstract protected void pause();
	
	abstract protected void resume();
	
	abstract protected void destroyController();
	
	/**
	 * Decides whether a custom user event pauses the refresh cycle.
	 */
	abstract protected boolean hasViewCallback();
	
	/**
	 * Called from the provider error callback before the download error event is sent.
	 */
	abstract protected void notifyFailure();
	
	abstract protected void notifySuccess();

    abstract protected void notifyDefault();
    
    abstract protected void notifyAdResize(ViewGroup.LayoutParams size);

    abstract protected void notifyCustomUserEvent(String event);
    
    abstract protected void notifyAdSuspend();
    
    abstract protected void notifyAdResume();
    
    @Override
    abstract public void onLeave();
    
    @Override
    abstract public void onInterstitialDismiss(View adView);
}

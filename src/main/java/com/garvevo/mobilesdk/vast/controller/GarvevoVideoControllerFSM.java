/*
 * A table-driven state machine. Rules added through addRule map a pair of current state and event
 * to a target state and an optional action. processEvent looks up the current state's rules; on a
 * match it moves to the target state, notifies every listener and then runs the action. An event
 * with no rule is logged and dropped, and the state stays the same. It starts in IDLE and has no
 * synchronization, so all calls are expected on one thread.
 */
package com.garvevo.mobilesdk.vast.controller;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * State Machine for the {@link GarvevoMediaController}.
 * 
 */
public class GarvevoVideoControllerFSM {

	public static interface StateChangedListener {
		public void onStateChanged(GarvevoVideoControllerState newState);
	}

	public static enum GarvevoVideoControllerEvent {
		PLAY, PAUSE, STOP, ERROR, PLAYBACK_COMPLETE, PREPARE, PREROLL, MIDROLL, POSTROLL, ADS_DOWNLOADED, NO_ADS, BROWSER, FULLSCREEN_ON, FULLSCREEN_OFF
	}

	public static enum GarvevoVideoControllerState {
		IDLE, PLAYING_AD, PLAYING_CONTENT, PAUSED_AD, PAUSED_CONTENT, FETCHING_ADS, PREPARED, PRE_PLAYING, WAITING_FOR_ADS
	}

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GarvevoVideoControllerFSM.class);

	private GarvevoVideoControllerState currentState = GarvevoVideoControllerState.IDLE;

	private Map<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>> behaviors = new HashMap<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>>();
	/**
	 * Because this is a HashSet, registering the same listener twice keeps one entry, and
	 * notifications come in no set order.
	 */
	private Set<StateChangedListener> listeners = new HashSet<GarvevoVideoControllerFSM.StateChangedListener>();

	/**
	 * Public and unguarded, so it can move to any state without a rule. Listeners are told
	 * synchronously before it returns.
	 */
	public void setCurrentState(final GarvevoVideoControllerState currentState) {

		this.currentState = currentState;
		for (StateChangedListener listener : listeners) {
			listener.onStateChanged(currentState);
		}
	}

	public GarvevoVideoControllerState getCurrentState() {
		return currentState;
	}

	public void registerStateChangedListener(StateChangedListener listener) {
		listeners.add(listener);
	}

	public void removeStateChangedListener(StateChangedListener listener) {
		listeners.remove(listener);
	}

	public void addRule(final GarvevoVideoControllerState fromState, final GarvevoVideoControllerEvent trigger,
			final GarvevoVideoControllerState toState, final Runnable behavior) {

		Map<GarvevoVideoControllerEvent, Runnable> stateRules = behaviors.get(fromState);
		if (stateRules == null) {
			stateRules = new HashMap<GarvevoVideoControllerFSM.GarvevoVideoControllerEvent, Runnable>();
			behaviors.put(fromState, stateRules);
		}
		// A second rule for the same state and event replaces the first one.
		stateRules.put(trigger, new Runnable() {

			@Override
			public void run() {
				LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", trigger, fromState, toState));
				// The state changes before the action runs, so an action that calls processEvent
				// is matched against the new state's rules.
				setCurrentState(toState);
				if (behavior != null) {
					behavior.run();
				}
			}
		});
	}

	/**
	 * Example: in IDLE with a rule IDLE+PREPARE→PREPARED, PREPARE moves the machine to PREPARED,
	 * while PLAY with no rule only logs a warning.
	 */
	public void processEvent(GarvevoVideoControllerEvent trigger) {

		Map<GarvevoVideoControllerEvent, Runnable> rules = behaviors.get(currentState);
		if (rules != null) {
			Runnable behavior = rules.get(trigger);
			if (behavior != null) {
				behavior.run();
				return;
			}
		}
		LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", trigger,
				currentState));
	}

}

package com.garvevo.mobilesdk.controller;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;

/**
 * State machine for the ad lifecycle driven by {@link AdController}. One rule per state and event;
 * a later addRule replaces the earlier one. The new state is set before the rule's action runs, so
 * events raised by the action are processed from the new state. The lookup and state change are
 * atomic; the action runs outside the lock, so events may arrive from any thread and re-enter.
 */
public class AdFSM {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdFSM.class);

    public enum AdState {
        INIT, LOADING, DOWNLOADED, LOADED, NORMAL, ERROR, EXPANDED, EXPANDED_TIMED_OUT, EXPANDED_VIDEO,
        EXPANDED_VIDEO_TIMED_OUT, NOT_VIEWABLE, NOT_VIEWABLE_DOWNLOADED
    }

    public enum AdEvent {
        LOAD, NEW_AD_DOWNLOAD_OK, NEW_AD_DOWNLOAD_ERROR, KEEP, EXPAND, CUSTOM_EVENT, NEW_AD_LOADED_OK,
        NEW_AD_LOADED_ERROR, NEW_AD_DISPLAY_OK, NEW_AD_DISPLAY_NEEDS_TO_WAIT, NEW_AD_DISPLAY_ERROR, VIEWABLE_OFF,
        VIEWABLE_ON, VIDEO_START, VIDEO_END, SCREEN_ON, SCREEN_OFF, SHOW, HIDE, AUTO_HIDE, CLOSE, NETWORK_CONNECTED
    }

    private static class Rule {
        final AdState newState;
        final Runnable action;

        Rule(AdState newState, Runnable action) {
            this.newState = newState;
            this.action = action;
        }
    }

    /**
     * Read and written only under this object's lock, in both addRule and processEvent.
     */
    private final Map<AdState, Map<AdEvent, Rule>> rules = new EnumMap<AdState, Map<AdEvent, Rule>>(AdState.class);
    private AdState currentState = AdState.INIT;
    /**
     * Volatile so killFSM from any thread stops later events without taking the lock.
     */
    private volatile boolean alive = true;

    public synchronized void addRule(AdState oldState, AdEvent event, AdState newState, Runnable action) {
        Map<AdEvent, Rule> stateRules = rules.get(oldState);
        if (stateRules == null) {
            stateRules = new EnumMap<AdEvent, Rule>(AdEvent.class);
            rules.put(oldState, stateRules);
        }
        stateRules.put(event, new Rule(newState, action));
    }

    /**
     * Events without a rule for the current state are logged and ignored.
     */
    public void processEvent(AdEvent event) {
        // Checked outside the lock, so an event already past this point still completes after
        // killFSM.
        if (!alive) {
            LOGGER.w("Ad FSM was destroyed. Ignoring event " + event + ".");
            return;
        }
        Rule rule;
        synchronized (this) {
            AdState oldState = currentState;
            Map<AdEvent, Rule> stateRules = rules.get(oldState);
            // A missing map for the state and a missing event both mean there is no rule.
            rule = stateRules == null ? null : stateRules.get(event);
            if (rule == null) {
                LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", event, oldState));
                return;
            }
            LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", event, oldState, rule.newState));
            // The state changes inside the lock, before the action runs.
            currentState = rule.newState;
        }
        // The action runs outside the lock, so it can raise events without deadlocking. If rule A
        // -e-> B raises e2, e2 is looked up among B's rules. A null action only changes state.
        if (rule.action != null) {
            rule.action.run();
        }
    }

    /**
     * Cannot be undone: all later events are ignored.
     */
    public void killFSM() {
        alive = false;
    }
}

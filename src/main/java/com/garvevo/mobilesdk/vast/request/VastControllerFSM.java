/*
 * Table-driven state machine: addRule registers a target state and an optional behavior for a
 * (state, event) pair, and processEvent runs the rule that matches the current state. A rule first
 * moves to its new state and then runs the behavior, so events raised from inside the behavior are
 * matched against the new state. Events with no rule in the current state are logged and dropped,
 * and after killFSM every event is dropped.
 */
package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * State machine for managing VastController states.
 */
public class VastControllerFSM {
    private static GarvevoLogger LOGGER = GarvevoLogger.getInstance(VastControllerFSM.class);

    public enum VastControllerState {
        IDLE, GETTING_PRE_ROLL, PLAYING_PRE_ROLL, PLAYING_CONTENT
    }

    public enum VastControllerEvent {
        PLAY, PREPARE_TO_PLAY, PRE_ROLL_RECEIVED, PRE_ROLL_COMPLETE, CONTENT_COMPLETE, ERROR, STOP
    }

    /**
     * Starts in IDLE; setCurrentState moves the machine directly, without running any rule.
     */
    private VastControllerState currentState = VastControllerState.IDLE;
    private Map<VastControllerState, Map<VastControllerEvent, Runnable>> eventRunnables;
    private boolean alive = true;

    public VastControllerFSM() {
        eventRunnables = new HashMap<VastControllerState, Map<VastControllerEvent, Runnable>>();
    }

    public void setCurrentState(VastControllerState state) {
        currentState = state;
    }

    /**
     * A second rule for the same state and event replaces the first one. The behavior runs inside
     * a SafeRunnable wrapper.
     */
    public void addRule(final VastControllerState oldState, final VastControllerEvent triggeringEvent,
            final VastControllerState newState, final Runnable behavior) {

        Map<VastControllerEvent, Runnable> stateRules = eventRunnables.get(oldState);
        if (stateRules == null) {
            stateRules = new HashMap<VastControllerEvent, Runnable>();
            eventRunnables.put(oldState, stateRules);
        }

        stateRules.put(triggeringEvent, new SafeRunnable() {

            @Override
            public void safeRun() {
                LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", triggeringEvent, oldState,
                        newState));
                // The state changes before the behavior runs, so nested processEvent calls see the
                // new state.
                setCurrentState(newState);
                if (behavior != null) {
                    behavior.run();
                }
            }

        });
    }

    public void processEvent(VastControllerEvent triggeringEvent) {
        if (alive) {
            Map<VastControllerEvent, Runnable> eventRules = eventRunnables.get(currentState);
            if (eventRules != null) {
                Runnable rule = eventRules.get(triggeringEvent);
                if (rule != null) {
                    rule.run();
                    return;
                }
            }

            LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.",
                    triggeringEvent, currentState));
        } else {
            LOGGER.w("Vast Controller FSM was destroyed. Ignoring all future events.");
        }
    }

    /**
     * This is permanent, because nothing sets alive back to true.
     */
    public void killFSM() {
        alive = false;
    }
}

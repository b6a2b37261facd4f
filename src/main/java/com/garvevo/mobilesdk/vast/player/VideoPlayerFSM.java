/*
 * Drives the player's state with a table of rules keyed by current state and event. addRule wraps
 * each optional behavior in a Runnable that logs the transition, sets the new state and then runs
 * the behavior. processEvent looks up the rule for the current state and runs it; if there is
 * none, it logs a warning and leaves the state unchanged. A new machine starts in INIT.
 */
package com.garvevo.mobilesdk.vast.player;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple finite state machine for an {@link VideoPlayer}.
 */
public class VideoPlayerFSM {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(VideoPlayerFSM.class);

    private VideoState currentState;
    private Map<VideoState, Map<VideoEvent, Runnable>> behaviors;

    public VideoPlayerFSM() {
        currentState = VideoState.INIT;
        behaviors = new HashMap<VideoState, Map<VideoEvent, Runnable>>();
    }

    /**
     * Sets the state directly, without checking or running any rule.
     */
    public void setCurrentState(VideoState currentState) {
        this.currentState = currentState;
    }

    public VideoState getCurrentState() {
        return currentState;
    }

    public void addRule(final VideoState fromState, final VideoEvent trigger, final VideoState toState,
            final Runnable behavior) {
        Map<VideoEvent, Runnable> stateRules = behaviors.get(fromState);
        if (stateRules == null) {
            stateRules = new HashMap<VideoEvent, Runnable>();
            behaviors.put(fromState, stateRules);
        }

        // A second rule for the same state and event replaces the first. The state is set before
        // the behavior runs, so a behavior that calls processEvent is evaluated from the new
        // state.
        stateRules.put(trigger, new Runnable() {
            @Override
            public void run() {
                LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}", trigger, fromState, toState));
                setCurrentState(toState);
                if (behavior != null) {
                    behavior.run();
                }
            }
        });
    }

    public void processEvent(VideoEvent trigger) {
        Map<VideoEvent, Runnable> rules = behaviors.get(currentState);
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

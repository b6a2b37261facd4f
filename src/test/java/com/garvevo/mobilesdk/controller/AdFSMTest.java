package com.garvevo.mobilesdk.controller;

import static org.junit.Assert.assertEquals;

import com.garvevo.mobilesdk.controller.AdFSM.AdEvent;
import com.garvevo.mobilesdk.controller.AdFSM.AdState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules AdController registers rely on: a later rule replaces an earlier one, the new state is
 * set before the action so events raised by the action go on from there, events without a rule
 * are ignored, and a killed machine ignores everything.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFSMTest {

    @Test
    public void actionsRunFromTheNewStateAndRulesReplaceEachOther() {
        final AdFSM fsm = new AdFSM();
        final List<String> log = new ArrayList<String>();
        // Replaced by the next rule for the same state and event, so "first" never runs.
        fsm.addRule(AdState.INIT, AdEvent.LOAD, AdState.LOADING, new Runnable() {
            public void run() {
                log.add("first");
            }
        });
        fsm.addRule(AdState.INIT, AdEvent.LOAD, AdState.LOADING, new Runnable() {
            public void run() {
                log.add("load");
                // re-entering from the action: LOADING has the rule, INIT has not
                fsm.processEvent(AdEvent.KEEP);
            }
        });
        fsm.addRule(AdState.LOADING, AdEvent.KEEP, AdState.DOWNLOADED, new Runnable() {
            public void run() {
                log.add("keep");
            }
        });

        fsm.addRule(AdState.DOWNLOADED, AdEvent.LOAD, AdState.LOADING, new Runnable() {
            public void run() {
                log.add("reload");
            }
        });

        // INIT has no rule for KEEP, so the event is ignored and the state stays INIT.
        fsm.processEvent(AdEvent.KEEP);
        // Moves to LOADING and logs "load". The KEEP raised inside the action then moves on to
        // DOWNLOADED and logs "keep".
        fsm.processEvent(AdEvent.LOAD);
        // DOWNLOADED has no rule for KEEP, so nothing is logged.
        fsm.processEvent(AdEvent.KEEP);
        fsm.killFSM();
        // Before the kill this would log "reload"; after it, nothing runs.
        fsm.processEvent(AdEvent.LOAD);
        assertEquals("[load, keep]", log.toString());
    }
}

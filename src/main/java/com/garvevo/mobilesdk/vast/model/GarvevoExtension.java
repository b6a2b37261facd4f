/*
 * Holds two timing values from an ad extension as "hh:mm:ss" text and converts each to
 * milliseconds on first request, caching the number. Setters store new text and reset the cache to
 * -1, so the next getter parses again. When the text is absent or cannot be parsed, the skip
 * getter returns 0 and the mid-roll getter returns -1.
 */
package com.garvevo.mobilesdk.vast.model;

import java.util.StringTokenizer;

public class GarvevoExtension {

    /**
     * -1 marks "not parsed yet". The field is volatile, so a value cached by one thread is seen by
     * another.
     */
    private volatile Long longMidRollStartTime = new Long(-1);
    private volatile Long longLinearSkipTime = new Long(-1);
    private String midRollStartTime;
    private String linearSkipTime;

    public String getMidRollStartTime() {
        return midRollStartTime;
    }

    public void setMidRollStartTime(String midRollStartTime) {
        this.longMidRollStartTime = new Long(-1);
        this.midRollStartTime = midRollStartTime;
    }

    public void setLinearSkipTime(String linearSkipTime) {
        this.longLinearSkipTime = new Long(-1);
        this.linearSkipTime = linearSkipTime;
    }

    public String getLinearSkipTime() {
        return linearSkipTime;
    }

    /**
     * Expects three colon-separated integers: "00:01:30" gives 0 + 60000 + 30000 = 90000. Fewer
     * tokens or non-numeric tokens throw, and any extra tokens are ignored.
     */
    private long getTimeInMillis(String time) {
        StringTokenizer tok = new StringTokenizer(time, ":");
        Integer hours = Integer.parseInt(tok.nextToken());
        Integer minutes = Integer.parseInt(tok.nextToken());
        Integer seconds = Integer.parseInt(tok.nextToken());

        return (hours * 60 * 60 * 1000L) + (minutes * 60 * 1000L) + (seconds * 1000L);
    }

    public long getLongLinearSkipTime() {
        long ret = 0;
        try {
            if (longLinearSkipTime < 0 && linearSkipTime != null) {
                longLinearSkipTime = getTimeInMillis(linearSkipTime);
            }
            ret = longLinearSkipTime;

        } catch (Exception e) {}
        return ret;
    }

    public long getLongMidrollStartTime() {
        long ret = -1;
        try {
            if (longMidRollStartTime < 0 && midRollStartTime != null) {
                longMidRollStartTime = getTimeInMillis(midRollStartTime);
            }
            ret = longMidRollStartTime;

        } catch (Exception e) {}
        return ret;
    }
}

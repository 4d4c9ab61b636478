/*
 * Counts increments inside a one-minute window that starts at the first increment after a reset.
 * An increment or read after the window ends starts over.
 */
package com.beltavia.pocket.jreceiver.internal.tools;

/**
 * Counter for ensuring maximum number of reconnections.
 */
public class ReconnectCounter {

    private int count;

    private long startTime;

    private static final long ONE_MINUTE = 1000L * 60L;

    public ReconnectCounter() {
        reset();
    }

    public int increment() {
        final long timeStamp = System.currentTimeMillis();
        // After a reset startTime is 0, so this branch always fires on the first call and opens a
        // new window with count 1.
        if (timeStamp - startTime > ONE_MINUTE) {
            reset();
            count++;
            startTime = timeStamp;
        } else {
            count++;
        }
        return count;
    }

    public int getCounter() {
        final long timeStamp = System.currentTimeMillis();
        if (timeStamp - startTime > ONE_MINUTE) {
            reset();
        }
        return count;
    }

    public void reset() {
        count = 0;
        startTime = 0;
    }

}

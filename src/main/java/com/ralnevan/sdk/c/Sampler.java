/*
 * Keeps one shared timing: start stamps the clock and end stores the milliseconds since that
 * stamp, so a second start before end restarts the timing.
 */
package com.ralnevan.sdk.c;

/**
 * Samples how long an SDK step takes: start() starts the sample, end() ends it.
 */
public final class Sampler {

    private static long started;
    private static long sampled;

    private Sampler() {
    }

    public static synchronized void start() {
        started = System.currentTimeMillis();
    }

    public static synchronized void end() {
        sampled = System.currentTimeMillis() - started;
    }
}

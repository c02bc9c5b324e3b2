package com.ralnevan.sdk.c;

/**
 * Samples how long an SDK step takes: e() starts the sample, b() ends it.
 */
public final class a {

    public enum a_2 {
        APP_FIRST_OPEN
    }

    private static long started;
    private static long sampled;

    private a() {
    }

    public static synchronized void e() {
        started = System.currentTimeMillis();
    }

    public static synchronized void b() {
        sampled = System.currentTimeMillis() - started;
    }
}

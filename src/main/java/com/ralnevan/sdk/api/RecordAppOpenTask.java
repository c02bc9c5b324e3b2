/*
 * Passes the current time to RalnevanSDK.setLastAppOpen, so the time recorded is when the task
 * runs, not when it was created.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import java.util.Calendar;

/**
 * Records this app open as the last one.
 */
final class RecordAppOpenTask implements Runnable {
    private final Context context;

    RecordAppOpenTask( final Context context ) {
        this.context = context;
    }

    @Override
    public void run() {
        RalnevanSDK.setLastAppOpen( context, Calendar.getInstance() );
    }
}

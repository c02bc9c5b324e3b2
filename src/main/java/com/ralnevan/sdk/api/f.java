package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Tells the push service that notifications are on.
 */
final class f implements Runnable {
    private final Context context;

    f( final Context context ) {
        this.context = context;
    }

    @Override
    public void run() {
        a.a( "notification", "xid", Settings.getXid( context ), "enabled", "1" );
    }
}

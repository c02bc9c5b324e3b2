/*
 * Commits the new app key before posting, and the post reads it back from the store.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Stores the new app key and gives it to the push service.
 */
final class UpdateAppKeyTask implements Runnable {
    private final Context context;
    private final Object commandArg;

    UpdateAppKeyTask( final Context context, final Object commandArg ) {
        this.context = context;
        this.commandArg = commandArg;
    }

    @Override
    public void run() {
        // commandArg must be a String or null; anything else throws ClassCastException, and then
        // nothing is stored or sent.
        Settings.setAppKey( context, (String) commandArg );
        PushService.post( "appkey", "xid", Settings.getXid( context ), "appkey", Settings.getAppKey( context ) );
    }
}

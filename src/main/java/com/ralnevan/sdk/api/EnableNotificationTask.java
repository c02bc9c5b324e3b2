/*
 * Posts enabled=1 with the stored xid to the notification path, the twin of
 * DisableNotificationTask; the answer is ignored.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Tells the push service that notifications are on.
 */
final class EnableNotificationTask implements Runnable {
    private final Context context;

    EnableNotificationTask( final Context context ) {
        this.context = context;
    }

    @Override
    public void run() {
        PushService.post( "notification", "xid", Settings.getXid( context ), "enabled", "1" );
    }
}

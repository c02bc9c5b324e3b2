/*
 * Posts enabled=0 with the stored xid to the notification path; the answer is ignored and no local
 * setting changes here.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Tells the push service that notifications are off.
 */
final class DisableNotificationTask implements Runnable {
    private final Context context;

    DisableNotificationTask( final Context context ) {
        this.context = context;
    }

    @Override
    public void run() {
        PushService.post( "notification", "xid", Settings.getXid( context ), "enabled", "0" );
    }
}

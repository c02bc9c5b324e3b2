/*
 * Posts the stored xid, app key and sender id to register, and stores a reply as the new xid and
 * marks the device registered.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Registers the device with the push service and stores the xid it answers.
 */
final class RegisterDeviceTask implements Runnable {
    private final Context context;

    RegisterDeviceTask( final Context context ) {
        this.context = context;
    }

    @Override
    public void run() {
        final String xid = PushService.post( "register", "xid", Settings.getXid( context ), "appkey", Settings.getAppKey( context ), "senderid", Settings.getSenderId( context ) );
        // null means a failed post or an empty body, and in that case xid and registered stay as
        // they were.
        if ( xid != null ) {
            Settings.setXid( context, xid );
            Settings.setRegistered( context, true );
        }
    }
}

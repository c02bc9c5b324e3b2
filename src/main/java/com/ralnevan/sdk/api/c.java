package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.b_2;

/**
 * Registers the device with the push service and stores the xid it answers.
 */
final class c implements Runnable {
    private final Context context;

    c( final Context context ) {
        this.context = context;
    }

    @Override
    public void run() {
        final String xid = a.a( "register", "xid", b_2.n( context ), "appkey", b_2.i( context ), "senderid", b_2.h( context ) );
        if ( xid != null ) {
            b_2.m( context, xid );
            b_2.b( context, true );
        }
    }
}

package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.b_2;

/**
 * Stores the new app key and gives it to the push service.
 */
final class i implements Runnable {
    private final Context context;
    private final Object commandArg;

    i( final Context context, final Object commandArg ) {
        this.context = context;
        this.commandArg = commandArg;
    }

    @Override
    public void run() {
        b_2.b( context, (String) commandArg );
        a.a( "appkey", "xid", b_2.n( context ), "appkey", b_2.i( context ) );
    }
}

/*
 * Posts the tag with the stored xid to the untag path, the reverse of AddTagTask; the answer is
 * ignored.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Removes a tag from the device on the push service.
 */
final class UnTagTask implements Runnable {
    private final String tag;
    private final Context context;

    UnTagTask( final String tag, final Context context ) {
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void run() {
        PushService.post( "untag", "xid", Settings.getXid( context ), "tag", tag );
    }
}

/*
 * Posts the tag with the stored xid to the tag path; the answer is ignored, so a failed post goes
 * unnoticed.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;

/**
 * Adds a tag to the device on the push service.
 */
final class AddTagTask implements Runnable {
    private final String tag;
    private final Context context;

    AddTagTask( final String tag, final Context context ) {
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void run() {
        PushService.post( "tag", "xid", Settings.getXid( context ), "tag", tag );
    }
}

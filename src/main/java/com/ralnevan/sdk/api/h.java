package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;
import com.ralnevan.sdk.metrics.MetricAction;

/**
 * Sends a metric to the push service.
 */
final class h implements Runnable {
    private final Context context;
    private final MetricAction metricAction;
    private final String data;

    h( final Context context, final MetricAction metricAction, final String data ) {
        this.context = context;
        this.metricAction = metricAction;
        this.data = data;
    }

    @Override
    public void run() {
        a.a( "metric", "xid", Settings.getXid( context ), "action", metricAction.name(), "data", data );
    }
}

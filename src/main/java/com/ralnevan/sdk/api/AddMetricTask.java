/*
 * Posts a metric form with the stored xid, the action's enum name and the caller's data, and
 * ignores the answer.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Settings;
import com.ralnevan.sdk.metrics.MetricAction;

/**
 * Sends a metric to the push service.
 */
final class AddMetricTask implements Runnable {
    private final Context context;
    private final MetricAction metricAction;
    private final String data;

    AddMetricTask( final Context context, final MetricAction metricAction, final String data ) {
        this.context = context;
        this.metricAction = metricAction;
        this.data = data;
    }

    @Override
    public void run() {
        // A null xid or data goes out as an empty value, because PushService.post encodes null as
        // "".
        PushService.post( "metric", "xid", Settings.getXid( context ), "action", metricAction.name(), "data", data );
    }
}

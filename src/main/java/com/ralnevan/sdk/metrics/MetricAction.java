/*
 * CUSTOM is the only action, and AddMetricTask sends its name.
 */
package com.ralnevan.sdk.metrics;

/**
 * The actions an app reports with RalnevanSDK.addMetric, with data of its own.
 */
public enum MetricAction {
    CUSTOM
}

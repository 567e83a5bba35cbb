package com.ixnonia.android.rider.ondemand;

/**
 * Whether a preferred agency offers on-demand service, and whether that service is running.
 */
public enum OnDemandStatus {
    /**
     * These two apply only when an agency offers the service.
     */
    InService,
    OutOfService,
    /**
     * No preferred agency offers on-demand service; the map hides its toggle.
     */
    NotAvailable,
}

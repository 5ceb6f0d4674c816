// Stand-in for Google Play services' fused location client (com.google.android.gms.location),
// which only relays to the Play services app; this one does the work on android.location.LocationManager.
package com.google.android.gms.location;

/** The request's settings, kept for FusedLocationProviderClient. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    /**
     * These start at zero here; a LocationRequest from Play services starts with an interval of
     * one hour.
     */
    private long interval;
    private long fastestInterval;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}

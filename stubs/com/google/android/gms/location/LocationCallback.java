// Stand-in for Google Play services' fused location client (com.google.android.gms.location),
// which only relays to the Play services app; this one does the work on android.location.LocationManager.
package com.google.android.gms.location;

public class LocationCallback {
    /** Called with each fix; override to receive them. */
    public void onLocationResult(LocationResult result) {
    }
}

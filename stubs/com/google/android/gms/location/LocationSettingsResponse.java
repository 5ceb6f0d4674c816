// Stand-in for Google Play services' fused location client (com.google.android.gms.location),
// which only relays to the Play services app; this one does the work on android.location.LocationManager.
package com.google.android.gms.location;

/** What a successful SettingsClient.checkLocationSettings gives. */
public class LocationSettingsResponse {
}

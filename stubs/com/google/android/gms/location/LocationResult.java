// Stand-in for Google Play services' fused location client (com.google.android.gms.location),
// which only relays to the Play services app; this one does the work on android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(new ArrayList<>(locations)));
    }

    /** The fixes, oldest first. */
    public List<Location> getLocations() {
        return locations;
    }
}

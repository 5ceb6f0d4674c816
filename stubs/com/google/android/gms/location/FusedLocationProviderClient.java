// Stand-in for Google Play services' fused location client (com.google.android.gms.location),
// which only relays to the Play services app; this one does the work on android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers for GPS fixes at the request's interval; each one goes to
     * callback.onLocationResult on looper, or on the main looper when looper is null.
     * Registering a callback again replaces its earlier registration. Without location
     * permission the returned Task fails with the SecurityException.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        try {
            removeListener(callback);
            // Only the GPS provider is asked, whatever the request's priority, and its fastest
            // interval is never used; the Play services client fuses several location sources.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    /** Stops the fixes going to callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Tasks.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}

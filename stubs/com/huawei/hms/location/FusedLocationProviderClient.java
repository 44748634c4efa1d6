// Stand-in for the HMS Location Kit fused client (com.huawei.hms:location), which no registry
// serves. It reads fixes from Android's own LocationManager: the newest last known location of the
// enabled providers first, then updates from each of them, all on the given Looper, and hands each
// one to the LocationCallback until the request's number of updates is reached or
// removeLocationUpdates is called.
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    // Shared by all clients, as one location host serves them all: a callback registered through
    // one client can be removed through another.
    private static final Map<LocationCallback, Registration> registrations = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (manager == null) {
            return;
        }
        final Registration registration = new Registration(manager, request, callback);
        registrations.put(callback, registration);
        try {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                manager.requestLocationUpdates(provider, request.getInterval(), 0, registration, looper);
            }
            if (last != null) {
                final Location lastKnown = last;
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        registration.onLocationChanged(lastKnown);
                    }
                });
            }
        } catch (SecurityException e) {
            removeLocationUpdates(callback);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) {
            registration.manager.removeUpdates(registration);
        }
    }

    private static class Registration implements LocationListener {
        final LocationManager manager;
        final LocationRequest request;
        final LocationCallback callback;
        int delivered;

        Registration(LocationManager manager, LocationRequest request, LocationCallback callback) {
            this.manager = manager;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (registrations.get(callback) != this) {
                return;
            }
            delivered++;
            if (delivered >= request.getNumUpdates()) {
                registrations.remove(callback);
                manager.removeUpdates(this);
            }
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }
    }
}

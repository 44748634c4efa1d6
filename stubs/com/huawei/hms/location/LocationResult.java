// Stand-in for the HMS Location Kit result (com.huawei.hms:location), which no registry serves.
// It wraps the fixes the fused client read from Android's LocationManager.
package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}

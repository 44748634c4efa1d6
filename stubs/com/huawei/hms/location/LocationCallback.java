// Stand-in for the HMS Location Kit callback (com.huawei.hms:location), which no registry serves.
// Subclasses override onLocationResult; the fused client calls it with each fix.
package com.huawei.hms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}

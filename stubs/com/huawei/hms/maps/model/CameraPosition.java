// Stand-in for the HMS Map Kit CameraPosition (com.huawei.hms:maps), which no registry serves.
// The point the stand-in map looks at, with its zoom.
package com.huawei.hms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

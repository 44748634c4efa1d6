// Stand-in for the HMS Map Kit LatLng (com.huawei.hms:maps), which no registry serves.
// A plain latitude/longitude pair.
package com.huawei.hms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

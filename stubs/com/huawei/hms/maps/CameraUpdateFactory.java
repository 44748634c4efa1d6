// Stand-in for the HMS Map Kit CameraUpdateFactory (com.huawei.hms:maps), which no registry serves.
// Builds the camera moves the app asks for.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}

// Stand-in for the HMS Map Kit ready callback (com.huawei.hms:maps), which no registry serves.
// MapView.getMapAsync calls it with the view's map.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}

// Stand-in for the HMS Map Kit CameraUpdate (com.huawei.hms:maps), which no registry serves.
// It holds the camera position that HuaweiMap.animateCamera moves to.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}

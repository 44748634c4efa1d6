// Stand-in for the HMS Map Kit UiSettings (com.huawei.hms:maps), which no registry serves.
// The stand-in map draws no controls, so these switches change nothing.
package com.huawei.hms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

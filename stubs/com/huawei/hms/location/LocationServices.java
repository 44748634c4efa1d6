// Stand-in for the HMS Location Kit (com.huawei.hms:location), which no registry serves.
// Here it hands out clients that read positions from Android's own LocationManager.
package com.huawei.hms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}

// Stand-in for the HMS Location Kit settings client (com.huawei.hms:location), which no registry
// serves. The app only keeps a reference to it, so it has no members.
package com.huawei.hms.location;

import android.content.Context;

public class SettingsClient {

    SettingsClient(Context context) {
    }
}

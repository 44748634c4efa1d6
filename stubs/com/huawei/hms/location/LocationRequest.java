// Stand-in for the HMS Location Kit request (com.huawei.hms:location), which no registry serves.
// It carries the interval and the number of fixes wanted to the fused client.
package com.huawei.hms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    // The fused client uses every enabled provider, whatever the priority.
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }

    int getNumUpdates() {
        return numUpdates;
    }
}

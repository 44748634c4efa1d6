// Stand-in for the HMS Map Kit initializer (com.huawei.hms:maps), which no registry serves.
// The stand-in map fetches no tiles, so the API key is not needed and is not kept.
package com.huawei.hms.maps;

public class MapsInitializer {

    public static void setApiKey(String apiKey) {
    }
}

/*
 * Bundles the context with the app and cache handles that DataBaseAdapter calls receive.
 */
package com.torremex.www.wardrestaurant.database;

import android.content.Context;

public class ApiHelper {

    public Context Context;
    public app App;
    public cache Cache;

    public ApiHelper(Context context)
    {
        this.Context = context;

        App = new app(Context);
        Cache = new cache(Context);
    }
}

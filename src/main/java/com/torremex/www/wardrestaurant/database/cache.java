package com.torremex.www.wardrestaurant.database;

import android.content.Context;

/**
 * Store for cached server responses, keyed by request URL, in the table DatabaseConstants.Cache.
 */
public class cache extends KeyValueStore {

    public cache(Context context) {
        super(context, DatabaseConstants.Cache);
    }
}

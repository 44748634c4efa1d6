package com.torremex.www.wardrestaurant.database;

import android.content.Context;

/**
 * Store for the app's own data (the basket, the open count) in the table DatabaseConstants.App.
 */
public class app extends KeyValueStore {

    public app(Context context) {
        super(context, DatabaseConstants.App);
    }
}

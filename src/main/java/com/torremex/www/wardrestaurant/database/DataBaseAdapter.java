package com.torremex.www.wardrestaurant.database;

import android.os.Handler;
import android.os.Looper;

/**
 * Reads and writes the app and cache stores. Each result is posted to the main thread and handed
 * to the listener with the caller's id unchanged; a null listener gets nothing. No state is kept
 * between calls, so one adapter can serve any number of callers.
 */
public class DataBaseAdapter {

    public void GetApp(final String key, final int id, final DataBaseAble l, app App, cache Cache) {
        final String val = App.get(key);
        post(l, new Runnable() {
            @Override
            public void run() {
                l.GetApp_db(key, val, id);
            }
        });
    }

    public void SetApp(final String key, String value, final int id, final DataBaseAble l, app App, cache Cache) {
        App.put(key, value);
        post(l, new Runnable() {
            @Override
            public void run() {
                l.SetApp_db(key, id);
            }
        });
    }

    public void GetCache(final String key, final int id, final DataBaseAble l, app App, cache Cache) {
        final String val = Cache.get(key);
        post(l, new Runnable() {
            @Override
            public void run() {
                l.GetCache_db(key, val, id);
            }
        });
    }

    public void SetCache(final String key, String value, final int id, final DataBaseAble l, app App, cache Cache) {
        Cache.put(key, value);
        post(l, new Runnable() {
            @Override
            public void run() {
                l.SetCache_db(key, id);
            }
        });
    }

    private static void post(DataBaseAble l, Runnable result) {
        if (l != null)
            new Handler(Looper.getMainLooper()).post(result);
    }
}

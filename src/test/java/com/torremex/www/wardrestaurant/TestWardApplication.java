package com.torremex.www.wardrestaurant;

import com.squareup.picasso.Picasso;

/**
 * Robolectric takes this in place of WardApplication. Its host starts no content providers, so
 * Picasso's provider, which a device would run, is stood in for here.
 */
public class TestWardApplication extends WardApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // one Picasso per test's application
            java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Picasso picasso = new Picasso.Builder(this).build();
            // Under Robolectric, Picasso's stats thread can divide by a decode count of 0 for a
            // load still running when a test ends; that ends the thread alone, not the whole run
            // through the process-wide crash handler that the screens install.
            java.lang.reflect.Field stats = Picasso.class.getDeclaredField("stats");
            stats.setAccessible(true);
            java.lang.reflect.Field thread = stats.getType().getDeclaredField("statsThread");
            thread.setAccessible(true);
            ((Thread) thread.get(stats.get(picasso))).setUncaughtExceptionHandler((t, e) -> e.printStackTrace());
            Picasso.setSingletonInstance(picasso);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

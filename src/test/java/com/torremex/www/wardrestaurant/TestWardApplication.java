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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }
}

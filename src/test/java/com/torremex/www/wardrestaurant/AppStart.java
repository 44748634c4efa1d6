/*
 * Drives the app from its launcher activity through each activity it starts, under Robolectric,
 * then renders the last one to a PNG file. It first probes the port and starts the in-process
 * StubServer only when the connection fails. Each screen is built and set up, then the main looper
 * runs in short steps until a new activity is started or the per-screen wait runs out. When no new
 * activity starts in time, the intent is null and the chain ends.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.Socket;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (README: mvn -q test -Dtest=AppStart): Splash, the launcher, under Robolectric
 * against the backend replacement on the base_url port (started in-process when none answers there),
 * following each screen it starts; prints the screens and saves the last one as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the system property "port" and defaults to 8089.
        int port = Integer.parseInt(System.getProperty("port", "8089"));
        try {
            // A successful connect means a server already listens there, so the socket is only
            // closed.
            new Socket("127.0.0.1", port).close();
        } catch (java.io.IOException e) {
            backend.StubServer.start(port);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Splash.class);
        Activity screen = null;
        // The chain is capped at ten screens, so screens that start each other in a cycle still
        // end.
        for (int i = 0; i < 10 && intent != null; i++) {
            // asSubclass throws ClassCastException when the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Screen: " + type.getSimpleName());
            // The wait per screen is the "seconds" property in seconds. The default of 8 gives
            // 8000 ms.
            long end = System.currentTimeMillis() + Long.getLong("seconds", 8) * 1000;
            // Cleared so that the inner loop only stops on an activity started by this screen.
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // The real sleep gives network threads time to reply, and idling runs what they
                // posted to the main looper.
                org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // screen is never null here, because the first intent is non-null and the loop runs at
        // least once.
        View root = screen.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from getting a zero width or height when the view
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        java.io.File file = new java.io.File(System.getProperty("screenshot", "target/screen.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Reached: " + screen.getClass().getSimpleName() + " (screenshot: target/screen.png)");
    }
}

/*
 * Launches Splash under Robolectric against the in-process server and checks which screen it
 * starts. With no session it starts SignUp; with a session it starts CompleteProfile or Master,
 * depending on the isCompleted preference. Some tests change the server's own data, reached by
 * reflection through server(), to bring up the update dialog or the closed-merchant dialog, and
 * they restore that data in finally so later tests see the original values. The crash test blocks
 * System.exit with a SecurityManager, so that an uncaught exception can run the app's crash
 * handler without ending the JVM. It then relaunches Splash and reads the report the server
 * stored.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.List;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing and the crash report, from Splash against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Backend.start();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** A private field of the in-process server (its data and the state it keeps), for tests only. */
    static Object server(String field) throws Exception {
        // Reads a private field of StubServer through reflection. f.get works here because
        // Backend.start() returns the StubServer instance itself.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(Backend.start());
    }

    /** Launches Splash and returns the screen it starts. */
    private Intent launch(Intent intent) throws Exception {
        Robolectric.buildActivity(Splash.class, intent).setup();
        // Backend.await polls until a started intent is queued, so the next screen may start after
        // the server's reply.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private String next() throws Exception {
        return launch(new Intent(app, Splash.class)).getComponent().getClassName();
    }

    /** Launches Splash until its dialog shows. */
    private MaterialDialog dialog(Activity[] splash) throws Exception {
        // The one-element array gives the Splash activity back to the caller, because the method
        // already returns the dialog.
        splash[0] = Robolectric.buildActivity(Splash.class, new Intent(app, Splash.class)).setup().get();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchGoesToSignUpInArabic() throws Exception {
        assertEquals(SignUp.class.getName(), next());
        // On a first launch with no language saved, Splash stores "ar".
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", app));
    }

    @Test
    public void sessionAndProfileDecideTheScreen() throws Exception {
        UtilityHelper.putPref("UserLanguage", "en", app);
        // Any non-null token is enough here; together with a missing isCompleted flag it leads to
        // CompleteProfile.
        UtilityHelper.putPref("SessionToken", "t", app);
        assertEquals(CompleteProfile.class.getName(), next());
        UtilityHelper.putPref("isCompleted", "true", app);
        Intent master = launch(new Intent(app, Splash.class));
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        assertTrue(master.hasExtra("openAppCount"));
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
    }

    @Test
    public void updateDialogCancelGoesOnOrCloses() throws Exception {
        JsonObject version = ((JsonObject) server("data")).getAsJsonArray("AppVersions").get(0).getAsJsonObject();
        // A deep copy of the version entry, used in finally to put back every original key.
        JsonObject saved = version.deepCopy();
        try {
            // Each case below asserts the update dialog's title, so this VersionNumber has to make
            // the dialog appear in all four cases.
            version.addProperty("VersionNumber", "23");
            // forced, deadline ahead / past / none; not forced
            Object[][] cases = {{true, "2999-01-01T00:00:00", true}, {true, "2001-01-01T00:00:00", false},
                    {true, null, false}, {false, null, true}};
            for (Object[] c : cases) {
                version.addProperty("ForceUpdate", (Boolean) c[0]);
                version.add("LastDateToUpdate", c[1] == null ? JsonNull.INSTANCE : new JsonPrimitive((String) c[1]));
                Activity[] splash = new Activity[1];
                MaterialDialog dialog = dialog(splash);
                assertEquals(app.getString(R.string.ForceUpdateTitle_st), dialog.getTitleView().getText().toString());
                dialog.getActionButton(DialogAction.NEGATIVE).performClick();
                // c[2] is true when cancelling should continue to SignUp: a forced update with a
                // deadline still ahead, or an update that is not forced. It is false when Splash
                // should close and start nothing: a forced update whose deadline has passed or has
                // no deadline.
                if ((Boolean) c[2]) {
                    Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
                    assertEquals(SignUp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                } else {
                    assertTrue(splash[0].isFinishing());
                    assertNull(shadowOf(app).getNextStartedActivity());
                }
            }
        } finally {
            for (String key : saved.keySet())
                version.add(key, saved.get(key));
        }
    }

    @Test
    public void closedMerchantShowsReasonThenGoesOn() throws Exception {
        JsonObject merchant = ((JsonObject) server("data")).getAsJsonObject("Merchant");
        try {
            merchant.addProperty("IsOpen", false);
            MaterialDialog dialog = dialog(new Activity[1]);
            // The dialog shows the Arabic text of ClosedReason, because a first launch sets the
            // language to "ar".
            assertEquals(merchant.getAsJsonObject("ClosedReason").get("ar").getAsString(), dialog.getContentView().getText().toString());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(SignUp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            merchant.addProperty("IsOpen", true);
        }
    }

    @Test
    public void noConnectionOrFailedCallGoesOn() throws Exception {
        // A base URL where the call fails. Splash still goes on to SignUp.
        UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:9/api/", app);
        assertEquals(SignUp.class.getName(), next());
        // With no active network, Splash also goes on to SignUp.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(SignUp.class.getName(), next());
    }

    @Test
    public void crashIsReportedThroughSplash() throws Exception {
        // SignUp is created first so that its process-wide crash handler is in place before the
        // thread throws.
        Robolectric.buildActivity(SignUp.class).setup();
        System.setSecurityManager(new SecurityManager() {
            // All permission checks are allowed, so the rest of the test runs as usual.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the crash handler's exit into an exception, so the test JVM keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join makes sure the handler has finished, including the Splash relaunch, before
            // anything is asserted.
            crashing.join();
        } finally {
            System.setSecurityManager(null);
        }
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), relaunch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<JsonObject> reports = (List<JsonObject>) server("exceptions");
        // Counting the reports first means the test looks only at the report that this relaunch
        // sends.
        int before = reports.size();
        launch(relaunch);
        Backend.await(() -> reports.size() > before);
        JsonElement trace = reports.get(before).get("StackTrace");
        // The ClassName is compared exactly as the app sends it, trailing spaces included.
        assertEquals("SignUp  ", reports.get(before).get("ClassName").getAsString());
        assertTrue(trace.getAsString().contains("IllegalStateException: boom"));
    }
}

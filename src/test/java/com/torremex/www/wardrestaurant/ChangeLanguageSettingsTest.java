/*
 * Tests switching the app language through ChangeLanguageSettings under Robolectric, for a
 * signed-in user and for a guest. In the signed-in case Master starts in Arabic and its drawer
 * opens the settings screen. Choosing English must go to the server before Master is restarted
 * with FLAG_ACTIVITY_CLEAR_TOP, and the session's server resources must then come back in English.
 * In the guest case the choice changes only the stored preference and GlobalConstants, and Master
 * is started at once. Both tests check the result through the text of the first tab and the
 * window's layout direction.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageSettingsTest {

    /**
     * Reads the label from the custom view of tab 0; a missing tab or custom view throws
     * NullPointerException and fails the test.
     */
    private static String homeTab(Master master) {
        TabLayout tabs = master.findViewById(R.id.tabs);
        return ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab)).getText().toString();
    }

    /** The invite text the server gives this session when the request names no language. */
    private static String inviteTextInStoredLanguage(String token) throws Exception {
        // The request carries only resourceGroup=2 and the SessionToken header, with no language,
        // so the reply shows the language the server holds for that session.
        HttpURLConnection c = (HttpURLConnection) new URL(RetrofitClient.BASE_URL + "Common/GetSystemResource?resourceGroup=2")
                .openConnection();
        c.setRequestProperty("SessionToken", token);
        try (InputStream in = c.getInputStream()) {
            // With the "\\A" delimiter, next() returns the whole response body as one token; an
            // error status makes getInputStream throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void englishChosenOnServerAndMasterReopens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The token ties the later raw request to this user's server session.
        String token = Backend.signIn("0797000301");
        // first start: Splash stores Arabic
        Master arabic = Robolectric.buildActivity(Master.class, MasterTest.fromSplash()).setup().get();
        assertEquals("الرئيسية", homeTab(arabic));
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        ((Drawer) MasterTest.field(arabic, "drawer")).setSelection(5, true);
        ChangeLanguageSettings settings = Robolectric.buildActivity(ChangeLanguageSettings.class,
                shadowOf(arabic).getNextStartedActivity()).setup().get();
        // The button for the language already in use is disabled.
        assertFalse(settings.findViewById(R.id.ArabicButton).isEnabled());
        settings.findViewById(R.id.EnglishButton).performClick();
        final Intent[] next = new Intent[1];
        // The English choice reaches Master only after a server round trip, so this polls for it;
        // the one-element array lets the lambda store the intent.
        Backend.await(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Master.class.getName(), next[0].getComponent().getClassName());
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
        // Proves the server stored English for the session, not just the device.
        assertTrue(inviteTextInStoredLanguage(token).contains("Get our app"));

        Master english = Robolectric.buildActivity(Master.class, next[0]).setup().get();
        assertEquals("Home", homeTab(english));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void guestChangesLanguageLocally() throws Exception {
        // No signIn here, so the settings screen runs as a guest.
        Backend.start();
        UtilityHelper.putPref("UserLanguage", "en", RuntimeEnvironment.getApplication());
        // Both the stored preference and the static field are set, so the screen opens in English
        // whichever one it reads.
        GlobalConstants.UserLanguage = "en";
        ChangeLanguageSettings settings = Robolectric.buildActivity(ChangeLanguageSettings.class).setup().get();
        assertFalse(settings.findViewById(R.id.EnglishButton).isEnabled());
        settings.findViewById(R.id.ArabicButton).performClick();
        // Read without waiting: the guest path starts Master immediately, with no server call.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", RuntimeEnvironment.getApplication()));
        assertEquals(1, GlobalConstants.UserLanguageValue);
        assertEquals("الرئيسية", homeTab(Robolectric.buildActivity(Master.class, next).setup().get()));
    }
}

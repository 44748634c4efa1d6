package com.torremex.www.wardrestaurant;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;
import com.torremex.www.wardrestaurant.ordering.OrderDetails;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push routes (the Application's OneSignal opened-handler, reached the way OneSignal calls it when
 * a push is tapped) and the player id upload (OneSignal's subscription change, as after it
 * registers the device with its backend, which this machine doesn't reach).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Taps a push with this title, body and additional data; returns the screen the app opens. */
    static Intent tap(String title, String body, JSONObject data) throws Exception {
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data);
        JSONObject push = new JSONObject().put("title", title).put("alert", body).put("custom", custom.toString());
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), new JSONArray().put(push), false,
                custom.getString("i"));
        final Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Master.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static Master open(Intent intent) {
        return Robolectric.buildActivity(Master.class, intent).setup().get();
    }

    @Test
    public void routes() throws Exception {
        Backend.signIn("0797000101");
        Master master = open(tap("Order", "Your order is ready", new JSONObject().put("GCM", "Order").put("GCMID", "1234")));
        Intent next = shadowOf(master).getNextStartedActivity();
        assertEquals(OrderDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(1234, next.getIntExtra("Id", 0));

        master = open(tap("Rewards", "New reward", new JSONObject().put("GCM", "Rewards")));
        assertEquals(RewardsListActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());

        // the push's own title and body, when its data has none
        open(tap("Weekend offer", "Two for one", new JSONObject().put("GCM", "Notification")));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Weekend offer", dialog.getTitleView().getText().toString());
        assertEquals("Two for one", dialog.getContentView().getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void playerIdStoredAndSent() throws Exception {
        Map<String, Object> users = (Map<String, Object>) MasterTest.field(Backend.start(), "users");
        Backend.signIn("0797000102");
        ActivityController<Master> master = Robolectric.buildActivity(Master.class).create();
        // OneSignal holds subscription observers weakly; keep Master's from the collector until the id comes
        Method observable = OneSignal.class.getDeclaredMethod("getSubscriptionStateChangesObserver");
        observable.setAccessible(true);
        List<Object> pinned = new ArrayList<>();
        for (Object ref : (List<Object>) MasterTest.field(observable.invoke(null), "observers"))
            pinned.add(ref instanceof WeakReference ? ((WeakReference<?>) ref).get() : ref);
        master.start().resume().visible();
        assertNull(UtilityHelper.getPref("playerId", RuntimeEnvironment.getApplication()));
        // OneSignal's backend answers the device's registration with a new player id
        Method update = OneSignal.class.getDeclaredMethod("updateUserIdDependents", String.class);
        update.setAccessible(true);
        String playerId = UUID.randomUUID().toString();
        update.invoke(null, playerId);
        Backend.await(() -> playerId.equals(MasterTest.field(users.get("0797000102"), "pushId")));
        assertEquals(playerId, UtilityHelper.getPref("playerId", RuntimeEnvironment.getApplication()));

        // with no stored id, Master sends the one OneSignal already has
        Backend.signIn("0797000103");
        UtilityHelper.putPref("playerId", null, RuntimeEnvironment.getApplication());
        open(new Intent());
        Backend.await(() -> playerId.equals(MasterTest.field(users.get("0797000103"), "pushId")));
        pinned.clear();
    }
}

/*
 * Drives Master, the home shell, against the test backend. A signed-in user with two check-ins and
 * a stored basket reaches Master through Splash. That user sees the bell and basket badges, the
 * tab colours, the order in which Back unwinds the screen, each drawer screen, and the basket icon
 * hiding once the basket is empty. A guest gets sign-up prompts instead. Other tests reuse the
 * static helpers: fromSplash for the intent Splash starts, field for reflective reads, badge for a
 * visible BadgeView beside a view, settle for the drawer animation and started for the next
 * started class.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wardrestaurant.branches.Branches;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAdapter;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.ordering.OrderHistory;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.UiConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home shell: tabs, drawer, Back order, bell and basket badges.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterTest {

    /** Splash takes a signed-in user to Master; the intent it starts. */
    static Intent fromSplash() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // found intent out of it.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda keeps the non-null
        // one it saw instead of asking a second time.
        Backend.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Master.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Looks only at fields declared on the owner's own class, not inherited ones. getDeclaredField
     * throws NoSuchFieldException when the name is absent.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The text of the visible badge on the target, or null. */
    static String badge(View target) {
        // Badges are siblings of the target inside its parent, which must be a ViewGroup. The
        // first visible BadgeView is returned, and a hidden one counts as no badge.
        ViewGroup frame = (ViewGroup) target.getParent();
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof BadgeView && frame.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) frame.getChildAt(i)).getText().toString();
        return null;
    }

    /** Runs the drawer's slide (a device runs it while drawing frames) until it is open or closed. */
    static void settle(Drawer drawer, boolean open) throws Exception {
        Backend.await(() -> {
            // Each poll advances the drawer's scroller by one step. Without this the slide never
            // ends in the test and isDrawerOpen keeps its old value.
            drawer.getDrawerLayout().computeScroll();
            return drawer.isDrawerOpen() == open;
        });
    }

    static Class<?> started(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so callers can assert that a tap only showed a
        // dialog.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void homeShell() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend.signIn("0797000001");
        // Two check-ins at branch 5 each add a notification, which is why the bell badge below is
        // awaited as 2.
        RequestBody visit = RequestBody.create(new JSONObject().put("BranchId", "5").put("TableNumber", "3")
                .put("DoesCustomerRequestRedemption", "false").toString(), MediaType.parse("application/json"));
        RetrofitClient.getInstance(app).getAPIWorker().postCheckInResturantCustomer(visit).execute();
        RetrofitClient.getInstance(app).getAPIWorker().postCheckInResturantCustomer(visit).execute();
        // Stores the basket that Master reads. Item quantities 2 and 3 make the basket badge show
        // 5, the sum of ItemQuantity rather than the number of lines.
        new DataBaseAdapter().SetApp("Basket", "{\"BasketItems\":[{\"ItemQuantity\":2},{\"ItemQuantity\":3}]}", 0,
                null, new ApiHelper(app).App, null);

        // Master is started with the same intent Splash sent, so it gets whatever extras Splash
        // puts in.
        ActivityController<Master> controller = Robolectric.buildActivity(Master.class, fromSplash()).setup();
        final Master master = controller.get();
        final View bell = master.findViewById(R.id.notification);
        final View basket = master.findViewById(R.id.basket);
        Backend.await(() -> "2".equals(badge(bell)));
        assertEquals(View.VISIBLE, basket.getVisibility());
        assertEquals("5", badge(basket));

        // tabs: Home and Loyalty custom views; the selected one white, the other accent
        TabLayout tabs = master.findViewById(R.id.tabs);
        TextView home = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab);
        TextView loyalty = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab);
        assertEquals(master.getString(R.string.Home_st), home.getText().toString());
        assertEquals(master.getString(R.string.Loyalty_st), loyalty.getText().toString());
        int white = UiConstants.Colors.colorWhite, accent = UiConstants.Colors.colorAccent;
        // Selecting each tab in turn checks that the pager follows and the colours swap. On tab 0
        // Home is white and Loyalty accent, and on tab 1 it is the reverse.
        for (int selected = 0; selected < 2; selected++) {
            tabs.getTabAt(selected).select();
            assertEquals(selected, master.viewPager.getCurrentItem());
            assertEquals(selected == 0 ? white : accent, home.getCurrentTextColor());
            assertEquals(selected == 1 ? white : accent, loyalty.getCurrentTextColor());
        }

        // Back: drawer first, then the first tab, then the branch list, then leave
        Drawer drawer = (Drawer) field(master, "drawer");
        // The drawer's toggle is the toolbar's ImageButton child, and clicking it opens the drawer
        // the way a user tap would.
        for (int i = 0; i < master.toolbar.getChildCount(); i++)
            if (master.toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                master.toolbar.getChildAt(i).performClick();
        settle(drawer, true);
        // The first Back only closes the drawer. The pager stays on tab 1, where the loop above
        // left it.
        master.onBackPressed();
        settle(drawer, false);
        assertEquals(1, master.viewPager.getCurrentItem());
        // The second Back moves from tab 1 to tab 0 instead of leaving.
        master.onBackPressed();
        assertEquals(0, master.viewPager.getCurrentItem());
        // The branch list is made visible by hand. The next Back hides it as INVISIBLE, not GONE,
        // and Master keeps running.
        master.findViewById(R.id.branchesLayout).setVisibility(View.VISIBLE);
        master.onBackPressed();
        assertEquals(View.INVISIBLE, master.findViewById(R.id.branchesLayout).getVisibility());
        assertFalse(master.isFinishing());

        // the drawer opens each of its screens
        Class<?>[] screens = {null, OrderHistory.class, MyPoints.class, Branches.class, InviteFriends.class,
                ChangeLanguageSettings.class, ConnectWithUs.class};
        // Drawer position i matches screens[i]. Position 0 starts nothing, and each other position
        // opens the listed screen. started consumes each intent, so every check sees only its own.
        for (int id = 0; id < screens.length; id++) {
            drawer.setSelection(id, true);
            assertEquals(screens[id], started(master));
        }

        master.findViewById(R.id.notification).performClick();
        assertEquals(Notifications.class, started(master));
        // The bell badge is gone as soon as the bell is tapped, without waiting on the backend.
        assertNull(badge(bell));
        basket.performClick();
        assertEquals(CheckOutOrder.class, started(master));
        // an emptied basket hides the icon when Master comes back
        new DataBaseAdapter().SetApp("Basket", "{\"BasketItems\":[]}", 0, null, new ApiHelper(app).App, null);
        // Pausing and resuming makes Master look at the basket again. The test waits for GONE
        // because the icon does not hide at once.
        controller.pause().resume();
        Backend.await(() -> basket.getVisibility() == View.GONE);
        assertNull(badge(basket));

        // With the drawer closed, tab 0 showing and the branch list hidden, Back now finishes
        // Master.
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void guestGetsSignUpDialogAndNoBasket() throws Exception {
        Backend.start();
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        // A guest has no basket, so the icon is GONE from the start.
        assertEquals(View.GONE, master.findViewById(R.id.basket).getVisibility());
        // user-scoped drawer screens and the bell ask for sign-up; the others open
        Drawer drawer = (Drawer) field(master, "drawer");
        // Position 5, language settings, opens for a guest. Position 4, the invite screen, starts
        // nothing and shows a sign-up dialog, which is dismissed before the bell is tried.
        drawer.setSelection(5, true);
        assertEquals(ChangeLanguageSettings.class, started(master));
        drawer.setSelection(4, true);
        assertNull(started(master));
        ShadowDialog.getLatestDialog().dismiss();
        master.findViewById(R.id.notification).performClick();
        assertNull(started(master));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(master.getString(R.string.SignDialogTitle_st), dialog.getTitleView().getText().toString());
        // Accepting the dialog opens SignUp and finishes Master.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SignUp.class, started(master));
        assertTrue(master.isFinishing());
    }
}

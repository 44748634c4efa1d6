/*
 * Checks that unread notifications drive the bell badge on Master and that showing them in
 * Notifications marks them read. Eleven check-ins make eleven notifications. The screen lists ten,
 * and scrolling to row 9 loads the eleventh. The server's unread count then reaches 0, Master's
 * badge disappears when it comes back, and a new Notifications screen shows titles in normal
 * rather than bold type.
 */
package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.utils.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** The unread badge on Master's bell, or null when none shows. */
    private static String badge(Master master) {
        ViewGroup frame = (ViewGroup) master.findViewById(R.id.notification).getParent();
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof BadgeView && frame.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) frame.getChildAt(i)).getText().toString();
        return null;
    }

    private static int titleStyle(ListView list, int position) {
        Typeface typeface = ((TextView) LoyaltyHelp.row(list, position).findViewById(R.id.title)).getTypeface();
        // A TextView with no typeface set uses the default, so a null typeface counts as normal
        // style here.
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }

    @Test
    public void shownNotificationsAreReadAndTheBadgeDrops() throws Exception {
        Backend.signIn("0795000040");
        LoyaltyHelp.checkIns(11);
        ActivityController<Master> controller = Robolectric.buildActivity(Master.class).setup();
        Master master = controller.get();
        Backend.await(() -> "11".equals(badge(master)));

        master.findViewById(R.id.notification).performClick();
        Intent bell = shadowOf(master).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), bell.getComponent().getClassName());
        // Master is paused and stopped as it would be behind Notifications, so restart and resume
        // below bring it back the way a returning user would.
        controller.pause().stop();
        Notifications screen = Robolectric.buildActivity(Notifications.class, bell).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        Backend.await(() -> list.getCount() == 10);
        // Unread rows have bold titles, so row 0 is bold before anything is marked read.
        assertEquals(Typeface.BOLD, titleStyle(list, 0));
        LoyaltyHelp.row(list, 9);
        Backend.await(() -> list.getCount() == 11);
        // The read marks reach the server only after the rows are shown, so the unread count is
        // polled until it is "0".
        Backend.await(() -> "0".equals(LoyaltyHelp.api().getUnreadNotificationNumber().execute().body().getData()));

        controller.restart().resume();
        Backend.await(() -> badge(master) == null);
        Notifications again = Robolectric.buildActivity(Notifications.class, bell).setup().get();
        ListView read = again.findViewById(R.id.listview);
        Backend.await(() -> read.getCount() == 10);
        assertEquals(Typeface.NORMAL, titleStyle(read, 0));
    }
}

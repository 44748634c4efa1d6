/*
 * Checks the My Points screen. It covers the header with tier, points, balance and counters,
 * history rows shown in the device's time zone, and the gallery button that starts PointsSchema
 * for a result. It also covers history paging as the list scrolls to its end, including a retry
 * after a failed page and a reload after a redemption. List positions count the header as row 0,
 * so history rows start at 1.
 */
package com.torremex.www.wardrestaurant;

import android.view.View;
import android.widget.ListView;

import com.torremex.www.wardrestaurant.items.MyPointsItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import static com.torremex.www.wardrestaurant.LoyaltyHelp.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPointsTest {

    @Test
    public void headerHistoryInLocalTimeAndGallery() throws Exception {
        // The default zone is set to a fixed +03:00 and restored in finally. The expected local
        // time is therefore the sent creation time plus three hours.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            Backend.signIn("0795000010");
            LoyaltyHelp.checkIns(1);
            LoyaltyHelp.api().redeemReward(3).execute();
            // The newest history entry is read straight from the API so that the row's source and
            // time can be compared with what the server sent.
            MyPointsItems.UserBalanceHistoryModel sent = LoyaltyHelp.api().getUserBalanceHistory(1).execute().body().getUserBalanceHistoryModel().get(0);
            MyPoints screen = Robolectric.buildActivity(MyPoints.class).setup().get();
            ListView list = screen.findViewById(R.id.listview);
            // After one check-in and redeeming reward 3, the list holds the header and three
            // history entries. The header then shows 60 points (0.6 JOD) and 50 redeemed.
            Backend.await(() -> text(list, R.id.MyPointsTiers).equals("My tier: Silver") && list.getCount() == 4);
            assertEquals("My points:  60", text(list, R.id.MyPointsNumber));
            assertEquals("My balance:  0.6 JOD", text(list, R.id.MyBalanceNumber));
            assertEquals("1", text(list, R.id.VisitsText));
            assertEquals("50", text(list, R.id.RedeemedText));
            assertEquals("0", text(list, R.id.ExpiredText));

            View row = LoyaltyHelp.row(list, 1);
            LocalDateTime local = LocalDateTime.parse(sent.getCreationDate()).plusHours(3);
            assertEquals("- 50", text(row, R.id.PointsNumber));
            assertEquals(sent.getSource(), text(row, R.id.SourceName));
            assertEquals(local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), text(row, R.id.Date));
            // The time uses a 12-hour clock with a leading zero and the default locale's AM/PM
            // text. A creation time of 10:05 plus three hours gives "01:05 PM".
            assertEquals(local.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault())), text(row, R.id.Time));
            assertEquals("+ 10", text(LoyaltyHelp.row(list, 2), R.id.PointsNumber));

            list.findViewById(R.id.rewardsGalleryButton).performClick();
            ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(PointsSchema.class.getName(), gallery.intent.getComponent().getClassName());
            // Request code 1 is the code the screen answers in onActivityResult, as the paging
            // test below uses it.
            assertEquals(1, gallery.requestCode);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void historyLoadsTheNextPageAtItsEnd() throws Exception {
        Backend.signIn("0795000011");
        LoyaltyHelp.checkIns(11);
        MyPoints screen = Robolectric.buildActivity(MyPoints.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // Eleven check-ins make more entries than one page holds. The first load shows the header
        // plus ten rows, a count of 11.
        Backend.await(() -> list.getCount() == 11);
        // an error reply at the end of the list: the next scroll asks for the same page again
        Backend.errorStatus();
        LoyaltyHelp.row(list, 10);
        Backend.start();
        // Scrolling away and back is repeated because one pass may reach the end before the
        // backend is back. The wait ends when the second page adds its two rows: 11 + 2 = 13.
        Backend.await(() -> {
            LoyaltyHelp.row(list, 0);
            LoyaltyHelp.row(list, 10);
            return list.getCount() == 13;
        });
        assertEquals("+ 100", text(LoyaltyHelp.row(list, 12), R.id.PointsNumber));
        // The sleep and the idle give that request time to finish and run its main-thread callback
        // before the reload below.
        Thread.sleep(500); // the end of the list asked for page 3, which is empty
        ShadowLooper.idleMainLooper();

        // a reward redeemed in the gallery (its button is in the header), which returns result 1:
        // the history reloads and pages again
        LoyaltyHelp.row(list, 0);
        LoyaltyHelp.api().redeemReward(3).execute();
        // Result code 1 for request 1 makes the screen reload from page 1, so the count falls back
        // to 11. Scrolling to the end then pages again, and the second page now has three rows
        // because the redemption added an entry: 11 + 3 = 14.
        screen.onActivityResult(1, 1, null);
        Backend.await(() -> list.getCount() == 11);
        LoyaltyHelp.row(list, 10);
        Backend.await(() -> list.getCount() == 14);
    }
}

/*
 * Robolectric test of RewardsListActivity's wallet list, its paging and its redeemed and expired
 * marks.
 */
package com.torremex.www.wardrestaurant;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.torremex.www.wardrestaurant.LoyaltyHelp.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RewardsListTest {

    /**
     * JUnit applies this rule around the test; the expected titles below are English literals.
     */
    @Rule
    public TestRule english = LoyaltyHelp.english();

    @Test
    public void walletPagesAndMarksRedeemedAndExpired() throws Exception {
        Backend.signIn("0795000030");
        // 75 check-ins give enough points for one dessert and ten drinks, eleven wallet entries in
        // all.
        LoyaltyHelp.checkIns(75);
        LoyaltyHelp.api().redeemReward(3).execute();
        for (int i = 0; i < 10; i++)
            LoyaltyHelp.api().redeemReward(4).execute();
        // the newest drink handed over at a branch, the one before it past its date
        List<JsonObject> wallet = LoyaltyHelp.serverList("0795000030", "wallet");
        wallet.get(0).addProperty("HasTaken", true);
        wallet.get(1).addProperty("ExpiryDate", "2020-01-31");

        RewardsListActivity screen = Robolectric.buildActivity(RewardsListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // The first page holds ten entries; the eleventh appears only after the last row is
        // requested.
        Backend.await(() -> list.getCount() == 10);
        View taken = LoyaltyHelp.row(list, 0);
        assertEquals("Free drink (Redeemed)", text(taken, R.id.TitleReward));
        assertEquals(View.GONE, taken.findViewById(R.id.Date).getVisibility());
        View expired = LoyaltyHelp.row(list, 1);
        assertEquals("Free drink (Expired)", text(expired, R.id.TitleReward));
        assertEquals(screen.getString(R.string.validUntil_st) + " 2020-01-31", text(expired, R.id.Date));
        assertEquals("Free drink", text(LoyaltyHelp.row(list, 2), R.id.TitleReward));
        // the redeemed reward's row, reused for an active one, is no longer gray
        TextView title = list.getAdapter().getView(2, taken, list).findViewById(R.id.TitleReward);
        assertEquals(screen.getColor(R.color.black), title.getCurrentTextColor());

        // Requesting the page's last row makes the list load the next page.
        LoyaltyHelp.row(list, 9);
        Backend.await(() -> list.getCount() == 11);
        // The dessert, redeemed before any drink, comes last.
        assertEquals("Free dessert", text(LoyaltyHelp.row(list, 10), R.id.TitleReward));
    }
}

/*
 * Exercises the loyalty tab inside Master. A signed-in user with one check-in sees the tier,
 * points, balance and counters, and the rewards, coupons and points tiles each open their screen.
 * A guest who taps the points tile gets a sign-up dialog, and its positive button opens SignUp.
 * loyaltyTab finds the tab's view among the fragments held by Master's fragment manager, and both
 * tests go through it.
 */
package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.ordering.ItemsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.torremex.www.wardrestaurant.LoyaltyHelp.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyFragmentTest {

    /**
     * Returns the view of the first LoyaltyFragment that Master's fragment manager holds. It fails
     * the test if none is attached, for example when the activity was not set up.
     */
    static View loyaltyTab(Master master) {
        for (Fragment f : master.getSupportFragmentManager().getFragments())
            if (f instanceof LoyaltyFragment)
                return f.getView();
        throw new AssertionError("no loyalty tab");
    }

    @Test
    public void showsLoyaltyAndOpensItsTiles() throws Exception {
        Backend.signIn("0795000001");
        LoyaltyHelp.checkIns(1);
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        View tab = loyaltyTab(master);
        // The test waits only for the tier line and checks the other labels right after it. The
        // expected labels keep their two spaces after the colon. One check-in gives 110 points and
        // a balance of 1.1 JOD, which is 100 points to a JOD.
        Backend.await(() -> text(tab, R.id.MyPointsTiers).equals("My tier: Silver"));
        assertEquals("My points:  110", text(tab, R.id.MyPointsNumber));
        assertEquals("My balance:  1.1 JOD", text(tab, R.id.MyBalanceNumber));
        assertEquals("1", text(tab, R.id.VisitsText));
        assertEquals("0", text(tab, R.id.RedeemedText));

        tab.findViewById(R.id.RewardsImage).performClick();
        // getNextStartedActivity consumes each intent, so each tile's check sees only the activity
        // that this tile started.
        assertEquals(RewardsListActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.CouponsImage).performClick();
        Intent coupons = shadowOf(master).getNextStartedActivity();
        assertEquals(ItemsListActivity.class.getName(), coupons.getComponent().getClassName());
        // The coupons tile opens the item list with id 63. getIntExtra falls back to 0 when the
        // extra is missing, and that would fail this check.
        assertEquals(63, coupons.getIntExtra("id", 0));
        tab.findViewById(R.id.MyPointsLayout).performClick();
        assertEquals(MyPoints.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestGetsTheSignUpDialog() throws Exception {
        // Nobody signs in here, so Master opens for a guest.
        Backend.start();
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        loyaltyTab(master).findViewById(R.id.MyPointsLayout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of the PointsSchema screen: its tier list, the points balance and redeeming
 * catalogue rewards against the test backend. open builds the screen, with or without a starting
 * intent, and polls until the list adapter exists and the tiers layout holds three views. redeem
 * then finds a row by title, confirms, and returns whichever dialog replaces the confirmation. The
 * first test enters the screen from MyPoints and routes the result back to it; the second covers
 * the server's refusals and the rebuild after a redeem.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.torremex.www.wardrestaurant.LoyaltyHelp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsSchemaTest {

    /**
     * JUnit applies this rule around every test; the assertions below compare against English
     * literals such as "My points:  100".
     */
    @Rule
    public TestRule english = LoyaltyHelp.english();

    private static PointsSchema open(android.content.Intent intent) throws Exception {
        // A null intent builds the activity with its default launch intent; setup drives it
        // through create, start and resume before returning it.
        PointsSchema schema = (intent == null ? Robolectric.buildActivity(PointsSchema.class) : Robolectric.buildActivity(PointsSchema.class, intent)).setup().get();
        ListView list = schema.findViewById(R.id.listview);
        // Loading is asynchronous, so the helper polls here; three tier views is the count the
        // assertions on the tiers layout rely on.
        Backend.await(() -> list.getAdapter() != null && ((LinearLayout) list.findViewById(R.id.tiersLayout)).getChildCount() == 3);
        return schema;
    }

    /** Taps the catalogue row's redeem button and confirms; returns the dialog that follows. */
    private static MaterialDialog redeem(PointsSchema schema, String title) throws Exception {
        ListView list = schema.findViewById(R.id.listview);
        // The loop starts at position 1, so position 0 is never matched against a title.
        for (int i = 1; i < list.getCount(); i++) {
            View row = LoyaltyHelp.row(list, i);
            if (text(row, R.id.TitleReward).equals(title)) {
                row.findViewById(R.id.rewardRedeemButton).performClick();
                MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
                confirm.getActionButton(DialogAction.POSITIVE).performClick();
                // The new dialog must differ from the confirmation, be showing and carry no
                // progress bar, which skips any progress dialog shown while the request runs and
                // waits for the outcome dialog.
                Backend.await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                        && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() == null);
                return (MaterialDialog) ShadowDialog.getLatestDialog();
            }
        }
        // Reached when no row carries the title, so a missing reward fails the test instead of
        // returning null.
        throw new AssertionError("no " + title);
    }

    @Test
    public void redeemingLowersThePointsAndMyPointsOpensTheRewards() throws Exception {
        Backend.signIn("0795000020");
        MyPoints points = Robolectric.buildActivity(MyPoints.class).setup().get();
        ListView history = points.findViewById(R.id.listview);
        // Waits for MyPoints to load before its gallery button is tapped.
        Backend.await(() -> text(history, R.id.MyPointsTiers).equals("My tier: Silver"));
        history.findViewById(R.id.rewardsGalleryButton).performClick();
        // The gallery is started for a result; its intent opens PointsSchema so that the later
        // result can be routed back to MyPoints.
        ShadowActivity.IntentForResult gallery = shadowOf(points).getNextStartedActivityForResult();
        PointsSchema schema = open(gallery.intent);

        LinearLayout tiers = schema.findViewById(R.id.tiersLayout);
        assertEquals("Silver: from 0 points, every 100 points = 1 JOD", ((TextView) tiers.getChildAt(0)).getText().toString());
        // The first tier, Silver, is the tier MyPoints reported for this user, and it is drawn
        // bold.
        assertEquals(Typeface.BOLD, ((TextView) tiers.getChildAt(0)).getTypeface().getStyle());
        assertEquals("Gold: from 500 points, every 80 points = 1 JOD", ((TextView) tiers.getChildAt(1)).getText().toString());
        assertEquals("My points:  100", text(schema.findViewById(R.id.listview), R.id.balanceText));

        MaterialDialog done = redeem(schema, "Free dessert");
        assertEquals(schema.getString(R.string.RewardRedeemed_st), done.getContentView().getText().toString());
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(schema.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(schema).getResultCode());
        // Queried straight from the backend: the balance was 100 before and 50 after, so the free
        // dessert cost 50 points.
        assertEquals(50, (int) LoyaltyHelp.api().getUserLoyaltyData().execute().body().getBalance());

        // Hands PointsSchema's RESULT_OK and result intent to MyPoints as if the gallery had
        // returned; MyPoints is then expected to reload the balance and start RewardsListActivity.
        shadowOf(points).receiveResult(gallery.intent, shadowOf(schema).getResultCode(), shadowOf(schema).getResultIntent());
        Backend.await(() -> text(history, R.id.MyPointsNumber).equals("My points:  50"));
        Backend.await(() -> {
            Intent next = shadowOf(points).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(RewardsListActivity.class.getName());
        });
    }

    @Test
    public void refusalsShowTheServerErrorsAndContinuingRebuildsTheCatalogue() throws Exception {
        Backend.signIn("0795000021");
        // Three check-ins give this user points. Per the comment below, 80 remain after the
        // dessert, which cost 50 in the first test, so the balance was 130 before it.
        LoyaltyHelp.checkIns(3);
        PointsSchema schema = open(null);
        // the once-only dessert redeemed meanwhile on another device: 80 points left
        LoyaltyHelp.api().redeemReward(3).execute();
        // The screen still offers the dessert, so the server's once-only refusal comes back as the
        // dialog text.
        assertEquals(schema.getString(R.string.ErrorRewardCanBeRedeemedOnce_st), redeem(schema, "Free dessert").getContentView().getText().toString());
        // With 80 points left, the family meal is refused for lack of points.
        assertEquals(schema.getString(R.string.ErrorNotEnoughPoints_st), redeem(schema, "Family meal").getContentView().getText().toString());

        // This redeem succeeds and uses up the remaining 80 points, as the balance of 0 below
        // shows.
        MaterialDialog done = redeem(schema, "Free drink");
        // Dismissing the outcome dialog with its negative button leaves the screen open, with
        // result code 1 instead of RESULT_OK.
        done.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(1, shadowOf(schema).getResultCode());
        ListView list = schema.findViewById(R.id.listview);
        // The catalogue is fetched again, with a balance of 0 and three list entries.
        Backend.await(() -> text(list, R.id.balanceText).equals("My points:  0") && list.getCount() == 3);
        // With 0 points, the first catalogue row's redeem button uses the gray rounded background.
        assertEquals(R.drawable.rounded_gray, shadowOf(LoyaltyHelp.row(list, 1).findViewById(R.id.rewardRedeemButton).getBackground()).getCreatedFromResId());
    }
}

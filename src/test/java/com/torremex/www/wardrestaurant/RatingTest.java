/*
 * Robolectric tests of Master's two rating dialogs. One taps a RateUs push through PushTest.tap,
 * opens Master with the resulting intent, fills in the branch rating dialog and checks what the
 * backend's ratings list receives. The other opens Master eleven times with the open-count extra
 * and expects the rate-the-app dialog on the eleventh opening.
 */
package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rating dialogs in Master: rate-the-app on the open count, and the branch rating a RateUs push opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @SuppressWarnings("unchecked")
    @Test
    public void rateUsPushPostsStarsAndFeedback() throws Exception {
        // The backend's live ratings list; a new entry appears here once the rating is posted.
        List<JsonObject> ratings = (List<JsonObject>) MasterTest.field(Backend.start(), "ratings");
        Backend.signIn("0797000201");
        // GCMID carries the branch id, which comes back as BranchId 6 in the posted rating.
        Intent push = PushTest.tap("Rate us", "How was it?", new JSONObject().put("GCM", "RateUs").put("GCMID", "6")
                .put("GCMBody", "How was your visit to Abdoun?"));
        Master master = Robolectric.buildActivity(Master.class, push).setup().get();
        // The dialog appears some time after Master starts, so the test polls for a MaterialDialog
        // titled RateUs.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && master.getString(R.string.RateUs_st)
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(4.5f);
        ((EditText) dialog.getCustomView().findViewById(R.id.FeedBackEdit)).setText("  Great food  ");
        // Recorded so the posted rating is read at index before, whatever entries earlier tests
        // left.
        int before = ratings.size();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The thank-you toast marks that the post has finished, so the entry can now be read.
        Backend.await(() -> master.getString(R.string.ThankyouforratingUs_st).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject rating = ratings.get(before);
        assertEquals(6, rating.get("BranchId").getAsInt());
        assertEquals(4.5, rating.get("RateValue").getAsDouble(), 0);
        // The feedback's leading and trailing spaces are trimmed before posting.
        assertEquals("Great food", rating.get("FeedBack").getAsString());
    }

    @Test
    public void rateAppOnEleventhOpening() throws Exception {
        Backend.start();
        Intent opening = new Intent().putExtra("openAppCount", "openAppCount");
        for (int i = 1; i <= 11; i++) {
            int shown = ShadowDialog.getShownDialogs().size();
            Master master = Robolectric.buildActivity(Master.class, opening).setup().get();
            // Runs posted main-thread work so that a dialog shown after setup is counted.
            ShadowLooper.idleMainLooper();
            assertEquals("opening " + i, i == 11 ? shown + 1 : shown, ShadowDialog.getShownDialogs().size());
            // The counter reads i + 5 after opening i, so 6 after the first and 15 after the
            // tenth. The eleventh opening shows the dialog and resets the counter to 1.
            assertEquals(i == 11 ? 1 : i + 5, GlobalConstants.openAppCount);
            if (i == 11) {
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals(master.getString(R.string.RateAppTitle_st), dialog.getTitleView().getText().toString());
                dialog.getCustomView().findViewById(R.id.rateItNow).performClick();
                Intent store = shadowOf(master).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                // Rate it now opens the store page for the app's own package.
                assertEquals("market://details?id=" + master.getPackageName(), store.getDataString());
            }
        }
    }
}

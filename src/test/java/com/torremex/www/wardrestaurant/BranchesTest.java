/*
 * Tests the branch list and branch details against Backend's stub server. twoPages edits the
 * shared branch array in place to make a second page. restore runs after every test and puts back
 * the network, the base URL and the array's size, because tests leave the device offline or the
 * app pointed elsewhere.
 */
package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.branches.BranchDetails;
import com.torremex.www.wardrestaurant.branches.Branches;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Branches (started directly, as the drawer does) and BranchDetails.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {

    /**
     * Holds the branch count before twoPages added copies. -1 means nothing was added, so restore
     * trims nothing.
     */
    private int given = -1;

    private static JsonArray branches() throws Exception {
        // Each call looks the array up again. The tests edit it in place to change which branches
        // there are.
        return ((JsonObject) SplashTest.server("data")).getAsJsonArray("Branches");
    }

    /** Gives brand 1 ten more branches, a second page, and opens Branches at its first page. */
    private Branches twoPages() throws Exception {
        // The count is recorded before the copies are appended, so restore can remove exactly the
        // added entries.
        given = branches().size();
        for (int i = 0; i < 10; i++) {
            JsonObject copy = branches().get(1).getAsJsonObject().deepCopy();
            // Ids 100 to 109 give each copy an Id of its own.
            copy.addProperty("Id", 100 + i);
            branches().add(copy);
        }
        Branches branches = Robolectric.buildActivity(Branches.class).setup().get();
        ListView list = branches.findViewById(R.id.listview);
        // Ten rows is the first page. The copies leave more behind it, so loadMore has a page to
        // fetch.
        Backend.await(() -> list.getAdapter() != null && list.getCount() == 10);
        return branches;
    }

    @After
    public void restore() throws Exception {
        Backend.online(true);
        Backend.start();
        // Copies were appended after the original entries, so removing at index given repeats
        // until the original size is back. For example, with given 3, index 3 is removed until the
        // size is 3.
        while (given >= 0 && branches().size() > given)
            branches().remove(given);
    }

    private static String text(BranchDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void listsBrandBranchesAndOpensDetails() throws Exception {
        Backend.start();
        Branches branches = Robolectric.buildActivity(Branches.class).setup().get();
        ListView list = branches.findViewById(R.id.listview);
        Backend.await(() -> list.getAdapter() != null && list.getCount() == 2);
        // Position 1 is the branch whose details carry id 6, as asserted next.
        list.performItemClick(null, 1, 0);
        BranchDetails details = BrowseTest.follow(BranchDetails.class);
        assertEquals(6, details.getIntent().getIntExtra("id", 0));
        assertEquals(details.getIntent().getStringExtra("Title"), details.getSupportActionBar().getTitle().toString());
        Backend.await(() -> text(details, R.id.branchPhone).length() > 0);
        assertEquals(details.getIntent().getStringExtra("Title"), text(details, R.id.branchName));
        assertEquals("+96265000006", text(details, R.id.branchPhone));
        assertEquals("12:00 - 23:00", text(details, R.id.openingHours));
        details.findViewById(R.id.directionsButton).performClick();
        // Directions start an intent whose data is a geo: URI built from the branch's coordinates.
        assertTrue(BrowseTest.started().getData().toString().startsWith("geo:31.9447,35.8859"));
    }

    @Test
    public void unknownBranchShowsServerError() throws Exception {
        Backend.start();
        // Id 999 is not among the branches, so the details request gets an error reply instead of
        // data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchDetails.class).putExtra("Title", "?").putExtra("id", 999);
        BranchDetails details = Robolectric.buildActivity(BranchDetails.class, intent).setup().get();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(details.getString(R.string.Oops_st) + " 1",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void aLaterPageIsAskedForAgainAfterOfflineOrFailedTries() throws Exception {
        Backend.start();
        Branches branches = twoPages();
        ListView list = branches.findViewById(R.id.listview);
        // The device goes offline before the helper, whose first loadMore must fail offline.
        Backend.online(false);
        // The second page is expected to add 2 rows to the 10 already shown.
        BrowseTest.nextPageAfterFailures(branches.findViewById(R.id.progressBar), branches::loadMore, list::getCount, 2);
    }
}

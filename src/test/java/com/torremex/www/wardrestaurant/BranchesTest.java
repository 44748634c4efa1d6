package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.branches.BranchDetails;
import com.torremex.www.wardrestaurant.branches.Branches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Branches (started directly: Brands hides its entry row) and BranchDetails.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {

    private static String text(BranchDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void listsBrandBranchesAndOpensDetails() throws Exception {
        Backend.start();
        Branches branches = Robolectric.buildActivity(Branches.class).setup().get();
        ListView list = branches.findViewById(R.id.listview);
        Backend.await(() -> list.getAdapter() != null && list.getCount() == 2);
        list.performItemClick(null, 1, 0);
        BranchDetails details = BrowseTest.follow(BranchDetails.class);
        assertEquals(6, details.getIntent().getIntExtra("id", 0));
        assertEquals(details.getIntent().getStringExtra("Title"), details.getSupportActionBar().getTitle().toString());
        Backend.await(() -> text(details, R.id.branchPhone).length() > 0);
        assertEquals(details.getIntent().getStringExtra("Title"), text(details, R.id.branchName));
        assertEquals("+96265000006", text(details, R.id.branchPhone));
        assertEquals("12:00 - 23:00", text(details, R.id.openingHours));
        details.findViewById(R.id.directionsButton).performClick();
        assertTrue(BrowseTest.started().getData().toString().startsWith("geo:31.9447,35.8859"));
    }

    @Test
    public void unknownBranchShowsServerError() throws Exception {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchDetails.class).putExtra("Title", "?").putExtra("id", 999);
        BranchDetails details = Robolectric.buildActivity(BranchDetails.class, intent).setup().get();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(details.getString(R.string.Oops_st) + " 1",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}

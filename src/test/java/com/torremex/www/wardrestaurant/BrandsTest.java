/*
 * Checks the brand info screen Brands, reached from SubCatigory's info icon or opened directly
 * with a brand id. The tests cover its description, the link rows it shows or hides, the intents
 * its rows start, and its branches row. emptyLinkShowsNoRow edits the server's brand data in place
 * and puts a value back in finally.
 */
package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.branches.Branches;
import com.torremex.www.wardrestaurant.ordering.SubCatigory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Brand info: SubCatigory's info icon opens Brands with the brand's details and its links.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandsTest {

    @Test
    public void infoIconShowsBrandDetailsAndOpensItsLinks() throws Exception {
        Backend.start();
        // SubCatigory as Home opens it for brand 1
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCatigory.class).putExtra("Title", "Grill House")
                .putExtra("HeaderText", "Most popular").putExtra("id", 1).putExtra("HasDailyDish", "false");
        SubCatigory sub = Robolectric.buildActivity(SubCatigory.class, intent).setup().get();
        // The tap only starts Brands; follow checks the started type and builds it.
        sub.findViewById(R.id.infoBrand).performClick();
        Brands brands = BrowseTest.follow(Brands.class);
        TextView description = brands.findViewById(R.id.description);
        // The description is empty until the brand reply arrives.
        Backend.await(() -> description.getText().length() > 0);
        assertEquals("Grill House", brands.getSupportActionBar().getTitle().toString());
        assertEquals("مشاوي على الفحم منذ ١٩٩٥ ", description.getText().toString());
        // Another 500 ms of looper time lets work posted after the reply run before the link rows
        // are checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // only the links the brand has are shown
        assertEquals(View.VISIBLE, brands.findViewById(R.id.webSiteLayout).getVisibility());
        assertEquals(View.GONE, brands.findViewById(R.id.facebookLayout).getVisibility());
        brands.findViewById(R.id.webSiteLayout).performClick();
        Intent link = BrowseTest.started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // trim ignores whitespace around the URL string.
        assertEquals("http://127.0.0.1:8089/", link.getData().toString().trim());
    }

    private static Brands open(int id) {
        // The title "?" is a placeholder; the tests read only what the reply fills in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Brands.class).putExtra("Title", "?").putExtra("id", id);
        return Robolectric.buildActivity(Brands.class, intent).setup().get();
    }

    @Test
    public void branchesRowOpensTheBrandsOwnBranches() throws Exception {
        Backend.start();
        // Brand 2 is expected to show its branches row.
        Brands brands = open(2);
        View row = brands.findViewById(R.id.ourBranches);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        ListView list = BrowseTest.follow(Branches.class).findViewById(R.id.listview);
        // The Branches list is expected to hold two rows for brand 2.
        Backend.await(() -> list.getAdapter() != null && list.getCount() == 2);
        // brand 2's own branch, Zarqa
        assertEquals("فرع الزرقاء", LoyaltyHelp.text(LoyaltyHelp.row(list, 1), R.id.title));
    }

    @Test
    public void emptyLinkShowsNoRow() throws Exception {
        // This is the second entry of the server's Brands array, which open(2) is expected to
        // display.
        JsonObject brand = ((JsonObject) SplashTest.server("data")).getAsJsonArray("Brands").get(1).getAsJsonObject();
        // An empty string covers a link that is present but blank, unlike a missing one.
        brand.addProperty("FaceBookUrl", "");
        try {
            Brands brands = open(2);
            TextView description = brands.findViewById(R.id.description);
            Backend.await(() -> description.getText().length() > 0);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.GONE, brands.findViewById(R.id.facebookLayout).getVisibility());
        } finally {
            brand.add("FaceBookUrl", JsonNull.INSTANCE);
        }
    }
}

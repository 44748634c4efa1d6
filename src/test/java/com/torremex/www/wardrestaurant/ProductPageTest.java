/*
 * Robolectric tests of the product page, opened on real category data from the test backend. open
 * fetches a category's products through the app's Retrofit client and packs them as JSON into the
 * intent, as ItemsListActivity does. It then builds AddToBasketPager and keeps the options list of
 * the page whose selectedId matches the chosen product. footer, tapOption and add read and drive
 * that page through the pager and options fields, so each test must call open first. The tests
 * check pricing, basket lines and badge counts, option limits, the order total limit, the
 * full-size image, the guest case and a product with no price.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.addToBasket.AddItemsToBasketWithOptions;
import com.torremex.www.wardrestaurant.addToBasket.AddToBasketPager;
import com.torremex.www.wardrestaurant.items.AddToBasketNetworkItems;
import com.torremex.www.wardrestaurant.items.ProductsItems;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The product page: AddToBasketPager with its AddItemsToBasketWithOptions pages, the options
 * adapter, the basket write through BasketHelper, and ImageActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * Set by open; the helpers below read it and options, so they fail if called before open.
     */
    private AddToBasketPager pager;
    private ExpandableListView options;

    /** Opens the pager as ItemsListActivity does, on the category's product at position, and waits for its details. */
    private AddItemsToBasketWithOptions open(int categoryId, int position) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // City id 1 is passed; the returned ProductsItems is what the pager receives, serialized,
        // in "itemsObject".
        ProductsItems items = RetrofitClient.getInstance(app).getAPIWorker().getCategoryItemsByCity(categoryId, 1).execute().body();
        Intent intent = new Intent(app, AddToBasketPager.class).putExtra("itemsObject", new Gson().toJson(items))
                .putExtra("position", position).putExtra("CategoryName", "Category").putExtra("selectedBrandName", "Grill House")
                .putExtra("selectedBrandId", 1);
        pager = Robolectric.buildActivity(AddToBasketPager.class, intent).setup().get();
        // The pager may hold pages for other products as well, so the page is picked by its
        // selectedId argument, not by its place in the fragment list.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("selectedId") == items.getProductItems().get(position).getId()) {
                options = f.getView().findViewById(R.id.listViewOptions);
                // The details load asynchronously; a header view in the options list marks the
                // point where the price and image views exist.
                Backend.await(() -> options.getHeaderViewsCount() > 0);
                return (AddItemsToBasketWithOptions) f;
            }
        }
        // Thrown when no created page shows the product at position.
        throw new AssertionError("no page for position " + position);
    }

    private String footer() {
        // Looked up from the root view because the price footer sits outside the options list.
        return ((TextView) options.getRootView().findViewById(R.id.priceFooter)).getText().toString();
    }

    /** Taps the option row at this flat position (the header is row 0, every group is expanded). */
    private void tapOption(int row) {
        // Position 2, for example, is the first option of the first group, after the header at 0
        // and the group row at 1.
        options.performItemClick(null, row, 0);
    }

    /** Taps Add once it takes taps again (it rests for a second after each basket write). */
    private void add() throws Exception {
        View button = options.getRootView().findViewById(R.id.addToCartButton);
        // Waiting for isEnabled keeps back-to-back adds from landing in the button's one-second
        // rest and being lost.
        Backend.await(button::isEnabled);
        button.performClick();
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void addWritesBasketLinesAndUpdatesBadge() throws Exception {
        Backend.signIn("0798000201");
        open(51, 1);
        assertEquals("Category", pager.getSupportActionBar().getTitle().toString());
        // Category 51, position 1 is the product stored below as ItemId 16, priced 3.75 for one.
        assertEquals("JOD 3.75", ((TextView) options.findViewById(R.id.price)).getText().toString());
        assertEquals(1, options.getExpandableListAdapter().getGroupCount());
        ViewGroup stepper = options.findViewById(R.id.stepperTouch);
        // The stepper's third child raises the quantity from 1 to 2, so the footer doubles 3.75 to
        // 7.5.
        stepper.getChildAt(2).performClick();
        assertEquals("JOD 7.5", footer());

        add();
        // The badge counts item quantities across lines: 2 after this write, 4 after the next.
        Backend.await(() -> "2".equals(BrowseTest.badge(pager.findViewById(R.id.basket))));
        JSONArray basket = BasketHelperTest.stored();
        assertEquals(1, basket.length());
        assertEquals(16, basket.getJSONObject(0).getInt("ItemId"));
        assertEquals(2, basket.getJSONObject(0).getInt("ItemQuantity"));
        assertEquals(7.5, basket.getJSONObject(0).getDouble("ItemTotalPrice"), 0);

        // Selecting the first option of the first group raises the footer from 7.5 to 8.5 at
        // quantity 2, so that option adds 0.5 per item.
        tapOption(2);
        assertEquals("JOD 8.5", footer());
        add();
        Backend.await(() -> "4".equals(BrowseTest.badge(pager.findViewById(R.id.basket))));
        basket = BasketHelperTest.stored();
        // The same product with a different option set is stored as a second line rather than
        // merged into the first.
        assertEquals(2, basket.length());
        JSONObject cheese = basket.getJSONObject(1).getJSONArray("itemOptions").getJSONObject(0);
        assertEquals(90, cheese.getInt("optionId"));
        assertEquals(4, cheese.getInt("optionParentId"));
        assertEquals(8.5, basket.getJSONObject(1).getDouble("ItemTotalPrice"), 0);
    }

    @Test
    public void optionRulesPriceLimitAndImage() throws Exception {
        Backend.signIn("0798000202");
        // Grill platter: "Two sides" (checkboxes, exactly 2) at rows 2-4, "Size" (radio, none preset) at rows 6-7
        open(4, 3);
        // Nothing is selected yet, so add is refused with a toast naming the Size group.
        add();
        String size = ((AddToBasketNetworkItems.ProductItemOptions) options.getExpandableListAdapter().getGroup(1)).getOptionLable();
        assertEquals(pager.getString(R.string.SelectOption_st) + " " + size, ShadowToast.getTextOfLatestToast());
        tapOption(6);
        add();
        // A size is chosen but no side, so the checkbox group's minimum of two refuses the add.
        assertEquals(pager.getString(R.string.cantSelectMinOption_st, 2), dialogText());
        tapOption(2);
        tapOption(3);
        tapOption(4);
        // The third side tap goes past the group's maximum of 2 and opens a dialog.
        assertEquals(pager.getString(R.string.cantSelectMoreOption_st, 2), dialogText());
        assertEquals("JOD 25.0", footer());

        tapOption(7);
        // The second size pushes the total past 500, so the next add shows the total-limit dialog
        // and nothing is stored.
        assertEquals("JOD 565.0", footer());
        add();
        assertEquals(pager.getString(R.string.TotalPriceLimitation_st) + " 500.0 JOD", dialogText());
        assertNull(BasketHelperTest.stored());

        ImageView image = options.findViewById(R.id.productImage);
        image.performClick();
        ImageActivity full = BrowseTest.follow(ImageActivity.class);
        // The image URL travels to ImageActivity in the "ImageURL" extra.
        assertTrue(full.getIntent().getStringExtra("ImageURL").endsWith("/images/platter.png"));
        ImageView shown = full.findViewById(R.id.image);
        // The image loads asynchronously; a bitmap 120 pixels wide shows that the served picture
        // arrived.
        Backend.await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 120);
    }

    @Test
    public void guestAddAsksToSignUp() throws Exception {
        // Started without signing in, so the app has no user.
        Backend.start();
        open(51, 0);
        add();
        assertEquals(pager.getString(R.string.SignDialogTitle_st),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // A guest's add never reaches the basket store.
        assertNull(BasketHelperTest.stored());
    }

    @Test
    public void productWithoutPriceOpensWithoutOne() throws Exception {
        Backend.start();
        JsonObject burger = null;
        // Edits the backend's in-memory product data directly, finding product 16, the one
        // open(51, 1) shows.
        for (JsonElement p : ((JsonObject) SplashTest.server("data")).getAsJsonArray("Products"))
            if (p.getAsJsonObject().get("Id").getAsInt() == 16)
                burger = p.getAsJsonObject();
        JsonElement prices = burger.get("Prices");
        // An empty price list makes the page hide its price view.
        burger.add("Prices", new JsonArray());
        try {
            open(51, 1);
            assertFalse(options.findViewById(R.id.price).isShown());
        } finally {
            // Restored in finally so the backend data is unchanged for later tests even when the
            // assertion fails.
            burger.add("Prices", prices);
        }
    }
}

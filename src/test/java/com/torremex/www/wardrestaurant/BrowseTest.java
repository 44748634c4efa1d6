package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torremex.www.wardrestaurant.addToBasket.AddToBasketPager;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.items.ProductItems;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.ordering.Home;
import com.torremex.www.wardrestaurant.ordering.ItemsListActivity;
import com.torremex.www.wardrestaurant.ordering.ProductsAdapter;
import com.torremex.www.wardrestaurant.ordering.SubCatigory;
import com.torremex.www.wardrestaurant.products.PagerActivity;
import com.torremex.www.wardrestaurant.products.ProductsFragment;
import com.torremex.www.wardrestaurant.products.SubFragment;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing: Master's Home brand list, SubCatigory, PagerActivity with its SubFragment and
 * ProductsFragment pages, ItemsListActivity, and the basket icon and footer on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** The last activity started since the previous call, or null. */
    static Intent started() {
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            last = intent;
        return last;
    }

    /** Opens the activity just started, which must be of the given type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The count shown on the basket icon, or null when there is no badge. */
    static String badge(View basket) {
        ViewGroup frame = (ViewGroup) basket.getParent();
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof BadgeView && frame.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) frame.getChildAt(i)).getText().toString();
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page the pager shows now (already made, so the adapter hands back the same fragment). */
    private static Fragment page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static ListView brands() {
        return Home.home.getView().findViewById(R.id.listViewBrands);
    }

    private static void openHome() throws Exception {
        Home.home = null;
        Robolectric.buildActivity(Master.class).setup();
        Backend.await(() -> Home.home != null && brands().getCount() == 4);
        started();
    }

    /** Adds n copies of the first entry of an array of the server's data, or takes -n entries off its end. */
    private static void copies(String array, int n) throws Exception {
        synchronized (Backend.start()) {
            JsonArray entries = ((JsonObject) SplashTest.server("data")).getAsJsonArray(array);
            for (int i = 0; i < Math.abs(n); i++)
                if (n > 0)
                    entries.add(entries.get(0));
                else
                    entries.remove(entries.size() - 1);
        }
    }

    /**
     * A list screen's loadMore, first with the device offline, then on an HTTP error with no body
     * and on a network failure, each failed try hiding its spinner; the last try online brings the
     * next page after all, whose rows are given.
     */
    static void nextPageAfterFailures(View bar, Runnable loadMore, Callable<Integer> count, int next) throws Exception {
        int shown = count.call();
        loadMore.run();
        Backend.errorStatus();
        Backend.online(true);
        loadMore.run();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Backend.await(() -> bar.getVisibility() == View.GONE);
        Backend.unreachable();
        loadMore.run();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Backend.await(() -> bar.getVisibility() == View.GONE);
        Backend.start();
        loadMore.run();
        Backend.await(() -> count.call() == shown + next);
    }

    @Test
    public void brandsStayTappableAfterAnEmptyReplyAndShowOnARebuiltView() throws Exception {
        Backend.start();
        openHome();
        JsonObject data = (JsonObject) SplashTest.server("data");
        JsonElement brands = data.get("Brands");
        SwipeRefreshLayout swipe = Home.home.getView().findViewById(R.id.swipe_layout);
        data.add("Brands", new JsonArray());
        try {
            Home.home.getData();
            Backend.await(() -> !swipe.isRefreshing());
        } finally {
            data.add("Brands", brands);
        }
        brands().performItemClick(null, 0, 0);
        assertEquals(SubCatigory.class.getName(), started().getComponent().getClassName());

        // the same fragment builds its view again, as on return from a back stack
        Home home = Home.home;
        FragmentManager manager = home.getParentFragmentManager();
        manager.beginTransaction().detach(home).commitNow();
        manager.beginTransaction().attach(home).commitNow();
        Backend.await(() -> Home.home != null && brands().getCount() == 4);
    }

    @Test
    public void categoryPagesGoOnAfterFailedTries() throws Exception {
        copies("Categories", 16); // brand 1: 20 categories, two pages
        try {
            SubCatigory sub = Robolectric.buildActivity(SubCatigory.class, new Intent(RuntimeEnvironment.getApplication(), SubCatigory.class)
                    .putExtra("Title", "Grills").putExtra("id", 1)).setup().get();
            GridView grid = sub.findViewById(R.id.gridview);
            Backend.online(false);
            Backend.await(() -> grid.getAdapter() != null && grid.getCount() > 10);
            nextPageAfterFailures(sub.findViewById(R.id.progressBar), sub::loadMore, grid::getCount, 10);
        } finally {
            copies("Categories", -16);
        }
    }

    @Test
    public void productPagesGoOnAfterFailedTries() throws Exception {
        copies("Products", 16); // category 4: 20 products, two pages
        try {
            ItemsListActivity list = Robolectric.buildActivity(ItemsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ItemsListActivity.class)
                    .putExtra("Title", "Grills").putExtra("id", 4)).setup().get();
            ListView products = list.findViewById(R.id.listview);
            Backend.online(false);
            Backend.await(() -> products.getCount() == 10);
            nextPageAfterFailures(list.findViewById(R.id.progressBar), list::loadMore, products::getCount, 10);
        } finally {
            copies("Products", -16);
        }
    }

    @Test
    public void aProductWithoutPriceHidesThePriceOfTheRowItReuses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ProductsAdapter adapter = new ProductsAdapter(activity, R.layout.product_item_header, Arrays.asList(
                new Gson().fromJson("{\"Name\":\"Kofta\",\"ProductItemPrices\":[{\"Price\":5.5,\"CurrancyDisplayName\":\"JOD\"}]}", ProductItems.class),
                new Gson().fromJson("{\"Name\":\"Water\"}", ProductItems.class)), (ItemsListActivity) null, "Grills", 1);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.priceHeaderTxt).getVisibility());
        assertTrue(row == adapter.getView(1, row, parent));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.priceHeaderTxt).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.priceUnitHeader).getVisibility());
    }

    @Test
    public void browsesFromBrandsToProducts() throws Exception {
        Backend.signIn("0798000101");
        GlobalConstants.db.SetApp("Basket", "{\"BasketItems\":[{\"ItemQuantity\":2,\"ItemTotalPrice\":7.5,\"ItemPriceUnit\":\"JOD\"}]}",
                0, null, new ApiHelper(RuntimeEnvironment.getApplication()).App, null);
        openHome();
        // pull to refresh asks the server again
        SwipeRefreshLayout swipe = Home.home.getView().findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        Backend.await(() -> !swipe.isRefreshing());
        assertEquals(4, brands().getCount());

        brands().performItemClick(null, 0, 0);
        SubCatigory sub = follow(SubCatigory.class);
        GridView grid = sub.findViewById(R.id.gridview);
        Backend.await(() -> grid.getAdapter() != null && grid.getCount() >= 4);
        ShadowLooper.idleMainLooper();
        // the stored basket shows in the badge and the footer
        assertEquals("2", badge(sub.findViewById(R.id.basket)));
        assertEquals("2", text(sub, R.id.quantityFooter));
        assertEquals("JOD 7.5", text(sub, R.id.priceFooter));
        sub.findViewById(R.id.basket).performClick();
        assertEquals(CheckOutOrder.class.getName(), started().getComponent().getClassName());

        // the grid's header takes the first row (2 columns): position 3 is the second category
        int columns = grid.getNumColumns();
        grid.performItemClick(null, columns + 1, 0);
        Intent toPager = started();
        assertEquals(2, toPager.getIntExtra("position", -1));
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, toPager).setup().get();
        ViewPager tabs = pager.findViewById(R.id.viewpager);
        Backend.await(() -> tabs.getAdapter() != null);
        assertEquals(5, tabs.getAdapter().getCount());
        assertEquals(toPager.getStringExtra("HeaderText"), tabs.getAdapter().getPageTitle(0));
        assertEquals(2, tabs.getCurrentItem());

        // Sandwiches has sub-categories: a grid whose tap lists that sub-category's products
        SubFragment sandwiches = (SubFragment) page(pager);
        GridView subGrid = sandwiches.getView().findViewById(R.id.gridview);
        Backend.await(() -> subGrid.getAdapter() != null && subGrid.getCount() == 2);
        subGrid.performItemClick(null, 0, 0);
        ItemsListActivity list = follow(ItemsListActivity.class);
        assertEquals(51, list.getIntent().getIntExtra("id", 0));
        ListView products = list.findViewById(R.id.listview);
        Backend.await(() -> products.getAdapter() != null && products.getCount() == 2);
        products.performItemClick(null, 1, 0);
        Intent toProduct = started();
        assertEquals(AddToBasketPager.class.getName(), toProduct.getComponent().getClassName());
        assertEquals(1, toProduct.getIntExtra("position", -1));
        assertTrue(toProduct.getStringExtra("itemsObject").contains("\"Id\":16"));

        // the first tab is the brand's most popular products, paged as the list scrolls
        tabs.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        ListView popular = ((ProductsFragment) page(pager)).getView().findViewById(R.id.listView);
        Backend.await(() -> popular.getAdapter() != null && popular.getCount() == 10);
        popular.setSelection(9);
        Backend.await(() -> popular.getCount() == 12);
    }

    /** Opens the brand's menu of categories (brand 1) at the given tab, as SubCatigory does. */
    private static PagerActivity openPager(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerActivity.class)
                .putExtra("position", position).putExtra("selectedBrandName", "Grill House")
                .putExtra("selectedBrandId", 1).putExtra("HeaderText", "Most popular");
        return Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
    }

    /** Scrolls the list to its top, then to its end, as the user does to ask for its next page. */
    private static void scrollToEnd(AbsListView list) {
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    /** Answers the next calls with these bodies, one a call, as a server whose categories change between pages would; later calls find the port closed. */
    private static void answer(String... bodies) throws Exception {
        ServerSocket server = new ServerSocket(0);
        UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:" + server.getLocalPort() + "/api/", RuntimeEnvironment.getApplication());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server) {
                for (String body : bodies)
                    try (Socket socket = s.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        while (!in.readLine().isEmpty()) ;
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\nContent-Length: "
                                + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
                    }
            } catch (Exception e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void pagerShowsTheTabsThatArriveAndClosesOnAFailedLaterPage() throws Exception {
        Backend.start();
        String grills = "{\"IsSucceeded\":true,\"TotalNumberofResult\":3,\"CategoryModel\":[{\"Id\":4,\"Name\":\"Grills\",\"HasSubCategory\":false,\"IsMostPopular\":false}]}";
        // a first page with no category list: the most popular tab alone
        answer("{\"IsSucceeded\":true,\"TotalNumberofResult\":0,\"CategoryModel\":null}");
        ViewPager alone = openPager(0).findViewById(R.id.viewpager);
        Backend.await(() -> alone.getAdapter() != null);
        assertEquals(1, alone.getAdapter().getCount());

        // a total above what the pages hold: the next page is empty, and the tabs show what came
        answer(grills, "{\"IsSucceeded\":true,\"TotalNumberofResult\":3,\"CategoryModel\":[]}");
        ViewPager tabs = openPager(1).findViewById(R.id.viewpager);
        Backend.await(() -> tabs.getAdapter() != null);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("Grills", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));

        // a later page that fails on the network: told, and the screen closes as on a failed first page
        answer(grills);
        PagerActivity pager = openPager(0);
        Backend.await(pager::isFinishing);
        assertEquals(pager.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesWhoseFirstPageFailsOfferTheirRetry() throws Exception {
        Backend.start();
        PagerActivity pager = openPager(0);
        ViewPager tabs = pager.findViewById(R.id.viewpager);
        Backend.await(() -> tabs.getAdapter() != null);
        // Sandwiches (sub-categories) and Sides (products) ask for their first page on the network that fails
        Backend.unreachable();
        tabs.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        View sandwiches = page(pager).getView();
        View sides = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 3)).getView();
        for (View page : new View[]{sandwiches, sides})
            Backend.await(() -> page.findViewById(R.id.NetworkLayout).getVisibility() == View.VISIBLE
                    && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Backend.start();
        sandwiches.findViewById(R.id.sendButton).performClick();
        GridView grid = sandwiches.findViewById(R.id.gridview);
        Backend.await(() -> grid.getAdapter() != null && grid.getCount() == 2);
        sides.findViewById(R.id.sendButton).performClick();
        ListView list = sides.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null && list.getCount() == 3);
    }

    @Test
    public void popularTabPagesOnAfterAnOfflineScrollAFailedPageAndANewView() throws Exception {
        Backend.start();
        PagerActivity pager = openPager(0);
        ViewPager tabs = pager.findViewById(R.id.viewpager);
        Backend.await(() -> tabs.getAdapter() != null);
        ProductsFragment popular = (ProductsFragment) page(pager);
        ListView list = popular.getView().findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null && list.getCount() == 10);
        // the next page asked for offline, on a reply with no body, then on a network that fails: the same page 2 is asked again
        Backend.online(false);
        nextPageAfterFailures(popular.getView().findViewById(R.id.progressBar), popular::loadMore, list::getCount, 2);

        // a new view of the same page loads page 1 into its own list and pages again from page 2
        pager.getSupportFragmentManager().beginTransaction().detach(popular).commitNow();
        pager.getSupportFragmentManager().beginTransaction().attach(popular).commitNow();
        ListView again = popular.getView().findViewById(R.id.listView);
        Backend.await(() -> again.getAdapter() != null && again.getCount() == 10);
        scrollToEnd(again);
        Backend.await(() -> again.getCount() == 12);
    }

    @Test
    public void subCategoryGridPagesOnAfterOfflineFailedAndBodilessRepliesAndANewView() throws Exception {
        JsonArray categories = ((JsonObject) SplashTest.server("data")).getAsJsonArray("Categories");
        for (int i = 0; i < 10; i++)
            categories.add(JsonParser.parseString("{\"Id\":" + (70 + i) + ",\"BrandId\":1,\"ParentId\":5,\"Name\":\"Wrap " + i + "\"}"));
        try {
            PagerActivity pager = openPager(2);
            Backend.await(() -> ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter() != null);
            SubFragment sandwiches = (SubFragment) page(pager);
            GridView grid = sandwiches.getView().findViewById(R.id.gridview);
            View progress = sandwiches.getView().findViewById(R.id.progressBar);
            Backend.await(() -> grid.getAdapter() != null && grid.getCount() == 10);
            // the next page asked for offline, on a reply with no body and on a network that fails:
            // the same page 2 is asked again
            Backend.online(false);
            nextPageAfterFailures(progress, sandwiches::loadMore, grid::getCount, 2);
            scrollToEnd(grid); // page 3 is empty: the end of the list
            Backend.await(() -> progress.getVisibility() == View.GONE);

            // a new view of the same page loads page 1 into its own grid and pages again from page 2
            pager.getSupportFragmentManager().beginTransaction().detach(sandwiches).commitNow();
            pager.getSupportFragmentManager().beginTransaction().attach(sandwiches).commitNow();
            GridView again = sandwiches.getView().findViewById(R.id.gridview);
            Backend.await(() -> again.getAdapter() != null && again.getCount() == 10);
            scrollToEnd(again);
            Backend.await(() -> again.getCount() == 12);
        } finally {
            for (int i = 0; i < 10; i++)
                categories.remove(categories.size() - 1);
        }
    }

    @Test
    public void busyBrandStopsClosedBrandWarnsAndGuestBasketAsksToSignUp() throws Exception {
        Backend.start();
        openHome();
        brands().performItemClick(null, 2, 0);
        MaterialDialog busy = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(busy.getContext().getString(R.string.BusyDesc_st), busy.getContentView().getText().toString());
        assertNull(started());

        brands().performItemClick(null, 3, 0);
        MaterialDialog closed = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(closed.getContext().getString(R.string.canOrderOff_st), closed.getContentView().getText().toString());
        closed.getActionButton(DialogAction.POSITIVE).performClick();
        SubCatigory sub = follow(SubCatigory.class);
        assertEquals(4, sub.getIntent().getIntExtra("id", 0));
        GridView grid = sub.findViewById(R.id.gridview);
        Backend.await(() -> grid.getAdapter() != null && grid.getCount() > grid.getNumColumns());
        // a category of a closed brand shows its ordering hours instead of opening
        grid.performItemClick(null, grid.getNumColumns(), 0);
        MaterialDialog hours = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(sub.getString(R.string.notOrderDesc_st) + " 09:00 - 22:00", hours.getContentView().getText().toString());
        assertNull(started());

        sub.findViewById(R.id.basket).performClick();
        MaterialDialog signUp = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(sub.getString(R.string.SignDialogTitle_st), signUp.getTitleView().getText().toString());
        assertNull(started());
    }
}

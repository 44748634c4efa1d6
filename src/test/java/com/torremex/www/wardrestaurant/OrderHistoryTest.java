/*
 * Tests the order history list and the order details screen against the test backend, with orders
 * placed through the app's own API client. It checks row texts and date formats, details with
 * totals, ten-order pages and pull-to-refresh. It also checks the stored first page shown offline,
 * DateHelper's zone conversion, paging after failed tries, the dialog after a failed refresh, and
 * an empty reply clearing rows shown from storage. open() returns only once rows are laid out and
 * no refresh runs, and the list checks depend on that.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.items.OrderHistoryItems;
import com.torremex.www.wardrestaurant.ordering.OrderDetails;
import com.torremex.www.wardrestaurant.ordering.OrderHistory;
import com.torremex.www.wardrestaurant.utils.DateHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.TimeZone;

import static com.torremex.www.wardrestaurant.CheckOutOrderTest.api;
import static com.torremex.www.wardrestaurant.CheckOutOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Order history and details: ordering/OrderHistory -> ordering/OrderDetails. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    @Before
    public void english() {
        // Runs before each test so that the expected strings are the English ones.
        new CheckOutOrderTest().english();
    }

    /** Places a pickup order of two Mixed grills (brown bread, cheese) through the app's client; the server's id. */
    static int order(String deliveryDate) throws Exception {
        // One order line of quantity 2 for item 12 at price 31, with one unit each of option items
        // 89 and 90. The details test expects these as "Brown , Cheese " at JOD 16.5.
        JSONObject line = new JSONObject().put("CategoryId", "4").put("BrandId", "1").put("ItemID", "12").put("Quantity", "2")
                .put("PriceId", "31").put("SpecialInstructions", "no onions").put("OrderItemOptions", new JSONArray()
                        .put(new JSONObject().put("OptionId", "3").put("ProductOptionItemId", "89").put("Quantity", "1"))
                        .put(new JSONObject().put("OptionId", "4").put("ProductOptionItemId", "90").put("Quantity", "1")));
        JSONObject body = new JSONObject().put("OrderItems", new JSONArray().put(line)).put("SpecialInstructions", "")
                .put("PaymentsType", "1").put("OrderDeliveryMethod", "2").put("BranchId", "5").put("HasCutlery", false);
        // Without a delivery date the order has none, and its row's delivery date text is empty.
        if (deliveryDate != null)
            body.put("DeliveryDate", deliveryDate);
        api().addOrder(CheckOutOrderTest.json(body)).execute();
        // The id comes from the first entry of page 1, which relies on the history listing the
        // newest order first.
        return api().getOrderHistory(1).execute().body().getUserOrderModel().get(0).getId();
    }

    static OrderHistory open() throws Exception {
        final OrderHistory a = Robolectric.buildActivity(OrderHistory.class).setup().get();
        final ListView list = a.findViewById(R.id.listview);
        // getChildCount > 0 means rows are laid out, not just loaded. The refresh check keeps
        // later steps from overlapping a load still in progress.
        Backend.await(() -> list.getAdapter() != null && list.getChildCount() > 0
                && !((SwipeRefreshLayout) a.findViewById(R.id.swipeContainer)).isRefreshing());
        return a;
    }

    static String row(ListView list, int position, int id) {
        // Subtracts the first visible position because getChildAt counts only rows on screen. The
        // row must be visible, or getChildAt returns null and this throws.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    @Test
    public void ordersAreListedAndOpenTheirDetails() throws Exception {
        Backend.signIn("0799000031");
        // The first order is due tomorrow at 19:30, which its row later shows as 7:30 PM.
        int first = order(DateTimeActivityTest.date(DateTimeActivityTest.inDays(1)) + "T19:30:00");
        int second = order(null);
        List<OrderHistoryItems.UserOrderModel> raw = api().getOrderHistory(1).execute().body().getUserOrderModel();

        OrderHistory history = open();
        ListView list = history.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // The newest order comes first: the second order is row 0 and the first order is row 1.
        assertEquals(history.getString(R.string.OrderNumber_st) + " " + second, row(list, 0, R.id.OrderIdTxt));
        assertEquals(history.getString(R.string.OrderNumber_st) + " " + first, row(list, 1, R.id.OrderIdTxt));
        // raw is in the same newest-first order as the list, so index 1 is the first order.
        String created = raw.get(1).getCreationDate();
        assertEquals(history.getString(R.string.CreationDate_st, DateHelper.setCorrectDate(created) + " "
                + DateHelper.setCorrectTimeZone(created)), row(list, 1, R.id.DateTxt));
        assertEquals(history.getString(R.string.DeliveryDate_st, DateHelper.setCorrectDate(raw.get(1).getDeliveryDate())
                + " 7:30 PM"), row(list, 1, R.id.DeliveryDateTxt));
        assertEquals("", row(list, 0, R.id.DeliveryDateTxt));
        assertEquals(history.getString(R.string.PendingForReview_st), row(list, 0, R.id.orderStatusTxt));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(first, open.getIntExtra("Id", -1));
        final OrderDetails details = Robolectric.buildActivity(OrderDetails.class, open).setup().get();
        final ListView lines = details.findViewById(R.id.listview);
        Backend.await(() -> lines.getAdapter() != null);
        assertEquals(3, lines.getAdapter().getCount()); // header, one line, footer
        assertEquals("x2", row(lines, 1, R.id.quantityPlay));
        assertEquals("Brown , Cheese ", row(lines, 1, R.id.addOnes));
        // The line price equals the subtotal. Tax 2.64 is 16% of 16.5, and the total 19.14 is 16.5
        // + 2.64.
        assertEquals("JOD 16.5", row(lines, 1, R.id.price));
        assertEquals("JOD 16.5", text(details, R.id.subTotal));
        assertEquals("JOD 2.64", text(details, R.id.taxTotal));
        assertEquals("JOD 19.14", text(details, R.id.orderTotal));
        assertEquals(history.getString(R.string.OrderNumber_st) + " " + first, text(details, R.id.OrderIdTxt));
    }

    @Test
    public void pagesNewestFirstAndRefreshes() throws Exception {
        Backend.signIn("0799000032");
        for (int i = 0; i < 11; i++)
            order(null);
        // Eleven orders put ten on page 1 and one on page 2, so page 2's first entry is the oldest
        // order.
        int oldest = api().getOrderHistory(2).execute().body().getUserOrderModel().get(0).getId();
        final OrderHistory history = open();
        final ListView list = history.findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount());
        // Row 9 is the last of page 1, and selecting it loads page 2, bringing the count to 11.
        list.setSelection(9);
        Backend.await(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        ShadowLooper.idleMainLooper();
        assertEquals(history.getString(R.string.OrderNumber_st) + " " + oldest, row(list, 10, R.id.OrderIdTxt));
        // the end of the list asked for page 3, which is empty
        Backend.await(() -> !((SwipeRefreshLayout) history.findViewById(R.id.swipeContainer)).isRefreshing());

        int newest = order(null);
        list.setSelection(0); // the pull-to-refresh gesture starts at the list's top
        ShadowLooper.idleMainLooper();
        history.onRefresh(); // the gesture's listener
        // The refresh reloads only page 1, so the count goes back to 10 with the new order on top.
        // There are now twelve orders, so paging again gives 10 + 2 = 12.
        Backend.await(() -> list.getAdapter().getCount() == 10);
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(history.getString(R.string.OrderNumber_st) + " " + newest, row(list, 0, R.id.OrderIdTxt));
        list.setSelection(9); // the reloaded list pages again
        Backend.await(() -> list.getAdapter().getCount() == 12);

        // offline, a second visit shows the stored first page as DateHelper shows it
        String created = api().getOrderHistory(1).execute().body().getUserOrderModel().get(0).getCreationDate();
        // With no active network, the row is built through the adapter's getView directly instead
        // of waiting for a layout.
        shadowOf((ConnectivityManager) history.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OrderHistory again = Robolectric.buildActivity(OrderHistory.class).setup().get();
        ListView cached = again.findViewById(R.id.listview);
        View top = cached.getAdapter().getView(0, null, cached);
        assertEquals(again.getString(R.string.CreationDate_st, DateHelper.setCorrectDate(created) + " "
                + DateHelper.setCorrectTimeZone(created)), ((TextView) top.findViewById(R.id.DateTxt)).getText().toString());
    }

    @Test
    public void creationTimeShowsInTheDeviceZoneAtThatDate() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +05:30
            // 08:00 at +05:30 is 13:30, shown as 1:30 PM.
            assertEquals("1:30 PM", DateHelper.setCorrectTimeZone("2026-01-10T08:00:00"));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London")); // +00:00 in winter, +01:00 in summer
            assertEquals("8:00 AM", DateHelper.setCorrectTimeZone("2026-01-10T08:00:00"));
            // The offset comes from the given date, not from today: 08:00 in January stays 8:00
            // AM, and in July it gains an hour to 9:00 AM.
            assertEquals("9:00 AM", DateHelper.setCorrectTimeZone("2026-07-10T08:00:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pagesGoOnAfterFailedTriesAndAFailedReloadSaysSo() throws Exception {
        Backend.signIn("0799020001");
        for (int i = 0; i < 11; i++)
            order(null);
        final OrderHistory history = open();
        final ListView list = history.findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount());
        Backend.online(false);
        // Page 2 of eleven orders holds one order. That 1 is handed to
        // BrowseTest.nextPageAfterFailures along with the progress bar, loadMore and the adapter's
        // count.
        BrowseTest.nextPageAfterFailures(history.findViewById(R.id.progressBar), history::loadMore, () -> list.getAdapter().getCount(), 1);

        Backend.unreachable();
        // A refresh with the backend unreachable must stop the spinner and show a dialog titled
        // with Oops_st and the code 9001.
        history.onRefresh();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(((SwipeRefreshLayout) history.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(history.getString(R.string.Oops_st) + " 9001",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void anEmptyReloadTakesAwayTheRowsShownBefore() throws Exception {
        Backend.signIn("0799020002");
        order(null);
        // The first account's first page is stored on the device.
        open(); // stores this account's first page
        Backend.signIn("0799020003"); // another account on the same device, with no orders
        OrderHistory history = Robolectric.buildActivity(OrderHistory.class).setup().get();
        final ListView list = history.findViewById(R.id.listview);
        // the stored page made the adapter; the empty reply takes its row away
        Backend.await(() -> list.getAdapter().getCount() == 0);
        // Besides clearing the row, the empty reply shows the empty text.
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyText).getVisibility());
    }
}

/*
 * Drives the checkout screen under Robolectric against the Backend replacement, with baskets built
 * the way the product page stores them. The static helpers write basket lines, read the stored
 * basket back, call the server API directly, and click through dialogs. Each test signs in with
 * its own phone number, fills the basket, opens checkout with open(), and then checks the totals
 * on screen, the dialogs, the stored basket and the server's order records. DateTimeActivityTest
 * reuses english(), addLine, open, checkOut, placed, lastOrder, api and text.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.adapters.AddMoreAdapter;
import com.torremex.www.wardrestaurant.addToBasket.AddToBasketPager;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.items.OrderDetailItems;
import com.torremex.www.wardrestaurant.items.ProductItems;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.ordering.DateTimeActivity;
import com.torremex.www.wardrestaurant.ordering.OrderHistory;
import com.torremex.www.wardrestaurant.restful.APIWorker;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.BasketHelper;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout (ordering/CheckOutOrder) against the backend replacement, with the basket the product page writes. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutOrderTest {

    /** What Splash leaves for a user who chose English. */
    @Before
    public void english() {
        // Sets both the stored preference and the globals that the screens read, so the labels and
        // the "JOD" prices come out in English.
        UtilityHelper.putPref("UserLanguage", "en", RuntimeEnvironment.getApplication());
        GlobalConstants.UserLanguage = "en";
        GlobalConstants.UserLanguageValue = 2;
    }

    /** Stores a basket line as the product page does (AddItemsToBasketWithOptions.addItemToBasket); options: id, price, group. */
    static void addLine(int id, int brandId, int categoryId, double price, int priceId, int quantity, double... options) throws Exception {
        // Builds the same keys the product page writes. ItemIncludedInTotalPriceLimitation is
        // always false here, so a test that needs a limited line edits the stored basket
        // afterwards.
        JSONObject item = new JSONObject().put("ItemId", id).put("ItemName", "Item " + id).put("ItemCategoryId", categoryId)
                .put("ItemURL", "").put("ItemPrice", price).put("ItemPriceId", priceId).put("ItemPriceUnit", "JOD")
                .put("ItemBrandId", brandId).put("ItemBrandName", "Brand").put("HasOptions", options.length > 0)
                .put("ItemInstructions", "").put("ItemQuantity", quantity).put("ItemUniqueId", UtilityHelper.generateUniqueId())
                .put("ItemIncludedInTotalPriceLimitation", false);
        JSONArray opts = new JSONArray();
        // The options come in triples of id, price and parent group, so options.length must be a
        // multiple of three or options[i + 1] or options[i + 2] runs past the array.
        for (int i = 0; i < options.length; i += 3) {
            opts.put(new JSONObject().put("optionId", (int) options[i]).put("optionPrice", options[i + 1])
                    .put("optionName", "Option").put("optionParentId", (int) options[i + 2]));
            // Each option price is added to the unit price before the quantity is applied. For
            // example, 7.5 with options 0.25 and 0.5 gives a unit price of 8.25, and
            // ItemTotalPrice is 8.25 × 1 = 8.25.
            price += options[i + 1];
        }
        BasketHelper.addToBasket(item.put("ItemTotalPrice", price * quantity).put("itemOptions", opts), null,
                RuntimeEnvironment.getApplication(), 0);
        // Idles the main looper so that any work BasketHelper posted there has run before the test
        // reads the basket or opens checkout.
        ShadowLooper.idleMainLooper();
    }

    /** The stored basket lines, read back through the app's database adapter. */
    static JSONArray basket() throws Exception {
        // A one-element array because the anonymous callback below can only write to an
        // effectively final local.
        final String[] json = new String[1];
        // The ApiHelper is built only to supply the h.App and h.Cache arguments that GetApp needs.
        ApiHelper h = new ApiHelper(RuntimeEnvironment.getApplication());
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            // Only this callback matters: it receives the stored "Basket" JSON. The other three
            // are empty because a read never needs them.
            public void GetApp_db(String key, String value, int id) {
                json[0] = value;
            }

            public void SetApp_db(String key, int id) {
            }

            public void GetCache_db(String key, String value, int id) {
            }

            public void SetCache_db(String key, int id) {
            }
        }, h.App, h.Cache);
        // Lets the database answer reach GetApp_db before json[0] is parsed.
        ShadowLooper.idleMainLooper();
        // The stored value is an object that wraps the lines in "BasketItems", so the result is
        // the array of lines in their stored order.
        return new JSONObject(json[0]).getJSONArray("BasketItems");
    }

    static APIWorker api() {
        return RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getAPIWorker();
    }

    static RequestBody json(JSONObject o) {
        // Sends the JSON text as the request body with a UTF-8 JSON media type, as the API
        // endpoints expect.
        return RequestBody.create(o.toString(), MediaType.parse("application/json; charset=utf-8"));
    }

    /**
     * Saves an address for the signed-in user straight through the API. The area id chooses which
     * delivery fee the checkout applies once that address is selected.
     */
    static void addAddress(int areaId) throws Exception {
        api().addNewAddress(json(new JSONObject().put("Address", "Main street, near the park").put("Name", "Home")
                .put("CityId", 1).put("AreaId", areaId).put("BuildingNumber", "12").put("Latitude", 31.95).put("Longitude", 35.91)))
                .execute();
    }

    /** The server's record of the user's newest order. */
    static OrderDetailItems lastOrder() throws Exception {
        // Takes the first entry on page 1 of the order history as the newest order, then fetches
        // its full details. Each call makes both requests again.
        return api().getOrderDetails(api().getOrderHistory(1).execute().body().getUserOrderModel().get(0).getId()).execute().body();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogTitle() {
        // Returns null unless the latest dialog is a MaterialDialog that is still showing. This
        // lets Backend.await conditions check for null while a dialog is dismissed or not yet
        // open.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? ((MaterialDialog) d).getTitleView().getText().toString() : null;
    }

    static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Clicks the positive button of the latest MaterialDialog and idles the looper so that its
     * callback runs.
     */
    static void ok() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a button of the order-placed dialog. */
    static void placed(Activity a, int button) throws Exception {
        // Hands Backend.await the condition that the latest dialog is an AlertDialog. The
        // placed-order dialog is an AlertDialog, unlike the MaterialDialogs used elsewhere.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static CheckOutOrder open() throws Exception {
        // setup() runs create, start and resume. The basket list and the address list load after
        // that, so the activity is not ready yet when it returns.
        final CheckOutOrder a = Robolectric.buildActivity(CheckOutOrder.class).setup().get();
        final ListView list = a.findViewById(R.id.listviewCheckOut);
        final Spinner spinner = a.findViewById(R.id.addressSpinner);
        // Ready means the order lines are listed, or the empty text is shown, and the address
        // spinner has its adapter.
        Backend.await(() -> (list.getAdapter() != null || a.findViewById(R.id.emptyText).isShown()) && spinner.getAdapter() != null);
        return a;
    }

    static void checkOut(Activity a) {
        a.findViewById(R.id.checkOutMainButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void usePromo(Activity a, String code) throws Exception {
        ((EditText) a.findViewById(R.id.promoEditText)).setText(code);
        a.findViewById(R.id.promoButton).performClick();
        // The check is finished once the latest dialog is no longer showing. After that, the error
        // text, promo text and totals can be read.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void placesDeliveryOrderAndEmptiesBasket() throws Exception {
        // Each test signs in with a different phone number so that orders, addresses and promo use
        // on the server do not mix between tests.
        Backend.signIn("0799000001");
        addAddress(5);
        addLine(14, 1, 4, 5.5, 33, 2);
        // The second line has options 89 and 90 at 0.25 and 0.5, so it costs 8.25. The subtotal is
        // 5.5 × 2 + 8.25 = 19.25.
        addLine(12, 1, 4, 7.5, 31, 1, 89, 0.25, 3, 90, 0.5, 4);
        CheckOutOrder a = open();
        assertEquals(3, ((ListView) a.findViewById(R.id.listviewCheckOut)).getAdapter().getCount()); // 2 lines + footer
        assertEquals("JOD 19.25", text(a, R.id.subTotal));
        assertEquals(a.getString(R.string.SelectAddress_st), text(a, R.id.delivery));
        a.findViewById(R.id.pickUpRadioButton).performClick();
        assertFalse(a.findViewById(R.id.deliveryLayout).isShown());
        // Tax is 19.25 × 0.16 = 3.08, so the pickup total is 19.25 + 3.08 = 22.33.
        assertEquals("JOD 22.33", text(a, R.id.orderTotal)); // 19.25 + 16% tax
        a.findViewById(R.id.deliveryRadioButton).performClick();
        assertEquals("JOD 24.33", text(a, R.id.orderTotal)); // no address yet: the setup's fee tier for 19.25, 2.0
        ((Spinner) a.findViewById(R.id.addressSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("JOD 1.5", text(a, R.id.delivery));
        assertEquals("JOD 3.08", text(a, R.id.taxTotal));
        // The tax stays at 3.08 because it is charged on the subtotal only and not on the fee. The
        // total is 19.25 + 1.5 + 3.08 = 23.83.
        assertEquals("JOD 23.83", text(a, R.id.orderTotal));

        checkOut(a);
        // The positive button of the placed-order dialog leads to OrderHistory and finishes
        // checkout. The basket is emptied.
        placed(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals(OrderHistory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(0, basket().length());
        assertEquals(23.83, lastOrder().getTotalAmount(), 0.001);
        assertEquals(2, lastOrder().getOrderItems().size());
        // Reads the raw order as the server stored it, to check the cutlery flag that the order
        // sent.
        assertTrue(LoyaltyHelp.<com.google.gson.JsonObject>serverList("0799000001", "orders").get(0).get("HasCutlery").getAsBoolean()); // "No cutlery" left unticked
    }

    @Test
    public void alsoAddedOpensProductPageAndBasketEditsAreWrittenBack() throws Exception {
        Backend.signIn("0799000002");
        addLine(14, 1, 4, 5.5, 33, 2);
        // This time the second line has only the 0.25 option, so it costs 7.75 and the subtotal
        // starts at 11.0 + 7.75 = 18.75.
        addLine(12, 1, 4, 7.5, 31, 1, 89, 0.25, 3);
        final CheckOutOrder a = open();
        final RecyclerView alsoAdded = a.findViewById(R.id.FooterRecyclerView);
        Backend.await(() -> alsoAdded.getChildCount() > 0);
        // Tapping a suggestion in the footer starts the product pager with the product's JSON in
        // "itemsObject".
        alsoAdded.getChildAt(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(AddToBasketPager.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("itemsObject").contains("\"Id\""));

        final ListView list = a.findViewById(R.id.listviewCheckOut);
        // Plus raises the first line from 2 to 3. Its total becomes 5.5 × 3 = 16.5 and the
        // subtotal becomes 16.5 + 7.75 = 24.25. Both values are written back to the stored basket.
        list.getChildAt(0).findViewById(R.id.Plus).performClick();
        Backend.await(() -> text(a, R.id.subTotal).equals("JOD 24.25"));
        assertEquals(3, basket().getJSONObject(0).getInt("ItemQuantity"));
        assertEquals(16.5, basket().getJSONObject(0).getDouble("ItemTotalPrice"), 0.001);

        list.getChildAt(1).findViewById(R.id.delete).performClick();
        ok();
        // The count drops to 2, which is one line plus the footer.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, basket().length());
        assertEquals("JOD 16.5", text(a, R.id.subTotal));

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ok();
        Backend.await(a::isFinishing); // the last line removed closes checkout
        assertEquals(0, basket().length());
    }

    @Test
    public void promoCodeIsCheckedAndChangesTotals() throws Exception {
        Backend.signIn("0799000003");
        addLine(14, 1, 4, 5.5, 33, 2);
        // The basket holds one line, 5.5 × 2 = 11.0, and every total below is for pickup.
        final CheckOutOrder a = open();
        a.findViewById(R.id.pickUpRadioButton).performClick();
        assertFalse(a.findViewById(R.id.promoButton).isEnabled()); // an empty field is refused
        // An unknown code and an expired code are each refused with their own message under the
        // field.
        usePromo(a, "NOPE");
        assertEquals(a.getString(R.string.PromoNotTrue_st), text(a, R.id.ErrorPromoText));
        usePromo(a, "OLD20");
        assertEquals(a.getString(R.string.PromoExpired_st), text(a, R.id.ErrorPromoText));
        usePromo(a, "FLAT2");
        assertEquals("JOD 2.0", text(a, R.id.promoText));
        // Once a code is applied the same button removes it, and the promo row is hidden again.
        a.findViewById(R.id.promoButton).performClick(); // now it cancels the code
        assertFalse(a.findViewById(R.id.promoLinear).isShown());
        usePromo(a, "SAVE15");
        assertFalse(a.findViewById(R.id.ErrorPromoText).isShown());
        // SAVE15 takes 15% of 11.0, which is 1.65. The tax is charged on the discounted 9.35: 9.35
        // × 0.16 = 1.496, shown as 1.5. The total is 9.35 + 1.496 = 10.846, shown as 10.85.
        assertEquals("JOD 1.65", text(a, R.id.promoText));
        assertEquals("JOD 1.5", text(a, R.id.taxTotal));
        assertEquals("JOD 10.85", text(a, R.id.orderTotal));
        final CheckOutOrder b = open(); // a second checkout holds the same code while the first one orders
        b.findViewById(R.id.pickUpRadioButton).performClick();
        // b applies the same code before a orders, so the server accepts it for b at this point.
        usePromo(b, "SAVE15");

        checkOut(a);
        // The negative button of the placed-order dialog returns to Master and clears the
        // activities above it.
        placed(a, DialogInterface.BUTTON_NEGATIVE);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Master.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1.65, lastOrder().getDiscountAmount(), 0.001);
        assertEquals(0, lastOrder().getDeliveryFees(), 0.001); // pickup

        checkOut(b);
        // The code was used by a's order, so sending b's order is refused with a dialog whose
        // title is Oops_st followed by " 18".
        Backend.await(() -> (b.getString(R.string.Oops_st) + " 18").equals(dialogTitle()));
        assertEquals(b.getString(R.string.ErrorPromoCodeUsed_st), dialogText());
        ok();
        b.findViewById(R.id.promoButton).performClick(); // cancel, then check again
        usePromo(b, "SAVE15");
        // Checking the code again now reports that it has been used, rather than applying it.
        assertEquals(b.getString(R.string.PromoUsed_st), text(b, R.id.ErrorPromoText));
    }

    @Test
    public void checksBeforeSendingShowTheirDialogs() throws Exception {
        Backend.signIn("0799000004");
        addAddress(6);
        addLine(14, 1, 4, 5.5, 33, 1);
        CheckOutOrder a = open();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Keeps the real network info so it can be put back. A null active network makes checkout
        // show the no-internet dialog before anything is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        checkOut(a);
        assertEquals(a.getString(R.string.noIntenetTitle_st), dialogTitle());
        ok();
        shadowOf(cm).setActiveNetworkInfo(network);

        checkOut(a);
        // An address was added but the spinner is left on its prompt, so a delivery order asks for
        // an address.
        assertEquals(a.getString(R.string.ChooseYourAddress_st), dialogTitle());
        ok();
        a.findViewById(R.id.LaterRadioButton).performClick();
        // For a later order with no time chosen, checkout asks for a date and time, and OK opens
        // DateTimeActivity.
        checkOut(a);
        assertEquals(a.getString(R.string.ChooseYourDateTime_st), dialogTitle());
        ok();
        assertEquals(DateTimeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Cancel, confirmed with OK, empties the stored basket.
        a.findViewById(R.id.cancelMainButton).performClick();
        ok();
        assertEquals(0, basket().length());
        a = open();
        checkOut(a);
        assertEquals(a.getString(R.string.EmptyBasket_st), dialogTitle());
        // None of the refused attempts reached the server: the order history is still empty.
        assertEquals(0, api().getOrderHistory(1).execute().body().getUserOrderModel().size());
    }

    @Test
    public void serverRefusalsShowTheirDialogs() throws Exception {
        Backend.signIn("0799000005");
        addLine(40, 3, 9, 1.5, 60, 1); // brand 3 is busy
        CheckOutOrder a = open();
        a.findViewById(R.id.pickUpRadioButton).performClick();
        checkOut(a);
        // Waits until a dialog is showing with the busy text, because the refusal comes from the
        // server reply.
        Backend.await(() -> dialogTitle() != null && a.getString(R.string.BusyDesc_st).equals(dialogText()));
        ok();
        a.findViewById(R.id.cancelMainButton).performClick();
        ok();

        addLine(14, 1, 4, 5.5, 33, 1);
        final CheckOutOrder b = open();
        b.findViewById(R.id.pickUpRadioButton).performClick();
        b.findViewById(R.id.LaterRadioButton).performClick();
        b.findViewById(R.id.SelectDateTimeLayout).performClick();
        // Returns a StartDate as DateTimeActivity would. Checkout shows it with the "T" replaced
        // by a space.
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("StartDate", "2020-1-5T10:00"));
        assertEquals("2020-1-5 10:00", text(b, R.id.dateTimeTextView));
        checkOut(b);
        Backend.await(() -> b.getString(R.string.app_name).equals(dialogTitle()));
        // The server refuses the chosen time, and after OK checkout opens DateTimeActivity again
        // so a new time can be picked.
        assertEquals(b.getString(R.string.ScheduladNotAvailable_st), dialogText());
        ok();
        assertEquals(DateTimeActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void limitedLinesCountTheirQuantity() throws Exception {
        Backend.signIn("0799000006");
        addLine(14, 1, 4, 5.5, 33, 100); // 550.0, over brand 1's limit of 500
        JSONArray lines = basket();
        // addLine always stores the limitation flag as false, so it is set here and the whole
        // basket is written back under "BasketItems".
        lines.getJSONObject(0).put("ItemIncludedInTotalPriceLimitation", true);
        ApiHelper h = new ApiHelper(RuntimeEnvironment.getApplication());
        GlobalConstants.db.SetApp("Basket", new JSONObject().put("BasketItems", lines).toString(), 0, null, h.App, h.Cache);
        CheckOutOrder a = open();
        checkOut(a);
        // 5.5 × 100 = 550.0 is over the limit of 500, and the dialog text ends with the limit and
        // " JOD".
        assertEquals(a.getString(R.string.TotalPriceLimitation_st) + " 500.0 JOD", dialogText());
    }

    @Test
    public void failedAddressListAsksForAnAddress() throws Exception {
        Backend.signIn("0799000007");
        addLine(14, 1, 4, 5.5, 33, 1);
        // Only create() runs here, so the backend can be made unreachable before resume asks for
        // the address list.
        ActivityController<CheckOutOrder> c = Robolectric.buildActivity(CheckOutOrder.class).create();
        Backend.unreachable(); // the address list, asked for on resume, fails on the network
        final CheckOutOrder a = c.start().resume().visible().get();
        // The backend comes back so that the basket can still load, while the address list has
        // already failed.
        Backend.start();
        Backend.await(() -> ((ListView) a.findViewById(R.id.listviewCheckOut)).getAdapter() != null);
        checkOut(a);
        assertEquals(a.getString(R.string.EmptyAddress_st), dialogTitle());
    }

    @Test
    public void checkoutIsOfferedOnceTheBasketIsRead() throws Exception {
        Backend.signIn("0799000009");
        addLine(14, 1, 4, 5.5, 33, 1);
        // With no setup body the basket is never read. That is why the checkout button stays
        // hidden until a later open() finds the backend working.
        Backend.errorStatus(); // order setup data comes without a body, so the basket is not read
        CheckOutOrder a = Robolectric.buildActivity(CheckOutOrder.class).setup().get();
        Backend.start();
        assertFalse(a.findViewById(R.id.checkOutMainButton).isShown());
        a = open();
        assertTrue(a.findViewById(R.id.checkOutMainButton).isShown());
    }

    @Test
    public void refusedOrFailedPromoLeavesTotalsAndCanBeTriedAgain() throws Exception {
        Backend.signIn("0799000008");
        addLine(14, 1, 4, 5.5, 33, 2);
        CheckOutOrder a = open();
        usePromo(a, "OLD20"); // expired, in a succeeded reply
        // Choosing pickup recomputes the totals. The refused code adds no discount: 11.0 + 1.76
        // tax = 12.76.
        a.findViewById(R.id.pickUpRadioButton).performClick(); // totals again
        assertFalse(a.findViewById(R.id.promoLinear).isShown());
        assertEquals("JOD 12.76", text(a, R.id.orderTotal));

        Backend.unreachable();
        usePromo(a, "SAVE15");
        // After a network failure the button and the field are enabled again, so the same code can
        // be tried again.
        assertTrue(a.findViewById(R.id.promoButton).isEnabled() && a.findViewById(R.id.promoEditText).isEnabled());
        Backend.errorStatus(); // a reply with no body
        usePromo(a, "SAVE15");
        assertTrue(a.findViewById(R.id.promoButton).isEnabled() && a.findViewById(R.id.promoEditText).isEnabled());
        Backend.start();
        usePromo(a, "SAVE15");
        assertEquals("JOD 1.65", text(a, R.id.promoText));
    }

    @Test
    public void suggestionRowWithoutPriceShowsNone() {
        Context app = RuntimeEnvironment.getApplication();
        // The second product has an empty price list, and Gson accepts the single-quoted JSON.
        List<ProductItems> items = new Gson().fromJson("[{'Name':'Fries','ProductItemPrices':[{'Price':2.5,'CurrancyDisplayName':'JOD'}]},"
                + "{'Name':'Salad','ProductItemPrices':[]}]", new TypeToken<List<ProductItems>>() {
        }.getType());
        AddMoreAdapter adapter = new AddMoreAdapter(items, app);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        AddMoreAdapter.MyViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        // Binding row 1 onto the holder that was first bound to row 0 checks that the earlier
        // "JOD" price text is cleared, not kept.
        adapter.onBindViewHolder(row, 1); // the row recycled for a product without a price
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.priceHeaderTxt)).getText().toString());
    }
}

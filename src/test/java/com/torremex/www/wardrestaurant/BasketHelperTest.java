/*
 * Checks how BasketHelper.addToBasket merges lines by adding seven Burger lines and reading the
 * basket back from the app database. Both add and stored idle the main looper after their database
 * call. This lets each write land before the next add, and the read callback run before its value
 * is used.
 */
package com.torremex.www.wardrestaurant;

import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.utils.BasketHelper;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * BasketHelper's merge rule, through DataBaseAdapter and the app's SQLite store: a line with the
 * same product, price, instructions and options merges quantity and price; any other stays apart.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketHelperTest {

    /** The stored basket's lines, or null when nothing is stored. */
    static JSONArray stored() throws Exception {
        // A one-element array lets the anonymous callback hand the value back to this method.
        final String[] value = new String[1];
        ApiHelper stores = new ApiHelper(RuntimeEnvironment.getApplication());
        // The basket is read as app key "Basket" with id 0. Only GetApp_db is used; the other
        // callbacks are left empty.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            public void SetApp_db(String key, int id) {
            }

            public void GetApp_db(String key, String val, int id) {
                value[0] = val;
            }

            public void SetCache_db(String key, int id) {
            }

            public void GetCache_db(String key, String val, int id) {
            }
        }, stores.App, stores.Cache);
        // Idling lets a callback posted to the main looper run before value[0] is read.
        ShadowLooper.idleMainLooper();
        return value[0] == null ? null : new JSONObject(value[0]).getJSONArray("BasketItems");
    }

    /** Adds a Burger line as the product page writes it. */
    private static void add(String instructions, int quantity, double total, int... optionIds) throws Exception {
        JSONArray options = new JSONArray();
        // Every option has parent 4, so lines differ only by option ids, instructions, quantity
        // and total.
        for (int id : optionIds)
            options.put(new JSONObject().put("optionId", id).put("optionParentId", 4));
        // Product 16 and price id "35" are fixed for every line.
        JSONObject line = new JSONObject().put("ItemId", 16).put("ItemPriceId", "35").put("HasOptions", true)
                .put("ItemInstructions", instructions).put("ItemQuantity", quantity).put("ItemTotalPrice", total)
                .put("itemOptions", options);
        BasketHelper.addToBasket(line, null, RuntimeEnvironment.getApplication(), 0);
        ShadowLooper.idleMainLooper();
    }

    private static void assertLine(JSONObject line, int quantity, double total, String instructions, int options) throws Exception {
        assertEquals(quantity, line.getInt("ItemQuantity"));
        // The totals are doubles, so they are compared with a small tolerance.
        assertEquals(total, line.getDouble("ItemTotalPrice"), 1e-9);
        assertEquals(instructions, line.getString("ItemInstructions"));
        assertEquals(options, line.getJSONArray("itemOptions").length());
    }

    @Test
    public void sameLineMergesOtherOptionsOrInstructionsStayApart() throws Exception {
        // Trace: line A (option 90, 1, 4.25), then line B (no options, 2, 7.5). A repeat of A
        // merges into 2 and 8.5. Then 1 and 3.75 with no options merges into B as 3 and 11.25. "no
        // onion", option 91, and options 90+91 stay apart, which gives five lines. Options 90+91
        // match neither A nor the 91 line, so the whole option set must match.
        add("", 1, 4.25, 90);
        add("", 2, 7.5);
        add("", 1, 4.25, 90);
        add("", 1, 3.75);
        add("no onion", 1, 3.75);
        add("", 1, 4.0, 91);
        add("", 1, 4.75, 90, 91);
        JSONArray basket = stored();
        assertEquals(5, basket.length());
        // a merged line moves to the end
        assertLine(basket.getJSONObject(0), 2, 8.5, "", 1);
        assertLine(basket.getJSONObject(1), 3, 11.25, "", 0);
        assertLine(basket.getJSONObject(2), 1, 3.75, "no onion", 0);
        assertLine(basket.getJSONObject(3), 1, 4.0, "", 1);
        assertLine(basket.getJSONObject(4), 1, 4.75, "", 2);
    }
}

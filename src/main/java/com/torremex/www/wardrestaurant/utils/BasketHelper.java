/*
 * Keeps the shopping basket as one JSON document, stored under the key "Basket" through
 * DataBaseAdapter. addToBasket reads that document asynchronously through a DataBaseAble callback.
 * It looks for a stored line that matches the new one on item id, price id, instructions and
 * option ids. A match is merged by adding quantities and total prices, the old line is removed,
 * and the merged line is appended. The whole document is then written back, and the caller's
 * DataBaseAble is told through SetApp with the caller's retn. The JSONObject passed in is changed
 * in place when a merge happens.
 */
package com.torremex.www.wardrestaurant.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.database.DataBaseAdapter;
import com.torremex.www.wardrestaurant.items.ItemOption;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketHelper {
    /**
     * Copies every element except the one at pos into a new array; the input array is not changed.
     * For example, [a, b, c] with pos 1 gives [a, c]. A pos outside the range gives a full copy.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
        JSONArray Njarray = new JSONArray();

        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos)
                    Njarray.put(jarray.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;

    }

    /**
     * Returns before any storage work is done. The result reaches dataBaseAble only after the read
     * callback has finished and SetApp has run.
     */
    public static void addToBasket(final JSONObject basketItem, final DataBaseAble dataBaseAble, final Context context, final int retn) {
        final JSONObject ItemJsonBasket = new JSONObject();
        final ApiHelper apiHelper = new ApiHelper(context);

        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();


        // The read uses retn 0. The caller's retn is kept for the later write so the caller can
        // tell which request finished.
        dataBaseAdapter.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetApp_db(String path, int retn) {

            }

            @Override
            public void GetApp_db(String path, String dataBaseResponse, int retn) {
                // Item to store; merged with a matching basket entry if one exists
                JSONObject newItem = basketItem;
                try {
                    if (dataBaseResponse != null) {

                        // Assumes the stored document has a "BasketItems" array. If it does not, a
                        // JSONException is thrown and the catch below ends the call without
                        // writing anything.
                        JSONArray itemsArray = new JSONObject(dataBaseResponse).getJSONArray("BasketItems");

                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject item = itemsArray.getJSONObject(i);
                            // A line matches only when item id, price id and the instructions text
                            // are all equal. A missing key on either object throws and nothing is
                            // written.
                            if (item.getInt("ItemId") == newItem.getInt("ItemId") &&
                                    item.getInt("ItemPriceId") == newItem.getInt("ItemPriceId") &&
                                    item.getString("ItemInstructions").equals(newItem.getString("ItemInstructions"))) {

                                // A stored item without options, or two lines that both have an
                                // empty option list, merge on the three keys alone.
                                if (item.getBoolean("HasOptions") && item.getJSONArray("itemOptions").length() + newItem.getJSONArray("itemOptions").length() > 0) {

                                    Type type = new TypeToken<List<ItemOption>>() {
                                    }.getType();
                                    // Concatenating with "" turns the JSONArray into its JSON
                                    // text. Gson then parses that text into typed ItemOption
                                    // lists.
                                    List<ItemOption> optionsList = new Gson().fromJson("" + item.getJSONArray("itemOptions"), type);
                                    List<ItemOption> newOptionsList = new Gson().fromJson("" + newItem.getJSONArray("itemOptions"), type);

                                    // When the options differ, the stored line is kept and the new
                                    // item is later appended as a separate line.
                                    if (isOptionsListsEquals(optionsList, newOptionsList)) {
                                        Log.e("Options", "Equals");
                                        // newItem gathers the quantity and price of the matched
                                        // line, and the matched line is dropped from the array.
                                        newItem = EditQuantityAndPrice(newItem, item);
                                        itemsArray = RemoveJSONArray(itemsArray, i);
                                    }
                                } else {
                                    Log.e("NoOptions", "NoOptions");
                                    newItem = EditQuantityAndPrice(newItem, item);
                                    itemsArray = RemoveJSONArray(itemsArray, i);

                                }
                            }
                        }

                        // The new or merged item always goes at the end of the array, so a merged
                        // line moves to the last position.
                        itemsArray.put(newItem);
                        ItemJsonBasket.put("BasketItems", itemsArray);
                        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
                        dataBaseAdapter.SetApp("Basket", ItemJsonBasket.toString(), retn, dataBaseAble, apiHelper.App, apiHelper.Cache);

                    } else {
                        // With no stored basket, a new basket is created that holds only this
                        // item.
                        JSONArray itemsArray = new JSONArray();
                        itemsArray.put(basketItem);
                        ItemJsonBasket.put("BasketItems", itemsArray);
                        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
                        dataBaseAdapter.SetApp("Basket", ItemJsonBasket.toString(), retn, dataBaseAble, apiHelper.App, apiHelper.Cache);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void SetCache_db(String path, int retn) {

            }

            @Override
            public void GetCache_db(String path, String dataBaseResponse, int retn) {

            }
        }, apiHelper.App, apiHelper.Cache);


    }


    /**
     * Compares options pairwise by index, using only their option ids, so order matters. For
     * example, ids [3, 5] against [5, 3] returns false. Lists of different size or a null list
     * return false. Two empty lists also return false, because result starts false and the loop
     * never runs.
     */
    private static boolean isOptionsListsEquals(List<ItemOption> first, List<ItemOption> second) {
        if (first == null || second == null) return false;
        if (first.size() != second.size()) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < second.size(); i++) {
            if (first.get(i).getOptionId() == second.get(i).getOptionId()) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        Log.e("isMatched", result + "");

        return result;
    }


    /**
     * Adds the stored line's quantity and total price onto basketItem and returns that same
     * object. For example, quantities 2 and 1 give 3, and totals 10.0 and 5.0 give 15.0. Both
     * values are written only after all four reads succeed, so a failed read leaves the item
     * unchanged.
     */
    private static JSONObject EditQuantityAndPrice(JSONObject basketItem, JSONObject item) {

        int quantity = 0;
        double TotalPrice = 0;

        try {
            quantity = item.getInt("ItemQuantity") + basketItem.getInt("ItemQuantity");
            TotalPrice = item.getDouble("ItemTotalPrice") + basketItem.getDouble("ItemTotalPrice");
            basketItem.put("ItemTotalPrice", TotalPrice);
            basketItem.put("ItemQuantity", quantity);

        } catch (JSONException e) {
        }

        return basketItem;
    }
}

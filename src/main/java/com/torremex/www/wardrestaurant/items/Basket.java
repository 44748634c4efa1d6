/*
 * Describes the locally stored basket as Gson types: a single list of BasketItem entries, each a
 * flat record of one product line with its prices, quantity, brand, instructions and chosen
 * options. Gson fills these fields by the exact key strings in SerializedName, so changing a key
 * here without changing the code that writes the basket leaves that field null on read. Because
 * every field is boxed, any key the writer omits comes back null, not zero or false.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Local basket, stored as JSON by BasketHelper under the key "Basket". The keys match the
 * ones AddItemsToBasketWithOptions writes with org.json.
 */
public class Basket {

    /**
     * Null when the stored JSON lacks the BasketItems key and empty for an empty array, so iterate
     * only after a null check.
     */
    @SerializedName("BasketItems")
    @Expose
    private List<BasketItem> basketItems = null;


    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    /**
     * One line of the basket. Nothing here merges entries, and ItemId and ItemUniqueId are
     * separate fields.
     */
    public class BasketItem {

        /**
         * Integer, so a missing ItemId comes back null.
         */
        @SerializedName("ItemId")
        @Expose
        private Integer itemId;
        @SerializedName("ItemName")
        @Expose
        private String itemName;
        /**
         * Stored as a JSON string such as "4"; Gson reads it as a number.
         */
        @SerializedName("ItemCategoryId")
        @Expose
        private Integer itemCategoryId;
        @SerializedName("ItemURL")
        @Expose
        private String itemURL;
        /**
         * ItemPrice and ItemOfferPrice are stored side by side; this class does not choose which
         * one applies.
         */
        @SerializedName("ItemPrice")
        @Expose
        private Double itemPrice;
        @SerializedName("ItemOfferPrice")
        @Expose
        private Double itemOfferPrice;
        @SerializedName("ItemPriceId")
        @Expose
        private Integer itemPriceId;
        @SerializedName("ItemPriceUnit")
        @Expose
        private String itemPriceUnit;
        @SerializedName("ItemBrandId")
        @Expose
        private Integer itemBrandId;
        @SerializedName("ItemBrandName")
        @Expose
        private String itemBrandName;
        /**
         * Boxed: true, false, or null when the key was never written.
         */
        @SerializedName("HasOptions")
        @Expose
        private Boolean hasOptions;
        /**
         * Null when the key is absent.
         */
        @SerializedName("ItemInstructions")
        @Expose
        private String itemInstructions;
        /**
         * Boxed: a missing ItemQuantity is null, and unboxing it for arithmetic then throws
         * NullPointerException.
         */
        @SerializedName("ItemQuantity")
        @Expose
        private Integer itemQuantity;
        /**
         * An Integer kept apart from ItemId; its values come from whatever wrote the basket.
         */
        @SerializedName("ItemUniqueId")
        @Expose
        private Integer itemUniqueId;
        /**
         * Stored as given; this class never recomputes it from price, quantity or options.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private Double itemTotalPrice;
        /**
         * Boxed, so three states reach the caller: true, false, or null when the key was never
         * written.
         */
        @SerializedName("ItemIncludedInTotalPriceLimitation")
        @Expose
        private Boolean itemIncludedInTotalPriceLimitation;
        /**
         * The stored key starts with a lower-case i.
         */
        @SerializedName("itemOptions")
        @Expose
        private List<ItemOption> itemOptions = null;


        public Integer getItemId() {
            return itemId;
        }

        public void setItemId(Integer itemId) {
            this.itemId = itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public Integer getItemCategoryId() {
            return itemCategoryId;
        }

        public void setItemCategoryId(Integer itemCategoryId) {
            this.itemCategoryId = itemCategoryId;
        }

        public String getItemURL() {
            return itemURL;
        }

        public void setItemURL(String itemURL) {
            this.itemURL = itemURL;
        }

        public Double getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(Double itemPrice) {
            this.itemPrice = itemPrice;
        }

        public Double getItemOfferPrice() {
            return itemOfferPrice;
        }

        public void setItemOfferPrice(Double itemOfferPrice) {
            this.itemOfferPrice = itemOfferPrice;
        }

        public Integer getItemPriceId() {
            return itemPriceId;
        }

        public void setItemPriceId(Integer itemPriceId) {
            this.itemPriceId = itemPriceId;
        }

        public String getItemPriceUnit() {
            return itemPriceUnit;
        }

        public void setItemPriceUnit(String itemPriceUnit) {
            this.itemPriceUnit = itemPriceUnit;
        }

        public Integer getItemBrandId() {
            return itemBrandId;
        }

        public void setItemBrandId(Integer itemBrandId) {
            this.itemBrandId = itemBrandId;
        }

        public String getItemBrandName() {
            return itemBrandName;
        }

        public void setItemBrandName(String itemBrandName) {
            this.itemBrandName = itemBrandName;
        }

        public Boolean getHasOptions() {
            return hasOptions;
        }

        public void setHasOptions(Boolean hasOptions) {
            this.hasOptions = hasOptions;
        }

        public String getItemInstructions() {
            return itemInstructions;
        }

        public void setItemInstructions(String itemInstructions) {
            this.itemInstructions = itemInstructions;
        }

        public Integer getItemQuantity() {
            return itemQuantity;
        }

        public void setItemQuantity(Integer itemQuantity) {
            this.itemQuantity = itemQuantity;
        }

        public Integer getItemUniqueId() {
            return itemUniqueId;
        }

        public void setItemUniqueId(Integer itemUniqueId) {
            this.itemUniqueId = itemUniqueId;
        }

        public Double getItemTotalPrice() {
            return itemTotalPrice;
        }

        public void setItemTotalPrice(Double itemTotalPrice) {
            this.itemTotalPrice = itemTotalPrice;
        }

        public Boolean getItemIncludedInTotalPriceLimitation() {
            return itemIncludedInTotalPriceLimitation;
        }

        public void setItemIncludedInTotalPriceLimitation(Boolean itemIncludedInTotalPriceLimitation) {
            this.itemIncludedInTotalPriceLimitation = itemIncludedInTotalPriceLimitation;
        }

        public List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        public void setItemOptions(List<ItemOption> itemOptions) {
            this.itemOptions = itemOptions;
        }

    }
}

/*
 * Holds one price entry of a product: an id, a price, an offer price and a currency display name,
 * as listed in ProductItems.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductItemPrices {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Price")
    @Expose
    private Double price;
    /**
     * Boxed Double, null when OfferPrice is absent; nothing here decides whether the offer price
     * or the regular price applies.
     */
    @SerializedName("OfferPrice")
    @Expose
    private Double offerPrice;
    /**
     * The key is spelled CurrancyDisplayName and must keep matching the JSON, or the name reads as
     * null.
     */
    @SerializedName("CurrancyDisplayName")
    @Expose
    private String currancyDisplayName;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(Double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getCurrancyDisplayName() {
        return currancyDisplayName;
    }

    public void setCurrancyDisplayName(String currancyDisplayName) {
        this.currancyDisplayName = currancyDisplayName;
    }
}

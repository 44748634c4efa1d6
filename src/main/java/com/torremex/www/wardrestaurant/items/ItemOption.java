/*
 * Gson-mapped record with an id, a name, a parent id and a price, all read and written through
 * plain accessors with no validation.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One selected option of a basket line. The stored keys are camelCase.
 */
public class ItemOption {

    /**
     * A primitive, because BasketHelper compares two ids with ==.
     */
    @SerializedName("optionId")
    @Expose
    private int optionId;
    @SerializedName("optionName")
    @Expose
    private String optionName;
    /**
     * Boxed, unlike optionId, so it can be null when no parent id was stored.
     */
    @SerializedName("optionParentId")
    @Expose
    private Integer optionParentId;
    @SerializedName("optionPrice")
    @Expose
    private Double optionPrice;


    /**
     * Returns 0, not null, when the stored JSON had no optionId, so a missing id cannot be told
     * apart from an id of 0.
     */
    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public Integer getOptionParentId() {
        return optionParentId;
    }

    public void setOptionParentId(Integer optionParentId) {
        this.optionParentId = optionParentId;
    }

    public Double getOptionPrice() {
        return optionPrice;
    }

    public void setOptionPrice(Double optionPrice) {
        this.optionPrice = optionPrice;
    }
}

/*
 * Maps a promo-code check reply: a success flag, a status code, a promotion type, a value and a
 * minimum order amount. Each field is boxed, so each is null when its key is absent.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoCodeModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * PromotionCodeStatus and PromotionType are raw Integer codes; this class names neither, and
     * it does not apply Value to any order total.
     */
    @SerializedName("PromotionCodeStatus")
    @Expose
    private Integer promotionCodeStatus;
    @SerializedName("PromotionType")
    @Expose
    private Integer promotionType;
    @SerializedName("Value")
    @Expose
    private Double value;
    /**
     * Only stored here; no comparison against an order amount happens in this class.
     */
    @SerializedName("MinimumOrderAmount")
    @Expose
    private Double minimumOrderAmount;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Integer getPromotionCodeStatus() {
        return promotionCodeStatus;
    }

    public void setPromotionCodeStatus(Integer promotionCodeStatus) {
        this.promotionCodeStatus = promotionCodeStatus;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(Integer promotionType) {
        this.promotionType = promotionType;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Double getMinimumOrderAmount() {
        return minimumOrderAmount;
    }

    public void setMinimumOrderAmount(Double minimumOrderAmount) {
        this.minimumOrderAmount = minimumOrderAmount;
    }
}

/*
 * Maps a reply holding two date ranges, FromDate to ToDate and DeliveryFromDate to DeliveryToDate,
 * all kept as raw strings.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPossibilityResult {

    /**
     * No parsing or ordering check happens here, so the caller decides whether each start precedes
     * its end. The class has no success flag or Errors field, so a reply without these keys leaves
     * all four fields null.
     */
    @SerializedName("FromDate")
    @Expose
    private String fromDate;
    @SerializedName("ToDate")
    @Expose
    private String toDate;
    @SerializedName("DeliveryFromDate")
    @Expose
    private String deliveryFromDate;
    @SerializedName("DeliveryToDate")
    @Expose
    private String deliveryToDate;


    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getDeliveryFromDate() {
        return deliveryFromDate;
    }

    public void setDeliveryFromDate(String deliveryFromDate) {
        this.deliveryFromDate = deliveryFromDate;
    }

    public String getDeliveryToDate() {
        return deliveryToDate;
    }

    public void setDeliveryToDate(String deliveryToDate) {
        this.deliveryToDate = deliveryToDate;
    }
}

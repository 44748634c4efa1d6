/*
 * Maps an order-history reply: a success flag and a list of UserOrderModel summaries, each with an
 * id, creation and delivery date strings, a scheduled flag and a status code. It declares no
 * Errors field, so Gson drops an Errors key in this reply, and values pass through the accessors
 * unchanged.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel = null;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }

    public void setUserOrderModel(List<UserOrderModel> userOrderModel) {
        this.userOrderModel = userOrderModel;
    }

    /**
     * Non-static inner class, so a hand-built one needs an enclosing OrderHistoryItems instance.
     */
    public class UserOrderModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;
        /**
         * Boxed flag, null when IsScheduled is absent, so test it with Boolean.TRUE.equals rather
         * than unboxing it.
         */
        @SerializedName("IsScheduled")
        @Expose
        private Boolean isScheduled;
        /**
         * Read from the key StatusID, while OrderDetailItems reads its status from Status, so the
         * two classes cannot read the same JSON interchangeably.
         */
        @SerializedName("StatusID")
        @Expose
        private Integer statusID;


        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public Boolean getIsScheduled() {
            return isScheduled;
        }

        public void setIsScheduled(Boolean isScheduled) {
            this.isScheduled = isScheduled;
        }

        public Integer getStatusID() {
            return statusID;
        }

        public void setStatusID(Integer statusID) {
            this.statusID = statusID;
        }

    }
}

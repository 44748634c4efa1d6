/*
 * Maps a points-history reply: a success flag and a list of UserBalanceHistoryModel entries, each
 * with a trigger type, a point count, a source, three date strings and a status. Unlike
 * DataResponse and similar classes, it declares no Errors field, so Gson ignores an Errors key in
 * this reply.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPointsItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel = null;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<UserBalanceHistoryModel> getUserBalanceHistoryModel() {
        return userBalanceHistoryModel;
    }

    public void setUserBalanceHistoryModel(List<UserBalanceHistoryModel> userBalanceHistoryModel) {
        this.userBalanceHistoryModel = userBalanceHistoryModel;
    }

    /**
     * Non-static inner class, so building one by hand needs an enclosing MyPointsItems instance.
     */
    public class UserBalanceHistoryModel {

        /**
         * TriggerType and CurrentStatus are raw Integer codes, and this class maps neither of them
         * to a name.
         */
        @SerializedName("TriggerType")
        @Expose
        private Integer triggerType;
        /**
         * Boxed Integer: summing these with + unboxes each one, so a null count from a missing key
         * throws NullPointerException.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("Source")
        @Expose
        private String source;
        /**
         * CreationDate, ExpiryDate and ActivationDate stay as raw JSON strings; nothing here
         * parses or compares them, so their order is not checked.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("ActivationDate")
        @Expose
        private String activationDate;
        @SerializedName("CurrentStatus")
        @Expose
        private Integer currentStatus;


        public Integer getTriggerType() {
            return triggerType;
        }

        public void setTriggerType(Integer triggerType) {
            this.triggerType = triggerType;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getActivationDate() {
            return activationDate;
        }

        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public Integer getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(Integer currentStatus) {
            this.currentStatus = currentStatus;
        }

    }
}

/*
 * Holds the Gson-mapped reply of a reward lookup: a success flag, a list of errors and a list of
 * reward entries, each with title, description, expiry text, image address and two flags. Each
 * field is bound by @SerializedName to its capitalised JSON key and marked @Expose, so a Gson
 * built with excludeFieldsWithoutExposeAnnotation still reads it.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardItems {

    /**
     * Boxed Boolean, so it stays null when the reply has no IsSucceeded key; unboxing it straight
     * into a boolean would then throw NullPointerException.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Starts null and stays null when the key is absent, so callers must check for null as well as
     * for an empty list before iterating.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel = null;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    public void setRewardModel(List<RewardModel> rewardModel) {
        this.rewardModel = rewardModel;
    }

    /**
     * Declared non-static, so every RewardModel belongs to an enclosing RewardItems; creating one
     * by hand needs an outer object, as in items.new RewardModel().
     */
    public class RewardModel {

        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * Kept as the raw JSON text; no date parsing or checking happens here.
         */
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Boxed like the other flags, so a missing HasTaken or IsExpired key leaves null rather
         * than false.
         */
        @SerializedName("HasTaken")
        @Expose
        private Boolean hasTaken;
        @SerializedName("IsExpired")
        @Expose
        private Boolean isExpired;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Boolean getHasTaken() {
            return hasTaken;
        }

        public void setHasTaken(Boolean hasTaken) {
            this.hasTaken = hasTaken;
        }

        public Boolean getIsExpired() {
            return isExpired;
        }

        public void setIsExpired(Boolean isExpired) {
            this.isExpired = isExpired;
        }

    }
}

/*
 * Maps a points-scheme reply: a success flag, errors, and a list of TierModel entries, each with a
 * tier id, a name, minimum points, a cash amount per unit and a point count. Gson fills them from
 * PascalCase keys; the list keeps the JSON order, and nothing here sorts it by MinimumPoints.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointSchemaItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("TierModel")
    @Expose
    private List<TierModel> tierModel = null;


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

    public List<TierModel> getTierModel() {
        return tierModel;
    }

    public void setTierModel(List<TierModel> tierModel) {
        this.tierModel = tierModel;
    }

    /**
     * Non-static inner class, so hand-built instances need an enclosing PointSchemaItems, as in
     * outer.new TierModel().
     */
    public class TierModel {

        @SerializedName("TierId")
        @Expose
        private Integer tierId;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Boxed Integer; when comparing tiers, a null MinimumPoints from a missing key throws
         * NullPointerException on unboxing.
         */
        @SerializedName("MinimumPoints")
        @Expose
        private Integer minimumPoints;
        /**
         * Declared Integer, so a JSON value with a fraction such as 0.5 makes Gson fail with a
         * JsonSyntaxException instead of rounding it.
         */
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;
        /**
         * A separate key beside MinimumPoints; neither value is computed from the other here.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;


        public Integer getTierId() {
            return tierId;
        }

        public void setTierId(Integer tierId) {
            this.tierId = tierId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getMinimumPoints() {
            return minimumPoints;
        }

        public void setMinimumPoints(Integer minimumPoints) {
            this.minimumPoints = minimumPoints;
        }

        public Integer getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public void setEquivalentCashAmountPerUnit(Integer equivalentCashAmountPerUnit) {
            this.equivalentCashAmountPerUnit = equivalentCashAmountPerUnit;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

    }
}

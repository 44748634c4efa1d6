/*
 * Maps the JSON reply on a user's loyalty standing onto fields through Gson: success flag, errors,
 * point balance, a redeem conversion pair, a currency label, a visit count and redeemed and
 * expired point totals. Every field pairs @SerializedName with the capitalised JSON key and
 * @Expose, and the conversion pair is a nested JSON object read into the inner class. All numbers
 * are boxed Integers, so absent keys come back null rather than zero.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserLoyaltyItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Null means the key was missing; unboxing into int arithmetic would throw
     * NullPointerException in that case.
     */
    @SerializedName("Balance")
    @Expose
    private Integer balance;
    /**
     * The annotation must match the server's key spelling exactly, RedeemConvertionData; any other
     * spelling would leave this field null.
     */
    @SerializedName("RedeemConvertionData")
    @Expose
    private RedeemConvertionData redeemConvertionData;
    @SerializedName("CurrencyDisplayName")
    @Expose
    private String currencyDisplayName;
    @SerializedName("NumberOfVisits")
    @Expose
    private Integer numberOfVisits;
    @SerializedName("RedeemedPoints")
    @Expose
    private Integer redeemedPoints;
    @SerializedName("ExpiredPoints")
    @Expose
    private Integer expiredPoints;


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

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public RedeemConvertionData getRedeemConvertionData() {
        return redeemConvertionData;
    }

    public void setRedeemConvertionData(RedeemConvertionData redeemConvertionData) {
        this.redeemConvertionData = redeemConvertionData;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public void setCurrencyDisplayName(String currencyDisplayName) {
        this.currencyDisplayName = currencyDisplayName;
    }

    public Integer getNumberOfVisits() {
        return numberOfVisits;
    }

    public void setNumberOfVisits(Integer numberOfVisits) {
        this.numberOfVisits = numberOfVisits;
    }

    public Integer getRedeemedPoints() {
        return redeemedPoints;
    }

    public void setRedeemedPoints(Integer redeemedPoints) {
        this.redeemedPoints = redeemedPoints;
    }

    public Integer getExpiredPoints() {
        return expiredPoints;
    }

    public void setExpiredPoints(Integer expiredPoints) {
        this.expiredPoints = expiredPoints;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing UserLoyaltyItems object.
     */
    public class RedeemConvertionData {

        /**
         * Integer rather than a decimal type, so a fractional value in the JSON fails Gson's
         * conversion instead of being rounded.
         */
        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private Integer equivalentCashAmountPerUnit;
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;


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

/*
 * Maps a JSON response holding ordering settings, delivery fee ranges, per-day delivery rules, an
 * error list and a success flag onto plain Java fields through Gson. Each @SerializedName gives
 * the exact JSON key, and nested objects and arrays become the inner classes DeliveryFeesPrice,
 * DeliveryRuleModel and DeliveryRuleDefinitionsModel. The classes compute, validate and sort
 * nothing, so every getter returns exactly what was parsed or last set. Apart from
 * canOrderFromMerchant, every field is a reference type, so a key missing from the response reads
 * back as null and callers must check before unboxing.
 */
package com.torremex.www.wardrestaurant.ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.wardrestaurant.items.Errors;

import java.util.List;

/**
 * The outer fields are flat JSON keys, while deliveryFeesPrices, deliveryRuleModel and errors come
 * from nested structures that Gson parses into their own types.
 */
public class OrderSetupItems {

    /**
     * This is the only primitive field, so an absent key leaves it false rather than null, and a
     * missing value cannot be told apart from an explicit false.
     */
    @SerializedName("CanOrderFromMerchant")
    @Expose
    private boolean canOrderFromMerchant;
    /**
     * Nothing here ties this text to canOrderFromMerchant, so it may be null or filled whichever
     * way that flag reads.
     */
    @SerializedName("ReasonForStoppingOrder")
    @Expose
    private String reasonForStoppingOrder;
    /**
     * Numbers are kept as Double wrappers, so auto-unboxing a null one, for example in arithmetic,
     * throws NullPointerException.
     */
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    /**
     * The DeliveryRuleModel field uses the same JSON key name, but this one is read from the top
     * level of the response; the two copies are parsed and stored independently and may differ.
     */
    @SerializedName("OrderPreparationFromDuration")
    @Expose
    private Integer orderPreparationFromDuration;
    @SerializedName("OrderPreparationToDuration")
    @Expose
    private Integer orderPreparationToDuration;
    @SerializedName("MinimumPeriodToOrder")
    @Expose
    private Integer minimumPeriodToOrder;
    @SerializedName("OrderTotalPriceLimitation")
    @Expose
    private Double orderTotalPriceLimitation;
    /**
     * The explicit null initializer means an absent or JSON-null array leaves this null rather
     * than an empty list, so iteration needs a null check.
     */
    @SerializedName("DeliveryFeesPrices")
    @Expose
    private List<DeliveryFeesPrice> deliveryFeesPrices = null;
    @SerializedName("DeliveryRuleModel")
    @Expose
    private DeliveryRuleModel deliveryRuleModel;
    /**
     * As with deliveryFeesPrices, a response without this key leaves the list null.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * This is a boxed Boolean, so a response lacking the key yields null, and testing it directly
     * in an if would unbox and throw.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("UserBalance")
    @Expose
    private Double userBalance;


    public boolean getCanOrderFromMerchant() {
        return canOrderFromMerchant;
    }

    public void setCanOrderFromMerchant(boolean canOrderFromMerchant) {
        this.canOrderFromMerchant = canOrderFromMerchant;
    }

    public String getReasonForStoppingOrder() {
        return reasonForStoppingOrder;
    }

    public void setReasonForStoppingOrder(String reasonForStoppingOrder) {
        this.reasonForStoppingOrder = reasonForStoppingOrder;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public void setDeliveryFees(Double deliveryFees) {
        this.deliveryFees = deliveryFees;
    }

    public Integer getOrderPreparationFromDuration() {
        return orderPreparationFromDuration;
    }

    public void setOrderPreparationFromDuration(Integer orderPreparationFromDuration) {
        this.orderPreparationFromDuration = orderPreparationFromDuration;
    }

    public Integer getOrderPreparationToDuration() {
        return orderPreparationToDuration;
    }

    public void setOrderPreparationToDuration(Integer orderPreparationToDuration) {
        this.orderPreparationToDuration = orderPreparationToDuration;
    }

    public Double getOrderTotalPriceLimitation() {
        return orderTotalPriceLimitation;
    }

    public void setOrderTotalPriceLimitation(Double orderTotalPriceLimitation) {
        this.orderTotalPriceLimitation = orderTotalPriceLimitation;
    }

    public Double getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(Double userBalance) {
        this.userBalance = userBalance;
    }

    /**
     * The stored list itself is returned, so any change a caller makes to it is seen by every
     * later reader of this object.
     */
    public List<DeliveryFeesPrice> getDeliveryFeesPrices() {
        return deliveryFeesPrices;
    }

    public void setDeliveryFeesPrices(List<DeliveryFeesPrice> deliveryFeesPrices) {
        this.deliveryFeesPrices = deliveryFeesPrices;
    }

    public DeliveryRuleModel getDeliveryRuleModel() {
        return deliveryRuleModel;
    }

    public void setDeliveryRuleModel(DeliveryRuleModel deliveryRuleModel) {
        this.deliveryRuleModel = deliveryRuleModel;
    }

    public Integer getMinimumPeriodToOrder() {
        return minimumPeriodToOrder;
    }

    public void setMinimumPeriodToOrder(Integer minimumPeriodToOrder) {
        this.minimumPeriodToOrder = minimumPeriodToOrder;
    }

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

    /**
     * This is a non-static inner class, so creating one in code requires an enclosing
     * OrderSetupItems instance, as in outer.new DeliveryFeesPrice().
     */
    public class DeliveryFeesPrice {

        /**
         * One entry of the DeliveryFeesPrices array. The values are stored as received, with no
         * check that fromValue is at most toValue or that entries are sorted or non-overlapping.
         */
        @SerializedName("FromValue")
        @Expose
        private Double fromValue;
        @SerializedName("ToValue")
        @Expose
        private Double toValue;
        @SerializedName("Price")
        @Expose
        private Double price;

        public Double getFromValue() {
            return fromValue;
        }

        public void setFromValue(Double fromValue) {
            this.fromValue = fromValue;
        }

        public Double getToValue() {
            return toValue;
        }

        public void setToValue(Double toValue) {
            this.toValue = toValue;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

    }

    public class DeliveryRuleModel {

        /**
         * The minimum and maximum are independent Integers; nothing enforces minimum <= maximum,
         * and either may be null.
         */
        @SerializedName("MinimumDayToOrder")
        @Expose
        private Integer minimumDayToOrder;
        @SerializedName("MaximumDayToOrder")
        @Expose
        private Integer maximumDayToOrder;
        @SerializedName("OrderPreparationFromDuration")
        @Expose
        private Integer orderPreparationFromDuration;
        @SerializedName("OrderPreparationToDuration")
        @Expose
        private Integer orderPreparationToDuration;
        /**
         * The per-day entries keep the order of the JSON array, and the list is null when the key
         * is absent.
         */
        @SerializedName("DeliveryRuleDefinitionsModel")
        @Expose
        private List<DeliveryRuleDefinitionsModel> deliveryRuleDefinitionsModel = null;

        public Integer getMinimumDayToOrder() {
            return minimumDayToOrder;
        }

        public void setMinimumDayToOrder(Integer minimumDayToOrder) {
            this.minimumDayToOrder = minimumDayToOrder;
        }

        public Integer getMaximumDayToOrder() {
            return maximumDayToOrder;
        }

        public void setMaximumDayToOrder(Integer maximumDayToOrder) {
            this.maximumDayToOrder = maximumDayToOrder;
        }

        public Integer getOrderPreparationFromDuration() {
            return orderPreparationFromDuration;
        }

        public void setOrderPreparationFromDuration(Integer orderPreparationFromDuration) {
            this.orderPreparationFromDuration = orderPreparationFromDuration;
        }

        public Integer getOrderPreparationToDuration() {
            return orderPreparationToDuration;
        }

        public void setOrderPreparationToDuration(Integer orderPreparationToDuration) {
            this.orderPreparationToDuration = orderPreparationToDuration;
        }

        public List<DeliveryRuleDefinitionsModel> getDeliveryRuleDefinitionsModel() {
            return deliveryRuleDefinitionsModel;
        }

        public void setDeliveryRuleDefinitionsModel(List<DeliveryRuleDefinitionsModel> deliveryRuleDefinitionsModel) {
            this.deliveryRuleDefinitionsModel = deliveryRuleDefinitionsModel;
        }
        /**
         * This is nested inside the inner class DeliveryRuleModel, so constructing one in code
         * needs a DeliveryRuleModel instance, which in turn needs an OrderSetupItems.
         */
        public class DeliveryRuleDefinitionsModel {

            /**
             * Nothing here checks the range of dayId or that each value appears only once in the
             * list.
             */
            @SerializedName("DayId")
            @Expose
            private Integer dayId;
            /**
             * Each Boolean flag is null if its key is missing, so true, false and absent are three
             * distinct states.
             */
            @SerializedName("CanOrder")
            @Expose
            private Boolean canOrder;
            @SerializedName("CanDeliver")
            @Expose
            private Boolean canDeliver;
            /**
             * The times stay as raw strings; no format is parsed or checked here, so any
             * comparison requires the caller to parse them first.
             */
            @SerializedName("OrderFromTime")
            @Expose
            private String orderFromTime;
            @SerializedName("OrderToTime")
            @Expose
            private String orderToTime;
            @SerializedName("DeliveryFromTime")
            @Expose
            private String deliveryFromTime;
            @SerializedName("DeliveryToTime")
            @Expose
            private String deliveryToTime;

            public Integer getDayId() {
                return dayId;
            }

            public void setDayId(Integer dayId) {
                this.dayId = dayId;
            }

            public Boolean getCanOrder() {
                return canOrder;
            }

            public void setCanOrder(Boolean canOrder) {
                this.canOrder = canOrder;
            }

            public Boolean getCanDeliver() {
                return canDeliver;
            }

            public void setCanDeliver(Boolean canDeliver) {
                this.canDeliver = canDeliver;
            }

            public String getOrderFromTime() {
                return orderFromTime;
            }

            public void setOrderFromTime(String orderFromTime) {
                this.orderFromTime = orderFromTime;
            }

            public String getOrderToTime() {
                return orderToTime;
            }

            public void setOrderToTime(String orderToTime) {
                this.orderToTime = orderToTime;
            }

            public String getDeliveryFromTime() {
                return deliveryFromTime;
            }

            public void setDeliveryFromTime(String deliveryFromTime) {
                this.deliveryFromTime = deliveryFromTime;
            }

            public String getDeliveryToTime() {
                return deliveryToTime;
            }

            public void setDeliveryToTime(String deliveryToTime) {
                this.deliveryToTime = deliveryToTime;
            }

        }
    }
}

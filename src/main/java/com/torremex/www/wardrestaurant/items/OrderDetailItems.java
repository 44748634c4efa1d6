/*
 * Maps one order's detail reply: dates, a scheduled flag, a status code, money amounts with a
 * currency abbreviation, and a list of OrderItems, each with its own list of OrderItemOptions
 * holding only a name. The classes nest three levels deep as non-static inner classes, and Gson
 * fills them from the OrderItems and OrderItemOptions keys. No amount is computed here: subtotal,
 * discount, tax, delivery fees and total are all taken as sent, and nothing checks that they add
 * up.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailItems {

    /**
     * Boxed order id; null if the Id key was missing from the reply.
     */
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    @SerializedName("DeliveryDate")
    @Expose
    private String deliveryDate;
    @SerializedName("IsScheduled")
    @Expose
    private Boolean isScheduled;
    /**
     * Raw Integer status code, with no mapping to names in this class.
     */
    @SerializedName("Status")
    @Expose
    private Integer status;
    /**
     * Tax and TaxAmount are separate keys filled independently, and neither is derived from the
     * other here.
     */
    @SerializedName("Tax")
    @Expose
    private Double tax;
    @SerializedName("CurrencyAbbreviation")
    @Expose
    private String currencyAbbreviation;
    /**
     * The amounts are Double, so adding them shows binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004, not 0.3. Round or format the values before showing or comparing them.
     */
    @SerializedName("SubTotalAmount")
    @Expose
    private Double subTotalAmount;
    @SerializedName("DiscountAmount")
    @Expose
    private Double discountAmount;
    @SerializedName("TaxAmount")
    @Expose
    private Double taxAmount;
    @SerializedName("DeliveryFees")
    @Expose
    private Double deliveryFees;
    /**
     * Null when TotalAmount is absent; unboxing it into a double would then throw
     * NullPointerException.
     */
    @SerializedName("TotalAmount")
    @Expose
    private Double totalAmount;
    /**
     * Null, not an empty list, when the reply lacks OrderItems, so loop over it only after a null
     * check.
     */
    @SerializedName("OrderItems")
    @Expose
    private List<OrderItems> orderItems = null;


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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public void setCurrencyAbbreviation(String currencyAbbreviation) {
        this.currencyAbbreviation = currencyAbbreviation;
    }

    public Double getSubTotalAmount() {
        return subTotalAmount;
    }

    public void setSubTotalAmount(Double subTotalAmount) {
        this.subTotalAmount = subTotalAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getDeliveryFees() {
        return deliveryFees;
    }

    public void setDeliveryFees(Double deliveryFees) {
        this.deliveryFees = deliveryFees;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<OrderItems> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItems> orderItems) {
        this.orderItems = orderItems;
    }

    /**
     * Non-static inner class of OrderDetailItems, so a hand-built instance needs an enclosing
     * order, as in order.new OrderItems().
     */
    public class OrderItems {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("BrandId")
        @Expose
        private Integer brandId;
        @SerializedName("BrandName")
        @Expose
        private String brandName;
        @SerializedName("Url")
        @Expose
        private String url;
        /**
         * Boxed quantity, null when missing, so multiplying it by a price unboxes it and throws
         * NullPointerException.
         */
        @SerializedName("Quantity")
        @Expose
        private Integer quantity;
        /**
         * Taken as sent under the TotalPriceWithOptionItemsPrices key; this class does not add
         * option prices itself, since OrderItemOptions carries only a name.
         */
        @SerializedName("TotalPriceWithOptionItemsPrices")
        @Expose
        private Double totalPriceWithOptionItemsPrices;
        @SerializedName("SpecialInstructions")
        @Expose
        private String specialInstructions;
        /**
         * Null when the line has no OrderItemOptions key.
         */
        @SerializedName("OrderItemOptions")
        @Expose
        private List<OrderItemOptions> orderItemOptions = null;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getBrandId() {
            return brandId;
        }

        public void setBrandId(Integer brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public Double getTotalPriceWithOptionItemsPrices() {
            return totalPriceWithOptionItemsPrices;
        }

        public void setTotalPriceWithOptionItemsPrices(Double totalPriceWithOptionItemsPrices) {
            this.totalPriceWithOptionItemsPrices = totalPriceWithOptionItemsPrices;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public void setSpecialInstructions(String specialInstructions) {
            this.specialInstructions = specialInstructions;
        }

        public List<OrderItemOptions> getOrderItemOptions() {
            return orderItemOptions;
        }

        public void setOrderItemOptions(List<OrderItemOptions> orderItemOptions) {
            this.orderItemOptions = orderItemOptions;
        }

        /**
         * Holds only the option's Name, so Gson ignores any other keys in an option entry. It is
         * nested two levels deep, so a hand-built one needs an enclosing OrderItems instance.
         */
        public class OrderItemOptions {

            @SerializedName("Name")
            @Expose
            private String name;


            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

        }

    }
}

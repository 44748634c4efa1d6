/*
 * Maps a product reply onto Java fields through Gson. The top level holds a success flag, errors,
 * the product's identity and brand, ordering flags and a price limit, plus three lists for images,
 * prices and option groups. Each ProductItemOptions holds its own list of OptionItems, so one
 * group's choices are read as getProductItemOptions().get(i).getOptionItems(). Boxed fields stay
 * null when the JSON lacks their key, while the primitive booleans fall back to false.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddToBasketNetworkItems {

    /**
     * Boxed, so it is null when the server leaves the key out, and unboxing a missing value throws
     * NullPointerException.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Starts as null and stays null if the reply has no Errors key, so a missing list and an empty
     * list are different cases.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Integer rather than int: a missing or JSON-null Id leaves it null.
     */
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("BrandId")
    @Expose
    private Integer brandId;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * Boxed, unlike HasOptions, so a caller sees three states: true, false, or null when the key
     * is absent.
     */
    @SerializedName("HasOnlineOrdering")
    @Expose
    private Boolean hasOnlineOrdering;
    /**
     * These two are primitives because they are copied into the basket JSON, where a null
     * value would drop the key.
     */
    @SerializedName("HasOptions")
    @Expose
    private boolean hasOptions;
    @SerializedName("IncludedInTotalPriceLimitation")
    @Expose
    private boolean includedInTotalPriceLimitation;
    /**
     * Double, null when absent; a JSON number written as 150 or 150.0 both read as 150.0.
     */
    @SerializedName("OrderTotalPriceLimitation")
    @Expose
    private Double orderTotalPriceLimitation;
    /**
     * Each element becomes a ProductItemImageModel holding a single Url.
     */
    @SerializedName("ProductItemImageModel")
    @Expose
    private List<ProductItemImageModel> productItemImageModel = null;
    /**
     * Null when the key is missing, and an empty list when the server sends an empty array.
     */
    @SerializedName("ProductItemPriceModel")
    @Expose
    private List<ProductItemPrices> productItemPriceModel = null;
    /**
     * Option groups for the product; each group carries its own OptionItems list.
     */
    @SerializedName("ProductItemOptions")
    @Expose
    private List<ProductItemOptions> productItemOptions = null;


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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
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

    public Boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public void setHasOnlineOrdering(Boolean hasOnlineOrdering) {
        this.hasOnlineOrdering = hasOnlineOrdering;
    }

    public boolean getHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public boolean getIncludedInTotalPriceLimitation() {
        return includedInTotalPriceLimitation;
    }

    public void setIncludedInTotalPriceLimitation(boolean includedInTotalPriceLimitation) {
        this.includedInTotalPriceLimitation = includedInTotalPriceLimitation;
    }

    public Double getOrderTotalPriceLimitation() {
        return orderTotalPriceLimitation;
    }

    public void setOrderTotalPriceLimitation(Double orderTotalPriceLimitation) {
        this.orderTotalPriceLimitation = orderTotalPriceLimitation;
    }

    public List<ProductItemImageModel> getProductItemImageModel() {
        return productItemImageModel;
    }

    public void setProductItemImageModel(List<ProductItemImageModel> productItemImageModel) {
        this.productItemImageModel = productItemImageModel;
    }

    public List<ProductItemPrices> getProductItemPriceModel() {
        return productItemPriceModel;
    }

    public void setProductItemPriceModel(List<ProductItemPrices> productItemPriceModel) {
        this.productItemPriceModel = productItemPriceModel;
    }

    public List<ProductItemOptions> getProductItemOptions() {
        return productItemOptions;
    }

    public void setProductItemOptions(List<ProductItemOptions> productItemOptions) {
        this.productItemOptions = productItemOptions;
    }

    /**
     * Wraps one image address; only the Url key is read into it.
     */
    public class ProductItemImageModel {

        @SerializedName("Url")
        @Expose
        private String url;


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * One option group: its id, a numeric type whose values this class does not interpret, a
     * label, a cap on how many items may be picked, and the items themselves.
     */
    public class ProductItemOptions {

        @SerializedName("OptionId")
        @Expose
        private Integer optionId;
        @SerializedName("OptionType")
        @Expose
        private Integer optionType;
        /**
         * The JSON key must stay spelled OptionLable exactly, because Gson matches keys case by
         * case and would otherwise leave this field null.
         */
        @SerializedName("OptionLable")
        @Expose
        private String optionLable;
        /**
         * Stored as sent; this class does not count selected items against it.
         */
        @SerializedName("MaximumNumberToSelect")
        @Expose
        private Integer maximumNumberToSelect;
        /**
         * Items in this group; null when the group has no OptionItems key.
         */
        @SerializedName("OptionItems")
        @Expose
        private List<OptionItems> optionItems = null;


        public Integer getOptionId() {
            return optionId;
        }

        public void setOptionId(Integer optionId) {
            this.optionId = optionId;
        }

        public Integer getOptionType() {
            return optionType;
        }

        public void setOptionType(Integer optionType) {
            this.optionType = optionType;
        }

        public String getOptionLable() {
            return optionLable;
        }

        public void setOptionLable(String optionLable) {
            this.optionLable = optionLable;
        }

        public Integer getMaximumNumberToSelect() {
            return maximumNumberToSelect;
        }

        public void setMaximumNumberToSelect(Integer maximumNumberToSelect) {
            this.maximumNumberToSelect = maximumNumberToSelect;
        }

        public List<OptionItems> getOptionItems() {
            return optionItems;
        }

        public void setOptionItems(List<OptionItems> optionItems) {
            this.optionItems = optionItems;
        }

    }

    /**
     * One choice inside an option group, with its own id, name and price.
     */
    public class OptionItems {

        @SerializedName("ProductOptionItemId")
        @Expose
        private Integer productOptionItemId;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Null if the server omits Price, so adding it to a total needs a null check first.
         */
        @SerializedName("Price")
        @Expose
        private Double price;
        /**
         * A primitive: selection state kept on the phone, false when the key is absent.
         */
        @SerializedName("IsSelected")
        @Expose
        private boolean isSelected;


        public Integer getProductOptionItemId() {
            return productOptionItemId;
        }

        public void setProductOptionItemId(Integer productOptionItemId) {
            this.productOptionItemId = productOptionItemId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

    }
}

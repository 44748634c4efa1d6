/*
 * Maps one product: id, name, image URL, brand id and brand name, and a list of ProductItemPrices
 * entries. ProductsItems wraps a list of these, and each product's prices come from its own
 * ProductItemPrices array.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductItems {

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    /**
     * Boxed, so compare brand ids with equals, because == on two Integer objects compares
     * references.
     */
    @SerializedName("BrandId")
    @Expose
    private Integer brandId;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * Null, not empty, when the product has no ProductItemPrices key. A list of several entries is
     * kept in JSON order, and none is marked as the default here.
     */
    @SerializedName("ProductItemPrices")
    @Expose
    private List<ProductItemPrices> productItemPrices = null;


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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public List<ProductItemPrices> getProductItemPrices() {
        return productItemPrices;
    }

    public void setProductItemPrices(List<ProductItemPrices> productItemPrices) {
        this.productItemPrices = productItemPrices;
    }
}

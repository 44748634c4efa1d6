/*
 * Wraps the brand list reply: the array under the BrandModel key is read into a list of
 * BrandModel, or left null when the key is missing.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandsItems {

    @SerializedName("BrandModel")
    @Expose
    private List<BrandModel> brandModel = null;


    public List<BrandModel> getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(List<BrandModel> brandModel) {
        this.brandModel = brandModel;
    }
}

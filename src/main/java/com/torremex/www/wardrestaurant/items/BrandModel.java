/*
 * One brand entry as Gson reads it: an id, a name, an image, busy and order-acceptance flags, a
 * most-popular image and text, and whether the brand has a daily dish. BrandsItems holds a list of
 * these.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandModel {

    /**
     * Boxed id, null when the key is absent.
     */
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
     * IsBusy, CanRecieveOrder and HasDailyDish are boxed Booleans, so each can be true, false or
     * null when its key is missing.
     */
    @SerializedName("IsBusy")
    @Expose
    private Boolean isBusy;
    /**
     * The key must stay spelled CanRecieveOrder to match the reply.
     */
    @SerializedName("CanRecieveOrder")
    @Expose
    private Boolean canRecieveOrder;
    /**
     * MostPopularImageUrl and MostPopularText are independent Strings, so either may be null
     * without the other.
     */
    @SerializedName("MostPopularImageUrl")
    @Expose
    private String mostPopularImageUrl;
    @SerializedName("MostPopularText")
    @Expose
    private String mostPopularText;
    @SerializedName("HasDailyDish")
    @Expose
    private Boolean hasDailyDish;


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

    public Boolean getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(Boolean isBusy) {
        this.isBusy = isBusy;
    }

    public Boolean getCanRecieveOrder() {
        return canRecieveOrder;
    }

    public void setCanRecieveOrder(Boolean canRecieveOrder) {
        this.canRecieveOrder = canRecieveOrder;
    }

    public String getMostPopularImageUrl() {
        return mostPopularImageUrl;
    }

    public void setMostPopularImageUrl(String mostPopularImageUrl) {
        this.mostPopularImageUrl = mostPopularImageUrl;
    }

    public String getMostPopularText() {
        return mostPopularText;
    }

    public void setMostPopularText(String mostPopularText) {
        this.mostPopularText = mostPopularText;
    }

    public Boolean getHasDailyDish() {
        return hasDailyDish;
    }

    public void setHasDailyDish(Boolean hasDailyDish) {
        this.hasDailyDish = hasDailyDish;
    }
}

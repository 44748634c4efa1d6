/*
 * Reads one brand's details reply through Gson: a success flag, image and description text, and
 * four link strings for a website and social pages.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandDetails {

    /**
     * Null when the key is absent, and unboxing it then throws NullPointerException.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Image address as text; null if not sent.
     */
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Links are plain Strings with no URL check, so any of them can be null or empty.
     */
    @SerializedName("WebSiteUrl")
    @Expose
    private String webSiteUrl;
    @SerializedName("FaceBookUrl")
    @Expose
    private String faceBookUrl;
    @SerializedName("InstagramUrl")
    @Expose
    private String instagramUrl;
    /**
     * The JSON key is TiwtterUrl as written; changing the string here would leave the field null.
     */
    @SerializedName("TiwtterUrl")
    @Expose
    private String tiwtterUrl;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public String getFaceBookUrl() {
        return faceBookUrl;
    }

    public void setFaceBookUrl(String faceBookUrl) {
        this.faceBookUrl = faceBookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getTiwtterUrl() {
        return tiwtterUrl;
    }

    public void setTiwtterUrl(String tiwtterUrl) {
        this.tiwtterUrl = tiwtterUrl;
    }
}

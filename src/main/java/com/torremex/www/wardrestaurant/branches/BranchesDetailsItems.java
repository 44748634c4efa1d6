/*
 * Gson model of a branch-details response: the success flag and error list, plus the branch's
 * name, address, phone, opening hours, image URL and coordinates. Each field is mapped from its
 * JSON key by @SerializedName. Boxed types let an absent key stay null, and BranchDetails tests
 * the image URL and coordinates for that.
 */
package com.torremex.www.wardrestaurant.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.wardrestaurant.items.Errors;

import java.util.List;

public class BranchesDetailsItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the response has no Errors key; BranchDetails reads element 0 only when the result
     * is unsuccessful.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("PhoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("OpeningHours")
    @Expose
    private String openingHours;
    /**
     * May be null or empty; BranchDetails loads an image only when it is neither.
     */
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    /**
     * Null when absent. The directions button needs both this and longitude, and their values form
     * the geo: point in the form lat,lng.
     */
    @SerializedName("Latitude")
    @Expose
    private Double latitude;
    @SerializedName("Longitude")
    @Expose
    private Double longitude;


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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}

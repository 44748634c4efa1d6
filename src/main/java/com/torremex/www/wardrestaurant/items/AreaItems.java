/*
 * Holds an area lookup reply through Gson: a success flag, an error list and the areas, which
 * reuse the city element type CityItems.CitiesList.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaItems {

    /**
     * Null when the key is absent, and unboxing it then throws NullPointerException.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Stays null unless the reply has an Errors key.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Areas have the same Id and Name shape as cities, so CitiesAdapter can list them.
     */
    @SerializedName("AreasList")
    @Expose
    private List<CityItems.CitiesList> areasList = null;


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

    public List<CityItems.CitiesList> getAreasList() {
        return areasList;
    }

    public void setAreasList(List<CityItems.CitiesList> areasList) {
        this.areasList = areasList;
    }
}

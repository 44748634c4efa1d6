/*
 * Maps a city-list reply: a success flag, errors, and a list of CitiesList entries, each holding
 * an id and a name. Gson fills the nested list from the CitiesList key, and the accessors neither
 * copy nor check it, so an absent key leaves it null.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("CitiesList")
    @Expose
    private List<CitiesList> citiesList = null;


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

    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    public void setCitiesList(List<CitiesList> citiesList) {
        this.citiesList = citiesList;
    }

    /**
     * This is a non-static inner class, so code that builds one by hand needs an enclosing
     * CityItems instance, as in outer.new CitiesList().
     */
    public class CitiesList {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;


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

    }
}

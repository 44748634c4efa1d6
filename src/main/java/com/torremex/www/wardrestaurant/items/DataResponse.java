/*
 * Maps a generic reply with a success flag, an error list and a single Data value kept as a
 * string, all read through plain pass-through accessors.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponse {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * A string even where it holds a number: callers use Integer.parseInt on it.
     */
    @SerializedName("Data")
    @Expose
    private String data;


    /**
     * Returns a boxed Boolean, so using this getter directly in an if unboxes it and throws
     * NullPointerException when the reply lacked IsSucceeded.
     */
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Maps a reply body holding only an Errors list, with no success flag; the list is null when the
 * key is absent.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorModel {

    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;


    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }
}

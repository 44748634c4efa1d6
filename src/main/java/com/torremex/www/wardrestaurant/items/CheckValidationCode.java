/*
 * Holds the JSON reply to a validation-code check, which Gson fills from PascalCase keys: a
 * success flag, an error list, a session token and a profile-completed flag. The getters and
 * setters do no checks, so each value is whatever the JSON held, or null when its key was missing.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckValidationCode {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("SessionToken")
    @Expose
    private String sessionToken;
    @SerializedName("IsProfileCompleted")
    @Expose
    private Boolean isProfileCompleted;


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

    /**
     * Null when the reply carried no SessionToken key, so callers must test it before storing or
     * sending it.
     */
    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Boolean getIsProfileCompleted() {
        return isProfileCompleted;
    }

    public void setIsProfileCompleted(Boolean isProfileCompleted) {
        this.isProfileCompleted = isProfileCompleted;
    }
}

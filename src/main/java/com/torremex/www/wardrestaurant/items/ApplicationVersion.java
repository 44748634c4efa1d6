/*
 * Reads the server's version check through Gson: the version text, a forced-update flag, a last
 * update date, and whether orders are accepted, with a reason when they are not.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationVersion {

    /**
     * Kept as text; this class does no version comparison.
     */
    @SerializedName("VersionNumber")
    @Expose
    private String versionNumber;
    @SerializedName("ForceUpdate")
    @Expose
    private Boolean forceUpdate;
    /**
     * The date stays raw text; no parsing or format check happens here.
     */
    @SerializedName("LastDateToUpdate")
    @Expose
    private String lastDateToUpdate;
    /**
     * The key must stay spelled CanRecieveOrder to match the JSON; the field is null when the key
     * is absent.
     */
    @SerializedName("CanRecieveOrder")
    @Expose
    private Boolean canRecieveOrder;
    @SerializedName("ReasonForStoppingOrder")
    @Expose
    private String reasonForStoppingOrder;


    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getLastDateToUpdate() {
        return lastDateToUpdate;
    }

    public void setLastDateToUpdate(String lastDateToUpdate) {
        this.lastDateToUpdate = lastDateToUpdate;
    }

    public Boolean getCanRecieveOrder() {
        return canRecieveOrder;
    }

    public void setCanRecieveOrder(Boolean canRecieveOrder) {
        this.canRecieveOrder = canRecieveOrder;
    }

    public String getReasonForStoppingOrder() {
        return reasonForStoppingOrder;
    }

    public void setReasonForStoppingOrder(String reasonForStoppingOrder) {
        this.reasonForStoppingOrder = reasonForStoppingOrder;
    }
}

/*
 * Maps a rewards-list reply: a success flag, errors, and a Data list of Datum entries, each with
 * an id, a title, a description, a NumberOfPoints value and an image URL. Its Data key holds an
 * array, while in DataResponse Data is a string, so the two classes cannot read the same reply.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedemptionRewardsModel {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    /**
     * Null when Data is absent. If a reply sends Data as a string instead of an array, Gson fails
     * with a JsonSyntaxException rather than leaving the list null.
     */
    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;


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

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so a hand-built Datum needs an enclosing RedemptionRewardsModel
     * instance.
     */
    public class Datum {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Title")
        @Expose
        private String title;
        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * Boxed Integer, null if the key is missing, so unboxing it throws NullPointerException.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private Integer numberOfPoints;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;


        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getNumberOfPoints() {
            return numberOfPoints;
        }

        public void setNumberOfPoints(Integer numberOfPoints) {
            this.numberOfPoints = numberOfPoints;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

    }
}

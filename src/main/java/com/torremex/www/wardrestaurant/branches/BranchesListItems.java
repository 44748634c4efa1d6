/*
 * Gson model of a branch list response. The "BranchModel" key holds a list whose entries each
 * carry an id, a name and an image URL.
 */
package com.torremex.www.wardrestaurant.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesListItems {

    /**
     * Stays null when the response has no BranchModel key, rather than becoming an empty list.
     */
    @SerializedName("BranchModel")
    @Expose
    private List<BranchModel> branchModel = null;


    public List<BranchModel> getBranchModel() {
        return branchModel;
    }

    public void setBranchModel(List<BranchModel> branchModel) {
        this.branchModel = branchModel;
    }

    /**
     * One entry of the list; Id is boxed, so a missing id reads as null rather than 0.
     */
    public class BranchModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;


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

    }
}

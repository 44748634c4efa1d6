/*
 * Reads a category list reply through Gson: a success flag, a total result count and a list of
 * CategoryModel entries. Each entry describes one category with its name, background image,
 * sub-category and ordering flags, and opening hours.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * A count reported by the server and kept apart from the list; nothing here checks that it
     * equals getCategoryModel().size().
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    /**
     * Null when the key is missing; an empty array gives an empty list.
     */
    @SerializedName("CategoryModel")
    @Expose
    private List<CategoryModel> categoryModel = null;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public void setTotalNumberofResult(Integer totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }

    public List<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(List<CategoryModel> categoryModel) {
        this.categoryModel = categoryModel;
    }

    /**
     * One category. All fields are boxed or Strings, so a missing key leaves null rather than 0 or
     * false.
     */
    public class CategoryModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Image address as text, null if the server omits it.
         */
        @SerializedName("BackgroundImageUrl")
        @Expose
        private String backgroundImageUrl;
        /**
         * HasSubCategory, IsMostPopular and CanBeOrdered each have three states: true, false, or
         * null when absent.
         */
        @SerializedName("HasSubCategory")
        @Expose
        private Boolean hasSubCategory;
        @SerializedName("IsMostPopular")
        @Expose
        private Boolean isMostPopular;
        @SerializedName("CanBeOrdered")
        @Expose
        private Boolean canBeOrdered;
        /**
         * Opening hours stay raw text; nothing here parses them into times.
         */
        @SerializedName("OpeningHours")
        @Expose
        private String openingHours;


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

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public void setBackgroundImageUrl(String backgroundImageUrl) {
            this.backgroundImageUrl = backgroundImageUrl;
        }

        public Boolean getHasSubCategory() {
            return hasSubCategory;
        }

        public void setHasSubCategory(Boolean hasSubCategory) {
            this.hasSubCategory = hasSubCategory;
        }

        public Boolean getIsMostPopular() {
            return isMostPopular;
        }

        public void setIsMostPopular(Boolean isMostPopular) {
            this.isMostPopular = isMostPopular;
        }

        public Boolean getCanBeOrdered() {
            return canBeOrdered;
        }

        public void setCanBeOrdered(Boolean canBeOrdered) {
            this.canBeOrdered = canBeOrdered;
        }

        public String getOpeningHours() {
            return openingHours;
        }

        public void setOpeningHours(String openingHours) {
            this.openingHours = openingHours;
        }

    }
}

/*
 * Reads a branch lookup reply through Gson, wrapped in one Branches object. That object splits
 * branches into a list within range, a single out-of-range branch and a list of all branches.
 * AllBranches subclasses WithinTheRangeBranch, so all three groups share the Id, Name and
 * TableNumber fields.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchesLocation {

    /**
     * Null if the reply lacks the Branches key, in which case none of the groups can be read.
     */
    @SerializedName("Branches")
    @Expose
    private Branches branches;


    public Branches getBranches() {
        return branches;
    }

    public void setBranches(Branches branches) {
        this.branches = branches;
    }

    public class Branches {

        /**
         * Null when the key is missing; an empty array yields an empty list.
         */
        @SerializedName("WithinTheRangeBranches")
        @Expose
        private List<WithinTheRangeBranch> withinTheRangeBranches = null;
        /**
         * A single object, not a list, even though it uses the AllBranches type; null when absent.
         */
        @SerializedName("OutSideTheRangeBranch")
        @Expose
        private AllBranches outSideTheRangeBranch;
        @SerializedName("AllBranches")
        @Expose
        private List<AllBranches> allBranches = null;


        public List<WithinTheRangeBranch> getWithinTheRangeBranches() {
            return withinTheRangeBranches;
        }

        public void setWithinTheRangeBranches(List<WithinTheRangeBranch> withinTheRangeBranches) {
            this.withinTheRangeBranches = withinTheRangeBranches;
        }

        public AllBranches getOutSideTheRangeBranch() {
            return outSideTheRangeBranch;
        }

        public void setOutSideTheRangeBranch(AllBranches outSideTheRangeBranch) {
            this.outSideTheRangeBranch = outSideTheRangeBranch;
        }

        public List<AllBranches> getAllBranches() {
            return allBranches;
        }

        public void setAllBranches(List<AllBranches> allBranches) {
            this.allBranches = allBranches;
        }

    }

    public class WithinTheRangeBranch {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Boxed table number, null when the key is absent or null in the JSON.
         */
        @SerializedName("TableNumber")
        @Expose
        private Integer tableNumber;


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

        public Integer getTableNumber() {
            return tableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            this.tableNumber = tableNumber;
        }

    }

    /**
     * Adds no fields: Gson fills the inherited Id, Name and TableNumber keys declared in the
     * superclass.
     */
    public class AllBranches extends WithinTheRangeBranch {
    }
}

/*
 * Holds a list of addresses from the server through Gson: a success flag and a list of Address
 * entries, each with an id, a name, a city, the address text and a delivery fee.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the Addresses key is absent; an empty JSON array gives an empty list instead.
     */
    @SerializedName("Addresses")
    @Expose
    private List<Address> addresses = null;


    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /**
     * One address row. Every field is boxed or a String, so any of them can be null when its key
     * is missing.
     */
    public class Address {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("CityName")
        @Expose
        private String cityName;
        @SerializedName("Address")
        @Expose
        private String address;
        /**
         * Delivery fee as a Double, so a JSON value of 10 reads as 10.0; null if omitted.
         */
        @SerializedName("DeliveryFees")
        @Expose
        private Double deliveryFees;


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

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Double getDeliveryFees() {
            return deliveryFees;
        }

        public void setDeliveryFees(Double deliveryFees) {
            this.deliveryFees = deliveryFees;
        }

    }
}

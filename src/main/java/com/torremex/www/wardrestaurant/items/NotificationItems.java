/*
 * Maps a notification-list reply: a success flag, errors, and NotificationList entries, each
 * carrying an id, a subject, a message, a creation date string and a read flag. Gson fills
 * everything from PascalCase keys, and the accessors pass values through unchanged.
 */
package com.torremex.www.wardrestaurant.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationItems {

    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList = null;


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

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<NotificationList> notificationList) {
        this.notificationList = notificationList;
    }

    /**
     * Non-static inner class, so constructing one outside Gson needs an enclosing
     * NotificationItems instance.
     */
    public class NotificationList {

        /**
         * Boxed id, null when the entry lacked Id; use equals for comparisons, since == on Integer
         * compares references.
         */
        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Subject")
        @Expose
        private String subject;
        @SerializedName("Message")
        @Expose
        private String message;
        /**
         * Kept as the raw JSON text; no date parsing happens in this class.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Maps the JSON key IsReaded. Renaming the Java field does no harm, but the SerializedName
         * string must match the key exactly or the flag stays null.
         */
        @SerializedName("IsReaded")
        @Expose
        private Boolean isReaded;


        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public Boolean getIsReaded() {
            return isReaded;
        }

        public void setIsReaded(Boolean isReaded) {
            this.isReaded = isReaded;
        }

    }
}

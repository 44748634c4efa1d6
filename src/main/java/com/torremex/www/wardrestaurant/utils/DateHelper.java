/*
 * Formats server date strings for display, using the locale built from
 * GlobalConstants.UserLanguage. Each parser first turns a 'T' separator into a space, so both
 * "yyyy-MM-ddTHH:mm:ss" and the space-separated form are accepted. A null input gives an empty
 * string.
 */
package com.torremex.www.wardrestaurant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    public static String convertDate(long time) {
        // Formats epoch milliseconds as hour, minutes and an am/pm marker in the device time zone.
        // For example, 14:05 shows as 2:05 PM in an English locale.
        return new SimpleDateFormat("h:mm a", new Locale(GlobalConstants.UserLanguage)).format(new Date(time));
    }


    /**
     * Keeps only the date part, as year/month/day. If parsing fails, the input is returned with
     * 'T' replaced but not trimmed.
     */
    public static String setCorrectDate(String dateStr) {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale(GlobalConstants.UserLanguage));
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy/MM/dd", new Locale(GlobalConstants.UserLanguage));
        if (dateStr != null) {
            dateStr = dateStr.replace("T", " ");
            try {
                Date date = inFormat.parse(dateStr.trim());
                dateStr = outFormat.format(date);

            } catch (ParseException e) {

            }
            return dateStr;
        }
        return "";
    }

    /**
     * Parses the time as UTC and shows it in the device's time zone, with the offset that zone has
     * at that time.
     */
    public static String setCorrectTimeZone(String dateStr) {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", new Locale(GlobalConstants.UserLanguage));
        inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long outTime;
        if (dateStr != null) {
            dateStr = dateStr.replace("T", " ");
            try {
                outTime = inFormat.parse(dateStr.trim()).getTime();
            } catch (ParseException e) {
                // Unparsable input shows the current time.
                outTime = System.currentTimeMillis();
            }
        } else {
            return "";
        }

        return convertDate(outTime);
    }

    /**
     * Unlike setCorrectTimeZone, this parses in the device's default time zone, so the shown time
     * has no offset applied. Unparsable input shows the current time.
     */
    public static String getDeliveryTime(String dateStr) {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", new Locale(GlobalConstants.UserLanguage));
        long outTime;
        if (dateStr != null) {
            dateStr = dateStr.replace("T", " ");
            try {
                outTime = inFormat.parse(dateStr.trim()).getTime();
            } catch (ParseException e) {
                outTime = System.currentTimeMillis();
            }
        } else {
            return "";
        }
        return convertDate(outTime);
    }
}

/*
 * Shared string names: App and Cache, plus the item keys Id and Val.
 */
package com.torremex.www.wardrestaurant.database;

public class DatabaseConstants {
    public static String App = "app";
    public static String Cache = "cache";

    ////// items
    public static String Id = "id";
    public static String Val = "val";
}

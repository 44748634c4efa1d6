package com.torremex.www.wardrestaurant.utils;

import com.torremex.www.wardrestaurant.database.DataBaseAdapter;

/**
 * App-wide state set at run time.
 */
public class GlobalConstants {
    /**
     * "ar" or "en"; null until Splash or Master reads the stored choice.
     */
    public static String UserLanguage;
    /**
     * 1 for Arabic, 2 for English; sent with every request as the UserLanguage header.
     */
    public static int UserLanguageValue;
    public static int openAppCount;
    /**
     * Shared adapter; it keeps no state of its own, so one instance serves every screen.
     */
    public static DataBaseAdapter db = new DataBaseAdapter();
}

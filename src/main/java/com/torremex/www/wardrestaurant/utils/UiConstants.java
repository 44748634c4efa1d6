package com.torremex.www.wardrestaurant.utils;

import android.graphics.Color;

/**
 * Colours used from code; they match the colour resources of the same meaning.
 */
public class UiConstants {

    public static class Colors {
        public static int colorBlack = Color.parseColor("#000000");
        public static int colorWhite = Color.parseColor("#FFFFFF");
        public static int colorAccent = Color.parseColor("#EF6C00");
        public static int colorRed = Color.parseColor("#C62828");
    }
}

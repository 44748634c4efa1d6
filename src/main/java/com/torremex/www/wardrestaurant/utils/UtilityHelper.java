package com.torremex.www.wardrestaurant.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: preferences, formatting and widget tweaks.
 */
public class UtilityHelper {

    private static int lastUniqueId;

    /**
     * Reads a string from the default preferences; null when it was never stored.
     */
    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putPref(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The signed-in user's session token, stored under the preference "SessionToken"; null when
     * signed out.
     */
    public static String getSessionToken(Context context) {
        return getPref("SessionToken", context);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(4.444, 2) is 4.44.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds a money amount to two decimal places.
     */
    public static double round(double value) {
        return round(value, 2);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Formats a time given as epoch milliseconds in a string, in the current locale.
     */
    public static String convertDate(String epochMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(epochMillis)));
    }

    /**
     * Replaces the digits 0-9 with Arabic-Indic digits.
     */
    public static String replaceArabicNumbers(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            result.append(c >= '0' && c <= '9' ? (char) ('\u0660' + (c - '0')) : c);
        }
        return result.toString();
    }

    public static void tintWidget(EditText editText, int color) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    /**
     * Lets through English and Arabic letters, digits and spaces only.
     */
    public static InputFilter getEditTextFilterENARWithNumbers() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || Character.isDigit(c) || c == ' '
                            || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC)
                        kept.append(c);
                }
                return kept.length() == end - start ? null : kept.toString();
            }
        };
    }

    /**
     * A positive int id, different on every call (from the clock, so also across restarts).
     */
    public static synchronized int generateUniqueId() {
        int id = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
        if (id <= lastUniqueId)
            id = lastUniqueId + 1;
        lastUniqueId = id;
        return id;
    }

    /**
     * The text with the first occurrence of part in the given colour.
     */
    public static Spannable colorized(String text, String part, int color) {
        Spannable spannable = new SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0)
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static void ChangeIconColor(ImageView imageView, Drawable drawable, int color) {
        Drawable icon = drawable.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(icon);
    }
}

/*
 * Static helpers that build and show popups, mostly MaterialDialog. Helpers that take an Activity
 * use the shared static color, and some of them skip a null activity. Helpers that take a
 * WeakReference call get() several times with no check, so the activity must still be alive when
 * they run.
 */
package com.torremex.www.wardrestaurant.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.SignUp;

import java.lang.ref.WeakReference;

public class Dialogs {
    /**
     * Public and mutable, and read when each dialog is built. Changing it affects every dialog
     * built afterwards by the helpers that use it.
     */
    public static int color = Color.parseColor("#000000");

    /**
     * Returns true at once when connected. Otherwise it shows the dialog and returns false without
     * waiting for the user. When finish is true, pressing OK also closes the activity.
     */
    public static boolean isConnectedDialog(final Activity activity, final boolean finish) {
        if (Connectivity.isConnected(activity)) {
            return true;
        } else {


            new MaterialDialog.Builder(activity)
                    .title(R.string.noIntenetTitle_st)
                    .content(R.string.noIntenetDesc_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final MaterialDialog dialog) {
                            dialog.dismiss();
                            if (finish)
                                activity.finish();
                        }

                    })
                    .show();
        }

        return false;
    }

    /**
     * The amount is joined as a double, so 50 shows as "50.0", followed by the currency.
     * cancelable(false) stops back or an outside tap from closing the dialog.
     */
    public static void limitedAmount(final Activity activity, double amount, String currency) {
        if (activity != null) {
            String message = activity.getResources().getString(R.string.TotalPriceLimitation_st)
                    + " " + amount + " " + currency;

            new MaterialDialog.Builder(activity)
                    .title(R.string.app_name)
                    .content(message)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final MaterialDialog dialog) {

                        }
                    })
                    .cancelable(false)
                    .show();

        }
    }

    /**
     * The dialog cannot be cancelled. Its positive callback adds no action of its own.
     */
    public static void cantBackDialog(final Activity activity) {
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.Youcantgoback_st)
                    .content(R.string.Pleasecompletetherequiredfields_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final MaterialDialog dialog) {

                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Builds the dialog but does not show it. The caller must call show and dismiss on it.
     * progress(true, 0) gives an endless spinner, and it cannot be cancelled.
     */
    public static MaterialDialog initLoadingDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.Loading_st)
                .content(R.string.pleaseWait_st)
                .progress(true, 0)
                .widgetColor(color)
                .contentColor(color)
                .titleColor(color)
                .cancelable(false)
                .build();
    }

    /**
     * Needs the website_dialog layout to contain both websiteText and btn_dialog. findViewById
     * would return null for a missing view, and setting its listener would then throw.
     */
    public static void websiteDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.website_dialog);

        TextView website = dialog.findViewById(R.id.websiteText);
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens a fixed web address in whatever app handles ACTION_VIEW. The dialog is
                // dismissed first.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
                activity.startActivity(browserIntent);
            }
        });

        TextView btn_dialog = dialog.findViewById(R.id.btn_dialog);
        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own background shape show instead of
        // the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    public static void busyBrand(final WeakReference<Activity> weakReference) {
        new MaterialDialog.Builder(weakReference.get())
                .title(R.string.app_name)
                .content(R.string.BusyDesc_st)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * When closedUntil is given, it is shown on its own line under the "with time" text; otherwise
     * the plain closed text is used. The Cancel button has no handler of its own.
     */
    public static void closedBrand(final WeakReference<Activity> weakReference, String brandName, String closedUntil) {


        String message = "";

        if (closedUntil != null){
            message = weakReference.get().getResources().getString(R.string.canOrderOffWithTime_st) + "\n"
                    + closedUntil ;
        }
       else
            message = weakReference.get().getResources().getString(R.string.canOrderOff_st);

        new MaterialDialog.Builder(weakReference.get())
                .title(brandName)
                .content(message)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeText(R.string.cancel_st)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                })
                .show();
    }


    public static void signUpDialog(final WeakReference<Activity> weakActivity) {
        new MaterialDialog.Builder(weakActivity.get())
                .title(R.string.SignDialogTitle_st)
                .content(R.string.SignDialogDesc_st)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.SignDialogButton_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        dialog.dismiss();
                        // Starts SignUp in a cleared task and then finishes the current activity,
                        // so back cannot return to it.
                        Intent intent = new Intent(weakActivity.get(), SignUp.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        weakActivity.get().startActivity(intent);
                        weakActivity.get().finish();
                    }
                })
                .show();
    }


    /**
     * OK opens the system location settings. Nothing here checks whether location was turned on
     * afterwards.
     */
    public static void showSettingsAlert(final WeakReference<Activity> weakReference) {

        new MaterialDialog.Builder(weakReference.get())
                .title(weakReference.get().getResources().getString(R.string.EnableGPS_st))
                .content(weakReference.get().getResources().getString(R.string.GPSSittings_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .negativeColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.cancel_st)
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    weakReference.get().startActivity(intent);
                })
                .show();
    }

}

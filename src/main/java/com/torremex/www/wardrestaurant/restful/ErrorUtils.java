/*
 * Turns a failed Retrofit response into a dialog for the user. parseError reads the error body as
 * JSON into an ErrorModel with Gson, takes the code and message of the first error entry, and
 * passes them to showErrorDialog. A missing body, a null parse result or any exception all lead to
 * the generic code 9001 instead. showErrorDialog maps known codes to localized strings and shows
 * the code in the title. Both methods need the weak reference to still hold a live Context at call
 * time.
 */
package com.torremex.www.wardrestaurant.restful;

import android.content.Context;
import android.content.res.Resources;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.ErrorModel;
import com.torremex.www.wardrestaurant.items.Errors;
import com.torremex.www.wardrestaurant.utils.UiConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * Shows exactly one dialog for the response. Only the first entry of the errors list is shown,
     * and later entries are ignored.
     */
    public static void parseError(Response<?> response, WeakReference<Context> weakReference) {

        try {

            // Without a body there is nothing to parse, so the generic 9001 dialog is shown.
            if (response.errorBody() != null) {
                Gson gson = new Gson();

                // The TypeToken gives Gson the target type. The anonymous subclass carries that
                // type at runtime.
                Type type = new TypeToken<ErrorModel>() {}.getType();
                // The body is read as a character stream straight into Gson. The stream is
                // consumed here, so it cannot be read a second time.
                ErrorModel errorModel = gson.fromJson(response.errorBody().charStream(), type);

                // Gson returns null for an empty body, which falls back to 9001 as well. An empty
                // errors list throws inside the try and lands on the 9001 fallback.
                if (errorModel != null)
                    showErrorDialog(weakReference, errorModel.getErrors().get(0).getErrorCode(), errorModel.getErrors().get(0).getErrorMessage());
                else
                    showErrorDialog(weakReference, 9001, null);
            } else {
                showErrorDialog(weakReference, 9001, null);
            }
        } catch (Exception e) {
            // Malformed JSON or a null errors list also ends up on this generic 9001 dialog.
            showErrorDialog(weakReference, 9001, null);
        }

    }


    /**
     * Dereferences weakReference.get() at once and again when building the dialog. A cleared
     * reference therefore throws NullPointerException. The message comes from the code when the
     * code is known, otherwise from errorMessage, otherwise from the generic text.
     */
    public static void showErrorDialog(WeakReference<Context> weakReference, int errorCode, String errorMessage) {

        Resources res = weakReference.get().getResources();

        String message;
        // Each case picks a localized string for the code. Codes with no case, such as 24 to 28,
        // 30 to 35 or 40 to 44, go to default and show the server's own text. For example, code 30
        // with message "X" shows "X".
        switch (errorCode) {
            case 0:
                message = res.getString(R.string.ErrorNone_st);
                break;
            case 1:
                message = res.getString(R.string.ErrorInvalidPropertyValue_st);
                break;
            case 2:
                message = res.getString(R.string.ErrorAuthinticatedUser_st);
                break;
            case 3:
                message = res.getString(R.string.ErrorInternalServerError_st);
                break;
            case 4:
                message = res.getString(R.string.ErrorUserDoesNotExist_st);
                break;
            case 5:
                message = res.getString(R.string.ErrorInvalidVerificationCode_st);
                break;
            case 6:
                message = res.getString(R.string.ErrorExpiredVerificationCode_st);
                break;
            case 7:
                message = res.getString(R.string.ErrorDeviceNotActive_st);
                break;
            case 8:
                message = res.getString(R.string.ErrorResendActivationCodePeriod_st);
                break;
            case 9:
                message = res.getString(R.string.ErrorReferralCodeNotExist_st);
                break;
            case 10:
                message = res.getString(R.string.ErrorAlreadyEnteredReffarlCode_st);
                break;
            case 11:
                message = res.getString(R.string.ErrorSelfUserCode_st);
                break;
            case 12:
                message = res.getString(R.string.ErrorNoEnoughBalance_st);
                break;
            case 13:
                message = res.getString(R.string.ErrorTransferForSameUser_st);
                break;

            case 14:
                message = res.getString(R.string.ErrorCannotGetPromotionInfo_st);
                break;
            case 15:
                message = res.getString(R.string.ErrorOrderAmountDoesNotReachtheMinimumValue_st);
                break;
            case 16:
                message = res.getString(R.string.ErrorPromoCodeNotExists_st);
                break;
            case 17:
                message = res.getString(R.string.ErrorNotActivated_st);
                break;
            case 18:
                message = res.getString(R.string.ErrorPromoCodeUsed_st);
                break;
            case 19:
                message = res.getString(R.string.ErrorExpired_st);
                break;
            case 20:
                message = res.getString(R.string.ErrorUserInActive_st);
                break;
            case 21:
                message = res.getString(R.string.ErrorOutOfStock_st);
                break;
            case 22:
                message = res.getString(R.string.ErrorNotEnoughPoints_st);
                break;
            case 23:
                message = res.getString(R.string.ErrorRewardCanBeRedeemedOnce_st);
                break;


            case 29:
                message = res.getString(R.string.ErrorCardDeactiveError_st);
                break;

            case 36:
                message = res.getString(R.string.ErrorWhileDeletingPaymentCard_st);
                break;
            case 37:
                message = res.getString(R.string.ErrorCanOrderError_st);
                break;
            case 38:
                message = res.getString(R.string.ErrorOrderSchedulingError_st);
                break;
            case 39:
                message = res.getString(R.string.ErrorNoOrdersWhileThereIsPending_st);
                break;

            case 45:
                message = res.getString(R.string.ErrorMerchantCanOrder_st);
                break;
            case 46:
                message = res.getString(R.string.ErrorBusyBrand_st);
                break;
            case 47:
                message = res.getString(R.string.ErrorCanDeliverError_st);
                break;

            case 48:
                message = res.getString(R.string.ErrorSupportsBrandPreOrderOnly_st);
                break;
            case 49:
                message = res.getString(R.string.ErrorOutOfDeliveryZone_st);
                break;

            // 9001 is the code parseError uses for its own failures. It always shows the generic
            // text, whatever errorMessage holds.
            case 9001:
                message = res.getString(R.string.SomeWrong_st);
                break;
            // For an unknown code the server-supplied message is shown as it stands. It may be
            // null here.
            default:
                message = errorMessage;
        }

        // The code is always part of the title, even for the local fallback. For example, 9001
        // gives the Oops string followed by " 9001".
        String title = res.getString(R.string.Oops_st) + " " + errorCode;
        // Covers the default branch when the server sent no message. An unknown code with a null
        // message shows the generic text instead of an empty dialog.
        if (message == null) {
            message = res.getString(R.string.SomeWrong_st);
        }
        new MaterialDialog.Builder(weakReference.get())
                .title(title)
                .content(message)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

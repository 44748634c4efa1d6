/*
 * Two steps share one screen, switched by swapping the visibility of phoneLayout and codeLayout.
 * The code step and resend both send tempToken, which only a successful number step sets. Each
 * request shows a new loading dialog held in one field. The response and failure handlers dismiss
 * it, then branch on a null body, an unsuccessful result or success. Both exits, a verified code
 * and skip, go through goTo, which finishes this activity.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.items.CheckValidationCode;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.items.Errors;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in by SMS code. The mobile number gets a temporary token (postVerifyMobileNumber); the code
 * and that token get the session token (getValidationCode), stored where
 * UtilityHelper.getSessionToken reads it. Skip enters Master as a guest.
 */
public class SignUp extends AppCompatActivity {
    /**
     * Only one of these is shown at a time; verifyNumber and onBackPressed swap them.
     */
    private LinearLayout phoneLayout, codeLayout;
    private EditText MobileNumber, VerificationCode;
    /**
     * Null until verifyNumber succeeds. A later successful verifyNumber replaces it, and checkCode
     * and resendCode send whatever it holds at that moment.
     */
    private String tempToken;
    /**
     * Holds the dialog of the latest request; the response and failure handlers dismiss whatever
     * this field refers to when they run.
     */
    private MaterialDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so this replaces whichever handler another screen
        // set before.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SignUp.class, "SignUp"));
        setContentView(R.layout.activity_sign_up);
        phoneLayout = findViewById(R.id.phoneLayout);
        codeLayout = findViewById(R.id.codeLayout);
        MobileNumber = findViewById(R.id.MobileNumber);
        VerificationCode = findViewById(R.id.VerificationCode);
        Button sendButton = findViewById(R.id.sendButton);
        Button verifyButton = findViewById(R.id.verifyButton);
        TextView resendButton = findViewById(R.id.resendButton);
        TextView skipButton = findViewById(R.id.skipButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a number of only spaces count as empty, so it gets the field
                // error instead of a request.
                String number = MobileNumber.getText().toString().trim();
                if (number.isEmpty()) {
                    MobileNumber.setError(getResources().getString(R.string.EnterMobileNumber_st));
                } else if (Dialogs.isConnectedDialog(SignUp.this, false)) {
                    verifyNumber(number);
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = VerificationCode.getText().toString().trim();
                if (code.isEmpty()) {
                    VerificationCode.setError(getResources().getString(R.string.EnterVerificationCode_st));
                } else if (Dialogs.isConnectedDialog(SignUp.this, false)) {
                    checkCode(code);
                }
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dialogs.isConnectedDialog(SignUp.this, false))
                    resendCode();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip writes no session token, so screens that check
                // UtilityHelper.getSessionToken treat the user as a guest.
                goTo(Master.class);
            }
        });
    }

    private void verifyNumber(String number) {
        // Body sent is {"CountryId":"113","MobileNumber":number}; the country is a fixed string,
        // not taken from input.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CountryId", "113");
            jsonObject.put("MobileNumber", number);
        } catch (JSONException e) {
            // Returning here happens before the loading dialog exists, so nothing is left to
            // dismiss.
            return;
        }
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        RetrofitClient.getInstance(this).getAPIWorker().postVerifyMobileNumber(body).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(@NonNull Call<DataResponse> call, @NonNull Response<DataResponse> response) {
                loading.dismiss();
                // Retrofit gives a null body for non-2xx responses, and ErrorUtils then reads the
                // error response itself.
                DataResponse result = response.body();
                if (result == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(SignUp.this));
                } else if (!result.getIsSucceeded()) {
                    showError(result.getErrors());
                } else {
                    // The data field of a successful response is the temporary token for the code
                    // and resend calls.
                    tempToken = result.getData();
                    phoneLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                    VerificationCode.requestFocus();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataResponse> call, @NonNull Throwable t) {
                failed();
            }
        });
    }

    private void checkCode(String code) {
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        RetrofitClient.getInstance(this).getAPIWorker().getValidationCode(code, tempToken).enqueue(new Callback<CheckValidationCode>() {
            @Override
            public void onResponse(@NonNull Call<CheckValidationCode> call, @NonNull Response<CheckValidationCode> response) {
                loading.dismiss();
                CheckValidationCode result = response.body();
                if (result == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(SignUp.this));
                } else if (!result.getIsSucceeded()) {
                    // 5 wrong code, 6 expired code
                    showError(result.getErrors());
                } else {
                    // Stored before goTo, so the next screen already finds the session when it
                    // starts.
                    UtilityHelper.putPref("SessionToken", result.getSessionToken(), SignUp.this);
                    // Overwrites any stale "true", so Splash sends an incomplete profile to
                    // CompleteProfile.
                    boolean completed = result.getIsProfileCompleted() != null && result.getIsProfileCompleted();
                    UtilityHelper.putPref("isCompleted", completed ? "true" : "false", SignUp.this);
                    // Master sends the push player id only while this is unset; a guest's id was
                    // sent without a session, so it is sent again under the new one.
                    UtilityHelper.putPref("playerId", null, SignUp.this);
                    goTo(completed ? Master.class : CompleteProfile.class);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CheckValidationCode> call, @NonNull Throwable t) {
                failed();
            }
        });
    }

    private void resendCode() {
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        RetrofitClient.getInstance(this).getAPIWorker().resendSMS(tempToken).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {
                loading.dismiss();
                DefaultResponse result = response.body();
                if (result == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(SignUp.this));
                } else if (!result.getIsSucceeded()) {
                    // 8: asked again within the resend period
                    showError(result.getErrors());
                } else {
                    UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.CodeSent_st));
                }
            }

            @Override
            public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {
                failed();
            }
        });
    }

    /**
     * Only the first error's code and message reach the dialog.
     */
    private void showError(List<Errors> errors) {
        ErrorUtils.showErrorDialog(new WeakReference<Context>(this), errors.get(0).getErrorCode(), errors.get(0).getErrorMessage());
    }

    /**
     * Shared by all three requests on network failure. The visible step is left unchanged, so the
     * user can retry the same action.
     */
    private void failed() {
        loading.dismiss();
        UtilityHelper.showToast(this, getResources().getString(R.string.SomeWrong_st));
    }

    /**
     * Master gets the "openAppCount" extra as Splash gives it.
     */
    private void goTo(Class<?> target) {
        // CLEAR_TOP drops activities above an existing instance of the target. finish then removes
        // sign-up, so Back cannot return to it.
        Intent intent = new Intent(this, target);
        if (target == Master.class)
            intent.putExtra("openAppCount", "openAppCount");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Back from the code step returns to the number, so a mistyped number can be changed.
     */
    @Override
    public void onBackPressed() {
        // Going back keeps tempToken; sending a number again replaces it.
        if (codeLayout.getVisibility() == View.VISIBLE) {
            codeLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

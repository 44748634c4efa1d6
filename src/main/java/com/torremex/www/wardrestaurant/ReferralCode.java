/*
 * Lets a new user enter a referral code or skip it, then moves on to the main screen. A non-blank
 * code is sent only after the connectivity check passes. Only a successful reply moves on; errors
 * keep the user here to retry or skip. Skip goes straight on with no request.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened by CompleteProfile once the profile is saved: an optional referral code
 * (putReferralCode), or skip. Both go on to Master.
 */
public class ReferralCode extends AppCompatActivity {
    /**
     * The only input field; it is read afresh on each submit tap.
     */
    private EditText ReferralCodeEdit;
    private MaterialDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default crash handler with one that names this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ReferralCode.class, "ReferralCode"));
        setContentView(R.layout.activity_referral_code);
        ReferralCodeEdit = findViewById(R.id.ReferralCodeEdit);
        Button submitButton = findViewById(R.id.submitButton);
        TextView skipButton = findViewById(R.id.skipButton);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMaster();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a code of only spaces counts as empty and gets the field error
                // without any request.
                String code = ReferralCodeEdit.getText().toString().trim();
                if (code.isEmpty()) {
                    ReferralCodeEdit.setError(getResources().getString(R.string.EnterReferralCode_st));
                } else if (Dialogs.isConnectedDialog(ReferralCode.this, false)) {
                    sendCode(code);
                }
            }
        });
    }

    private void sendCode(String code) {
        // A new loading dialog is made on each submit, and both callbacks dismiss it before
        // acting.
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        RetrofitClient.getInstance(this).getAPIWorker().putReferralCode(code).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {
                loading.dismiss();
                if (response.body() == null) {
                    // A reply without a body goes to ErrorUtils, and the user stays on this
                    // screen.
                    ErrorUtils.parseError(response, new WeakReference<Context>(ReferralCode.this));
                } else if (!response.body().getIsSucceeded()) {
                    // 9 unknown code, 10 already entered, 11 own code.
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(ReferralCode.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                } else {
                    // Success takes the same path as skipping.
                    goToMaster();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {
                loading.dismiss();
                // Transport failures show a toast and leave the typed code in place for another
                // try.
                UtilityHelper.showToast(ReferralCode.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    /**
     * Starts Master the way Splash does, with the "openAppCount" extra.
     */
    private void goToMaster() {
        Intent intent = new Intent(this, Master.class);
        intent.putExtra("openAppCount", "openAppCount");
        // CLEAR_TOP closes any activities above an existing Master in the task before it is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finished so that Back from Master does not return to the code prompt.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes view inflation through ViewPump's interceptors, as the other screens do.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

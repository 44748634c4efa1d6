/*
 * Lets the user switch the app between Arabic and English. The button for the current language is
 * disabled. A guest with no session token has the language applied on the spot. A signed-in user
 * first sends the choice to the server behind a loading dialog, with a 5-second timer that closes
 * the screen if nothing comes back. setLanguage changes the locale, saves the choice to
 * preferences and GlobalConstants, and returns to Master.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Change Language Settings
 */
public class ChangeLanguageSettings extends BaseActivity {

    private Button ArabicButton;
    private Button EnglishButton;
    private MaterialDialog loading;
    /**
     * Created on the main thread, so the fallback runnable also runs there and may dismiss the
     * dialog and finish the activity directly.
     */
    private Handler handler = new Handler();
    /**
     * This is a fallback that closes the screen 5 s after a server update starts. A response or a
     * failure cancels it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Both branches finish the screen; dismissing first keeps the dialog from outliving
            // its activity.
            if(loading != null) {
                loading.dismiss();
                finish();
            }else
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setEvents();

        // UserLanguage must be non-null here, since equals is called on it directly. Any value
        // other than "ar" is treated as English, which disables the English button.
        if(GlobalConstants.UserLanguage.equals("ar")) {
            ArabicButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            ArabicButton.setEnabled(false);
            EnglishButton.setBackgroundResource(R.drawable.rounded_button);
            EnglishButton.setEnabled(true);
        }else {
            ArabicButton.setBackgroundResource(R.drawable.rounded_button);
            ArabicButton.setEnabled(true);
            EnglishButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            EnglishButton.setEnabled(false);
        }

    }

    private void initUI() {

        // This replaces the process-wide default uncaught-exception handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ChangeLanguageSettings.class, "ChangeLanguageSettings"));

        setContentView(R.layout.activity_change_language_settings);

        initControls();

        materialMenu = new MaterialMenuDrawable(this, Color.GRAY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        initToolBar(getResources() , R.string.Language_st , null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(GlobalConstants.UserLanguage != null)
        {
            if(GlobalConstants.UserLanguage.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if (GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }

        // The buttons are hidden so that animateControls can reveal them 750 ms later, sliding in
        // from opposite sides.
        ArabicButton.setVisibility(View.INVISIBLE);
        EnglishButton.setVisibility(View.INVISIBLE);

        animateControls();

    }

    private void initControls() {

        toolbar = findViewById(R.id.toolbar);
        ArabicButton = findViewById(R.id.ArabicButton);
        EnglishButton = findViewById(R.id.EnglishButton);

    }

    private void animateControls() {

        ArabicButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArabicButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(ArabicButton);
            }
        } , 750);

        EnglishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                EnglishButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(EnglishButton);
            }
        } , 750);

    }

    private void setEvents() {

        ArabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no session token there is no server-side setting to update, so the language
                // is applied locally straight away.
                if(UtilityHelper.getSessionToken(ChangeLanguageSettings.this) == null){

                    // The numeric code matches what updateLanguage receives: 1 for Arabic and 2
                    // for English.
                    GlobalConstants.UserLanguageValue = 1;
                    setLanguage("ar");

                } else {

                    // When this returns false, the click does nothing more.
                    if(Dialogs.isConnectedDialog(ChangeLanguageSettings.this , false)) {

                        loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                        loading.show();

                        // The timer is armed before the call is enqueued, so a request that never
                        // finishes still ends the screen after 5000 ms.
                        handler.postDelayed(runnable, 5000);

                        Call<DefaultResponse> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().updateLanguage(1);

                        call.enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                // Any response, whatever its HTTP status or body, applies Arabic
                                // locally.
                                handler.removeCallbacks(runnable);
                                GlobalConstants.UserLanguageValue = 1;
                                setLanguage("ar");
                            }

                            @Override
                            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                handler.removeCallbacks(runnable);
                                // On failure the language stays as it was and the screen stays
                                // open, so the user can try again.
                                loading.dismiss();
                                UtilityHelper.showToast(ChangeLanguageSettings.this, getResources().getString(R.string.SomeWrong_st));
                            }
                        });

                    }

                }
            }
        });

        EnglishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilityHelper.getSessionToken(ChangeLanguageSettings.this) == null){

                    GlobalConstants.UserLanguageValue = 2;
                    setLanguage("en");

                } else {

                // Same flow as the Arabic button, with code 2 and locale "en".
                if(Dialogs.isConnectedDialog(ChangeLanguageSettings.this , false)) {

                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();

                    handler.postDelayed(runnable, 5000);

                    Call<DefaultResponse> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().updateLanguage(2);

                    call.enqueue(new Callback<DefaultResponse>() {
                        @Override
                        public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                            handler.removeCallbacks(runnable);
                            GlobalConstants.UserLanguageValue = 2;
                            setLanguage("en");
                        }

                        @Override
                        public void onFailure(Call<DefaultResponse> call, Throwable t) {
                            handler.removeCallbacks(runnable);
                            loading.dismiss();
                            UtilityHelper.showToast(ChangeLanguageSettings.this, getResources().getString(R.string.SomeWrong_st));
                        }
                    });
                }
                }
            }
        });

    }

    /**
     * Called either directly or from a successful server callback; in both cases any loading
     * dialog is dismissed first.
     */
    private void setLanguage(String Language) {

        if(loading != null)
            loading.dismiss();

        Locale locale = new Locale(Language);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the new locale; updateConfiguration then applies it
        // to this activity's resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
        // The code is saved under the key "UserLanguage" and mirrored in
        // GlobalConstants.UserLanguage, which onCreate and initUI read to pick the disabled button
        // and the arrow direction.
        UtilityHelper.putPref("UserLanguage", Language, ChangeLanguageSettings.this);
        GlobalConstants.UserLanguage = Language;

        Intent intent = new Intent(ChangeLanguageSettings.this, Master.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // CLEAR_TOP finishes every activity above an existing Master, this screen included, so the
        // user lands on Master rather than coming back here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation, as in the other
        // screens.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



}

/*
 * Shows the user's referral code and shares it, together with an invite message, through the
 * system share sheet. onCreate builds the screen with its main views hidden. getUserData then
 * takes the code from preferences, or fetches it from the server and caches it. A separate request
 * loads system resource 2 into inviteText. The send button joins inviteText and userCodeSt only
 * when it is clicked, so it shares whatever values the requests have filled in by then.
 * animateControls fades the hidden views in, and several paths call it, so the fades can play more
 * than once.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriends extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView logoCakeShop;
    private TextView UserCode, description;
    private Button sendButton;
    /**
     * Starts empty and is replaced by the stored preference or by the server value.
     */
    private String userCodeSt = "";
    private MaterialMenuDrawable materialMenu;
    /**
     * Stays empty unless the invite-text request succeeds.
     */
    private String inviteText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getUserData, which writes to UserCode and animates views that
        // initControls binds.
        initUI();
        getUserData();
        // When offline no request is made, so the shared message starts with an empty invite text.
        if (Connectivity.isConnected(this)) {
            //Get Customer Invite text
            RetrofitClient.getInstance(getApplicationContext())
                    .getAPIWorker().getSystemResource(2)
                    .enqueue(new Callback<DataResponse>() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                            // A null body, an unsuccessful result or onFailure all leave
                            // inviteText unchanged, and no error is shown.
                            if (response.body() != null) {
                                DataResponse dataResponse = response.body();
                                if (dataResponse.getIsSucceeded()) {
                                    inviteText = dataResponse.getData();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<DataResponse> call, Throwable throwable) {

                        }
                    });

        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                // With inviteText "Join us" and code "AB12", the shared text is "Join us ( AB12
                // )".
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteText + " ( " + userCodeSt + " )");
                startActivity(Intent.createChooser(myIntent, "Share Via"));
            }
        });
        // Reveals the views even while the code request is pending or has failed; getUserData also
        // calls animateControls on each of its paths.
        animateControls();
    }


    private void getUserData() {
        //Get User Code
        userCodeSt = UtilityHelper.getPref("UserCode", InviteFriends.this);
        // Treats a missing preference and the literal text "null" the same way, as no stored code.
        if (userCodeSt == null || userCodeSt.equals("null")) {
            // If the check reports no connection, the else branch still reveals the views without
            // setting any code text.
            if (Dialogs.isConnectedDialog(InviteFriends.this, false)) {
                //Get Customer userCode from server
                RetrofitClient.getInstance(getApplicationContext())
                        .getAPIWorker().getUserCode()
                        .enqueue(new Callback<DataResponse>() {
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                if (response.body() != null) {
                                    DataResponse dataResponse = response.body();
                                    if (dataResponse.getIsSucceeded()) {
                                        userCodeSt = dataResponse.getData();
                                        // Caching the code means later visits take the preference
                                        // branch and make no request.
                                        UtilityHelper.putPref("UserCode", userCodeSt, InviteFriends.this);
                                        UserCode.setText(userCodeSt);
                                        animateControls();

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable throwable) {

                            }
                        });
            } else {
                animateControls();
            }
        } else {
            UserCode.setText(userCodeSt);
            animateControls();
        }


    }

    private void initUI() {
        // Installs the handler as the default for every thread in the process, not just this
        // screen, and replaces it each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new
                CustomExceptionHandler(this, InviteFriends.class, "InviteFriends"));
        setContentView(R.layout.activity_invite_friends);
        initControls();
        //Set Material Drawable Menu
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorBlack, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only "ar" and "en" change the icon's direction; any other language, or null, leaves the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.InviteFriends_st));
        }
        // Hidden here so that animateControls can fade the views in later.
        logoCakeShop.setVisibility(View.INVISIBLE);
        UserCode.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        Picasso.get().load(R.drawable.logo_with_desigen).into(logoCakeShop);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        logoCakeShop = findViewById(R.id.logoCakeShop);
        UserCode = findViewById(R.id.UserCode);
        description = findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);
    }

    /**
     * Posts to each view's own queue: the logo and code appear after 500 ms, and the button and
     * description after 1000 ms. Calling it again posts a second set of fades.
     */
    private void animateControls() {
        logoCakeShop.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoCakeShop.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoCakeShop);

            }
        }, 500);
        UserCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserCode.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(UserCode);

            }
        }, 500);
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        }, 1000);
        description.postDelayed(new Runnable() {
            @Override
            public void run() {
                description.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(description);
            }
        }, 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

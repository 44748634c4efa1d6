/*
 * Startup screen that reports any crash details passed in through its intent, applies the stored
 * app language and shows a rotating background while the logo animates in. When the animation ends
 * and the device is online, it asks the server for the required app version. Depending on the
 * answer it shows an update dialog, shows a dialog saying orders are paused, or routes straight
 * on. Routing always goes through pathToGo, which posts exactly one navigation runnable on the
 * shared handler. Every routing step first removes all pending runnables, so only the last
 * decision opens a screen.
 */
package com.torremex.www.wardrestaurant;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.items.ApplicationVersion;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Back presses are swallowed below, so the user cannot leave this screen while a navigation post
 * is pending; the screen ends only through one of the runnables' finish calls or an update dialog.
 */
public class Splash extends AppCompatActivity {

    /**
     * Created during field initialisation, so it is bound to the main thread's looper. All
     * navigation runnables are posted on it, which lets pathToGo and the version callbacks cancel
     * each other's pending posts with removeCallbacks.
     */
    private final Handler handler = new Handler();
    private ImageView logo;
    /**
     * Copy of the stored "isCompleted" preference, taken once in onCreate; only the exact string
     * "true" sends a signed-in user to Master instead of CompleteProfile.
     */
    private String isCompleted = null;
    /**
     * Filled from the intent extras in sendStackTrace; a report is posted only when both are
     * non-null.
     */
    private String ClassName, StackTrace;
    /**
     * Installed version code, left at 0 if the package lookup fails, in which case any server
     * version above 0 leads to forceUpdate.
     */
    private int versionCode = 0;
    /**
     * Starts true and turns false once a version response arrives with a body, after which
     * getAppVersion makes no further request.
     */
    private boolean isUpdate = true;
    private RelativeLayout splashLayout;
    /**
     * Body of the last version response; forceUpdate reads its flags and deadline, so it must be
     * set before forceUpdate is called.
     */
    private ApplicationVersion versionItems;
    /**
     * Opens Master with an "openAppCount" extra, but only after another 1000 ms on a local
     * Handler. Counting pathToGo's 500 ms post, the switch comes about 1.5 s after routing. Once
     * this outer run has happened, removeCallbacks on the shared handler cannot cancel the inner
     * post.
     */
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Splash.this, Master.class);
                    intent.putExtra("openAppCount", "openAppCount");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finishing here takes the splash off the back stack, so Back from the next
                    // screen does not return to it.
                    finish();
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(runnable, 1000);
        }
    };
    /**
     * Destination for a user with no session token.
     */
    private Runnable signUpRunnable = new Runnable() {
        @Override
        public void run() {

            Intent intent = new Intent(Splash.this, SignUp.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    };
    private boolean mShouldFinish = false;
    /**
     * Destination for a user who has a session token but whose profile is not marked complete.
     */
    private Runnable completeProfileRunnable = new Runnable() {
        @Override
        public void run() {

            Intent intent = new Intent(Splash.this, CompleteProfile.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    };
    private boolean paused = false;
    /**
     * Only calls pathToGo; every routing step removes it from the shared handler together with the
     * three navigation runnables.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pathToGo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash report is sent asynchronously and its result is ignored, so it never delays or
        // changes startup.
        sendStackTrace(getIntent());
        //Defaults
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);

        {
            // Read here so that pathToGo later uses the value stored at launch.
            isCompleted = UtilityHelper.getPref("isCompleted", this);
            // setLanguage may fill in a missing language and writes the result back to
            // preferences, so the following read picks up what it stored.
            setLanguage();
            GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);

            // "ar" maps to 1 and any other code maps to 2; a null language leaves the numeric
            // value unchanged.
            if (GlobalConstants.UserLanguage != null) {
                if (GlobalConstants.UserLanguage.equals("ar"))
                    GlobalConstants.UserLanguageValue = 1;
                else
                    GlobalConstants.UserLanguageValue = 2;
            }
        }
        // Building the UI also starts the timed chain of logo delay, animation and version check
        // that ends in routing.
        setUI();

    }

    /**
     * The request is posted through Retrofit and both callbacks are empty, so success and failure
     * are treated the same.
     */
    private void sendStackTrace(Intent intent) {
        ClassName = intent.getStringExtra("ClassName");
        StackTrace = intent.getStringExtra("StackTrace");
        if (ClassName != null && StackTrace != null) {
            RequestBody requestBody = setErrorEntity();
            Call<DefaultResponse> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().postException(requestBody);
            call.enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Each string field gets a trailing space appended, Platform is sent as "2", and the version
     * is the fixed string "1.0.8" rather than the installed code. If building the JSON throws, the
     * method returns null.
     */
    private RequestBody setErrorEntity() {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("ClassName", ClassName + " ");
            jsonObject.put("StackTrace", StackTrace + " ");
            jsonObject.put("Platform", "2");
            jsonObject.put("ApplicationVersion", "1.0.8");
            // Uses okhttp3's create(MediaType, String) overload, with the body sent as UTF-8 JSON.
            return RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        } catch (JSONException e) {
            return null;
        }
    }
// Get the application version

    private void getAppVersion() {
        // After the first response with a body has been handled, this guard turns later calls into
        // no-ops.
        if (isUpdate) {
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }
            // The first argument is the constant 1 and the second is the installed version code,
            // which stays 0 if the lookup failed.
            Call<ApplicationVersion> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getApplicationVersion(1, versionCode);

            call.enqueue(new Callback<ApplicationVersion>() {
                @Override
                public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {
                    //Force app to not follow get application version after it's been finished its first run

                    handler.removeCallbacks(runnable);
                    // All pending routing is cleared before the response is judged, so any path
                    // chosen below is the only one left.
                    handler.removeCallbacks(masterRunnable);
                    handler.removeCallbacks(completeProfileRunnable);
                    handler.removeCallbacks(signUpRunnable);
                    // A missing body or a missing version number routes on. An installed code
                    // below the server's leads to forceUpdate: for example, installed 7 and server
                    // "8" updates, while server "7" does not. When no update is due, a
                    // canRecieveOrder of true or null routes on, and false shows the server's
                    // reason first.
                    if (response.body() != null) {
                        versionItems = response.body();
                        // Cleared only when a body arrived, so a response without a body does not
                        // set this flag.
                        isUpdate = false;

                        if (versionItems.getVersionNumber() != null) {
                            if (versionCode < Integer.parseInt(versionItems.getVersionNumber())) {

                                forceUpdate();

                            } else {
                                if (versionItems.getCanRecieveOrder() != null) {
                                    if (versionItems.getCanRecieveOrder())
                                        pathToGo();
                                    else {
                                        notReceivingOrders(versionItems.getReasonForStoppingOrder());
                                    }
                                } else {
                                    pathToGo();
                                }
                            }
                        } else {
                            pathToGo();
                        }
                    } else {
                        pathToGo();
                    }
                }

                // A network failure behaves like being offline: pending posts are cleared and
                // routing continues without any version check.
                @Override
                public void onFailure(Call<ApplicationVersion> call, Throwable t) {
                    //Force app to not follow get application version after it's been finished its first run
                    handler.removeCallbacks(runnable);
                    handler.removeCallbacks(masterRunnable);
                    handler.removeCallbacks(completeProfileRunnable);
                    handler.removeCallbacks(signUpRunnable);
                    pathToGo();
                }
            });
        }
    }

    /**
     * Shows the server's text; pressing OK dismisses it and continues routing, so paused orders
     * inform the user without blocking entry.
     */
    private void notReceivingOrders(String body) {
        new MaterialDialog.Builder(this).title(R.string.app_name).content(body)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                pathToGo();
            }

        }).show();
    }

    private void setUI() {
        setContentView(R.layout.splash);
        logo = findViewById(R.id.logo);
        splashLayout = findViewById(R.id.splashLayout);

        // Kept invisible until the delayed fade-in starts, so the logo does not appear at its
        // final position first.
        logo.setVisibility(View.INVISIBLE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int newValue;
        int oldValue = preferences.getInt("Splash", 0);
        Random rndNum = new Random();
        // Picks a background index from 0 to 5 and avoids repeating the last one. For example,
        // stored 3 and drawn 3 gives 4, and stored 5 and drawn 5 wraps to 0.
        newValue = rndNum.nextInt(6);
        if (oldValue == newValue) {
            if (oldValue == 5) {
                newValue = 0;
            } else {
                newValue = oldValue + 1;
            }
        }

        // The chosen index is persisted so the next launch's repeat check compares against it.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("Splash", newValue);
        edit.apply();

        // Resolves "splash_N" by name; getIdentifier returns 0 when no such drawable exists, and
        // that case falls back to splash_1. For example, index 0 gives "splash_0", and if no
        // drawable has that name the background is splash_1.
        String bgName = "splash_" + newValue;
        int id = getResourceID(bgName, "drawable");
        if (id == 0) {
            splashLayout.setBackgroundResource(R.drawable.splash_1);
        } else
            splashLayout.setBackgroundResource(id);

        // After 400 ms the logo fades in from above over 1500 ms. When the animation ends, a
        // connected device asks the server for the version and an offline one routes directly, so
        // the check starts about 1.9 s after the UI is set.
        logo.postDelayed(new Runnable() {
            @Override
            public void run() {


                logo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).duration(1500).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (Connectivity.isConnected(getApplicationContext()))
                            getAppVersion();
                        else
                            pathToGo();
                    }
                }).playOn(logo);


            }
        }, 400);

    }

    /**
     * Looks the name up in the app's own package and returns 0 when no resource matches.
     */
    private int getResourceID(final String resName, final String resType) {
        return getResources().getIdentifier(resName, resType,
                        getApplicationInfo().packageName);
    }

    /**
     * With no stored language the code ends up with "ar"; in both branches it sets the default
     * Locale, updates the resource configuration and stores the code, so later reads are never
     * null.
     */
    private void setLanguage() {
        if (GlobalConstants.UserLanguage == null) {
            GlobalConstants.UserLanguage = Locale.getDefault().getLanguage();
            GlobalConstants.UserLanguage = "ar";
            Locale locale = new Locale(GlobalConstants.UserLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        } else {
            Locale locale = new Locale(GlobalConstants.UserLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }
        UtilityHelper.putPref("UserLanguage", GlobalConstants.UserLanguage, this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mShouldFinish)
            this.finish();
    }

    //To go to whatever page is desired according to the state of the app
    private void pathToGo() {
        //Force app to not follow any run once it's been finished its first run
        handler.removeCallbacks(runnable);
        //Force app to go to only one page
        handler.removeCallbacks(masterRunnable);
        // Removing every runnable first keeps at most one destination pending, even when pathToGo
        // runs more than once, for instance from a dialog button after a callback.
        handler.removeCallbacks(completeProfileRunnable);
        handler.removeCallbacks(signUpRunnable);

        // A session token with "true" completion goes to Master, a token without it goes to
        // CompleteProfile, and no token goes to SignUp, each after 500 ms.
        if (UtilityHelper.getSessionToken(this) != null) {
            if (isCompleted != null && isCompleted.equals("true"))
                handler.postDelayed(masterRunnable, 500);
            else
                handler.postDelayed(completeProfileRunnable, 500);
        } else {
            handler.postDelayed(signUpRunnable, 500);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();

    }

    /**
     * With forceUpdate set, cancelling closes the app when no deadline is given or the deadline
     * has passed, and continues routing when the deadline is still ahead. With forceUpdate unset,
     * cancelling always continues routing. None of the dialogs can be dismissed without a button,
     * and Update always opens the store listing and finishes this screen.
     */
    private void forceUpdate() {
        if (versionItems.getForceUpdate()) {
            if (versionItems.getLastDateToUpdate() != null) {
                // The server separates date and time with "T", which is replaced by a space so the
                // "yyyy-MM-dd HH:mm:ss" pattern can parse it.
                String lastDateToUpdate = versionItems.getLastDateToUpdate().replace("T", " ");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // This pattern reads only the date part; SimpleDateFormat.parse stops after the
                // matched prefix, so the time is dropped and the date is then shown in the
                // device's short date format.
                DateFormat g = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    Date date = df.parse(lastDateToUpdate);
                    Date dateToDisplay = g.parse(lastDateToUpdate);
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
                    String forceUpdateDesc;
                    forceUpdateDesc = getResources().getString(R.string.ForceUpdateDesc_st) + " " + dateFormat.format(dateToDisplay);


                    // The deadline is compared with the current time in milliseconds; once it has
                    // passed, the dialog gives no date and cancelling closes the app, as when no
                    // deadline is set.
                    if (System.currentTimeMillis() > date.getTime())
                        new MaterialDialog.Builder(this).title(R.string.ForceUpdateTitle_st)
                                .content(R.string.ForceUpdateDesc2_st)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                final String appPackageName = Splash.this.getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // The market: URI opens the Play Store app; if no activity
                                    // handles it, the web listing is opened instead. The screen
                                    // then finishes either way.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                finish();

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Past the deadline, cancelling finishes the screen instead of
                                // routing, so the app cannot be used without updating.
                                super.onNegative(dialog);
                                dialog.dismiss();
                                finish();
                            }

                        }).cancelable(false).show();

                    else
                        new MaterialDialog.Builder(this).title(R.string.ForceUpdateTitle_st)
                                .content(forceUpdateDesc)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                final String appPackageName = Splash.this.getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                                // Before the deadline, cancelling lets the user continue into the
                                // app.
                                pathToGo();
                            }
                        }).cancelable(false).show();


                } catch (ParseException e) {
                }
            } else
                new MaterialDialog.Builder(this).title(R.string.ForceUpdateTitle_st)
                        .content(R.string.ForceUpdateDesc2_st)
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.Update_st)
                        .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        final String appPackageName = Splash.this.getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        finish();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        // With no deadline given, a forced update closes the screen on cancel,
                        // just like an expired deadline.
                        finish();
                    }
                }).cancelable(false).show();
        } else

            new MaterialDialog.Builder(this).title(R.string.ForceUpdateTitle_st)
                    .content(R.string.ForceUpdateDesc2_st)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .negativeColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.Update_st)
                    .negativeText(R.string.cancel_st).callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    final String appPackageName = Splash.this.getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();

                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.dismiss();
                    // When the update is not forced, cancelling simply continues routing.
                    pathToGo();
                }
            }).cancelable(false).show();

    }
}

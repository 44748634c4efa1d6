/*
 * Shows the signed-in user's loyalty summary and a paged list of balance-history entries. onCreate
 * builds the views and calls getMyPointsData, which starts two Retrofit requests: loyalty data,
 * which fills the header and then asks for the tier, and page 1 of the history, which GetResolver
 * hands to the adapter. GetLoadMoreResolver appends later pages, which loadMore fetches using the
 * shared currentPage and relatedLoading fields. The three date converters rewrite each history
 * entry's date strings in place before the adapter shows them. Returning from PointsSchema with
 * request code 1 reloads everything and may open RewardsListActivity.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.adapters.MyPointsAdapter;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.items.MyPointsItems;
import com.torremex.www.wardrestaurant.items.UserLoyaltyItems;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPoints extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView listview;
    private MaterialMenuDrawable materialMenu;
    private ImageView logo;
    private MyPointsAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Views inside the list header inflated in initControls; they scroll with the history rows.
     */
    private TextView MyPointsNumber, MyBalanceNumber , MyPointsTiers , RedeemedText  , VisitsText ,ExpiredText ;
    /**
     * One resolver instance serves every page-1 request, including the reloads started from
     * onActivityResult.
     */
    private GetResolver getResolver = new GetResolver();
    private MyPointsItems items;
    private Button rewardsGalleryButton;
    /**
     * Set only by onActivityResult and cleared after any page-1 reply or failure, so it opens
     * RewardsListActivity at most once per reload.
     */
    boolean FromGallery;
    /**
     * Last history page requested; loadMore raises it before sending, and GetLoadMoreResolver
     * lowers it again when a page fails.
     */
    private int currentPage = 1;
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    /**
     * True while a load-more request is in flight, or after an empty page marked the end of the
     * history.
     */
    private boolean relatedLoading;
    public int userPoints;
    /**
     * Tier number from the server; setUserTier gives 1, 2 and 3 a label and gradient, and 0 means
     * none received yet.
     */
    private int UserTier=0;
    /**
     * Gradients for the tier label are kept per tier and rebuilt each time setUserTier runs.
     */
    private Shader shader1;
    private int SilverStartColor;
    private int SilverEndColor;
    private Shader shader2;
    private int GoldenStartColor;
    private int GoldenEndColor;
    private Shader shader3;
    private int PlatinumStartColor;
    private int PlatinumEndColor;
    private UserLoyaltyItems userLoyaltyItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI must run first because getMyPointsData shows progressBar, which initControls
        // looks up.
        initUI();
        //loading user loyalty data and balance history
        getMyPointsData();

        //initUerTierColor
        SilverStartColor = Color.parseColor("#C0C0C0");
        // Retrofit delivers its callbacks later on the main thread, after onCreate returns, so
        // these colors are set before setUserTier reads them.
        SilverEndColor = Color.parseColor("#585555");
        GoldenStartColor= Color.parseColor("#DAA520");
        GoldenEndColor = Color.parseColor("#585555");
        PlatinumStartColor= Color.parseColor("#d10a0a");
        PlatinumEndColor = Color.parseColor("#585555");
    }

    // getting User Tear
    private void getUserTear() {
        // Called only after the loyalty data succeeds; failures and unsuccessful replies leave the
        // tier label hidden.
        RetrofitClient.getInstance(this).getAPIWorker().getProfileCurrentTier().enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(@NonNull Call<DataResponse> call, @NonNull Response<DataResponse> response) {
                if (response.body() != null) {
                    DataResponse tier = response.body();
                    if (tier.getIsSucceeded()) {
                        // The tier arrives as text in the data field and is read as a plain
                        // integer.
                        UserTier= Integer.parseInt(tier.getData());
                        // Stored as a string preference so other screens can read the latest tier.
                        UtilityHelper.putPref("UserTier", "" + UserTier, MyPoints.this);
                        // set UserTier
                        setUserTier();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataResponse> call, @NonNull Throwable t) {
            }
        });
    }

    // set user tier
    private void setUserTier() {
        // Any value other than 1, 2 or 3 leaves the label's text and shader unchanged, but the
        // fade-in below still runs.
        switch (UserTier)
        {
            case 1:
                // set User Silver Tier
                MyPointsTiers.setText(getResources().getString(R.string.MyTier_st)+ " "+ getResources().getString(R.string.TierOne_st));
                //The View height
                Float titleTextHeight = MyPointsTiers.getPaint().getTextSize();
                //The gradient required.
                shader1 = new LinearGradient(0, 0, 0, titleTextHeight,
                        new int[]{SilverStartColor,SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                // The gradient runs vertically from y 0 to the text size in pixels; CLAMP keeps
                // the end color below that height.
                MyPointsTiers.getPaint().setShader(shader1);
                break;
            case 2:
                // set User Gold Tier
                MyPointsTiers.setText(getResources().getString(R.string.MyTier_st)+ " "+ getResources().getString(R.string.TierTow_st));
                //The View height
                Float titleTextHeight2 = MyPointsTiers.getPaint().getTextSize();
                //The gradient required.
                shader2 = new LinearGradient(0, 0, 0, titleTextHeight2,
                        new int[]{GoldenStartColor,GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                MyPointsTiers.getPaint().setShader(shader2);
                break;
            case 3:
                // set User Platinum Tier
                MyPointsTiers.setText(getResources().getString(R.string.MyTier_st)+ " "+ getResources().getString(R.string.TierThree_st));
                //The View height
                Float titleTextHeight3 = MyPointsTiers.getPaint().getTextSize();
                //The gradient required.
                shader3 = new LinearGradient(0, 0, 0, titleTextHeight3,
                        new int[]{PlatinumStartColor,PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                MyPointsTiers.getPaint().setShader(shader3);
                break;
        }
        // Delayed by 500 ms to match the other header fade-ins started by animateHeader.
        MyPointsTiers.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyPointsTiers.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(MyPointsTiers);
            }
        }, 500);
    }

    // get Costumer Points and Balance
    private void getMyPointsData() {
        // Nothing is requested, and the progress bar stays hidden, unless the connectivity check
        // returns true.
        if(Dialogs.isConnectedDialog(this , true))
        {
            //show ProgressBar
            progressBar.setVisibility(View.VISIBLE);
            // Loyalty data and history are fetched in parallel; only history callbacks hide the
            // progress bar.
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getUserLoyaltyData().enqueue(new Callback<UserLoyaltyItems>() {
                @Override
                public void onResponse(@NonNull Call<UserLoyaltyItems> call, @NonNull Response<UserLoyaltyItems> response) {
                    if(response.body()!=null)
                    {
                        userLoyaltyItems=response.body();
                        if(userLoyaltyItems.getIsSucceeded()) {
                            //set Balance & Points To Views
                            userPoints=userLoyaltyItems.getBalance();
                            String userPointsString =getResources().getString(R.string.MyPoints2_st)+"  "+String.valueOf(userPoints);
                            // The cast makes this a floating-point division, so a rule of 5 cash
                            // per 100 points gives 0.05 rather than 0.
                            float conversionRate =  (float) userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit().intValue() / userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints().intValue();
                            // With 240 points and a rate of 0.05, UtilityHelper.round receives
                            // 12.0 and 2, and the currency display name follows the number.
                            String converstionCurrencyString = getResources().getString(R.string.MyBalance_st)+"  "+ UtilityHelper.round(userPoints * conversionRate, 2) + " " + userLoyaltyItems.getCurrencyDisplayName();
                            MyPointsNumber.setText(userPointsString);
                            MyBalanceNumber.setText(converstionCurrencyString);
                            //set Visits And Redeemed And Expired to Views
                            VisitsText.setText(String.valueOf(userLoyaltyItems.getNumberOfVisits()));
                            RedeemedText.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
                            ExpiredText.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));
                            // get User Tear
                            getUserTear();
                        }
                    }
                }
                @Override
                public void onFailure(@NonNull Call<UserLoyaltyItems> call, @NonNull Throwable t) {
                }
            });

            // Page 1 of the history is requested alongside the loyalty data, and the two callbacks
            // may arrive in either order. A reload starts paging again from page 2.
            currentPage = 1;
            relatedLoading = false;
            // History paging always restarts at page 1 here, and the reply replaces items
            // wholesale in GetResolver.
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getUserBalanceHistory(1).enqueue(getResolver);
        }
    }

    // override onBackPressed
    @Override
    public void onBackPressed() {
        // The system back key goes through the normal activity back handling, while the toolbar
        // arrow calls finish directly.
        back();
    }

    // back
    private void back() {
        super.onBackPressed();
    }

    private void initUI() {
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler receives
        // uncaught exceptions from every thread, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, MyPoints.class, "MyPoints"));
        setContentView(R.layout.activity_my_points);
        // initControls needs the layout set by setContentView, and the toolbar it finds is used
        // just below.
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // The arrow icon closes the screen without returning a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getResources().getString(R.string.MyPoints_st));
        // Only "ar" and "en" change the icon direction; any other language keeps the drawable's
        // default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.my_points_header,null,false);
        // The header is added here, before any setAdapter call in setAdapterList, which is the
        // order ListView required before API 19.
        listview.addHeaderView(headerView);
        MyPointsNumber=headerView.findViewById(R.id.MyPointsNumber);
        MyBalanceNumber=headerView.findViewById(R.id.MyBalanceNumber);
        MyPointsTiers=headerView.findViewById(R.id.MyPointsTiers);
        RedeemedText= headerView.findViewById(R.id.RedeemedText);
        VisitsText= headerView.findViewById(R.id.VisitsText);
        ExpiredText= headerView.findViewById(R.id.ExpiredText);

        rewardsGalleryButton= headerView.findViewById(R.id.rewardsGalleryButton);
        rewardsGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  rewardsGalleyActivity = new Intent(MyPoints.this , PointsSchema.class);
                // REORDER_TO_FRONT brings an existing PointsSchema instance forward instead of
                // stacking a new one; request code 1 is matched in onActivityResult.
                rewardsGalleyActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(rewardsGalleyActivity, 1);
            }
        });
        logo= headerView.findViewById(R.id.logo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) and the custom code 1 trigger a reload; any other result, such as
        // RESULT_CANCELED, changes nothing.
        if(requestCode == 1) {
            if (resultCode == RESULT_OK) {
                FromGallery = true;
                getMyPointsData();
            } else if (resultCode == 1) {
                FromGallery = false;
                getMyPointsData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    //set correct creation date time zone
    private MyPointsItems setCorrectTimeZone(MyPointsItems items) {


        // kk is the 1-24 hour field; the string is read in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        long gmtDatetimeInMs = 0;

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                // Replacing T turns a value such as "2000-01-01T10:00:00" into the pattern's
                // space-separated form.
                String string_date = items.getUserBalanceHistoryModel().get(i).getCreationDate().replace("T"," ");
                try {
                    // DateFormat.parse(String) stops at the end of the pattern, so trailing text
                    // such as fractional seconds is ignored.
                    Date d = sdf.parse(string_date.trim());
                    // shift the server time by the local offset
                    gmtDatetimeInMs = d.getTime() + tz.getOffset(now.getTime());
                } catch (ParseException p) {
                    // An unparsable date is shown as the current time instead of failing the whole
                    // page.
                    gmtDatetimeInMs = System.currentTimeMillis();
                }
                // The millisecond value is passed as a decimal string, and the result uses a
                // 12-hour clock with AM/PM.
                string_date = UtilityHelper.convertDate(String.valueOf(gmtDatetimeInMs), "yyyy-MM-dd hh:mm aa");
                items.getUserBalanceHistoryModel().get(i).setCreationDate(string_date);
            }
        }
        // The list entries are changed in place; the same object is returned so calls can be
        // chained.
        return items;
    }

    //set correct activated date time zone
    private MyPointsItems setCorrectActivatedTimeZone(MyPointsItems items) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        long gmtDatetimeInMs = 0;

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                // Entries without an activation date keep their null and are skipped.
                if (items.getUserBalanceHistoryModel().get(i).getActivationDate() != null) {
                    String string_date = items.getUserBalanceHistoryModel().get(i).getActivationDate().replace("T", " ");
                    try {
                        Date d = sdf.parse(string_date.trim());
                        // shift the server time by the local offset
                        gmtDatetimeInMs = d.getTime() + tz.getOffset(now.getTime());
                    } catch (ParseException p) {
                        gmtDatetimeInMs = System.currentTimeMillis();
                    }
                    string_date = UtilityHelper.convertDate(String.valueOf(gmtDatetimeInMs), "yyyy-MM-dd hh:mm aa");
                    items.getUserBalanceHistoryModel().get(i).setActivationDate(string_date);
                }
            }
        }
        return items;
    }

    //set correct expired date time zone
    private MyPointsItems setCorrectExpiredTimeZone(MyPointsItems items) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        long gmtDatetimeInMs = 0;

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                // Same conversion as setCorrectActivatedTimeZone, applied to the expiry date; null
                // expiry dates are left as they are.
                if(items.getUserBalanceHistoryModel().get(i).getExpiryDate()!=null) {
                    String string_date = items.getUserBalanceHistoryModel().get(i).getExpiryDate().replace("T", " ");
                    try {
                        Date d = sdf.parse(string_date.trim());
                        // shift the server time by the local offset
                        gmtDatetimeInMs = d.getTime() + tz.getOffset(now.getTime());
                    } catch (ParseException p) {
                        gmtDatetimeInMs = System.currentTimeMillis();
                    }
                    string_date = UtilityHelper.convertDate(String.valueOf(gmtDatetimeInMs), "yyyy-MM-dd hh:mm aa");
                    items.getUserBalanceHistoryModel().get(i).setExpiryDate(string_date);
                }

            }
        }
        return items;
    }

    /**
     * Runs on the first page-1 reply, whether the history has entries or not; each view is made
     * visible and then animated after 500 ms.
     */
    private void animateHeader() {
        logo.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logo);
            }
        }, 500);
        MyPointsNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyPointsNumber.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(MyPointsNumber);
            }
        }, 500);
        MyBalanceNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyBalanceNumber.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(MyBalanceNumber);
            }
        }, 500);
        rewardsGalleryButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardsGalleryButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(rewardsGalleryButton);
            }
        }, 500);
    }

    private void showToolTip(){
    }

    private void setAdapterList() {
        // The first successful reply creates the adapter over items' list and animates the header
        // once; later replies only refill the existing adapter.
        if (adapter == null) {
            adapter = new MyPointsAdapter(this, R.layout.my_points_history_items, items.getUserBalanceHistoryModel(), this);
            listview.setAdapter(adapter);
            //To animate header items
            animateHeader();
        } else {
            // On load-more the new page was already appended to this same list, so restart
            // receives the whole history.
            adapter.restart(items.getUserBalanceHistoryModel());
        }
        // Hides the spinner for both page-1 and load-more replies.
        progressBar.setVisibility(View.GONE);
    }

    public void loadMore() {
        // relatedLoading is set when the request is sent and cleared when a non-empty page arrives
        // or the call fails. An empty page leaves it set, which stops every later loadMore call
        // until getMyPointsData reloads page 1. With no connection nothing changes.
        if (relatedLoading) {
            return;
        }
        // Without a connection neither the page counter nor the flag changes, so the next call can
        // try again.
        if (Connectivity.isConnected(this)) {
            relatedLoading = true;
            // Incremented before sending: after page 1, the first call asks for page 2.
            currentPage++;
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getUserBalanceHistory(currentPage).enqueue(getLoadMoreResolver);
        }

    }

    private class GetResolver implements Callback<MyPointsItems> {

        @Override
        public void onResponse(@NonNull Call<MyPointsItems> call, @NonNull Response<MyPointsItems> response) {
            if (response.body() != null) {
                // Replaces any earlier history, including pages appended by load-more.
                items = response.body();

                if (items != null) {
                    // An empty or missing list takes the else branch, which clears the list
                    // adapter.
                    if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {

                        // The three converters each rewrite a different date field of the same
                        // entries before the adapter displays them.
                        items = setCorrectTimeZone(items);
                        items = setCorrectExpiredTimeZone(items);
                        items = setCorrectActivatedTimeZone(items);
                        setAdapterList();

                        showToolTip();
                        // Only after a reload with RESULT_OK and a non-empty history is the
                        // rewards list opened.
                        if (FromGallery) {
                            Intent rewardActivity = new Intent(MyPoints.this, RewardsListActivity.class);
                            rewardActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(rewardActivity);
                        }
                    } else {
                        // The header views are still animated so the summary shows even with no
                        // history.
                        listview.setAdapter(null);
                                //To animate header items
                                animateHeader();

                                showToolTip();
                    }
                }

                progressBar.setVisibility(View.GONE);
            }
            // Cleared on every reply, even a null body, so a later refresh never reopens the
            // rewards list.
            FromGallery = false;
        }

        @Override
        public void onFailure(@NonNull Call<MyPointsItems> call, @NonNull Throwable t) {
            FromGallery = false;
            // The history stays as it was; only the spinner is hidden.
            progressBar.setVisibility(View.GONE);
        }
    }

    private class GetLoadMoreResolver implements Callback<MyPointsItems> {

        @Override
        public void onResponse(@NonNull Call<MyPointsItems> call, @NonNull Response<MyPointsItems> response) {
            // A null body or an unsuccessful flag both count as errors and roll the counter back,
            // and the block below then does nothing.
            if (response.body() == null || !response.body().getIsSucceeded()) {
                // An error reply: the next scroll asks for the same page again.
                relatedLoading = false;
                currentPage--;
            }
            if (response.body() != null) {
                MyPointsItems nextPage = response.body();
                if (nextPage.getIsSucceeded()) {
                    // Only a successful, non-empty page re-enables paging.
                    if (nextPage.getUserBalanceHistoryModel() != null && nextPage.getUserBalanceHistoryModel().size() >= 1) {
                        relatedLoading = false;
                        nextPage = setCorrectTimeZone(nextPage);
                        nextPage = setCorrectExpiredTimeZone(nextPage);
                        nextPage = setCorrectActivatedTimeZone(nextPage);
                        // Appends to the list held by items, which the adapter was given in
                        // setAdapterList.
                        items.getUserBalanceHistoryModel().addAll(nextPage.getUserBalanceHistoryModel());
                        setAdapterList();
                    } else {
                        // no more pages
                        relatedLoading = true;
                    }
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<MyPointsItems> call, @NonNull Throwable t) {
            // The next scroll asks for the same page again.
            relatedLoading = false;
            // If page 3 failed, currentPage returns to 2 and the next loadMore asks for page 3
            // again.
            currentPage--;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated for this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


}

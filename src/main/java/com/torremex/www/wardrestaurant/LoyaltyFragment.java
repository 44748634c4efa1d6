/*
 * Shows the user's loyalty summary: points, cash balance, counts of visits and of redeemed and
 * expired points, and the tier label with gradient text. It also offers tiles that open the
 * rewards, coupons and points screens. onAttach keeps the host activity. onViewCreated binds the
 * views and, only when a session token exists, getData starts the loyalty request. GetResolver
 * fills the counts and then calls getUserTear, whose result setUserTier draws. A 15-second handler
 * runnable hides the progress bar if no reply arrives, and both callback paths hide it and cancel
 * that runnable. The tier colors are set in onViewCreated and read later by setUserTier.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.items.UserLoyaltyItems;
import com.torremex.www.wardrestaurant.ordering.ItemsListActivity;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoyaltyFragment extends Fragment {

    private TextView MyPointsNumber, MyPointsTiers, RedeemedText, VisitsText, ExpiredText, MyBalanceNumber;
    private Activity activity;
    private ImageView RewardsImage, CouponsImage;
    private CardView MyPointsLayout;
    /**
     * One callback instance is reused for every getData call.
     */
    private GetResolver getResolver = new GetResolver();
    /**
     * currencyName, userBalance and userPoints keep their defaults until a successful loyalty
     * response that includes conversion data; userPoints is set by any successful response.
     */
    public String currencyName;
    public double userBalance;
    private UserLoyaltyItems userLoyaltyItems;
    public int userPoints;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * A timeout fallback that hides the spinner when neither callback has done so within the delay
     * set in getData.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private Intent myIntent;
    private Shader shader1, shader2, shader3;
    /**
     * 0 matches no case in setUserTier, so no tier text or gradient is applied.
     */
    private int UserTier = 0;
    private int SilverStartColor, SilverEndColor,
            GoldenStartColor, GoldenEndColor,
            PlatinumStartColor, PlatinumEndColor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.loyalty_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all binding if the fragment is no longer attached to an activity.
        if (isAdded()) {
            //Init UI
            MyPointsNumber = view.findViewById(R.id.MyPointsNumber);
            MyPointsTiers = view.findViewById(R.id.MyPointsTiers);
            RedeemedText = view.findViewById(R.id.RedeemedText);
            VisitsText = view.findViewById(R.id.VisitsText);
            ExpiredText = view.findViewById(R.id.ExpiredText);
            progressBar = view.findViewById(R.id.progressBar);
            RewardsImage = view.findViewById(R.id.RewardsImage);
            CouponsImage = view.findViewById(R.id.CouponsImage);
            MyPointsLayout = view.findViewById(R.id.MyPointsLayout);
            MyBalanceNumber = view.findViewById(R.id.MyBalanceNumber);


            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                    PorterDuff.Mode.MULTIPLY);
            Picasso.get().load(R.drawable.my_coupons).fit().into(CouponsImage);
            Picasso.get().load(R.drawable.my_rewards).fit().into(RewardsImage);
            // Guests get no data request, so the numbers keep their layout text.
            if (UtilityHelper.getSessionToken(activity) != null) {
                getData();
            }
            RewardsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests get the sign-up dialog instead of the rewards list.
                    if (UtilityHelper.getSessionToken(activity) == null) {
                        Dialogs.signUpDialog(new WeakReference<>(activity));
                    } else {
                        myIntent = new Intent(activity, RewardsListActivity.class);
                        // REORDER_TO_FRONT brings an existing instance of the activity forward
                        // instead of stacking a new one.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                    }
                }
            });
            CouponsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other two tiles, this one has no session-token check.
                    Intent intent = new Intent(activity, ItemsListActivity.class);
                    intent.putExtra("Title", activity.getResources().getString(R.string.MyCoupons_st));
                    intent.putExtra("id", 63);
                    intent.putExtra("selectedBrandId", 1);
                    intent.putExtra("selectedBrandName", "" + activity.getResources().getString(R.string.app_name));//For Set Title
                    startActivity(intent);
                }
            });
            MyPointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilityHelper.getSessionToken(activity) == null) {
                        Dialogs.signUpDialog(new WeakReference<>(activity));
                    } else {
                        myIntent = new Intent(activity, MyPoints.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(myIntent);
                    }
                }
            });
            //Gradient Text
            SilverStartColor = Color.parseColor("#C0C0C0");
            SilverEndColor = Color.parseColor("#585555");
            GoldenStartColor = Color.parseColor("#DAA520");
            GoldenEndColor = Color.parseColor("#585555");
            PlatinumStartColor = Color.parseColor("#d10a0a");
            PlatinumEndColor = Color.parseColor("#585555");
        }
    }


    /**
     * Shows the spinner, schedules the 15000 ms fallback, then starts the request; GetResolver
     * cancels the fallback when a reply arrives.
     */
    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 15000);
        RetrofitClient.getInstance(activity)
                .getAPIWorker().getUserLoyaltyData().enqueue(getResolver);
    }

    /**
     * Expects the data to be decimal integer text, because Integer.parseInt throws on anything
     * else.
     */
    private void getUserTear() {
        RetrofitClient.getInstance(activity)
                .getAPIWorker().getProfileCurrentTier()
                .enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                        if (response.body() != null) {
                            DataResponse dataResponse = response.body();
                            if (dataResponse.getIsSucceeded()) {
                                UserTier = Integer.parseInt(dataResponse.getData());
                                // Stores the tier in preferences as text under "UserTier".
                                UtilityHelper.putPref("UserTier", "" + UserTier, activity);
                                setUserTier();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable throwable) {

                    }
                });
    }

    private void setUserTier() {
        // For example, a tier of 2 gives the TierTow_st label with the golden gradient. Values
        // outside 1 to 3 leave the text and shader unchanged, but the label is still faded in
        // below.
        switch (UserTier) {
            case 3:
                MyPointsTiers.setText(activity.getResources().getString(R.string.MyTier_st) + " " + activity.getResources().getString(R.string.TierThree_st));
                //tier3;
                shader3 = new LinearGradient(0, 0, 0, MyPointsTiers.getPaint().getTextSize(),
                        new int[]{
                                PlatinumStartColor,
                                PlatinumEndColor,
                        }, new float[]{0, 1}, Shader.TileMode.CLAMP);
                // The gradient runs vertically from y 0 to the text size, so the text shades from
                // the start color at the top toward the end color, and CLAMP keeps the end color
                // past that point.
                MyPointsTiers.getPaint().setShader(shader3);
                break;
            case 2:
                MyPointsTiers.setText(activity.getResources().getString(R.string.MyTier_st) + " " + activity.getResources().getString(R.string.TierTow_st));
                //tier2
                shader2 = new LinearGradient(0, 0, 0, MyPointsTiers.getPaint().getTextSize(),
                        new int[]{
                                GoldenStartColor,
                                GoldenEndColor,
                        }, new float[]{0, 1}, Shader.TileMode.CLAMP);
                MyPointsTiers.getPaint().setShader(shader2);
                break;
            case 1:
                MyPointsTiers.setText(activity.getResources().getString(R.string.MyTier_st) + " " + activity.getResources().getString(R.string.TierOne_st));
                //tier1
                shader1 = new LinearGradient(0, 0, 0, MyPointsTiers.getPaint().getTextSize(),
                        new int[]{
                                SilverStartColor,
                                SilverEndColor,
                        }, new float[]{0, 1}, Shader.TileMode.CLAMP);
                MyPointsTiers.getPaint().setShader(shader1);
                break;

        }
        // Runs for every tier value, including ones that match no case.
        MyPointsTiers.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyPointsTiers.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(MyPointsTiers);
            }
        }, 500);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    private class GetResolver implements retrofit2.Callback<UserLoyaltyItems> {
        @Override
        public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems>
                response) {
            // The spinner is hidden and the fallback cancelled first, so this happens even when
            // the body is null or unsuccessful.
            progressBar.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);
            if (response.body() != null) {
                userLoyaltyItems = response.body();
                if (userLoyaltyItems.getIsSucceeded()) {
                    userPoints = userLoyaltyItems.getBalance();
                    String myPoints = activity.getResources().getString(R.string.MyPoints2_st) + "  " + userPoints;
                    float cashPerPoint;
                    // The float cast makes the division floating point. For example, 5 cash per
                    // 100 points and a balance of 250 points give 0.05 × 250 = 12.5. A zero
                    // numberOfPoints gives Infinity or NaN rather than an exception.
                    if (userLoyaltyItems.getRedeemConvertionData() != null) {
                        cashPerPoint = (float) userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit() / userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints();
                        userBalance = cashPerPoint * userPoints;
                        currencyName = userLoyaltyItems.getCurrencyDisplayName();
                        // Only the displayed text goes through UtilityHelper.round with 2;
                        // userBalance keeps the unrounded value.
                        String myBalance = activity.getResources().getString(R.string.MyBalance_st) + "  " + UtilityHelper.round(cashPerPoint * userPoints, 2) + " " + userLoyaltyItems.getCurrencyDisplayName();
                        // Without conversion data, none of the text views are updated, not even
                        // the points count.
                        MyPointsNumber.setText(myPoints);
                        MyBalanceNumber.setText(myBalance);
                        VisitsText.setText(String.valueOf(userLoyaltyItems.getNumberOfVisits()));
                        RedeemedText.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
                        ExpiredText.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));
                    }
                    // The tier is requested after any successful response, even one without
                    // conversion data.
                    getUserTear();
                }
            }
        }

        /**
         * On failure the views keep whatever text they already show.
         */
        @Override
        public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            handler.removeCallbacks(runnable);
        }

    }
}

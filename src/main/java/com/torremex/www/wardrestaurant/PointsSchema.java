/*
 * Shows the user's loyalty balance, the tier conversion table and the reward catalogue, and lets
 * the user redeem rewards. loadData fetches the balance first. On success it stores userPoints and
 * currency, then starts the tiers and rewards requests side by side: tiers fill the list header,
 * and rewards become a new adapter. A redeem tap asks for confirmation, posts the reward id and,
 * on success, asks whether to leave or keep redeeming. Keeping reruns loadData so the header and
 * catalogue show the new balance.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wardrestaurant.adapters.RedemptionRewardAdapter;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.items.PointSchemaItems;
import com.torremex.www.wardrestaurant.items.RedemptionRewardsModel;
import com.torremex.www.wardrestaurant.items.UserLoyaltyItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The rewards gallery opened from MyPoints for request 1: the tier conversion values and the
 * redemption catalogue. After a redemption, "my rewards" returns RESULT_OK (MyPoints refreshes and
 * opens the rewards list); staying returns 1 (MyPoints only refreshes) and rebuilds the catalogue
 * with the new balance.
 */
public class PointsSchema extends BaseActivity implements RedemptionRewardAdapter.OnCustomListClicked {
    private ListView listview;
    private ProgressBar progressBar;
    private TextView balanceText;
    private LinearLayout tiersLayout;
    /**
     * The backing list of the current adapter; click positions index into it.
     */
    private List<RedemptionRewardsModel.Datum> rewards;
    /**
     * The balance from the last successful loyalty response. It stays 0 until then and is passed
     * to each new catalogue adapter.
     */
    private int userPoints;
    /**
     * The currency display name from the loyalty response, used in the tier rows. getTiers only
     * runs after it has been set.
     */
    private String currency = "";
    /**
     * Kept in a field so both callbacks of the redeem request can dismiss it.
     */
    private MaterialDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), PointsSchema.class, "PointsSchema"));
        setContentView(R.layout.activity_list_screen);
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        // The header is added before any adapter is set.
        View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.points_schema_header, null, false);
        // The header holds the balance and the tiers, and stays above the catalogue rows for every
        // adapter set later.
        listview.addHeaderView(headerView);
        balanceText = headerView.findViewById(R.id.balanceText);
        tiersLayout = headerView.findViewById(R.id.tiersLayout);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.RewardsGallery_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called once here, and again after each "continue redeeming" choice.
        loadData();
    }

    /**
     * The balance comes first, since the catalogue adapter is built with it.
     */
    private void loadData() {
        // When the check fails, nothing is requested and the screen keeps whatever it showed
        // before.
        if (!Dialogs.isConnectedDialog(this, true))
            return;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(this).getAPIWorker().getUserLoyaltyData().enqueue(new Callback<UserLoyaltyItems>() {
            @Override
            public void onResponse(@NonNull Call<UserLoyaltyItems> call, @NonNull Response<UserLoyaltyItems> response) {
                UserLoyaltyItems loyalty = response.body();
                // Both error branches hide the spinner here, because no catalogue request will
                // follow to hide it.
                if (loyalty == null) {
                    progressBar.setVisibility(View.GONE);
                    ErrorUtils.parseError(response, new WeakReference<Context>(PointsSchema.this));
                } else if (!loyalty.getIsSucceeded()) {
                    progressBar.setVisibility(View.GONE);
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(PointsSchema.this), loyalty.getErrors().get(0).getErrorCode(), loyalty.getErrors().get(0).getErrorMessage());
                } else {
                    // Stored before the two requests below start, since both of their callbacks
                    // read these fields.
                    userPoints = loyalty.getBalance();
                    currency = loyalty.getCurrencyDisplayName();
                    // For example, a balance of 150 shows the MyPoints2_st text, two spaces, then
                    // 150.
                    balanceText.setText(getResources().getString(R.string.MyPoints2_st) + "  " + userPoints);
                    // The two requests run in parallel and their callbacks may return in either
                    // order. Only the rewards path hides the spinner.
                    getTiers();
                    getRewards();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserLoyaltyItems> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                UtilityHelper.showToast(PointsSchema.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    /**
     * One line per tier; the user's own tier (the "UserTier" preference) is bold.
     */
    private void getTiers() {
        RetrofitClient.getInstance(this).getAPIWorker().getTierConversionValues().enqueue(new Callback<PointSchemaItems>() {
            @Override
            public void onResponse(@NonNull Call<PointSchemaItems> call, @NonNull Response<PointSchemaItems> response) {
                if (response.body() != null && response.body().getIsSucceeded() && response.body().getTierModel() != null) {
                    // Cleared first, so a reload after redeeming replaces the tier rows instead of
                    // adding to them. A failed or unsuccessful response leaves the old rows in
                    // place.
                    tiersLayout.removeAllViews();
                    String userTier = UtilityHelper.getPref("UserTier", PointsSchema.this);
                    for (PointSchemaItems.TierModel tier : response.body().getTierModel()) {
                        TextView row = new TextView(PointsSchema.this);
                        // Fills the TierRow_st format with the name, minimum points, number of
                        // points, cash amount per unit and currency, in that order.
                        row.setText(getResources().getString(R.string.TierRow_st, tier.getName(), tier.getMinimumPoints(),
                                tier.getNumberOfPoints(), tier.getEquivalentCashAmountPerUnit(), currency));
                        row.setTextColor(UiConstants.Colors.colorBlack);
                        // The tier id is turned into a string to compare with the stored
                        // preference; for example, id 2 matches "2". If the preference matches no
                        // id, no row is bold.
                        if (String.valueOf(tier.getTierId()).equals(userTier))
                            row.setTypeface(null, Typeface.BOLD);
                        tiersLayout.addView(row);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PointSchemaItems> call, @NonNull Throwable t) {
            }
        });
    }

    private void getRewards() {
        RetrofitClient.getInstance(this).getAPIWorker().getRedemptionRewards().enqueue(new Callback<RedemptionRewardsModel>() {
            @Override
            public void onResponse(@NonNull Call<RedemptionRewardsModel> call, @NonNull Response<RedemptionRewardsModel> response) {
                RedemptionRewardsModel body = response.body();
                // Any missing, unsuccessful or data-less response falls back to an empty list, so
                // setCatalogue always runs and the spinner goes away.
                setCatalogue(body != null && body.getIsSucceeded() && body.getData() != null ? body.getData() : new ArrayList<RedemptionRewardsModel.Datum>());
            }

            @Override
            public void onFailure(@NonNull Call<RedemptionRewardsModel> call, @NonNull Throwable t) {
                // Transport failures also end in an empty catalogue rather than an error message.
                setCatalogue(new ArrayList<RedemptionRewardsModel.Datum>());
            }
        });
    }

    /**
     * A new adapter every time, since the adapter keeps the balance it was built with. An empty
     * list still sets one, so the header shows.
     */
    private void setCatalogue(List<RedemptionRewardsModel.Datum> data) {
        progressBar.setVisibility(View.GONE);
        rewards = data;
        // Built with userPoints as it stands now, which is the balance from the loyalty call that
        // started this chain.
        RedemptionRewardAdapter adapter = new RedemptionRewardAdapter(this, R.layout.reward_wallet_items, rewards, userPoints);
        // The activity is the listener, so redeem and image taps come back to OnClickRedeem and
        // OnClickImage with a row position.
        adapter.setListener(this);
        listview.setAdapter(adapter);
    }

    @Override
    public void OnClickRedeem(int position) {
        // Captured as final, so the confirm callback redeems this reward even if the catalogue is
        // rebuilt before the user confirms.
        final RedemptionRewardsModel.Datum reward = rewards.get(position);
        new MaterialDialog.Builder(this)
                .title(reward.getTitle())
                .content(getResources().getString(R.string.RedeemConfirm_st, reward.getNumberOfPoints()))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Redeem_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only the positive button redeems; cancelling or dismissing the dialog
                        // does nothing.
                        redeem(reward.getId());
                    }
                })
                .show();
    }

    private void redeem(int id) {
        // Connectivity is checked before the loading dialog appears, so a failed check makes no
        // request and shows no loader.
        if (!Dialogs.isConnectedDialog(this, false))
            return;
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        RetrofitClient.getInstance(this).getAPIWorker().redeemReward(id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {
                loading.dismiss();
                if (response.body() == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(PointsSchema.this));
                } else if (!response.body().getIsSucceeded()) {
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(PointsSchema.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                } else {
                    // The success dialog is reached only when the server reports success, so its
                    // result codes are set only after a real redemption.
                    redeemedDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {
                loading.dismiss();
                UtilityHelper.showToast(PointsSchema.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    private void redeemedDialog() {
        // Not cancelable, so the user must pick one of the two buttons, and one of the two result
        // codes is always set.
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(R.string.RewardRedeemed_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.MyRewards_st)
                .negativeText(R.string.ContinueRedeeming_st)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // 1 equals Activity.RESULT_FIRST_USER. It stays the result if the user
                        // later leaves with Back or the arrow, since neither sets another code.
                        setResult(1);
                        // Reloads the balance, tiers and catalogue, so the new balance drives the
                        // next adapter.
                        loadData();
                    }
                })
                .show();
    }

    @Override
    public void OnClickImage(View itemView, int position) {
        String url = rewards.get(position).getImageUrl();
        // Rows without an image URL ignore the tap.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(this, ImageActivity.class);
            intent.putExtra("Title", rewards.get(position).getTitle());
            intent.putExtra("ImageURL", url);
            // Scene transitions exist from API 21. The shared view is tagged "image", the
            // transition name that ImageActivity's image view uses.
            if (Build.VERSION.SDK_INT >= 21) {
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, itemView, "image").toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes view inflation through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

/*
 * Shows the user's rewards in a list, one page at a time. A single PageResolver class handles page
 * 1 and later pages. While items is null, the page it receives becomes the adapter's backing list.
 * Later non-empty pages are appended to that list, and then the adapter is restarted.
 * RewardsAdapter calls loadMore near the bottom, and relatedLoading keeps more than one later page
 * from being requested at once.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wardrestaurant.adapters.RewardsAdapter;
import com.torremex.www.wardrestaurant.items.RewardItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's rewards wallet, page by page. Without a session the server's error is shown.
 */
public class RewardsListActivity extends BaseActivity {
    private ListView listview;
    private ProgressBar progressBar;
    private RewardsAdapter adapter;
    private RewardItems items;
    /**
     * The last page number requested. Starting at 1 matches the request in onCreate, so the first
     * loadMore asks for page 2.
     */
    private int currentPage = 1;
    /**
     * True from a loadMore call until a non-empty later page has been merged.
     */
    private boolean relatedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default crash handler with one that names this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), RewardsListActivity.class, "RewardsListActivity"));
        setContentView(R.layout.activity_list_screen);
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MyRewards_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the check fails, no request is made and the empty view is never attached.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getRewards(1).enqueue(new PageResolver());
        }
    }

    /**
     * Called by RewardsAdapter near the end of the list. An empty page stops paging.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        currentPage++;
        if (Connectivity.isConnected(this))
            RetrofitClient.getInstance(this).getAPIWorker().getRewards(currentPage).enqueue(new PageResolver());
    }

    private class PageResolver implements Callback<RewardItems> {
        @Override
        public void onResponse(@NonNull Call<RewardItems> call, @NonNull Response<RewardItems> response) {
            // Hidden on every reply, including later pages, where it was never shown.
            progressBar.setVisibility(View.GONE);
            // The empty text is attached only now, so it does not show while page 1 loads.
            if (items == null)
                listview.setEmptyView(findViewById(R.id.emptyText));
            RewardItems page = response.body();
            if (page == null) {
                ErrorUtils.parseError(response, new WeakReference<Context>(RewardsListActivity.this));
            } else if (!page.getIsSucceeded()) {
                ErrorUtils.showErrorDialog(new WeakReference<Context>(RewardsListActivity.this), page.getErrors().get(0).getErrorCode(), page.getErrors().get(0).getErrorMessage());
            } else if (page.getRewardModel() != null && page.getRewardModel().size() > 0) {
                if (items == null) {
                    items = page;
                    // The adapter keeps page 1's list object, which later pages extend in place.
                    adapter = new RewardsAdapter(RewardsListActivity.this, R.layout.rewards_items, items.getRewardModel(), RewardsListActivity.this);
                    listview.setAdapter(adapter);
                } else {
                    relatedLoading = false;
                    // For example, 10 rows shown plus a page of 10 gives 20 rows in the same list.
                    items.getRewardModel().addAll(page.getRewardModel());
                    // restart is called with that same list, now longer.
                    adapter.restart(items.getRewardModel());
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<RewardItems> call, @NonNull Throwable t) {
            // Failures only hide the spinner; no message is shown.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes view inflation through ViewPump's interceptors, as the other screens do.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

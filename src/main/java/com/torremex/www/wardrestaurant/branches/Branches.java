/*
 * Shows a brand's branches in a list, filled first from a cached copy of page 1 and then from the
 * network, with later pages appended as the user scrolls. onCreate starts a cache lookup through
 * DataBaseAdapter, and its result is handled in GetCache_db, which shows any cached list and then
 * calls getData in either case. GetResolver replaces items with page 1 and writes it back to the
 * cache under the same URL key, while GetLoadMoreResolver appends later pages. The adapter calls
 * loadMore near the list's end, and relatedLoading together with currentPage hold back overlapping
 * page requests and step the page back when a request fails.
 */
package com.torremex.www.wardrestaurant.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.database.DataBaseAdapter;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the branches of the brand given as "Id" (brand 1 when none is given). A cached copy of
 * page 1 is shown first, then replaced from the network. Later pages are appended as the list
 * nears its end.
 */
public class Branches extends AppCompatActivity implements DataBaseAble, AdapterView.OnItemClickListener {


    /**
     * The list on screen, set from the cache or from page 1 and grown in place by appended pages.
     * It is null until one of those arrives.
     */
    private BranchesListItems items;

    /**
     * Built by the first setAdapterList call, then handed each new list through restart.
     */
    private BranchesListAdapter adapter;
    private ListView listview;

    ///// Retrofits
    private GetResolver getResolver = new GetResolver();
    /**
     * A separate callback, so appended pages add to items instead of replacing it as page 1 does.
     */
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();

    //// database
    private ApiHelper apiHelper;

    ///// others
    private int currentPage = 1;
    /**
     * Taken from the "Id" extra and used both in requests and in the cache key URL.
     */
    private int brandId;
    /**
     * True while a load-more request is out, and also after a page comes back empty, which stops
     * further paging on this screen.
     */
    private boolean relatedLoading;
    /**
     * Runs the spinner timeout on the main thread; each callback removes it when it finishes
     * first.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    /**
     * Hides the spinner when the 7-second timeout passes before any reply.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set before the rest of setup, so crashes on any thread without its own handler go
        // through CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, Branches.class, "Branches"));
        // With no "Id" extra the screen shows brand 1.
        brandId = getIntent().getIntExtra("Id", 1);

        setContentView(R.layout.branches);

        apiHelper = new ApiHelper(this);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the app's dark primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner hides itself after 7 seconds if no reply or failure hides it first.
        handler.postDelayed(runnable, 7000);


        Toolbar toolbar = findViewById(R.id.toolbar);
        final MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Arabic turns the back arrow for right-to-left; null or any other language keeps the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.OurBranches_st));

        // GetCache
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
        // The cache key is the full page-1 request URL, and GetResolver builds the same string
        // when saving, so the two must stay identical; for brand 3 it is BASE_URL followed by
        // "Branch/GetBranchesByBrandId?brandId=3&pageNumber=1".
        String url = RetrofitClient.BASE_URL + "Branch/GetBranchesByBrandId?brandId=" + brandId + "&pageNumber=1";
        dataBaseAdapter.GetCache(url, 0, this, apiHelper.App, apiHelper.Cache);

        listview.setOnItemClickListener(this);

    }

    /**
     * Always requests page 1 of the brand and leaves currentPage unchanged.
     */
    private void getData() {
        // Uses getResolver, so the reply replaces items instead of being appended.
        Call<BranchesListItems> call = RetrofitClient.getInstance(Branches.this).getAPIWorker().getBranchesByBrandId(brandId, 1);
        call.enqueue(getResolver);

    }

    private void setAdapterList() {
        // The first call builds the adapter around the list in items; later calls swap in the
        // current list, which matters after a page-1 reply replaces items with a new object.
        if (adapter == null) {

            adapter = new BranchesListAdapter(this, R.layout.branches_items, items.getBranchModel(), this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getBranchModel());
        }

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, BranchDetails.class);
        // The position is looked up in the list in items, the same list setAdapterList gives the
        // adapter, and the branch name and id go to BranchDetails.
        intent.putExtra("Title", items.getBranchModel().get(position).getName());
        intent.putExtra("id", items.getBranchModel().get(position).getId());

        startActivity(intent);

    }


    /// data base
    @Override
    public void SetApp_db(String url, int parametersNumber) {

    }

    /**
     * The app-data and cache-write callbacks have no work here; this screen only reads the cache.
     */
    @Override
    public void GetApp_db(String url, String val, int obj) {

    }

    @Override
    public void SetCache_db(String tag, int parametersNumber) {

    }

    /**
     * A non-null cached value is drawn at once and then refreshed from the network; a null value
     * goes straight to the network request.
     */
    @Override
    public void GetCache_db(String tag, String val, int parametersNumber) {

        if (val != null) {

            Type type = new TypeToken<BranchesListItems>() {
            }.getType();
            // Parses the cached JSON back into the same type that GetResolver stored.
            items = new Gson().fromJson(val, type);

            setAdapterList();
            getData();

        } else {
            getData();
        }
    }

    /// retrofits
    private class GetResolver implements Callback<BranchesListItems> {

        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {

            // Cancels the timeout so it cannot fire later, for example while a load-more spinner
            // is showing.
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);

            // A reply with no body, such as an HTTP error, leaves any cached list on screen and
            // shows no message.
            if (response.body() != null) {
                items  = response.body();

                if (items != null) {
                    setAdapterList();
                    Gson gson = new Gson();
                    // Stored under the same URL key that onCreate reads, so the next visit shows
                    // this page before the network answers.
                    String value = gson.toJson(response.body());

                    DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
                    String url = RetrofitClient.BASE_URL + "Branch/GetBranchesByBrandId?brandId=" + brandId + "&pageNumber=1";
                    dataBaseAdapter.SetCache(url, value, 0, null, apiHelper.App, apiHelper.Cache);

                }


            }
        }


        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // Any cached list already drawn stays visible under the message.
            UtilityHelper.showToast(Branches.this, getResources().getString(R.string.SomeWrong_st));
        }
    }

    private class GetLoadMoreResolver implements Callback<BranchesListItems> {

        /**
         * A page with at least one branch is appended and clears relatedLoading so the next page
         * can be fetched. An empty or null list leaves relatedLoading true, which ends paging.
         */
        @Override
        public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {

            handler.removeCallbacks(runnable);
            if (response.body() != null) {
                BranchesListItems venues = response.body();
                if (venues != null) {

                    if (venues.getBranchModel() != null && venues.getBranchModel().size() >= 1) {
                        relatedLoading = false;

                        items.getBranchModel().addAll(venues.getBranchModel());
                        setAdapterList();

                    } else {
                        relatedLoading = true;
                    }
                    progressBar.setVisibility(View.GONE);
                }


            } else {
                // An error reply with no body: the next scroll asks for the same page again.
                progressBar.setVisibility(View.GONE);
                relatedLoading = false;
                // Undoes the increment made by loadMore; for example, a failed request for page 3
                // leaves currentPage at 2, so the next call asks for 3 again.
                currentPage--;
            }
        }


        @Override
        public void onFailure(Call<BranchesListItems> call, Throwable t) {
            // The next scroll asks for the same page again.
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            relatedLoading = false;
            currentPage--;
        }
    }

    /**
     * The adapter calls this each time one of the last rows is drawn, so it can fire many times;
     * relatedLoading drops the repeats while a request is out. Pages count up from 1, so the first
     * call asks for page 2. With no connection it does nothing and keeps currentPage, so a later
     * scroll can try again.
     */
    public void loadMore() {

        if (relatedLoading) {
            return;
        }
        if (Connectivity.isConnected(this)) {
            relatedLoading = true;
            currentPage++;
            progressBar.setVisibility(View.VISIBLE);
            // Starts the spinner timeout again for this request.
            handler.postDelayed(runnable, 7000);
            Call<BranchesListItems> call = RetrofitClient.getInstance(Branches.this).getAPIWorker().getBranchesByBrandId(brandId, currentPage);
            call.enqueue(getLoadMoreResolver);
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

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}

/*
 * Fetches the delivery areas of one city, lists them and hands the tapped area back to the caller.
 * onCreate sets up the toolbar and the list, then starts a single request. Its callback stores the
 * response in items and sets the adapter. The click listener reads that same field, so a tap can
 * only come after a successful response has set both.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wardrestaurant.adapters.CitiesAdapter;
import com.torremex.www.wardrestaurant.items.AreaItems;
import com.torremex.www.wardrestaurant.items.CityItems;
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
 * Lists the delivery areas of the "CityId" extra. A tap returns "AreaId" and "AreaName" with
 * RESULT_OK, as AddNewAddress (request 5) reads them; Back returns the default cancel.
 */
public class AreaActivity extends BaseActivity {
    private ListView listview;
    private ProgressBar progressBar;
    /**
     * The whole successful response, null until one arrives. The list has no adapter and no rows
     * before then, so the click listener never reads it while it is null.
     */
    private AreaItems items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is static, so this replaces the handler for
        // every thread of the process with one that names this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AreaActivity.class, "AreaActivity"));
        setContentView(R.layout.activity_list_screen);
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // Multiplying by black tints the indeterminate spinner dark.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        initDrawableMenu();
        // The arrow icon matches the finish-on-tap listener below, so the toolbar reads as Back
        // rather than as a menu.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.SelectArea_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the areas list directly because this list has no header
                // view; for example, the third row gives index 2.
                CityItems.CitiesList area = items.getAreasList().get(position);
                // Area rows reuse the city row type and CitiesAdapter, so the id and name come
                // from CityItems.CitiesList.
                setResult(RESULT_OK, new Intent().putExtra("AreaId", area.getId().intValue()).putExtra("AreaName", area.getName()));
                finish();
            }
        });

        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Without the "CityId" extra the request is sent with -1. When the connectivity check
            // fails, nothing is fetched at all.
            RetrofitClient.getInstance(this).getAPIWorker().getDeliveryAreasByCityId(getIntent().getIntExtra("CityId", -1)).enqueue(new Callback<AreaItems>() {
                @Override
                public void onResponse(@NonNull Call<AreaItems> call, @NonNull Response<AreaItems> response) {
                    // Hidden first, so every outcome, including the error dialogs, leaves the
                    // spinner off.
                    progressBar.setVisibility(View.GONE);
                    if (response.body() == null) {
                        ErrorUtils.parseError(response, new WeakReference<Context>(AreaActivity.this));
                    } else if (!response.body().getIsSucceeded()) {
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(AreaActivity.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    } else if (response.body().getAreasList() != null) {
                        items = response.body();
                        listview.setAdapter(new CitiesAdapter(AreaActivity.this, R.layout.cities_items, items.getAreasList()));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AreaItems> call, @NonNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // Transport or conversion failures show a generic toast and leave the list
                    // empty.
                    UtilityHelper.showToast(AreaActivity.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes the views this screen inflates through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

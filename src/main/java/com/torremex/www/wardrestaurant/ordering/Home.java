/*
 * Lists restaurant brands in a pull-to-refresh list. Building the view wires the refresh gesture
 * and item clicks, and both go through getData, which fetches brands and fills or refreshes the
 * adapter. Tapping a busy brand shows a busy dialog. A brand that cannot take orders, or whose
 * flag is null, gets a confirmation dialog whose OK still opens it. Other brands open SubCatigory
 * with the brand's details. A 10-second fallback hides the progress bar if no reply comes, and the
 * static home field points to the instance whose view currently exists.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.adapters.BrandsAdapter;
import com.torremex.www.wardrestaurant.items.BrandsItems;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UiConstants;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Set in onViewCreated to the latest instance whose view was built, and cleared when that view
     * is destroyed.
     */
    public static Home home;
    /**
     * Set in onAttach only when the context is an Activity. It is used for resources, the adapter,
     * dialogs and starting activities.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private Intent myIntent;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private BrandsItems items;
    private BrandsAdapter adapter;
    /**
     * Hides only the progress bar. The swipe-refresh indicator is stopped only by the callbacks.
     */
    private Runnable runnable=new Runnable() {
        public void run() {
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        }};

    private Handler handler=new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up only while the fragment is attached, because the progress bar setup
        // reads resources through activity.
        if (isAdded()){
            listView = view.findViewById(R.id.listViewBrands);
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
            listView.setOnItemClickListener(this);

            refreshLayout = view.findViewById(R.id.swipe_layout);
            refreshLayout.setColorSchemeColors(UiConstants.Colors.colorAccent);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getData();
                }
            });

            getData();

            // Assigned after the first getData call. onDestroyView clears it.
            home=this;
        }

    }


    /**
     * Public and also called from outside, so it needs refreshLayout and progressBar, which exist
     * only after onViewCreated. Each call posts another 10-second fallback, and a reply cancels
     * all of them.
     */
    public void getData() {
        refreshLayout.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable,10000);
        Call<BrandsItems> call = RetrofitClient.getInstance(activity).getAPIWorker().getBrands(1,1);
        call.enqueue(new Callback<BrandsItems>() {
            @Override
            public void onResponse(Call<BrandsItems> call, Response<BrandsItems> response) {
                refreshLayout.setRefreshing(false);
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // A null or empty brand list keeps whatever the adapter already shows, and the
                    // items its rows were built from.
                    if (response.body().getBrandModel() != null && response.body().getBrandModel().size() > 0) {
                        items = response.body();
                        setAdapterList();
                    }
                }
            }

            @Override
            public void onFailure(Call<BrandsItems> call, Throwable t) {
                // On failure, only the refresh indicator stops. The progress bar stays visible
                // until the 10-second fallback hides it.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    private void setAdapterList() {
        // The first load creates the adapter; later loads reuse it through restart, and a view
        // rebuilt for this same fragment gets it on its new list.
        if (adapter == null) {
            adapter = new BrandsAdapter(activity, R.layout.brands_items, items.getBrandModel());
            listView.setAdapter(adapter);
        } else {
            adapter.restart(items.getBrandModel());
            if (listView.getAdapter() != adapter)
                listView.setAdapter(adapter);
        }
    }

    /**
     * The position indexes items.getBrandModel() directly, the same list the adapter rows were
     * built from. If no load has succeeded yet, a tap starts a reload instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        if (items != null && items.getBrandModel() != null) {
            if (items.getBrandModel().get(position).getIsBusy()) {
                Dialogs.busyBrand(new WeakReference(activity));
                return;
            }

            // A null order flag is treated the same as false.
            if (items.getBrandModel().get(position).getCanRecieveOrder() != null) {
                if (!items.getBrandModel().get(position).getCanRecieveOrder()) {
                    closedBrand(position,items.getBrandModel().get(position).getName());
                } else {
                    toSubCategory(position);
                }
            }else {
                closedBrand(position,items.getBrandModel().get(position).getName());
            }
        } else
            getData();
    }

    /**
     * The dialog is titled with the brand name. OK still opens the brand's menu, and Cancel only
     * closes the dialog.
     */
    public void closedBrand(final int position,String content) {
        String str=activity.getResources().getString(R.string.canOrderOff_st);

        new MaterialDialog.Builder(activity)
                .title(content)
                .content(str)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeText(R.string.cancel_st)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        toSubCategory(position);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void toSubCategory(int i) {
        myIntent = new Intent(activity, SubCatigory.class);
        myIntent.putExtra("Title", items.getBrandModel().get(i).getName());
        myIntent.putExtra("HeaderImage", items.getBrandModel().get(i).getMostPopularImageUrl());
        myIntent.putExtra("HeaderText", items.getBrandModel().get(i).getMostPopularText());
        myIntent.putExtra("id", items.getBrandModel().get(i).getId());
        // The flag is passed as its string form, produced by concatenating it with an empty
        // string.
        myIntent.putExtra("HasDailyDish", items.getBrandModel().get(i).getHasDailyDish() + "");
        activity.startActivity(myIntent);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared only if it still points to this instance, so a newer instance's
        // assignment is not wiped.
        if (home == this)
            home = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that is not an Activity leaves activity unset.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

}

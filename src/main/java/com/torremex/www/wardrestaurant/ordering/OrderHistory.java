/*
 * Shows the user's orders as a paged list with swipe-to-refresh. onCreate asks
 * DataBaseAdapter.GetCache for the page-1 response stored under the GetUserOrders URL; GetCache_db
 * shows any cached copy and then calls getHistoryData, which fetches page 1, shows it and writes
 * the raw JSON back under the same key. As rows near the end are bound, OrderHistoryAdapter calls
 * loadMore, which appends later pages to the list that items and the adapter share; currentPage
 * and relatedLoading keep those requests in order, and onRefresh resets them. A Handler timeout
 * hides the progress bar if a request hangs.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.database.DataBaseAdapter;
import com.torremex.www.wardrestaurant.items.OrderHistoryItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.DateHelper;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistory extends BaseActivity implements DataBaseAble , SwipeRefreshLayout.OnRefreshListener
{

    private ApiHelper apiHelper;

    private ListView listview;
    private TextView emptyText;
    /**
     * Current response whose getUserOrderModel list the adapter displays; loadMore appends to that
     * list and item clicks index it by position, so it has to stay in step with the adapter.
     */
    private OrderHistoryItems items;
    private OrderHistoryAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Last page requested: page 1 comes from getHistoryData, while loadMore increments it before
     * each request and steps it back on failure.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True while a next-page request is in flight, and also after an empty page, which stops
     * paging until onRefresh clears it.
     */
    private boolean relatedLoading;

    /**
     * Bound to the thread that creates the activity; used only to post and cancel the 7-second
     * progress timeout.
     */
    private Handler handler = new Handler();
    private Type listType;
    /**
     * Hides the progress bar if no response arrives within 7 seconds, and onResponse and onFailure
     * cancel it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run()
        {
            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Installs a process-wide default handler for uncaught exceptions on every thread; each
        // creation of this activity replaces the one before.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler( this , OrderHistory.class, "OrderHistory"));

        setContentView(R.layout.activity_order_history);

        apiHelper = new ApiHelper(getApplicationContext());

        initControls();

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

        materialMenu = new MaterialMenuDrawable(this, Color.GRAY, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        initToolBar(getResources(), R.string.OrderHistory_st,  null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Only "ar" and "en" change direction: Arabic mirrors the menu arrow, English does not,
        // and a null or any other language leaves the drawable's default.
        if(GlobalConstants.UserLanguage != null)
        {
            if (GlobalConstants.UserLanguage.equals("ar"))
            {
                materialMenu.setRTLEnabled(true);
            }
            else if (GlobalConstants.UserLanguage.equals("en"))
            {
                materialMenu.setRTLEnabled(false);
            }
        }

        // Reads page 1 under the same URL key that getHistoryData writes, passing this activity as
        // the DataBaseAble receiver with request code 0; GetCache_db is the method here that
        // consumes a cached page.
        DataBaseAdapter dbadapterApp = new DataBaseAdapter();
        dbadapterApp.GetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1",
                0, this, apiHelper.App, apiHelper.Cache);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3)
            {
                // The tapped position indexes items directly, which matches the rows only while
                // the adapter shows that same list.
                Intent intent = new Intent(OrderHistory.this, OrderDetails.class);
                intent.putExtra("Id",items.getUserOrderModel().get(position).getId());
                startActivity(intent);
            }
        });

    }

    /**
     * Fetches page 1 only, and only when Dialogs.isConnectedDialog returns true; otherwise nothing
     * on screen changes.
     */
    public void getHistoryData()
    {
        if (Dialogs.isConnectedDialog(this, true))
        {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            // Starts the 7-second fallback; both callbacks cancel it with removeCallbacks, which
            // removes every pending post of this runnable, including one left by an overlapping
            // request.
            handler.postDelayed(runnable, 7000);

            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                    .getOrderHistory(1).enqueue(new Callback<OrderHistoryItems>()
            {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response)
                {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    // Retrofit gives a null body for an unsuccessful HTTP status, so such a
                    // response leaves both the list and the cache untouched.
                    if (response.body() != null)
                    {
                        // Serialized before setCorrectTimeZone rewrites the dates in place, so the
                        // cache keeps the raw dates that GetCache_db converts.
                        String value = new Gson().toJson(response.body());
                        items = response.body();

                        if (items.getUserOrderModel() != null &&
                                items.getUserOrderModel().size() > 0)
                        {
                            emptyText.setVisibility(View.GONE);
                            items = setCorrectTimeZone(items);
                            setAdapterList();}
                        else
                        {
                            emptyText.setVisibility(View.VISIBLE);
                            // Rows shown before (such as another account's cached page) go too,
                            // so no tap indexes the empty list.
                            if (adapter != null)
                                adapter.restart(new ArrayList<OrderHistoryItems.UserOrderModel>());
                        }

                        // The cache is written for every non-null body, empty lists included, so a
                        // later GetCache_db shows the same empty state.
                        DataBaseAdapter dbadapterCache = new DataBaseAdapter();
                        dbadapterCache.SetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1",
                                value, 0, null, apiHelper.App, apiHelper.Cache);
                    }
                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    // A failed request only shows the error dialog; rows already on screen, such
                    // as the cached page, stay as they are.
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(OrderHistory.this), 9001, null);
                }
            });
        }
    }


    /**
     * The first call creates the adapter on items' list and attaches it to the ListView; later
     * calls pass the current list to restart, which notifies the ListView.
     */
    private void setAdapterList()
    {
        if (adapter == null)
        {
            adapter = new OrderHistoryAdapter(this, R.layout.order_history_items,
                    items.getUserOrderModel() , this);
            listview.setAdapter(adapter);
        }
        else
        {
            adapter.restart(items.getUserOrderModel());
        }
    }

    /**
     * Has to run before anything touches these views; onCreate calls it before tinting progressBar
     * and before the toolbar is set up.
     */
    private void initControls()
    {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
    }

    public void loadMore()
    {
        // Only one next-page request runs at a time. The flag and page number change only when
        // the request is sent, so an offline call changes nothing.
        if (relatedLoading)
        {
            return;
        }

        if (Connectivity.isConnected(this))
        {
            relatedLoading = true;
            // For example, once page 3 has loaded this asks for page 4; a failure or an
            // unsuccessful body puts currentPage back to 3.
            currentPage += 1;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            swipeContainer.setRefreshing(true);

            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker()
                    .getOrderHistory(currentPage).enqueue(new Callback<OrderHistoryItems>()
            {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response)
                {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // A null body or an unsuccessful result, like a failure, clear relatedLoading
                    // and step the page back, so the next call asks for this page again.
                    if (response.body() == null || !response.body().getIsSucceeded())
                    {
                        relatedLoading = false;
                        currentPage -= 1;
                    }
                    if (response.body() != null)
                    {
                        OrderHistoryItems newItems = response.body();

                        // relatedLoading goes back to false for a successful, non-empty page.
                        if (newItems.getIsSucceeded())
                        {
                            if (newItems.getUserOrderModel() != null && newItems.getUserOrderModel().size() >= 1)
                            {
                                relatedLoading = false;
                                // Only the new page's dates are converted before appending, so
                                // rows already on screen are not converted a second time.
                                newItems = setCorrectTimeZone(newItems);
                                items.getUserOrderModel().addAll(newItems.getUserOrderModel());

                                if (items.getUserOrderModel() != null &&
                                        items.getUserOrderModel().size() > 0)
                                {
                                    setAdapterList();
                                }
                            }
                            else
                            {
                                // An empty successful page leaves relatedLoading true, so loadMore
                                // returns at once until onRefresh resets it; currentPage keeps the
                                // empty page's number.
                                relatedLoading = true;
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    relatedLoading = false;
                    currentPage -= 1;
                }
            });
        }

    }

    @Override
    public void onRefresh()
    {
        if (Connectivity.isConnected(this))
        {
            // Resetting the page and the flag lets loadMore continue from page 2 after the list is
            // reloaded.
            currentPage = 1;
            relatedLoading = false;
            getHistoryData();
        }
    }

    @Override
    public void GetApp_db(String Command, String param, int RequestCode)
    {
    }

    @Override
    public void SetApp_db(String json, int RequestCode)
    {
    }

    /**
     * param carries the cached JSON, or null when nothing is stored; both branches go on to fetch
     * page 1, so cached rows show first and are then replaced by the fresh ones.
     */
    @Override
    public void GetCache_db(String Command, String param, int RequestCode)
    {
        if (param != null)
        {
            listType = new TypeToken<OrderHistoryItems>(){}.getType();
            Gson gson = new Gson();
            // The cached copy holds the server's raw dates, so it goes through setCorrectTimeZone
            // just as a fresh response does.
            items = gson.fromJson(param, listType);

            if (items.getUserOrderModel() != null &&

                    items.getUserOrderModel().size() > 0)
            {
                emptyText.setVisibility(View.GONE);
                items = setCorrectTimeZone(items);
                setAdapterList();}
            else
            {
                emptyText.setVisibility(View.VISIBLE);
            }

            getHistoryData();
        }
        else
        {
            getHistoryData();
        }
    }

    @Override
    public void SetCache_db(String json, int RequestCode)
    {
    }

    /**
     * Rewrites each order's creation and delivery dates in place as a DateHelper date, a space and
     * a time, and returns the same object. Running it twice on one list would feed already
     * converted strings back into DateHelper, so callers apply it once per fresh or cached
     * response.
     */
    private OrderHistoryItems setCorrectTimeZone(OrderHistoryItems output)
    {
        if (output.getUserOrderModel() != null &&

                output.getUserOrderModel().size() > 0)
        {
            for (int i = 0; i < output.getUserOrderModel().size(); i++)
            {
                output.getUserOrderModel().get(i).setCreationDate(DateHelper.setCorrectDate(output.getUserOrderModel().get(i).getCreationDate())
                                        + " " + DateHelper.setCorrectTimeZone(output.getUserOrderModel().get(i).getCreationDate()));

                output.getUserOrderModel().get(i).setDeliveryDate(DateHelper.setCorrectDate(output.getUserOrderModel().get(i).getDeliveryDate())
                                + " " + DateHelper.getDeliveryTime(output.getUserOrderModel().get(i).getDeliveryDate()));
            }
        }

        return output;
    }


    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

/*
 * Shows the products of one category as a paged list. The category id, title and brand come from
 * the launching Intent, page 1 is fetched through Retrofit on create, and further pages are added
 * to the same list when loadMore is called. Two callback objects share the items list, the
 * progress bar, a 7-second handler timeout and the paging state (currentPage, relatedLoading), so
 * only one extra-page request runs at a time. Each time the screen resumes, the stored basket is
 * read from the app database to refresh the count badge on the basket icon and the price and
 * quantity footer. Tapping a row opens AddToBasketPager with the whole loaded list as JSON, while
 * the basket icon and the footer button open CheckOutOrder.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.addToBasket.AddToBasketPager;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.items.ProductsItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * ItemsListActivity used to list Items in parent category
 *
 */
public class ItemsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView basket;
    private ListView listview;
    private ProductsAdapter adapter;
    private String Title, selectedBrandName;
    /**
     * id is the category id sent with every page request. selectedBrandId and selectedBrandName
     * are only passed on to the adapter and to AddToBasketPager.
     */
    private int id, selectedBrandId;
    private RelativeLayout viewCartButton;
    /**
     * Holds every product loaded so far: page 1 replaces it, and later pages are added to its
     * list.
     */
    private ProductsItems items;
    private ProgressBar progressBar;
    /**
     * True while an extra-page request is in flight, and also after an empty page, which blocks
     * loadMore from then on.
     */
    private boolean relatedLoading;
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    /**
     * Starts at 1 to match the page getData always asks for, so the first loadMore asks for page
     * 2.
     */
    private int currentPage = 1;
    /**
     * Holds only the most recent extra page, before its products are copied into items.
     */
    private ProductsItems newleyItems;
    /**
     * Made when the activity is constructed on the main thread, so the timeout runnable runs on
     * the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    private TextView emptyText;
    /**
     * Hides the progress bar 7 seconds after a request starts if no response has arrived. Both
     * resolvers remove it on response and on failure.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    private GetApiResolver getApiResolver = new GetApiResolver();
    private BadgeView badgeView;
    /**
     * Sum of item quantities in the stored basket. It is reset to 0 before each recount so
     * repeated resumes do not add up.
     */
    private int numberBadge = 0;
    private ProgressBar bigProgressBar;
    private ImageView bigImage;
    private RelativeLayout bigRelative;
    private TextView priceFooter, quantityFooter;
    private ApiHelper apiHelper;
    private Type listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before initUI, because initToolBar uses Title. apiHelper must be
        // set before onResume, because setBasketNumber reads apiHelper.App and apiHelper.Cache.
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        apiHelper = new ApiHelper(this);
        getData();
    }

    /**
     * getData used to check if application's connected or not and call webservice
     */
    private void getData() {
        // The result of this connectivity dialog is not used, so the request below is sent either
        // way.
        Dialogs.isConnectedDialog(ItemsListActivity.this, false);
        progressBar.setVisibility(View.VISIBLE);
        // Arms the 7-second fallback that hides the spinner. Each resolver removes it as soon as a
        // reply or a failure arrives.
        handler.postDelayed(runnable, 7000L);
        RetrofitClient.getInstance(getApplicationContext())
                .getAPIWorker().getCategoryItemsByCity(id, 1)
                .enqueue(getApiResolver);
    }

    private void setAdapterList() {
        // The first non-empty reply builds the adapter. Later replies, including added pages, hand
        // the same growing list to restart instead of making a new adapter.
        if (adapter == null) {
            adapter = new ProductsAdapter(ItemsListActivity.this, R.layout.product_item_header, items.getProductItems(),
                    this, selectedBrandName, selectedBrandId);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getProductItems());
        }
        listview.setOnItemClickListener(this);
    }

    /**
     * initUI to initialize all controls for initUI
     */
    private void initUI() {
        // Sets the handler for every thread in the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ItemsListActivity.class, "ItemsListActivity"));
        // The layout must be set before initControls, because findViewById returns null until it
        // is.
        setContentView(R.layout.activity_items_list);
        initControls();

        initDrawableMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // toolbar is an inherited field that initControls has already filled from the layout.
        initToolBar(getResources(), 0, Title);

        // Set back click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        basket.setVisibility(View.VISIBLE);

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().
                getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        bigProgressBar.getIndeterminateDrawable().setColorFilter(getResources().
                getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        // Tapping the enlarged-image overlay closes it, the same way the back key does in back().
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigProgressBar.setVisibility(View.GONE);
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });

        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing session token shows the sign-up dialog instead of checkout. The footer
                // button below opens checkout without this check.
                if (UtilityHelper.getSessionToken(ItemsListActivity.this) == null) {
                    Dialogs.signUpDialog(new WeakReference<>(ItemsListActivity.this));
                } else {
                    Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                    startActivity(intent);
                }
            }
        });
        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                startActivity(intent);
            }
        });
    }

    /**
     * initControls to initialize all controls
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        bigProgressBar = findViewById(R.id.bigProgressBar);
        bigImage = findViewById(R.id.bigImage);
        bigRelative = findViewById(R.id.bigRelative);
        viewCartButton = findViewById(R.id.viewCartButton);

        priceFooter = findViewById(R.id.priceFooter);
        quantityFooter = findViewById(R.id.quantityFooter);

    }


    private void getIntentData() {
        Intent intent = getIntent();
        // getExtras() must not be null, so the caller has to send extras. A missing int key reads
        // as 0 and a missing string key reads as null.
        Title = intent.getExtras().getString("Title");
        id = intent.getExtras().getInt("id");
        selectedBrandName = intent.getExtras().getString("selectedBrandName");
        selectedBrandId = intent.getExtras().getInt("selectedBrandId");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, AddToBasketPager.class);
        // The whole loaded list is sent as JSON together with the tapped position, not just the
        // tapped product.
        intent.putExtra("itemsObject", new Gson().toJson(items));
        intent.putExtra("position", i);
        intent.putExtra("CategoryName", Title);
        // Adding "" turns a null brand name into the text "null" rather than a null extra.
        intent.putExtra("selectedBrandName", selectedBrandName + "");
        intent.putExtra("selectedBrandId", selectedBrandId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only after onCreate, so the badge and footer
        // are rebuilt from the stored basket each time.
        setBasketNumber();
    }

    /**
     * loadMore used to get the next page of items
     */
    public void loadMore() {
        if (relatedLoading)
            return;
        // Does connected to network or not
        if (Connectivity.isConnected(getApplicationContext())) {
            relatedLoading = true;
            // The page number advances as the request is sent, and the first call here asks for
            // page 2 because getData always loads page 1. relatedLoading blocks overlapping
            // requests; a failed request clears it and steps the page back, and an empty page
            // leaves it set, which stops all further paging.
            currentPage++;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000L);
            RetrofitClient.getInstance(getApplicationContext())
                    .getAPIWorker().getCategoryItemsByCity(id, currentPage)
                    .enqueue(getLoadMoreResolver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        back();
    }


    private void back() {
        // While an enlarged image is shown, back closes it and keeps the activity open. A second
        // press then finishes the activity as usual.
        if (bigImage.getVisibility() == View.VISIBLE) {
            bigImage.setVisibility(View.GONE);
            bigRelative.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * setBasketNumber used to calculate numbers of items that user choiced
     */
    private void setBasketNumber() {
        // Reads the "Basket" entry with table code 0. The reply comes through GetApp_db, which
        // only handles code 0.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {

            @Override
            public void SetCache_db(String Key, int Table_Code) {

            }

            @Override
            public void SetApp_db(String nKey, int Table_Code) {

            }

            @Override
            public void GetCache_db(String nKey, String nVal, int Table_Code) {

            }

            @Override
            public void GetApp_db(String nKey, String nVal, int Table_Code) {
                if (nVal != null) {
                    switch (Table_Code) {
                        case 0:
                            try {
                                // Only the size of the BasketItems array is read here. The full
                                // basket is parsed with Gson below. Text that is not valid JSON is
                                // caught further down and leaves the badge and footer as they
                                // were.
                                JSONArray basketItems = new JSONObject(nVal).getJSONArray("BasketItems");
                                if (basketItems.length() > 0) {
                                    numberBadge = 0;
                                    // The old badge is hidden before a new BadgeView is made, so a
                                    // second resume does not show two badges on the icon.
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        viewCartButton.setVisibility(View.GONE);
                                    }

                                    if (basketItems.length() > 0) {
                                        Type basketType = new TypeToken<Basket>() {
                                        }.getType();

                                        // Inside this callback the local basket shadows the
                                        // ImageView field, which is why the badge below is
                                        // attached with ItemsListActivity.this.basket.
                                        Basket basket = new Gson().fromJson("" + nVal, basketType);
                                        double round = 0;
                                        double totalPrice = 0;
                                        if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {
                                            for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                                numberBadge += basket.getBasketItems().get(i).getItemQuantity();

                                                totalPrice += basket.getBasketItems().get(i).getItemTotalPrice();
                                                // Rounds the running total to two places on each
                                                // pass. For example, item totals 4.5 and 6.255 give
                                                // 4.5, then 10.755 rounded to 10.76. With quantities
                                                // 2 and 3 the badge shows 5.
                                                round = UtilityHelper.round(totalPrice, 2);
                                            }
                                            // The currency text comes from the first basket item
                                            // only, followed by the rounded total.
                                            priceFooter.setText(String.format("%s %s",
                                                    basket.getBasketItems().get(0).getItemPriceUnit(), round));
                                        }

                                        badgeView = new BadgeView(getApplicationContext(), ItemsListActivity.this.basket);
                                        badgeView.setText(String.valueOf(numberBadge));
                                        quantityFooter.setText(String.valueOf(numberBadge));
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                        viewCartButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    numberBadge = 0;

                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                        viewCartButton.setVisibility(View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                            }
                            break;
                        default:
                            break;
                    }
                } else if (badgeView != null) {
                    badgeView.hide(false);
                    badgeView.setVisibility(View.GONE);
                    viewCartButton.setVisibility(View.GONE);

                }
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    private class GetApiResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
            // Cancels the pending spinner timeout so it cannot fire after the reply.
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                // items is replaced even when the list is empty, and then only the empty-state
                // text is shown. A reply with no body changes nothing on screen.
                items = response.body();
                if (items != null) {
                    if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        setAdapterList();
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ProductsItems> call, Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // A failure on page 1 shows an error dialog, while a failure in loadMore only rolls
            // back the page state.
            ErrorUtils.showErrorDialog(new WeakReference<Context>(ItemsListActivity.this), 9001, null);
        }
    }

    private class GetLoadMoreResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
            handler.removeCallbacks(runnable);
            if (response.body() != null) {
                newleyItems = response.body();
                if (newleyItems != null) {
                    // An empty or missing page leaves relatedLoading true, which ends paging for
                    // the life of this activity.
                    if (newleyItems.getProductItems() == null || newleyItems.getProductItems().size() < 1)
                        relatedLoading = true;
                    else {
                        relatedLoading = false;
                        // This adds to the same list the adapter already holds, and setAdapterList
                        // then restarts it with that list.
                        items.getProductItems().addAll(newleyItems.getProductItems());
                        if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                            setAdapterList();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // A reply with no body asks for the same page again on the next call.
                progressBar.setVisibility(View.GONE);
                relatedLoading = false;
                currentPage--;
            }
        }

        @Override
        public void onFailure(Call<ProductsItems> call, Throwable t) {
            // Clearing the flag and stepping back the page lets the next loadMore ask for the page
            // that failed again.
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            relatedLoading = false;
            currentPage--;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity go through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

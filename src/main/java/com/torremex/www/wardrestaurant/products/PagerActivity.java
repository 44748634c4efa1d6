/*
 * Shows one brand's product categories as swipeable tabs, and keeps a basket badge and cart footer
 * up to date. onCreate reads the launch extras, builds the toolbar and basket controls, then
 * requests page 1 of the brand's categories. loadMore requests further pages one at a time until
 * the count reaches the reported total or a page comes back empty. Only then is a "most popular"
 * tab inserted at index 0 and the pager adapter set. All requests share the `items` list, one
 * loading dialog and one 15-second timeout. onResume re-reads the stored basket each time the
 * screen is shown.
 */
package com.torremex.www.wardrestaurant.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.items.CategoriesItems;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagerActivity extends BaseActivity {

    /**
     * Built when the activity is constructed, so it runs posted work on that thread's looper. It
     * carries only the timeout runnable.
     */
    private Handler handler = new Handler();
    private ViewPager viewPager;
    private CategoriesItems items;
    private SmartTabLayout tabLayout;
    /**
     * Applied after the extra tab is inserted at index 0, so a value of 0 selects the "most
     * popular" tab.
     */
    private int clickedPosition;
    private String selectedBrandName;
    private String HeaderText;
    private int selectedBrandId;
    private MaterialDialog loading;
    /**
     * The timeout dismisses the dialog and shows a toast but leaves the screen open. It does
     * nothing if no dialog was ever created.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(PagerActivity.this, getResources().getString(R.string.SomeWrong_st));
            }
        }
    };
    /**
     * Holds only the most recently fetched page. Its categories are copied into `items`.
     */
    private CategoriesItems newleyItems;
    /**
     * Keeps more than one page request from running at once. It is cleared when a non-empty page
     * arrives, and stays set after an empty page.
     */
    private boolean relatedLoading;
    /**
     * Sum of the item quantities in the stored basket. It is rebuilt from zero on each read.
     */
    private int numberBadge = 0;
    /**
     * Starts at 1 because onCreate fetches page 1 itself. loadMore increments it before each
     * request.
     */
    private int currentPage = 1;
    private BadgeView badgeView;
    private ImageView basket;
    private ApiHelper apiHelper;
    private RelativeLayout viewCartButton;
    private TextView priceFooter, quantityFooter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the App and Cache handles that setBasketNumber passes to the local database.
        apiHelper = new ApiHelper(getApplicationContext());

        // Must run before initUI, which uses selectedBrandName as the toolbar title.
        getIntentData();
        initUI();

        // When offline, no request is made and the pager keeps no adapter. The page listener below
        // is still attached.
        if (Dialogs.isConnectedDialog(this, true)) {
            loading = Dialogs.initLoadingDialog(PagerActivity.this);
            loading.show();
            // The loading dialog is dismissed with an error toast after 15 seconds without a
            // reply.
            handler.postDelayed(runnable, 15000);
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getBrandCategories(selectedBrandId, 1).
                    enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            // A null body or a destroyed activity skips all work, so the dialog
                            // stays up until the timeout dismisses it.
                            if (response.body() != null && !isDestroyed()) {
                                items = response.body();
                                // A first page with no category list is taken as one with no
                                // categories: the most popular tab alone is shown.
                                if (items.getCategoryModel() == null)
                                    items.setCategoryModel(new ArrayList<>());
                                // If the first page holds fewer categories than the reported
                                // total, the remaining pages are fetched before any adapter is
                                // built. The tabs appear only once the list is complete, or
                                // once a later page comes back empty.
                                if (items.getCategoryModel() != null && items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                                    // The timeout posted above is still pending here. loadMore
                                    // finds `loading` already set, so it does not create a second
                                    // dialog.
                                    loadMore();
                                } else {
                                    handler.removeCallbacks(runnable);
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    // Builds a placeholder category with id -1, named from the
                                    // HeaderText extra and flagged as most popular. For example, 3
                                    // fetched categories give 4 tabs, with this one first.
                                    CategoriesItems categories = new CategoriesItems();
                                    CategoriesItems.CategoryModel category = categories.new CategoryModel();
                                    category.setName(HeaderText);
                                    category.setId(-1);
                                    category.setHasSubCategory(false);
                                    category.setIsMostPopular(true);
                                    items.getCategoryModel().add(0, category);
                                    // The adapter reads the same `items` list that onPageSelected
                                    // uses for titles, so tab indexes and title indexes line up.
                                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items, selectedBrandName, selectedBrandId));
                                    tabLayout.setViewPager(viewPager);
                                    viewPager.setCurrentItem(clickedPosition);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            handler.removeCallbacks(runnable);
                            if (loading != null) {
                                loading.dismiss();
                            }
                            UtilityHelper.showToast(PagerActivity.this, getResources().getString(R.string.SomeWrong_st));
                            // With no categories to show, a failed first page closes the screen.
                            finish();
                        }

                    });
        }


        //update toolbar with title page...
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    // The title is read from the category at the selected index. Concatenating
                    // with "" turns a null name into the text "null".
                    getSupportActionBar().setTitle(items.getCategoryModel().get(position).getName() + "");
                } catch (Exception e) {
                    // Catches a missing list (before any reply) or an index out of range, and
                    // falls back to the app name.
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * init custom toolbar layout and all it is attr
     */
    private void initUI() {
        // Thread.setDefaultUncaughtExceptionHandler is static, so this handler applies to every
        // thread in the process that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), PagerActivity.class, "ItemsListActivity"));
        setContentView(R.layout.activity_pager);

        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        //set the direction of the material menu by user language
        if (GlobalConstants.UserLanguage != null) {
            // "ar" switches the menu icon to right-to-left and "en" to left-to-right. Any other
            // language keeps the drawable's default direction.
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // Drawn as a back arrow; the navigation click below just finishes the activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, selectedBrandName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //basket ui and functionality
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar basket opens checkout only when a session token exists; otherwise it
                // shows the sign-up dialog. The dialog holds the activity through a weak
                // reference.
                if(UtilityHelper.getSessionToken(PagerActivity.this)!=null){
                    Intent basketActivity = new Intent(PagerActivity.this, CheckOutOrder.class);
                    startActivity(basketActivity);
                }else{
                    Dialogs.signUpDialog(new WeakReference<>(PagerActivity.this));
                }

            }
        });
        // The footer cart button opens checkout without checking for a session token. It is
        // visible only while the basket holds items.
        viewCartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent basketActivity = new Intent(PagerActivity.this, CheckOutOrder.class);
                startActivity(basketActivity);
            }
        });
    }

    /**
     * find ids for components.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
        viewCartButton = findViewById(R.id.viewCartButton);
        priceFooter = findViewById(R.id.priceFooter);
        quantityFooter = findViewById(R.id.quantityFooter);

    }

    /**
     * read data passed in the launching intent.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The launch intent must carry an extras bundle. Missing keys fall back to Bundle
        // defaults: 0 for the ints and null for the strings.
        clickedPosition = intent.getExtras().getInt("position");
        selectedBrandName = intent.getExtras().getString("selectedBrandName");
        selectedBrandId = intent.getExtras().getInt("selectedBrandId");
        HeaderText = intent.getExtras().getString("HeaderText");
    }


    /**
     * set quantity of items that added to basket in the badge view
     */
    private void setBasketNumber() {
        // Reads the "Basket" key with FunId 0. The reply arrives in GetApp_db, which acts only on
        // FunId 0.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetApp_db(String key, int FunId) {
            }

            @Override
            public void GetApp_db(String key, String value, int FunId) {
                if (value != null) {
                    if (FunId == 0) {
                        try {
                            // The stored value must be a JSON object with a "BasketItems" array.
                            // Otherwise the JSONException is swallowed and the badge and footer
                            // keep their previous state.
                            JSONObject json1 = new JSONObject(value + "");
                            JSONArray basketArr = json1.getJSONArray("BasketItems");
                            if (basketArr.length() > 0) {
                                // The count is reset and the old badge hidden first, so that
                                // repeated onResume calls do not add to a stale total. A new
                                // BadgeView is created below on each read.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    viewCartButton.setVisibility(View.GONE);
                                }
                                if(basketArr.length()>0)
                                {
                                    Type listType = new TypeToken<Basket>() {
                                    }.getType();

                                    // The same string is parsed again with Gson into a typed
                                    // Basket, to read quantities and prices.
                                    Basket basket = new Gson().fromJson("" + value, listType);
                                    double totalCost=0.0;
                                    if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {
                                        for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                            // For example, items with quantities 2 and 1 and
                                            // totals 10.5 and 4.25 give a badge of 3. The footer
                                            // then shows the first item's price unit followed by
                                            // 14.75, rounded to two places.
                                            numberBadge += basket.getBasketItems().get(i).getItemQuantity();
                                           totalCost += basket.getBasketItems().get(i).getItemTotalPrice();
                                        }
                                       double price = UtilityHelper.round(totalCost, 2);
                                        priceFooter.setText(String.format("%s %s", basket.getBasketItems().get(0).getItemPriceUnit(),price));
                                    }
                                    badgeView = new BadgeView(getApplicationContext(), PagerActivity.this.basket);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    quantityFooter.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);
                                    viewCartButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty array hides the badge and the footer, if a badge was
                                // shown before.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    viewCartButton.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // A null value means no basket is stored, so any shown badge and the footer
                    // are hidden.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        viewCartButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void SetCache_db(String key, int FunId) {
            }

            @Override
            public void GetCache_db(String key, String value, int FunId) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from checkout shows the basket's current contents.
        setBasketNumber();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the screen is gone, the timeout is dropped and late replies are ignored.
        handler.removeCallbacks(runnable);
    }

    /**
     * load the next page of the brand categories until all are fetched
     */

    public void loadMore() {
        // Returns while a page request is pending, or after an empty page has left the guard set.
        if (relatedLoading) {
            return;
        }
        // When offline, nothing happens and no tabs are built. On the first-page path the open
        // dialog then waits for the timeout.
        if (Connectivity.isConnected(PagerActivity.this)) {
            relatedLoading = true;
            currentPage++;
            // Normally false, because onCreate already created the dialog. A new dialog and
            // timeout are set up only if none exists.
            if (loading == null) {
                loading = Dialogs.initLoadingDialog(this);
                loading.show();
                handler.postDelayed(runnable, 15000);
            }


            RetrofitClient.getInstance(this).getAPIWorker().getBrandCategories(selectedBrandId, currentPage).
                    enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            // Each later-page reply cancels the timeout and dismisses the dialog,
                            // even when another page request follows.
                            handler.removeCallbacks(runnable);
                            if (loading != null) {
                                loading.dismiss();
                            }
                            if (response.body() != null && !isDestroyed()) {
                                newleyItems = response.body();
                                if (newleyItems.getCategoryModel() != null && newleyItems.getCategoryModel().size() >= 1) {
                                    relatedLoading = false;
                                    // Pages are appended in order, and loadMore recurses until the
                                    // total is reached. For example, with a total of 25 and pages
                                    // of 10: page 1 gives 10, page 2 gives 20, and page 3 gives
                                    // 25, which builds 26 tabs.
                                    items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                    if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {

                                        if (items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                                            loadMore();
                                        } else {

                                            CategoriesItems categories = new CategoriesItems();
                                            CategoriesItems.CategoryModel category = categories.new CategoryModel();
                                            category.setName(HeaderText);
                                            category.setId(-1);
                                            category.setHasSubCategory(false);
                                            category.setIsMostPopular(true);
                                            items.getCategoryModel().add(0, category);
                                            viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items, selectedBrandName, selectedBrandId));
                                            tabLayout.setViewPager(viewPager);
                                            viewPager.setCurrentItem(clickedPosition);
                                        }

                                    }
                                } else {
                                    // An empty page leaves the guard set, so no further pages are
                                    // requested from this screen. The tabs are built from the
                                    // categories fetched so far.
                                    relatedLoading = true;
                                    CategoriesItems categories = new CategoriesItems();
                                    CategoriesItems.CategoryModel category = categories.new CategoryModel();
                                    category.setName(HeaderText);
                                    category.setId(-1);
                                    category.setHasSubCategory(false);
                                    category.setIsMostPopular(true);
                                    items.getCategoryModel().add(0, category);
                                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this, items, selectedBrandName, selectedBrandId));
                                    tabLayout.setViewPager(viewPager);
                                    viewPager.setCurrentItem(clickedPosition);
                                }


                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            // A failed later page closes the screen as a failed first page does,
                            // since no tabs were built.
                            handler.removeCallbacks(runnable);
                            if (loading != null) {
                                loading.dismiss();
                            }
                            UtilityHelper.showToast(PagerActivity.this, getResources().getString(R.string.SomeWrong_st));
                            finish();
                        }

                    });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation in this activity passes through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}

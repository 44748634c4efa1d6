/*
 * Shows one brand's subcategories as a grid under a banner header, and lets the user open a
 * subcategory's products, the brand info screen or the checkout. onCreate reads the launching
 * intent, builds the UI and fetches page 1 through Retrofit. The public loadMore fetches further
 * pages and appends them to the same list held in items, then hands that list back to the adapter.
 * A shared Handler and Runnable hide the progress bar if a request never answers. Each onResume
 * recounts the basket stored in the app database and updates the badge and the cart footer.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.Brands;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.items.CategoriesItems;
import com.torremex.www.wardrestaurant.products.PagerActivity;
import com.torremex.www.wardrestaurant.products.SubCategoriesAdapter;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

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
 * The activity implements DataBaseAble, but its own callbacks at the bottom are empty; basket data
 * arrives through a separate listener in setBasketNumber.
 */
public class SubCatigory extends BaseActivity implements DataBaseAble, AdapterView.OnItemClickListener {

    /**
     * Each click handler reassigns this intent, so it only ever holds the most recent navigation.
     */
    private Intent myIntent;
    private SubCategoriesAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * All four are read from the intent extras in getIntentData; HeaderText and HasDailyDish are
     * passed on unchanged to PagerActivity and Brands.
     */
    private String Title, HeaderText, HeaderImage, HasDailyDish;
    private ProgressBar progressBar;
    /**
     * items is the list the grid and onItemClick index into; newleyItems holds only the latest
     * extra page, whose entries are appended to items.
     */
    private CategoriesItems items, newleyItems;
    /**
     * Guards loadMore so that only one extra-page request runs at a time.
     */
    private boolean relatedLoading;
    /**
     * id is the brand id used for every request and for the header colour; currentPage is the last
     * page requested and starts at 1 to match getData.
     */
    private int id, currentPage = 1;
    private ImageView basket;
    /**
     * Both requests post the same runnable, so a single removeCallbacks call clears whichever
     * fallback is pending.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private RelativeLayout viewCartButton;
    private TextView priceFooter;
    private TextView quantityFooter;
    private Type listType;
    /**
     * Total item quantity across the basket, rebuilt from zero on each non-empty basket read.
     */
    private int numberBadge = 0;
    /**
     * Replaced with a new BadgeView every time the basket has items; the old one is hidden first.
     */
    private BadgeView badgeView;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initUI();
        apiHelper = new ApiHelper(this);
        progressBar.setVisibility(View.VISIBLE);
        // Hides the progress bar if no reply comes within 7000 ms; onResponse and onFailure cancel
        // it.
        handler.postDelayed(runnable, 7000);
        getData();
        gridView.setOnItemClickListener(this);
        // Inflated without a parent, so the header takes its layout parameters from the grid when
        // it is added as a header view.
        View header = LayoutInflater.from(this).inflate(R.layout.sub_category_header, null);
        ImageView HeaderImages = header.findViewById(R.id.background);
        ImageView InfoBrand = findViewById(R.id.infoBrand);
        TextView HeaderTexts = header.findViewById(R.id.title);

        if (HeaderText != null) {
            HeaderTexts.setText(HeaderText.toUpperCase());
        } else {
            HeaderTexts.setText("Null Text From Server");
        }
        // Brand ids 1 to 4 each select their own text background, and any other id falls back to
        // brand 1's. For example, id 7, or a missing "id" extra read as 0, both give
        // brand_1_text_back.
        switch (id) {
            case 1:
                HeaderTexts.setBackgroundResource(R.drawable.brand_1_text_back);
                break;
            case 2:
                HeaderTexts.setBackgroundResource(R.drawable.brand_2_text_back);
                break;
            case 3:
                HeaderTexts.setBackgroundResource(R.drawable.brand_3_text_back);
                break;
            case 4:
                HeaderTexts.setBackgroundResource(R.drawable.brand_4_text_back);
                break;
            default:
                HeaderTexts.setBackgroundResource(R.drawable.brand_1_text_back);
                break;
        }
        // A null or empty URL loads the long local placeholder instead of a remote image.
        if (HeaderImage != null && !HeaderImage.isEmpty()) {
            Picasso.get().load(HeaderImage).placeholder(R.drawable.place_holder).fit().into(HeaderImages);
        } else {

            Picasso.get().load(R.drawable.long_place_holder).fit().into(HeaderImages);

        }
        gridView.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner opens the brand's most-popular products at position 0.
                // PagerActivity receives the brand id as an int under "selectedBrandId" and as a
                // string under "id", while Brands below receives the same two keys with the types
                // swapped.
                myIntent = new Intent(SubCatigory.this, PagerActivity.class);
                myIntent.putExtra("Title", HeaderText);
                myIntent.putExtra("IsMostPopular", "True");
                myIntent.putExtra("selectedBrandName", "" + Title);
                myIntent.putExtra("selectedBrandId", id);
                myIntent.putExtra("id", "" + id);
                myIntent.putExtra("HeaderText", HeaderText);
                myIntent.putExtra("HasDailyDish", HasDailyDish);
                myIntent.putExtra("position", 0);
                startActivity(myIntent);
            }
        });
        InfoBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myIntent = new Intent(SubCatigory.this, Brands.class);
                myIntent.putExtra("Title", Title);
                myIntent.putExtra("IsMostPopular", "True");
                myIntent.putExtra("selectedBrandName", "" + Title);
                myIntent.putExtra("selectedBrandId", "" + id);
                myIntent.putExtra("id", id);
                myIntent.putExtra("HeaderText", HeaderText);
                myIntent.putExtra("HasDailyDish", HasDailyDish);
                myIntent.putExtra("position", 0);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Only page 1 is requested here. If the device is offline, no request is made and the progress
     * bar stays visible until the 7000 ms runnable hides it.
     */
    private void getData() {
        if (Dialogs.isConnectedDialog(this, false)) {
            RetrofitClient.getInstance(this).getAPIWorker().
                    getBrandCategories(id, 1).
                    enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            // A null body, as Retrofit returns for a non-2xx status, a false
                            // success flag or an empty list all leave the grid empty with no
                            // message; only a transport failure shows a dialog.
                            if (response.body() != null) {
                                items = response.body();
                                if (items.getIsSucceeded()) {
                                    if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {
                                        setAdapterList();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            ErrorUtils.showErrorDialog(new WeakReference<Context>(SubCatigory.this), 9001, null);
                        }
                    });
        }
    }

    private void initUI() {
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler then receives
        // uncaught exceptions from every thread, not only from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(),
                SubCatigory.class, "SubCatigory"));
        // The layout must be set before initControls, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.sub_dining);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title.toUpperCase());
        // The toolbar icon is set to an arrow, and tapping it closes this screen instead of
        // opening a menu.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        // The footer cart button opens checkout directly, while the basket icon below first checks
        // for a session token.
        viewCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myInt = new Intent(SubCatigory.this, CheckOutOrder.class);
                startActivity(myInt);
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null session token is treated as not signed in and shows the sign-up dialog
                // instead of checkout.
                if (UtilityHelper.getSessionToken(SubCatigory.this) == null) {
                    Dialogs.signUpDialog(new WeakReference<>(SubCatigory.this));
                } else {
                    Intent myInt = new Intent(SubCatigory.this, CheckOutOrder.class);
                    startActivity(myInt);
                }
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        gridView = findViewById(R.id.gridview);
        progressBar = findViewById(R.id.progressBar);
        viewCartButton = findViewById(R.id.viewCartButton);
        priceFooter = findViewById(R.id.priceFooter);
        quantityFooter = findViewById(R.id.quantityFooter);
        basket = findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
    }

    /**
     * getExtras() must not be null. A missing "id" reads as 0 under Bundle.getInt, and missing
     * strings read as null, which onCreate replaces with fallback header text.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Title = intent.getExtras().getString("Title");
        id = intent.getExtras().getInt("id");
        HeaderImage = intent.getExtras().getString("HeaderImage");
        HeaderText = intent.getExtras().getString("HeaderText");
        HasDailyDish = intent.getExtras().getString("HasDailyDish");
    }

    /**
     * The first call creates the adapter and plays a 500 ms slide-in. Later calls, made after
     * loadMore appends a page, pass the grown list to restart.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new SubCategoriesAdapter(SubCatigory.this, R.layout.sub_categories_items,
                    items.getCategoryModel(), this, Title, id);
            gridView.setAdapter(adapter);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(gridView);
        } else {
            adapter.restart(items.getCategoryModel());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, so entries appended by loadMore are reachable. For
        // example, with 10 items from page 1, positions 10 to 19 reach the 10 entries of page 2.
        if (items.getCategoryModel().get(position).getCanBeOrdered()) {
            myIntent = new Intent(SubCatigory.this, PagerActivity.class);
            myIntent.putExtra("Title", items.getCategoryModel().get(position).getName());
            myIntent.putExtra("IsMostPopular", "False");
            myIntent.putExtra("selectedBrandName", "" + Title);
            myIntent.putExtra("selectedBrandId", this.id);
            myIntent.putExtra("id", "" + items.getCategoryModel().get(position).getId());
            myIntent.putExtra("HeaderText", HeaderText);
            myIntent.putExtra("HasDailyDish", HasDailyDish);
            // The position is shifted by one because the banner header opens PagerActivity with
            // position 0. For example, the third tile, at position 2, sends 3.
            myIntent.putExtra("position", (position + 1));
            startActivity(myIntent);
        } else {
            // A subcategory that cannot be ordered shows its opening hours after the localized
            // explanation, in a dialog whose only button dismisses it.
            String msg = getResources().getString(R.string.notOrderDesc_st) + " " + items.getCategoryModel().get(position).getOpeningHours();
            new MaterialDialog.Builder(SubCatigory.this)
                    .title(items.getCategoryModel().get(position).getName())
                    .content(msg)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBasketNumber();
    }

    /**
     * Returns at once while a page is loading, and does nothing when offline. Unlike getData, it
     * shows no offline dialog.
     */
    public void loadMore() {

        if (relatedLoading)
            return;

        if (Connectivity.isConnected(getApplicationContext())) {
            // relatedLoading is cleared when a page returns at least one item, or when the request
            // fails. An empty page leaves it true, so no more pages load while this activity lives.
            relatedLoading = true;
            // The page number advances as the request is sent, and a failed request steps it back.
            // The first call asks for page 2, because getData always loads page 1.
            currentPage++;
            progressBar.setVisibility(View.VISIBLE);
            // Same 7000 ms fallback as in onCreate; onResponse and onFailure cancel it.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(this).getAPIWorker().
                    getBrandCategories(id, currentPage).
                    enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            handler.removeCallbacks(runnable);
                            if (response.body() != null) {
                                newleyItems = response.body();
                                if (newleyItems != null) {
                                    if (newleyItems.getCategoryModel() != null && newleyItems.getCategoryModel().size() >= 1) {
                                        relatedLoading = false;
                                        // New entries are appended to the existing list instead of
                                        // replacing it, so earlier pages stay visible and
                                        // indexable.
                                        items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                        setAdapterList();
                                    } else {
                                        relatedLoading = true;
                                    }
                                    progressBar.setVisibility(View.GONE);

                                }
                            } else {
                                // With no body, the next call asks for this page again.
                                progressBar.setVisibility(View.GONE);
                                relatedLoading = false;
                                currentPage--;
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            relatedLoading = false;
                            currentPage--;
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Reads the "Basket" record through GlobalConstants.db with mode 0. Only GetApp_db of the
     * anonymous listener does any work; the other three callbacks are empty.
     */
    private void setBasketNumber() {
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetCache_db(String key, int mode) {

            }

            @Override
            public void SetApp_db(String key, int mode) {

            }

            @Override
            public void GetApp_db(String key, String value, int mode) {
                if (value != null) {
                    // Values delivered with any mode other than 0 leave the badge and the footer
                    // untouched.
                    if (mode == 0) {
                        try {
                            JSONObject json = new JSONObject(value);
                            JSONArray jsonArray = json.getJSONArray("BasketItems");
                            // The stored JSON must contain a "BasketItems" array, otherwise
                            // getJSONArray throws and the catch below leaves everything as it was.
                            if (jsonArray.length() > 0) {
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    viewCartButton.setVisibility(View.GONE);
                                }
                                if (jsonArray.length() > 0) {
                                    double price = 0;
                                    double basketTotalPrice = 0;
                                    Type listType = new TypeToken<Basket>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    // The same JSON text is then parsed a second time, as a whole
                                    // Basket object through Gson, to reach the typed item fields.
                                    Basket items = gson.fromJson("" + value, listType);
                                    if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                                        // Quantities and line totals are summed across all items.
                                        // For example, an item with quantity 2 and total 10.5 plus
                                        // one with quantity 1 and total 4.25 give a badge of 3 and
                                        // a footer price of 14.75 after rounding to 2 places.
                                        for (int i = 0; i < items.getBasketItems().size(); i++) {
                                            numberBadge += items.getBasketItems().get(i).getItemQuantity();
                                            price += items.getBasketItems().get(i).getItemTotalPrice();
                                        }
                                        basketTotalPrice = UtilityHelper.round(price, 2);
                                        // The price unit is taken from the first item only, so
                                        // every item is assumed to share one unit.
                                        priceFooter.setText(String.format("%s %s", items.getBasketItems().get(0).getItemPriceUnit(),
                                                basketTotalPrice));
                                    }

                                    // If Gson yields no items even though the JSON array was
                                    // non-empty, the badge still appears, showing 0, and the price
                                    // footer keeps its old text.
                                    badgeView = new BadgeView(getApplicationContext(), basket);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    quantityFooter.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);
                                    viewCartButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // When the basket array is empty, the count is reset. The cart
                                // button is hidden only if a badge had been created earlier;
                                // otherwise it keeps its current visibility.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    viewCartButton.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // malformed basket data leaves the badge as it is
                        }

                    }
                } else {
                    // A null value means there is no stored basket, so any existing badge and the
                    // cart button are hidden.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        viewCartButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void GetCache_db(String key, String value, int mode) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void SetCache_db(String key, int mode) {

    }

    @Override
    public void SetApp_db(String key, int mode) {

    }

    @Override
    public void GetApp_db(String key, String value, int mode) {

    }

    @Override
    public void GetCache_db(String key, String value, int mode) {

    }
}

/*
 * Opens on the product at the given position in the deserialized list, with the category name as
 * the toolbar title. The brand name and id go to the pager adapter. The basket icon leads to
 * CheckOutOrder with a session and to the sign-up dialog without one. The badge is recounted from
 * the stored "Basket" entry on every resume and whenever a page calls setBasketNumber. It
 * therefore reflects edits made here and on other screens.
 */
package com.torremex.www.wardrestaurant.addToBasket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.items.ProductsItems;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

/**
 * Pages the products of the "itemsObject" extra (Gson ProductsItems), one
 * AddItemsToBasketWithOptions each, starting at "position". The pages call setBasketNumber after
 * every basket write.
 */
public class AddToBasketPager extends BaseActivity {
    /**
     * Anchor for the count badge and target of the shake animation.
     */
    private ImageView basket;
    /**
     * The badge currently shown; null until the first nonzero count, and replaced by a new one on
     * each nonzero recount.
     */
    private BadgeView badgeView;
    /**
     * Supplies the app and cache stores passed with each database call.
     */
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new ApiHelper(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddToBasketPager.class, "AddToBasketPager"));
        setContentView(R.layout.activity_add_to_basket_pager);
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        ViewPager viewPager = findViewById(R.id.viewpager);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        Intent intent = getIntent();
        initToolBar(getResources(), 0, intent.getStringExtra("CategoryName"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the other product screens: the basket needs a session token.
                if (UtilityHelper.getSessionToken(AddToBasketPager.this) != null) {
                    startActivity(new Intent(AddToBasketPager.this, CheckOutOrder.class));
                } else {
                    Dialogs.signUpDialog(new WeakReference<>(AddToBasketPager.this));
                }
            }
        });

        ProductsItems items = new Gson().fromJson(intent.getStringExtra("itemsObject"), ProductsItems.class);
        viewPager.setAdapter(new AddPagerAdapter(getSupportFragmentManager(), this, items,
                intent.getStringExtra("selectedBrandName"), intent.getIntExtra("selectedBrandId", 0)));
        // Selecting the page needs the adapter set first; a missing position opens the first
        // product.
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBasketNumber(false);
    }

    /**
     * Rebuilds the badge on the basket icon with the summed quantities of the stored basket.
     * justAdded (a page has just written to the basket) also shakes the icon.
     */
    public void setBasketNumber(final boolean justAdded) {
        // Reads the App store under "Basket"; only GetApp_db is used here, the other callbacks are
        // left empty.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetApp_db(String key, int id) {
            }

            @Override
            public void GetApp_db(String key, String value, int id) {
                // Sums quantities rather than counting entries: two items with quantities 2 and 3
                // give a badge of 5.
                int number = 0;
                if (value != null) {
                    Basket stored = new Gson().fromJson(value, Basket.class);
                    if (stored != null && stored.getBasketItems() != null) {
                        for (Basket.BasketItem item : stored.getBasketItems())
                            number += item.getItemQuantity();
                    }
                }
                // The old badge is hidden before any new one is built, so badges never stack and a
                // zero count leaves none shown.
                if (badgeView != null) {
                    badgeView.hide(false);
                    badgeView.setVisibility(View.GONE);
                }
                if (number > 0) {
                    badgeView = new BadgeView(getApplicationContext(), basket);
                    badgeView.setText(String.valueOf(number));
                    badgeView.show(true);
                    badgeView.setVisibility(View.VISIBLE);
                    // The shake only plays after a page has just added; a resume only refreshes
                    // the number.
                    if (justAdded)
                        YoYo.with(Techniques.Tada).playOn(basket);
                }
            }

            @Override
            public void SetCache_db(String key, int id) {
            }

            @Override
            public void GetCache_db(String key, String value, int id) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

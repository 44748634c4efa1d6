/*
 * Shows the basket stored in the local database, prices it with promo code, tax and delivery fee,
 * collects delivery or pickup, address, time and notes, then submits the order to the server.
 * onCreate fetches the order setup data first and only then loads the basket, because pricing
 * reads the tax rate and delivery tiers from that setup. Basket reads and writes go through
 * DataBaseAdapter, whose DataBaseAble callbacks (GetApp_db, SetApp_db) carry a query id that picks
 * the next step: reload, finish or nothing. Shared fields such as items, promoItems, addressId and
 * deliveryFee feed both calculateEverything and the request builders, so changing one means
 * recalculating.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.CompleteProfile;
import com.torremex.www.wardrestaurant.ImageActivity;
import com.torremex.www.wardrestaurant.Master;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.adapters.AddMoreAdapter;
import com.torremex.www.wardrestaurant.addToBasket.AddToBasketPager;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.database.DataBaseAdapter;
import com.torremex.www.wardrestaurant.items.AddOrderModel;
import com.torremex.www.wardrestaurant.items.AddressItems;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.items.OrderPossibilityResult;
import com.torremex.www.wardrestaurant.items.ProductsItems;
import com.torremex.www.wardrestaurant.items.PromoCodeModel;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.ItemClickSupport;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DataBaseAble to receive the results of basket reads and writes, and
 * OrderAdapter.OnCustomListClicked so basket rows can report delete, quantity and image taps back
 * here.
 */
public class CheckOutOrder extends BaseActivity implements DataBaseAble, OrderAdapter.OnCustomListClicked {

    /**
     * Set in onCreate before initUI runs, because initUI builds the ApiHelper from
     * weakContext.get().
     */
    private WeakReference<Context> weakContext;

    /**
     * ApiHelper Global Variables
     */
    private ApiHelper apiHelper;

    /**
     * DataBase Adapter Global Variables
     */
    private DataBaseAdapter db;

    /**
     * Basket database listener
     * int deleteFromDataBase : action code when delete items from basket database
     */
    private int deleteFromDataBase = 100;

    /**
     * UI Global Variables
     */
    private ListView listviewCheckOut;
    private TextView emptyText;
    private ProgressBar progressBar;
    private Button checkOutMainButton, cancelMainButton;
    private LinearLayout bottomLayout;
    private MaterialDialog loading;
    /**
     * Created when the field is initialised, so it posts to the looper of the thread that builds
     * the activity, the main thread; runnable is posted here as a timeout.
     */
    private Handler handler = new Handler();
    /**
     * Network timeout posted 10000 ms after a loading dialog is shown and removed by each response
     * or failure callback. If a loading dialog was ever created it is dismissed with an error
     * toast; if none exists the activity finishes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
            } else
                finish();
        }
    };

    /**
     * Order Item List Global Variables
     */
    private Type listType;
    /**
     * The basket parsed from stored JSON; each reload in GetApp_db replaces it. List positions
     * from the adapter index into its BasketItems, so it must be the same list the adapter shows.
     */
    private Basket items;
    /**
     * Created once in setAdapterList; later reloads pass the new list to restart instead of making
     * a new adapter.
     */
    private OrderAdapter adapter;

    /**
     * Order Set up Global Variables
     */
    private OrderSetupItems orderSetupItems;

    /**
     * Basket Footer Elements
     */
    private RecyclerView FooterRecyclerView;
    private ProgressBar FooterProgressBar;
    private ImageView promoImage;
    private EditText promoEditText, instructionsEditText;
    private Button promoButton;
    private TextView promoLabel, promoText, promoTotal, delivery, orderTotal, subTotal, tax, taxTotal;

    private LinearLayout promoLinear, addNewAddress, SelectDateTimeLayout, addressLayout, branchesLayout;
    private MaterialSpinner addressSpinner;
    private RadioGroup TimeRadioGroup, deliveryMethodRadioGroup;
    private ArrayAdapter<String> addressAdapter;
    /**
     * Spinner labels for the saved addresses. Index 0 holds a placeholder, so spinner position p
     * maps to address p - 1.
     */
    private ArrayList<String> addressNames = new ArrayList<>();
    private AddressItems addressItems;
    private RelativeLayout deliveryLayout;
    /**
     * addMoreItems holds every suggestion loaded so far; newelyItems holds only the last page
     * fetched, whose items are appended to addMoreItems.
     */
    private ProductsItems addMoreItems, newelyItems;
    private AddMoreAdapter moreAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Guards paging: true while a page request is in flight, and stays true for good once a page
     * comes back empty, null or fails.
     */
    private boolean LoadMoreAdMore = false;
    /**
     * Page of suggestions last requested; page 1 comes from getAddMore and each scroll to the end
     * asks for the next one.
     */
    private int currentPage = 1;
    private AppCompatRadioButton NowRadioButton, LaterRadioButton, deliveryRadioButton, pickUpRadioButton;
    private TextView dateTimeTextView, addressTxt;
    private View ErrorPromoView;
    private TextView ErrorPromoText;
    private AppCompatCheckBox NoCutlery;

    /**
     * Promo code global variables
     */
    private PromoCodeModel promoItems;

    /**
     * Total Fees
     */
    private boolean isNow = true;
    /**
     * Date and time chosen in DateTimeActivity; empty until a choice returns, and the check-out
     * button blocks a Later order while it is empty.
     */
    private String StartDate = "";
    /**
     * Id of the chosen address as a string; an empty string means no address is chosen, which both
     * validation and the delivery row test with matches("").
     */
    private String addressId = "";
    /**
     * Sent as BranchId for pickup orders; ValidateCheckOut refuses a pickup order only when this
     * is -1.
     */
    private int branchId = 5;
    /**
     * Request code for AddNewAddress, matched in onActivityResult.
     */
    private int addNewAddressFlag = 17;
    /**
     * deliveryFee is the delivery fee in force. subTotalPrice is the sum of line totals and
     * picks the fee tier. total is the last grand total, rounded to two places.
     */
    private double deliveryFee = 0, subTotalPrice = 0, total = 0;

    /**
     * Builds the views first, then the database adapter. The setup data request and the button
     * listeners start only when a connection is present, so without one the progress bar stays
     * shown and the bottom buttons stay hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakContext = new WeakReference<>(CheckOutOrder.this);
        initUI();

        db = new DataBaseAdapter();

        if (Dialogs.isConnectedDialog(CheckOutOrder.this, true)) {
            getSetupData();
            setEvents();
        }
    }

    /**
     * Loads page 1 of the suggested side items for the footer strip and builds the list only when
     * the page has at least one product; on failure the footer progress bar is just hidden.
     */
    private void getAddMore() {
        FooterProgressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().getAlsoPeopleAddedItems(1, 1).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                // Cancels any pending timeout runnable, including one posted for a check-out or
                // promo request still in progress.
                handler.removeCallbacks(runnable);

                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    addMoreItems = response.body();
                    if (addMoreItems.getProductItems() != null && addMoreItems.getProductItems().size() > 0) {
                        setAddMoreAdapterList();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                handler.removeCallbacks(runnable);

                FooterProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the next page of suggestions when the user scrolls to the end of the footer strip; the
     * flag check makes overlapping scroll events start at most one request.
     */
    private void getLoadMreAddMore() {
        if (LoadMoreAdMore) {
            return;
        }
        LoadMoreAdMore = true;
        // The page number advances before the call, so a failed page is not retried with the same
        // number.
        currentPage++;
        FooterProgressBar.setVisibility(View.VISIBLE);

        RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().getAlsoPeopleAddedItems(1, currentPage).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                handler.removeCallbacks(runnable);

                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    newelyItems = response.body();
                    if (newelyItems.getProductItems() != null && newelyItems.getProductItems().size() >= 1) {
                        // A non-empty page clears the flag so the next scroll to the end can load
                        // another page; the new items are appended to the list the adapter already
                        // holds.
                        LoadMoreAdMore = false;
                        addMoreItems.getProductItems().addAll(newelyItems.getProductItems());
                        setAddMoreAdapterList();
                    } else {
                        // An empty page sets the flag for good, which stops all further paging. A
                        // null body or a failure also leaves it set.
                        LoadMoreAdMore = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                FooterProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the horizontal adapter on the first call, bound to addMoreItems' product list; later
     * calls only notify it, which works because later pages are appended to that same list.
     */
    private void setAddMoreAdapterList() {
        FooterProgressBar.setVisibility(View.GONE);
        if (moreAdapter == null) {
            moreAdapter = new AddMoreAdapter(addMoreItems.getProductItems(), CheckOutOrder.this);
            layoutManager = new LinearLayoutManager(CheckOutOrder.this, LinearLayoutManager.HORIZONTAL, false);
            FooterRecyclerView.setLayoutManager(layoutManager);
            FooterRecyclerView.setItemAnimator(new DefaultItemAnimator());
            FooterRecyclerView.setAdapter(moreAdapter);
        } else {
            moreAdapter.notifyDataSetChanged();
        }

        // Removes the old listener first, because this method runs after each page and would
        // otherwise stack one listener per call.
        FooterRecyclerView.clearOnScrollListeners();
        FooterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last adapter item is visible. With 10 items, seeing position 9
                // triggers the next page unless a request is already in flight or paging has
                // stopped.
                if (layoutManager.findLastVisibleItemPosition() == moreAdapter.getItemCount() - 1) {
                    if (!LoadMoreAdMore) {
                        getLoadMreAddMore();
                    }
                }
            }
        });
    }

    /**
     * Wires the check-out, cancel and add-address actions. It runs only after a connection check,
     * and the check-out handler reads items and orderSetupItems, which are loaded by then.
     */
    private void setEvents() {
        checkOutMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double itemsTotal = 0;
                for (int i = 0; i < items.getBasketItems().size(); i++) {
                    if (items.getBasketItems().get(i).getItemIncludedInTotalPriceLimitation()) {
                        itemsTotal = itemsTotal + items.getBasketItems().get(i).getItemPrice() * items.getBasketItems().get(i).getItemQuantity();
                    }
                }
                // The limit check adds getItemPrice times the quantity of each flagged line, and
                // compares strictly: a sum equal to the limit passes. The currency for the
                // dialog comes from the first basket item.
                if (itemsTotal > orderSetupItems.getOrderTotalPriceLimitation())
                    Dialogs.limitedAmount(CheckOutOrder.this, orderSetupItems.getOrderTotalPriceLimitation(), items.getBasketItems().get(0).getItemPriceUnit());
                else if (LaterRadioButton.isChecked() && StartDate.matches(""))
                    TimeDateIsEmpty();
                else
                    countinueToCheckOut();
            }
        });

        cancelMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; OK clears the stored basket and closes the screen, Cancel
                // only closes the dialog.
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.oK_st)
                        .negativeText(R.string.cancel_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // The empty basket is written before finish so returning screens
                                // read an empty basket.
                                deleteOrderFromDataBase();
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back to onActivityResult with request code 17 and, on
                // RESULT_OK, reloads the addresses and selects the first one.
                startActivityForResult(new Intent(CheckOutOrder.this, AddNewAddress.class), addNewAddressFlag);
            }
        });
    }

    /**
     * Overwrites the stored basket with an object whose BasketItems array is empty. It uses query
     * id 100, which SetApp_db has no branch for, so the write starts no reload.
     */
    private void deleteOrderFromDataBase() {
        try {
            JSONObject object = new JSONObject();
            object.put("BasketItems", new JSONArray());
            db.SetApp("Basket", object.toString(), deleteFromDataBase, this, apiHelper.App, apiHelper.Cache);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Builds the JSON body for the order request from the basket, the footer inputs and an
     * accepted promo code. Basket ids and counts go as strings. On a JSONException the body is
     * null.
     */
    private RequestBody setCheckOutEntity() {
        JSONObject MAIN_PARAMS = new JSONObject();
        try {
            JSONObject flavorOption;
            JSONArray newOptions, orderItemsArray = new JSONArray();
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                JSONObject orderItems = new JSONObject();
                orderItems.put("CategoryId", "" + items.getBasketItems().get(i).getItemCategoryId());
                orderItems.put("BrandId", "" + items.getBasketItems().get(i).getItemBrandId());
                orderItems.put("ItemID", "" + items.getBasketItems().get(i).getItemId());
                orderItems.put("Quantity", "" + items.getBasketItems().get(i).getItemQuantity());
                orderItems.put("PriceId", "" + items.getBasketItems().get(i).getItemPriceId());
                orderItems.put("SpecialInstructions", "" + items.getBasketItems().get(i).getItemInstructions());

                // Each option of an item becomes one entry. Items flagged HasOptions send the
                // option's parent id, its own id and a quantity of "1"; otherwise each option
                // still adds an entry with empty strings.
                newOptions = new JSONArray();
                for (int j = 0; j < items.getBasketItems().get(i).getItemOptions().size(); j++) {
                    flavorOption = new JSONObject();
                    if (items.getBasketItems().get(i).getHasOptions()) {
                        flavorOption.put("OptionId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionParentId());
                        flavorOption.put("ProductOptionItemId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionId());
                        flavorOption.put("Quantity", "1");
                        newOptions.put(flavorOption);
                    } else {
                        flavorOption.put("OptionId", "");
                        flavorOption.put("ProductOptionItemId", "");
                        flavorOption.put("Quantity", "");
                        newOptions.put(flavorOption);
                    }
                }
                orderItems.put("OrderItemOptions", newOptions);
                orderItemsArray.put(orderItems);
            }
            MAIN_PARAMS.put("OrderItems", orderItemsArray);
            MAIN_PARAMS.put("SpecialInstructions", "" + instructionsEditText.getText().toString());
            // The payment type is always sent as "1".
            MAIN_PARAMS.put("PaymentsType", "1");
            // Delivery sends method "1" with the chosen address id; pickup sends method "2" with
            // branchId. Only one of ShippingAddressId or BranchId is present in a body.
            if (deliveryRadioButton.isChecked()) {
                MAIN_PARAMS.put("OrderDeliveryMethod", "1");
                MAIN_PARAMS.put("ShippingAddressId", "" + addressId);
            } else {
                MAIN_PARAMS.put("OrderDeliveryMethod", "2");
                MAIN_PARAMS.put("BranchId", "" + branchId);
            }
            // HasCutlery is sent as the opposite of the NoCutlery box's checked state.
            if (NoCutlery.isChecked())
                MAIN_PARAMS.put("HasCutlery", false);
            else
                MAIN_PARAMS.put("HasCutlery", true);

            // DeliveryDate is added only for Later orders. The chosen value gets ":00" appended,
            // so a value ending in hour and minute gains a seconds field.
            if (!isNow)
                MAIN_PARAMS.put("DeliveryDate", StartDate + ":00");

            // A promo code is sent only when the last check succeeded and returned status 4;
            // promoItems kept from other statuses adds nothing here.
            if (promoItems != null)
                if (promoItems.getIsSucceeded())
                    if (promoItems.getPromotionCodeStatus() == 4) {
                        // Promo Code
                        MAIN_PARAMS.put("PromotionType", promoItems.getPromotionType());
                        MAIN_PARAMS.put("PromotionCode", promoEditText.getText().toString().trim());

                        if (promoItems.getPromotionType() == 0) {
                            // For type 0 the stored value is divided by 100 and rounded to two
                            // places, so a value of 15 sends 0.15; type 1 sends the value as it
                            // stands. Other types send the code and type but no DiscountAmount.
                            MAIN_PARAMS.put("DiscountAmount", UtilityHelper.round(promoItems.getValue() / 100, 2));
                        } else if (promoItems.getPromotionType() == 1) {
                            MAIN_PARAMS.put("DiscountAmount", promoItems.getValue());
                        }
                    }

            // Logs the whole request body at error level.
            Log.e("JSON", MAIN_PARAMS.toString());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), MAIN_PARAMS.toString());
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Checks in order: connection, a non-empty basket, then for delivery a loaded non-empty
     * address list and a chosen address, or for pickup a branch id other than -1. The first failed
     * check shows its dialog and returns false.
     */
    private boolean ValidateCheckOut() {
        if (!Dialogs.isConnectedDialog(CheckOutOrder.this, false)) {
            return false;
        }
        if (items.getBasketItems() == null) {
            noItemsDialog();
            return false;
        } else {
            if (items.getBasketItems().size() < 1) {
                noItemsDialog();
                return false;
            }

            // A null address list or an empty one both show the no-address dialog, which leads to
            // adding a new address; only with addresses present is an empty selection reported
            // instead.
            if (deliveryRadioButton.isChecked()) {
                if (addressItems == null || addressItems.getAddresses() == null) {
                    noAddressDialog();
                    return false;
                } else if (addressItems.getAddresses().size() < 1) {
                    noAddressDialog();
                    return false;
                } else if (addressId.matches("")) {
                    AddressIdIsEmpty();
                    return false;
                }
            } else {
                if (branchId == -1) {
                    noBranchesDialog();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tells the user the basket is empty; OK only closes the dialog.
     */
    private void noItemsDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(getResources().getString(R.string.EmptyBasketDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks the user to choose an address. On OK the list scrolls to the footer, which follows the
     * basket rows and so sits at position basket size, and the address spinner shakes.
     */
    private void AddressIdIsEmpty() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.ChooseYourAddress_st))
                .content(getResources().getString(R.string.ChooseYourAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        listviewCheckOut.smoothScrollToPosition(items.getBasketItems().size());
                        YoYo.with(Techniques.Shake).playOn(addressSpinner);
                    }
                })
                .show();
    }

    private void noAddressDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyAddress_st))
                .content(getResources().getString(R.string.EmptyAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Clicking the add-address row opens AddNewAddress, the same path a user
                        // tap would take.
                        addNewAddress.performClick();
                    }
                })
                .show();
    }

    /**
     * Tells the user no branch is set and shakes the branch layout on OK.
     */
    private void noBranchesDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyBranch_st))
                .content(getResources().getString(R.string.EmptyBranchDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake).playOn(branchesLayout);
                    }
                })
                .show();
    }

    /**
     * Builds the whole screen: window and crash handler, content view, toolbar, the list footer
     * with its totals, delivery, time and promo controls, and their listeners. setContentView must
     * run before initControls and any findViewById.
     */
    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the default uncaught exception handler of the process with
        // CustomExceptionHandler, passing CompleteProfile.class and this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), CompleteProfile.class, "CheckOutOrder"));
        setContentView(R.layout.activity_check_out_order);

        apiHelper = new ApiHelper(weakContext.get());

        initControls();
        // The progress bar shows and the bottom buttons hide until GetApp_db has a basket to show.
        progressBar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        initDrawableMenu();
        // Shows the back arrow; tapping the toolbar navigation just finishes the activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Order_st, null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setup listview footer
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent and added before any adapter is set on the
        // ListView, which older platform versions require. Every footer view below is found inside
        // it, not in the activity layout.
        View view = mInflater.inflate(R.layout.order_footer, null, false);
        listviewCheckOut.addFooterView(view);

        FooterRecyclerView = view.findViewById(R.id.FooterRecyclerView);
        FooterProgressBar = view.findViewById(R.id.FooterProgressBar);
        subTotal = view.findViewById(R.id.subTotal);
        delivery = view.findViewById(R.id.delivery);
        deliveryLayout = view.findViewById(R.id.deliveryLayout);
        tax = view.findViewById(R.id.tax);
        taxTotal = view.findViewById(R.id.taxTotal);
        orderTotal = view.findViewById(R.id.orderTotal);

        addNewAddress = view.findViewById(R.id.addNewAddress);
        addressSpinner = view.findViewById(R.id.addressSpinner);
        addressTxt = view.findViewById(R.id.addressTxt);

        deliveryMethodRadioGroup = view.findViewById(R.id.deliveryMethodRadioGroup);
        deliveryRadioButton = view.findViewById(R.id.deliveryRadioButton);
        pickUpRadioButton = view.findViewById(R.id.pickUpRadioButton);
        addressLayout = view.findViewById(R.id.addressLayout);
        branchesLayout = view.findViewById(R.id.branchesLayout);

        instructionsEditText = view.findViewById(R.id.instructionsEditText);
        NoCutlery = view.findViewById(R.id.NoCutlery);

        UtilityHelper.tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);
        // Switching method updates fee and layout then recalculates. calculateEverything reads
        // items and orderSetupItems, which are set only once the basket has loaded.
        deliveryMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.deliveryRadioButton:
                        // With no address chosen the fee starts from the setup default and is
                        // replaced by the tier whose range holds subTotalPrice from the last
                        // calculation; with an address chosen, the fee from the address is kept.
                        if (addressId.matches("")) {
                            deliveryFee = orderSetupItems.getDeliveryFees();
                            if (orderSetupItems.getDeliveryFeesPrices() != null)
                                for (int i = 0; i < orderSetupItems.getDeliveryFeesPrices().size(); i++) {
                                    // Ranges include the lower bound and exclude the upper one,
                                    // and a later matching tier overwrites an earlier one. With
                                    // tiers 0 to 50 at 3 and 50 to 100 at 1, a subtotal of 50
                                    // gives 1 and 49.99 gives 3.
                                    if (subTotalPrice >= orderSetupItems.getDeliveryFeesPrices().get(i).getFromValue()
                                            && subTotalPrice < orderSetupItems.getDeliveryFeesPrices().get(i).getToValue()) {
                                        deliveryFee = orderSetupItems.getDeliveryFeesPrices().get(i).getPrice();
                                    }
                                }
                        }

                        addressLayout.setVisibility(View.VISIBLE);
                        branchesLayout.setVisibility(View.GONE);
                        calculateEverything();
                        break;

                    // Pickup resets the spinner to the placeholder, clearing addressId.
                    // calculateEverything sets deliveryFee to 0 while pickup is checked, so a fee
                    // set by the spinner callback is not charged.
                    case R.id.pickUpRadioButton:
                        addressSpinner.setSelection(0);
                        addressLayout.setVisibility(View.GONE);
                        branchesLayout.setVisibility(View.GONE);
                        calculateEverything();
                        break;
                }
            }
        });

        // Opens the add-to-basket pager with all suggestions loaded so far as JSON plus the tapped
        // position, so the pager can page through the same list.
        ItemClickSupport.addTo(FooterRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Intent intent = new Intent(CheckOutOrder.this, AddToBasketPager.class);
                intent.putExtra("itemsObject", new Gson().toJson(addMoreItems));
                intent.putExtra("position", position);
                // The category label is a fixed string picked by GlobalConstants.UserLanguage: one
                // text for "ar", another for every other language.
                intent.putExtra("CategoryName", GlobalConstants.UserLanguage.equals("ar") ? "طلبات جانبية مميزة" : "Signature Sides");
                intent.putExtra("selectedBrandName", "" + addMoreItems.getProductItems().get(position).getBrandName());
                intent.putExtra("selectedBrandId", addMoreItems.getProductItems().get(position).getBrandId());
                startActivity(intent);
            }
        });

        TimeRadioGroup = view.findViewById(R.id.TimeRadioGroup);
        NowRadioButton = view.findViewById(R.id.NowRadioButton);
        LaterRadioButton = view.findViewById(R.id.LaterRadioButton);
        SelectDateTimeLayout = view.findViewById(R.id.SelectDateTimeLayout);
        dateTimeTextView = view.findViewById(R.id.dateTimeTextView);

        // isNow decides whether setCheckOutEntity sends a DeliveryDate; only Later shows the date
        // picker row.
        TimeRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.NowRadioButton:
                    isNow = true;
                    SelectDateTimeLayout.setVisibility(View.GONE);
                    break;

                case R.id.LaterRadioButton:
                    isNow = false;
                    SelectDateTimeLayout.setVisibility(View.VISIBLE);
                    break;
            }
        });
        // Checking Now after the listener is set runs it once, so isNow is true and the date row
        // hidden from the start.
        TimeRadioGroup.check(R.id.NowRadioButton);
        SelectDateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets the setup data as JSON and whether delivery is checked; it needs
                // the setup, so taps before it loads do nothing. The result returns with request
                // code 15.
                if (orderSetupItems != null) {
                    String json = new Gson().toJson(orderSetupItems);
                    Intent intent = new Intent(CheckOutOrder.this, DateTimeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("myJson", json);
                    intent.putExtra("isDelivery", deliveryRadioButton.isChecked());
                    startActivityForResult(intent, 15);
                }
            }
        });

        CardView promoCodeCardView = view.findViewById(R.id.promoCodeCardView);
        promoImage = view.findViewById(R.id.promoImage);
        promoEditText = view.findViewById(R.id.promoEditText);
        promoButton = view.findViewById(R.id.promoButton);
        promoLabel = view.findViewById(R.id.promoLabel);
        promoText = view.findViewById(R.id.promoText);
        promoTotal = view.findViewById(R.id.promoTotal);
        promoLinear = view.findViewById(R.id.promoLinear);
        ErrorPromoView = view.findViewById(R.id.ErrorPromoView);
        ErrorPromoText = view.findViewById(R.id.ErrorPromoText);

        // Promo code
        promoCodeCardView.setVisibility(View.VISIBLE);

        setUpPromoCode();

        // The promo field opens an input dialog rather than taking typing directly; the entered
        // text is trimmed, written into the field and checked at once.
        promoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterPromoCode_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.Submit_st).widgetColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeText(R.string.cancel_st).negativeColor(UiConstants.Colors.colorBlack)
                        .inputRangeRes(2, 20, R.color.colorAccent)
                        .input(getResources().getString(R.string.PromoCode_st), promoEditText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Setting the text fires the TextWatcher, which enables the promo
                                // button before the check starts.
                                promoEditText.setText(input.toString().trim());
                                promoButtonClick();
                            }
                        }).show();
            }
        });

        // The notes field also opens an input dialog; its text is sent as the order's
        // SpecialInstructions.
        instructionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterSpecialRequestCheckOut_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.oK_st).widgetColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeText(R.string.cancel_st).negativeColor(UiConstants.Colors.colorBlack)
                        .input(getResources().getString(R.string.SpecialRequestCheckOut_st), instructionsEditText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                instructionsEditText.setText(input);
                            }
                        }).show();
            }
        });
    }

    /**
     * Finds the activity views outside the footer; must run after setContentView and before initUI
     * touches progressBar or bottomLayout.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listviewCheckOut = findViewById(R.id.listviewCheckOut);
        // Normal transcript mode scrolls to the bottom when data changes only if the last item was
        // already visible.
        listviewCheckOut.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        checkOutMainButton = findViewById(R.id.checkOutMainButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        // Tints the progress spinner with colorPrimaryDark by multiplying its drawable's colours.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Binds the basket list, creating the adapter only once, and then recalculates every total.
     * The listener is set again after each reload.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderAdapter(this, R.layout.order_items, items.getBasketItems());
            listviewCheckOut.setAdapter(adapter);
        } else {
            adapter.restart(items.getBasketItems());
        }
        adapter.setListener(CheckOutOrder.this);
        calculateEverything();
    }

    /**
     * Receives the stored basket JSON. A non-null value replaces items, sorts and shows them and
     * fetches suggestions once; a null value shows the empty text. Both paths hide the progress
     * bar.
     */
    @Override
    public void GetApp_db(String DataBaseName, String json, int queryId) {
        if (json != null) {
            listviewCheckOut.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Gson needs the TypeToken type to rebuild the Basket and its nested item list from
            // the JSON.
            listType = new TypeToken<Basket>() {
            }.getType();
            items = new Gson().fromJson("" + json, listType);
            if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                // Sorts rows by brand id ascending so items of one brand sit together;
                // Collections.sort keeps the stored order among equal brand ids.
                Collections.sort(items.getBasketItems(), new Comparator<Basket.BasketItem>() {
                    @Override
                    public int compare(Basket.BasketItem l, Basket.BasketItem r) {
                        return new Integer(l.getItemBrandId()).compareTo(new Integer(r.getItemBrandId()));
                    }
                });
                setAdapterList();
            } else {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                listviewCheckOut.setVisibility(View.GONE);
            }

            // Suggestions are fetched only when the basket has items and none have loaded yet, so
            // later reloads do not reset the footer strip.
            if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                if (addMoreItems == null)
                    getAddMore();
                else if (addMoreItems.getProductItems() == null)
                    getAddMore();
            }
        } else {
            // A null read clears the screen to the empty state with no buttons.
            listviewCheckOut.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void GetCache_db(String tableName, String value, int queryId) {

    }

    /**
     * Handles finished basket writes by query id: 15 (quantity change) and 10 (item deleted,
     * basket not empty) reload the basket, 16 (last item deleted) closes the screen, and any other
     * id does nothing.
     */
    @Override
    public void SetApp_db(String DataBaseName, int queryId) {
        switch (queryId) {
            case 15:
            case 10:
                db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
                break;
            case 16:
                finish();
                break;
        }
    }

    @Override
    public void SetCache_db(String DataBaseName, int queryId) {

    }

    /**
     * Loads the order setup data (tax, fees, limits, whether the merchant takes orders) and only
     * on success reads the basket, so pricing never runs without it. A failure closes the screen;
     * a null body leaves the loading state shown.
     */
    private void getSetupData() {
        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderSetupData(1).enqueue(new Callback<OrderSetupItems>() {
            @Override
            public void onResponse(Call<OrderSetupItems> call, Response<OrderSetupItems> response) {
                if (response.body() != null) {
                    orderSetupItems = response.body();
                    // Get from database
                    db.GetApp("Basket", 0, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                }
            }

            @Override
            public void onFailure(Call<OrderSetupItems> call, Throwable t) {
                finish();
            }
        });
    }

    /**
     * Fetches addresses if none are loaded, and reloads the basket once setup data exists so
     * changes made in other screens show. On the first resume the setup is still loading, so the
     * basket is read by getSetupData instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (addressItems == null)
            getUserAddress(false);
        if (orderSetupItems != null)
            db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Fetches the user's saved addresses and fills the spinner only when the response reports
     * success. With selectFirstItem true, position 1, the first real address after the
     * placeholder, is chosen; failures are silent.
     */
    private void getUserAddress(boolean selectFirstItem) {
        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getUserAddresses().enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(Call<AddressItems> call, Response<AddressItems> response) {
                if (response.body() != null) {
                    addressItems = response.body();
                    if (addressItems != null && addressItems.getIsSucceeded()) {
                        setAddressAdapterList();
                        if (selectFirstItem)
                            addressSpinner.setSelection(1);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressItems> call, Throwable t) {

            }
        });
    }

    /**
     * Rebuilds the spinner labels from the address list, putting the placeholder at index 0 after
     * the names are added. The list is cleared first so a reload does not duplicate names.
     */
    private void setAddressAdapterList() {
        if (addressItems.getAddresses() != null) {
            if (addressNames != null)
                addressNames.clear();
            int size = addressItems.getAddresses().size();
            for (int i = 0; i < size; i++) {
                addressNames.add(addressItems.getAddresses().get(i).getName());
            }
            addressNames.add(0, getResources().getString(R.string.Address_st));
            addressAdapter = setSpinner(this, addressNames, addressSpinner);
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    // Positions -1 and 0 both mean no real address: the id and address text are
                    // cleared and the fee falls back to the setup default when setup data is
                    // loaded.
                    if (i == -1) {
                        addressId = "";
                        addressTxt.setText("");
                        if (orderSetupItems != null)
                            deliveryFee = orderSetupItems.getDeliveryFees();
                        calculateEverything();
                    } else if (i == 0) {
                        addressId = "";
                        addressTxt.setText("");
                        if (orderSetupItems != null)
                            deliveryFee = orderSetupItems.getDeliveryFees();
                        calculateEverything();
                    } else {
                        if (addressItems.getAddresses() != null) {
                            // Spinner position p maps to address p - 1; choosing position 3 takes
                            // the third address's id, shows its city and street, and uses that
                            // address's own delivery fee.
                            addressId = "" + addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getId();
                            addressTxt.setText(addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getCityName() + " , " + addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getAddress());
                            deliveryFee = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getDeliveryFees();
                            calculateEverything();
                        }
                    }
                }

                // Treated the same as choosing the placeholder.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    addressId = "";
                    addressTxt.setText("");
                    if (orderSetupItems != null)
                        deliveryFee = orderSetupItems.getDeliveryFees();
                    calculateEverything();
                }
            });
        }
    }

    /**
     * Builds a spinner adapter over the given list itself, so later edits to that list show after
     * notifying; clearing the spinner error removes any earlier error text.
     */
    private ArrayAdapter<String> setSpinner(Activity mActivity, ArrayList<String> list, MaterialSpinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setError(null);
        return adapter;
    }


    /**
     * Asks before deleting a row. On Yes the promo code is dropped first, because it was checked
     * against the old basket, then the row is removed from the stored basket by its unique id.
     */
    @Override
    public void OnClickDeleteFromBasket(int position) {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deletePromoCode();
                        deleteFromBasket(items.getBasketItems().get(position).getItemUniqueId());
                    }
                })
                .show();
    }

    /**
     * Opens the row's image full screen only when it has a non-empty URL. From Lollipop the tapped
     * view animates into the new screen as the shared element named "image".
     */
    @Override
    public void OnClickProductImage(View view, int position) {
        if (items.getBasketItems().get(position).getItemURL() != null)
            if (!items.getBasketItems().get(position).getItemURL().isEmpty()) {
                Intent i = new Intent(CheckOutOrder.this, ImageActivity.class);
                i.putExtra("Title", items.getBasketItems().get(position).getItemName());
                i.putExtra("ImageURL", items.getBasketItems().get(position).getItemURL());
                i.putExtra("FromCheckOut", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(i, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "image").toBundle());
                } else {
                    startActivity(i);
                }
            }
    }

    /**
     * Reads the stored basket, removes every entry whose ItemUniqueId matches and writes the rest
     * back. The write's query id tells SetApp_db what to do next: 16 when the basket became empty,
     * so the screen closes, else 10 so it reloads.
     */
    private void deleteFromBasket(int itemUniqueId) {
        final JSONObject reObject = new JSONObject();
        db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String DataBaseName, String json, int queryId) {
                if (json != null)
                    if (queryId == 0) {
                        JSONArray jsonArray;
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(json);
                            jsonArray = jsonObj.getJSONArray("BasketItems");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // RemoveJSONArray returns a new array, so after a removal the loop
                                // goes on over the shortened copy.
                                if (jsonArray.getJSONObject(i).getInt("ItemUniqueId") == itemUniqueId)
                                    jsonArray = RemoveJSONArray(jsonArray, i);
                            }
                            reObject.put("BasketItems", jsonArray);
                            if (jsonArray.length() == 0)
                                db.SetApp("Basket", reObject.toString(), 16, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                            else
                                db.SetApp("Basket", reObject.toString(), 10, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                        } catch (JSONException ignore) {
                        }
                    }
            }

            @Override
            public void GetCache_db(String DataBaseName, String json, int queryId) {

            }

            @Override
            public void SetApp_db(String DataBaseName, int queryId) {

            }

            @Override
            public void SetCache_db(String DataBaseName, int queryId) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Returns a copy of the array without the entry at pos; for [a, b, c] and pos 1 it returns [a,
     * c], and a pos outside the array copies all entries. Errors while reading are printed and the
     * entries copied so far are returned.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray_org, int pos) {
        JSONArray jarray_new = new JSONArray();
        try {
            for (int i = 0; i < jarray_org.length(); i++) {
                if (i != pos) jarray_new.put(jarray_org.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jarray_new;
    }

    /**
     * Runs validation, then refuses with the setup's stated reason when the merchant is not taking
     * orders. Otherwise it shows a loading dialog with the 10 second timeout and sends the order
     * body from setCheckOutEntity.
     */
    private void countinueToCheckOut() {
        if (ValidateCheckOut()) {
            if (!orderSetupItems.getCanOrderFromMerchant()) {
                notReceivingOrders(orderSetupItems.getReasonForStoppingOrder());
            } else {
                loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
                loading.show();

                handler.postDelayed(runnable, 10000L);

                // The body is built at send time, so it reflects the inputs, address and promo
                // state at the moment of the tap.
                RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().addOrder(setCheckOutEntity()).enqueue(new Callback<AddOrderModel>() {
                    @Override
                    public void onResponse(Call<AddOrderModel> call, Response<AddOrderModel> response) {
                        handler.removeCallbacks(runnable);
                        if (loading != null) {
                            loading.dismiss();
                        }

                        if (response.body() != null) {
                            if (response.body().getIsSucceeded()) {
                                // On success the stored basket is emptied, then a dialog that
                                // cannot be cancelled offers order history or the home screen;
                                // both buttons finish this activity.
                                deleteOrderFromDataBase();
                                new FancyGifDialog.Builder(CheckOutOrder.this)
                                        .setTitle(getResources().getString(R.string.PendingForReview_st))
                                        .setMessage(getResources().getString(R.string.TanksForOrder_st))
                                        .setNegativeBtnText(getResources().getString(R.string.Home_st))
                                        .setPositiveBtnBackground("#8c6e49")
                                        .setPositiveBtnText(getResources().getString(R.string.OrderHistory_st))
                                        .setNegativeBtnBackground("#585555")
                                        .setGifResource(R.drawable.maqloba_order)
                                        .isCancellable(false)
                                        .OnPositiveClicked(new FancyGifDialogListener() {
                                            @Override
                                            public void OnClick() {
                                                Intent i = new Intent(CheckOutOrder.this, OrderHistory.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(i);
                                                finish();
                                            }
                                        })
                                        .OnNegativeClicked(new FancyGifDialogListener() {
                                            @Override
                                            public void OnClick() {
                                                Intent MainHomeIntent = new Intent(CheckOutOrder.this, Master.class);
                                                MainHomeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                MainHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(MainHomeIntent);
                                                finish();
                                            }
                                        })
                                        .build();
                            } else {
                                // Only the first error is read. Codes 37 and 47 show allowed hours
                                // for scheduled and delivery orders, 42, 38, 45 and 46 have their
                                // own dialogs, with 45 showing the server's message, and any other
                                // code goes to ErrorUtils. A failure with no errors reports code
                                // 9001.
                                if (response.body().getErrors() != null && response.body().getErrors().size() > 0)
                                    if (response.body().getErrors().get(0).getErrorCode()==37)
                                        showTimeDialog(response.body().getOrderPossibilityResult(), true);
                                    else if (response.body().getErrors().get(0).getErrorCode()==47)
                                        showTimeDialog(response.body().getOrderPossibilityResult(), false);
                                    else if (response.body().getErrors().get(0).getErrorCode()==42)
                                        deliveryNotAvailableDialog();
                                    else if (response.body().getErrors().get(0).getErrorCode()==38)
                                        scheduledTimeNotAvailable();
                                    else if (response.body().getErrors().get(0).getErrorCode()==45)
                                        notReceivingOrders(response.body().getErrors().get(0).getErrorMessage());
                                    else if (response.body().getErrors().get(0).getErrorCode()==46)
                                        busyBrand();
                                    else
                                        ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                                else
                                    ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), 9001, null);
                            }
                        } else {
                            // A null body, such as an HTTP error status, is handed to
                            // ErrorUtils.parseError.
                            ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                        }
                    }

                    @Override
                    public void onFailure(Call<AddOrderModel> call, Throwable t) {
                        handler.removeCallbacks(runnable);

                        if (loading != null) {
                            loading.dismiss();
                        }
                        // A transport failure only dismisses the loading dialog and shows a toast;
                        // the basket is kept.
                        Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Request 17 (add address) reloads addresses and selects the first one; request 15 (date
     * picker) stores the chosen StartDate and shows it. Other results and cancelled picks change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addNewAddressFlag) {
            if (resultCode == RESULT_OK) {
                getUserAddress(true);
            }
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                // The shown text replaces "T" with a space; for "ar" the digits are converted by
                // UtilityHelper.replaceArabicNumbers. StartDate itself keeps the raw value for the
                // request.
                StartDate = data.getStringExtra("StartDate");
                if (GlobalConstants.UserLanguage.equals("ar")) {
                    dateTimeTextView.setText(UtilityHelper.replaceArabicNumbers(StartDate.replace("T", " ")));
                } else {
                    dateTimeTextView.setText(StartDate.replace("T", " "));
                }

            }
        }
    }

    /**
     * Tells the user to choose a time for a Later order and reopens the date picker on OK.
     */
    private void TimeDateIsEmpty() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.ChooseYourDateTime_st))
                .content(getResources().getString(R.string.ChooseYourDateTimeDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        SelectDateTimeLayout.performClick();
                    }
                })
                .show();
    }

    /**
     * Builds a message from the allowed time window in orderPossibilityResult: scheduled orders
     * use FromDate and ToDate, delivery uses the delivery pair. A missing start time or a window
     * that cannot be read as HH:mm falls back to a fixed message for that order type.
     */
    private void showTimeDialog(OrderPossibilityResult orderPossibilityResult, boolean isScheduled) {
        String message = "", from = "", to = "";
        int code = 0;

        if (isScheduled) {
            if (orderPossibilityResult.getFromDate() != null) {
                code = 0;
                from = orderPossibilityResult.getFromDate();
                to = orderPossibilityResult.getToDate();
            } else
                code = 1;
        } else {
            if (orderPossibilityResult.getDeliveryFromDate() != null) {
                code = 0;
                from = orderPossibilityResult.getDeliveryFromDate();
                to = orderPossibilityResult.getDeliveryToDate();
            } else
                code = 1;
        }

        if (code == 0) {
            // Only the hour and minute are read from each bound.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            try {
                Date date1 = simpleDateFormat.parse(from);
                Date date2 = simpleDateFormat.parse(to);

                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);

                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date2);

                int startHour = calendar1.get(Calendar.HOUR_OF_DAY);
                int endHour = calendar2.get(Calendar.HOUR_OF_DAY);

                int startMin = calendar1.get(Calendar.MINUTE);
                int endMin = calendar2.get(Calendar.MINUTE);

                String startMinute = String.format(Locale.US, "%02d", startMin);
                String endMinute = String.format(Locale.US, "%02d", endMin);

                // Converts to a 12 hour clock: Calendar.HOUR gives 0 for both midnight and noon,
                // so hour 0 or 12 is shown as 12. "00:30" shows 12:30 morning, "12:15" 12:15
                // evening and "21:05" 9:05 evening.
                int startHourValue = calendar1.get(Calendar.HOUR);
                int endHourValue = calendar2.get(Calendar.HOUR);

                if (startHour == 12 || startHour == 0)
                    startHourValue = 12;

                if (endHour == 12 || endHour == 0)
                    endHourValue = 12;

                // Each bound gets the morning label below hour 12 and the evening label from 12,
                // giving four combinations; a window from 09:00 to 22:00 reads as morning to
                // evening.
                if (startHour >= 12 && endHour >= 12)//Evening
                    message = getResources().getString(R.string.NotReceivingOrders2_st, startHourValue + ":" + startMinute + " " + getResources().getString(R.string.Evening_st), endHourValue + ":" + endMinute + " " + getResources().getString(R.string.Evening_st));
                else if (startHour < 12 && endHour < 12) //Morning
                    message = getResources().getString(R.string.NotReceivingOrders2_st, startHourValue + ":" + startMinute + " " + getResources().getString(R.string.Morning_st), endHourValue + ":" + endMinute + " " + getResources().getString(R.string.Morning_st));
                else if (startHour < 12 && endHour >= 12)
                    message = getResources().getString(R.string.NotReceivingOrders2_st, startHourValue + ":" + startMinute + " " + getResources().getString(R.string.Morning_st), endHourValue + ":" + endMinute + " " + getResources().getString(R.string.Evening_st));
                else
                    message = getResources().getString(R.string.NotReceivingOrders2_st, startHourValue + ":" + startMinute + " " + getResources().getString(R.string.Evening_st), endHourValue + ":" + endMinute + " " + getResources().getString(R.string.Morning_st));
            } catch (ParseException e) {
                if (!isScheduled)
                    message = getString(R.string.Error42_st);
                else
                    message = getString(R.string.ScheduladNotAvailable_st);
            }
        } else {
            if (!isScheduled)
                message = getString(R.string.Error42_st);
            else
                message = getString(R.string.ScheduladNotAvailable_st);
        }

        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.app_name)
                .content(message)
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

    /**
     * Shows the fixed delivery-not-available message; OK only closes it.
     */
    private void deliveryNotAvailableDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.TimeTitle_st))
                .content(getResources().getString(R.string.Error42_st))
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

    private void scheduledTimeNotAvailable() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.app_name))
                .content(getResources().getString(R.string.ScheduladNotAvailable_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Reopens the date picker so the user can choose another scheduled time.
                        SelectDateTimeLayout.performClick();
                    }
                })
                .show();
    }

    /**
     * Shows the given text as the dialog body; the callers pass the setup's reason or the server's
     * error message.
     */
    private void notReceivingOrders(String reason) {
        new MaterialDialog.Builder(CheckOutOrder.this).title(R.string.app_name)
                .content(reason).contentColorRes(R.color.black).titleColorRes(R.color.black)
                .positiveColorRes(R.color.black).positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows the fixed busy message; OK only closes it.
     */
    private void busyBrand() {
        new MaterialDialog.Builder(CheckOutOrder.this).title(R.string.app_name)
                .content(R.string.BusyDesc_st).contentColorRes(R.color.black).titleColorRes(R.color.black)
                .positiveColorRes(R.color.black).positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Starts the promo button disabled at alpha 125 of 255 and keeps it enabled only while the
     * field has text. Clearing the field also hides the result icon.
     */
    private void setUpPromoCode() {
        promoButton.setEnabled(false);
        promoButton.getBackground().setAlpha(125);
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    promoButton.setEnabled(true);
                    // mutate gives this button its own drawable copy, so the alpha change does not
                    // reach other views sharing the background.
                    promoButton.getBackground().mutate().setAlpha(255);
                } else {
                    promoImage.setVisibility(View.GONE);
                    promoButton.setEnabled(false);
                    promoButton.getBackground().mutate().setAlpha(125);
                }
            }
        });
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClick();
            }
        });
    }

    /**
     * Builds the promo check body: the trimmed code and each basket item's ids and quantity as
     * numbers. Options are listed only for items flagged HasOptions, each with just its option
     * item id.
     */
    private RequestBody setPromoEntity() {
        JSONObject MAIN_PARAMS = new JSONObject();
        try {
            MAIN_PARAMS.put("PromotionCode", promoEditText.getText().toString().trim());

            JSONObject orderItems;
            JSONArray flavorOption, orderItemsArray = new JSONArray();
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                orderItems = new JSONObject();

                orderItems.put("ItemID", items.getBasketItems().get(i).getItemId());
                orderItems.put("Quantity", items.getBasketItems().get(i).getItemQuantity());
                orderItems.put("PriceId", items.getBasketItems().get(i).getItemPriceId());
                orderItems.put("BrandId", items.getBasketItems().get(i).getItemBrandId());
                orderItems.put("CategoryId", items.getBasketItems().get(i).getItemCategoryId());

                flavorOption = new JSONArray();
                for (int j = 0; j < items.getBasketItems().get(i).getItemOptions().size(); j++) {
                    JSONObject flavorOptionObject = new JSONObject();
                    if (items.getBasketItems().get(i).getHasOptions()) {
                        flavorOptionObject.put("ProductOptionItemId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionId());
                        flavorOption.put(flavorOptionObject);
                    }
                }
                orderItems.put("OrderItemOptions", flavorOption);

                orderItemsArray.put(orderItems);
            }
            MAIN_PARAMS.put("OrderItems", orderItemsArray);

            Log.e("JSON", MAIN_PARAMS.toString());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), MAIN_PARAMS.toString());
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Sends the code for checking when online and non-empty. The button and field are locked until
     * the answer, and the earlier error text is hidden.
     */
    private void promoButtonClick() {
        if (Dialogs.isConnectedDialog(this, false)) {
            if (promoEditText.getText().toString().length() > 0) {
                // init loading dialog
                promoButton.setEnabled(false);
                promoEditText.setEnabled(false);
                ErrorPromoText.setVisibility(View.GONE);
                ErrorPromoView.setVisibility(View.GONE);
                loading = Dialogs.initLoadingDialog(this);
                loading.show();

                // Shares the timeout runnable with check-out; each callback removes it.
                handler.postDelayed(runnable, 10000L);

                RetrofitClient.getInstance(this).getAPIWorker().checkPromotionCode(setPromoEntity()).enqueue(new Callback<PromoCodeModel>() {
                    @Override
                    public void onResponse(Call<PromoCodeModel> call, Response<PromoCodeModel> response) {
                        handler.removeCallbacks(runnable);

                        if (loading != null) {
                            loading.dismiss();
                        }
                        if (response.body() != null) {
                            if (response.body().getIsSucceeded()) {
                                // The response is kept for any status with IsSucceeded, but only
                                // status 4 changes the totals or the order body.
                                promoItems = response.body();
                                // Each rejected status re-enables the controls and shows its
                                // message or dialog; a status with no case leaves the button and
                                // field locked.
                                switch (promoItems.getPromotionCodeStatus()) {
                                    case 8:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidProduct_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;
                                    case 7:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidCategory_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;

                                    case 6:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidBrand_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;

                                    // Status 5 clears the code, which hides the icon, and shows
                                    // the minimum order amount from this response.
                                    case 5:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        promoEditText.setText("");
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.GONE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        minimumOrderAmountDialog();
                                        break;

                                    // Status 4 accepts the code: the button turns into a cancel
                                    // button calling deletePromoCode, the field stays locked, and
                                    // totals are recalculated for types 0 and 1.
                                    case 4:
                                        promoButton.setEnabled(true);
                                        promoButton.setText("" + getResources().getString(R.string.cancel_st));
                                        promoButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                deletePromoCode();
                                            }
                                        });

                                        promoImage.setBackgroundResource(R.drawable.true_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        if (promoItems.getPromotionType() == 0 || promoItems.getPromotionType() == 1) {
                                            calculateEverything();
                                        }
                                        break;

                                    case 3:
                                    case 2:
                                    case 9:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidNumber_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;

                                    case 1:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoUsed_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;

                                    case 0:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoExpired_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;
                                }

                            } else {
                                // IsSucceeded false shows the generic not-valid message with the
                                // false icon and unlocks the controls.
                                ErrorPromoText.setVisibility(View.VISIBLE);
                                ErrorPromoView.setVisibility(View.VISIBLE);
                                ErrorPromoText.setText(getResources().getString(R.string.PromoNotTrue_st));
                                promoButton.setEnabled(true);
                                promoEditText.setEnabled(true);

                                promoImage.setBackgroundResource(R.drawable.false_icon);
                                promoImage.setVisibility(View.VISIBLE);
                                promoButton.getBackground().setAlpha(255);
                                promoLinear.setVisibility(View.GONE);
                                promoEditText.getBackground().setAlpha(255);
                            }
                        } else {
                            promoButton.setEnabled(true);
                            promoEditText.setEnabled(true);
                            UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                        }
                    }

                    @Override
                    public void onFailure(Call<PromoCodeModel> call, Throwable t) {
                        handler.removeCallbacks(runnable);
                        if (loading != null) {
                            loading.dismiss();
                        }
                        promoButton.setEnabled(true);
                        promoEditText.setEnabled(true);
                        UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                    }
                });
            }
        }
    }

    /**
     * Drops the accepted code: restores the button's check action replaced by status 4, clears
     * promoItems so neither totals nor the order carry a discount, and recalculates.
     */
    private void deletePromoCode() {
        promoButton.setText(getResources().getString(R.string.Use_st));
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        // Clearing the field fires the TextWatcher, which disables the button; the alpha set after
        // it stays at 255, so the button looks active but is disabled until text is entered.
        promoEditText.setText("");
        promoImage.setVisibility(View.GONE);
        promoButton.getBackground().setAlpha(255);
        promoEditText.getBackground().setAlpha(255);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoButtonClick();
            }
        });

        promoItems = null;
        promoLinear.setVisibility(View.GONE);
        calculateEverything();
    }

    private void promoNotSubmittedDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.PromoCodeNotSubmitted_st))
                .content(getResources().getString(R.string.PromoCodeNotSubmittedDesc_st))
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake).playOn(promoButton);
                    }
                })
                .show();
    }

    /**
     * Message is the fixed text, the first basket item's currency and the minimum amount from
     * promoItems, so it needs a non-empty basket and a promo response.
     */
    private void minimumOrderAmountDialog() {
        String message = getResources().getString(R.string.MinimumOrderAmountDesc_st) + " " + items.getBasketItems().get(0).getItemPriceUnit() + " " + promoItems.getMinimumOrderAmount();

        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.MinimumOrderAmount_st))
                .content(message)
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

    /**
     * Recomputes the footer figures in a fixed order: subtotal, promo discount, tax on the
     * discounted amount, then the delivery fee added after tax. Nothing is shown for an empty
     * basket, but subTotalPrice is reset to 0.
     */
    private void calculateEverything() {
        subTotalPrice = 0;
        if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
            double total = 0, promoTotalPrice = 0;
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                // Sums each row's stored ItemTotalPrice, which changeQuantityOnDatabase keeps as
                // unit price with options times quantity.
                total = total + items.getBasketItems().get(i).getItemTotalPrice();
            }

            String currency = items.getBasketItems().get(0).getItemPriceUnit();
            subTotalPrice = total;
            subTotal.setText(String.format("%s %s", currency, UtilityHelper.round(total, 2)));

            // A discount applies only after a successful check that returned status 4 with a type
            // set; other promo states leave total unchanged and promoLinear as it was.
            if (promoItems != null)
                if (promoItems.getIsSucceeded())
                    if (promoItems.getPromotionType() != null && promoItems.getPromotionCodeStatus() == 4) {
                        promoLinear.setVisibility(View.VISIBLE);
                        if (promoItems.getPromotionType() == 0) {
                            promoLabel.setText(getResources().getString(R.string.Discount_st) + "(" + promoItems.getValue().intValue() + "%" + ")");
                            // Type 0 takes value percent off: a subtotal of 100 with value 10
                            // gives a discount of 10 and 90 after it. The label shows the value
                            // cut to an int.
                            double promo = promoItems.getValue() / 100.0 * total;
                            promoText.setText(currency + " " + UtilityHelper.round(promo, 2));
                            total = total - promo;
                            promoTotal.setText(currency + " " + UtilityHelper.round(total, 2));
                        } else if (promoItems.getPromotionType() == 1) {
                            promoLabel.setText("" + getResources().getString(R.string.Discount_st));
                            promoText.setText(currency + " " + UtilityHelper.round(promoItems.getValue(),2));
                            // Type 1 takes a fixed amount and never goes below zero: a subtotal of
                            // 100 with value 120 gives 0, with value 30 gives 70.
                            if (total <= promoItems.getValue()) {
                                promoTotalPrice = 0;
                                promoTotal.setText(currency + " " + promoTotalPrice);
                                total = promoTotalPrice;
                            } else {
                                promoTotalPrice = total - promoItems.getValue();
                                promoTotal.setText(currency + " " + UtilityHelper.round(promoTotalPrice, 2));
                                total = promoTotalPrice;
                            }
                        }
                    }

            // Tax is a fraction applied to the amount after discount: 90 at 0.15 gives 13.5, for
            // 103.5. The label truncates, so 0.075 shows as 7%.
            double taxRate = orderSetupItems.getTax();
            tax.setText("(" + ((int) (taxRate * 100)) + "%)");
            double grandTotal = total;
            double taxAmount = grandTotal * taxRate;
            taxTotal.setText(currency + " " + UtilityHelper.round(taxAmount, 2));
            grandTotal = grandTotal + taxAmount;

            // The delivery row shows "Free" only for a fee of exactly 0.0 with an address chosen.
            // With no address it asks for one, yet the default or tier fee in deliveryFee is
            // still added to the total below.
            if (deliveryRadioButton.isChecked()) {
                deliveryLayout.setVisibility(View.VISIBLE);
                if (!addressId.matches("")) {
                    if (deliveryFee == 0.0) {
                        delivery.setText(getResources().getString(R.string.Free_st));
                        delivery.setTextColor(getResources().getColor(R.color.redColor));
                    } else {
                        delivery.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + deliveryFee);
                        delivery.setTextColor(getResources().getColor(R.color.gray));
                    }
                } else {
                    delivery.setText(getResources().getString(R.string.SelectAddress_st));
                    delivery.setTextColor(getResources().getColor(R.color.redColor));
                }
            } else {
                deliveryFee = 0;
                deliveryLayout.setVisibility(View.GONE);
            }

            // The fee is added last: 103.5 plus a fee of 2 gives 105.5. Pickup added 0 because the
            // branch above zeroed deliveryFee.
            grandTotal = grandTotal + deliveryFee;
            this.total = grandTotal;
            // The shown total uses the one-argument UtilityHelper.round, while the stored total is
            // rounded to two places just below.
            orderTotal.setText(currency + " " + UtilityHelper.round(grandTotal));

            grandTotal = UtilityHelper.round(grandTotal, 2);
            this.total = grandTotal;
        }
    }

    /**
     * Shows the progress bar, drops any promo code because the basket changes, then writes the new
     * quantity; the reload that follows hides the bar.
     */
    @Override
    public void onClickChangeQuantity(int position, int quantity) {
        progressBar.setVisibility(View.VISIBLE);
        deletePromoCode();
        changeQuantityOnDatabase(items.getBasketItems().get(position).getItemUniqueId(), quantity);
    }

    /**
     * Reads the stored basket through GlobalConstants.db, sets the new quantity on the matching
     * row, recomputes its ItemTotalPrice and writes the basket back with query id 15, which makes
     * SetApp_db reload the screen.
     */
    private void changeQuantityOnDatabase(int itemUniqueId, int quantity) {
        // RESULT_OK tells the caller the basket has changed.
        setResult(RESULT_OK);
        final JSONObject reObject = new JSONObject();

        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String DataBaseName, String json, int queryId) {
                if (json != null && queryId == 0) {
                    JSONArray jsonArray;
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(json);
                        jsonArray = jsonObj.getJSONArray("BasketItems");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            double itemPrice = 0;
                            // Only the row with the given ItemUniqueId is changed; every other row
                            // is written back untouched.
                            if (itemObject.getInt("ItemUniqueId") == itemUniqueId) {
                                itemObject.put("ItemQuantity", quantity);
                                if (itemObject.getBoolean("HasOptions")) {
                                    itemPrice = itemObject.getDouble("ItemPrice");
                                    JSONArray itemOptions = itemObject.getJSONArray("itemOptions");
                                    for (int j = 0; j < itemOptions.length(); j++) {
                                        JSONObject option = itemOptions.getJSONObject(j);
                                        itemPrice = itemPrice + option.getDouble("optionPrice");
                                    }
                                    // With options the unit price is ItemPrice plus each
                                    // optionPrice, times the quantity: price 10 with options 2 and
                                    // 1.5 at quantity 3 gives 40.5. Without options it is
                                    // ItemPrice times quantity.
                                    itemObject.put("ItemTotalPrice", itemPrice * quantity);
                                } else {
                                    itemObject.put("ItemTotalPrice", itemObject.getDouble("ItemPrice") * quantity);
                                }
                            }
                        }


                        reObject.put("BasketItems", jsonArray);
                        // A JSONException is logged and nothing is written, so the reload never
                        // happens and the progress bar stays visible.
                        GlobalConstants.db.SetApp("Basket", reObject.toString(), 15, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                    }
                }
            }

            @Override
            public void GetCache_db(String DataBaseName, String json, int queryId) {

            }

            @Override
            public void SetApp_db(String DataBaseName, int queryId) {

            }

            @Override
            public void SetCache_db(String DataBaseName, int queryId) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to every view this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

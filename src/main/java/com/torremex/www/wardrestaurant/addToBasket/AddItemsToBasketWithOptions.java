/*
 * Shows one product's details fetched from the server by id and lets the user pick options, a
 * quantity and instructions before adding it to the basket. onAttach stores the host activity,
 * onCreate reads the launch arguments, and onCreateView wires the views and starts the request. On
 * a successful reply, the footer, the header, the option list and the total are built in that
 * order. The reply object addToBasketNetworkItems is the shared state: child clicks flip its
 * option items' isSelected flags, which the price calculation, the validation checks and the JSON
 * builder then read. BasketHelper.addToBasket receives this fragment as its DataBaseAble callback,
 * so SetApp_db runs after an add.
 */
package com.torremex.www.wardrestaurant.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.ImageActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.items.AddToBasketNetworkItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.stepertouch.OnStepCallback;
import com.torremex.www.wardrestaurant.stepertouch.StepperTouch;
import com.torremex.www.wardrestaurant.utils.BasketHelper;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the add button and the product image, and for group and child
 * taps in the option list, and as the DataBaseAble callback for BasketHelper.
 */
public class AddItemsToBasketWithOptions extends Fragment implements DataBaseAble, View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Title and image start from the launch arguments and are overwritten from the server reply in
     * addHeaderView; categoryId is only ever set there.
     */
    private String selectedTitle, selectedImageURL, categoryId;
    /**
     * Stays null when the reply has no price entry; null hides the header price and makes
     * calculateAllPrices stop before writing a total.
     */
    private Double selectedPrice;
    private String selectedPriceUnit;
    private int selectedId, selectedBrandId;
    private String selectedBrandName, selectedPriceId;
    private ExpandableListView listViewOptions;

    private ApiHelper apiHelper;


    /**
     * Schedules and cancels the spinner timeout that getDataItems posts.
     */
    private Handler handler = new Handler();
    /**
     * Set only when the attached context is an Activity; almost every method reads resources,
     * dialogs or the network client through it.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private ImageView productImage;
    private EditText instructionsEditText;
    private LinearLayout addToCartButton;
    private StepperTouch stepperTouch;

    private TextView price;
    private TextView priceFooter;
    /**
     * Only the spinner is hidden; the request stays enqueued, and a late reply still fills the
     * screen.
     */
    private Runnable runnable = new Runnable() { //hide the progress bar if no response arrives within 7 seconds .
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Null until a reply arrives; onClick checks for that before validating.
     */
    private AddToBasketNetworkItems addToBasketNetworkItems;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Packs the values into fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static AddItemsToBasketWithOptions newInstance(String item, int itemId, String itemImage, String brandName, int brandId) {
        Bundle args = new Bundle();
        args.putString("selectedTitle", item);
        args.putInt("selectedId", itemId);
        args.putString("selectedImageURL", itemImage);
        args.putString("selectedBrandName", brandName);
        args.putInt("selectedBrandId", brandId);

        AddItemsToBasketWithOptions fragment = new AddItemsToBasketWithOptions();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedTitle = getArguments().getString("selectedTitle");
            selectedId = getArguments().getInt("selectedId");
            selectedImageURL = getArguments().getString("selectedImageURL");
            selectedBrandName = getArguments().getString("selectedBrandName");
            selectedBrandId = getArguments().getInt("selectedBrandId");

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_details_fragment, container, false);
        if (isAdded()) {
            initUI(view);
            getDataItems();
            addToCartButton.setOnClickListener(this);
            listViewOptions.setOnGroupClickListener(this);
            listViewOptions.setOnChildClickListener(this);
        }
        return view;

    }

    /**
     * The white tint on the spinner and the ApiHelper both need activity, so onAttach must have
     * run first.
     */
    private void initUI(View view) {

        listViewOptions = view.findViewById(R.id.listViewOptions);
        progressBar = view.findViewById(R.id.progressBar);
        addToCartButton = view.findViewById(R.id.addToCartButton);
        priceFooter = view.findViewById(R.id.priceFooter);

        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        apiHelper = new ApiHelper(getContext());
    }

    /**
     * When the connectivity check fails, nothing is requested and the spinner stays hidden.
     * Otherwise the spinner shows, a 7000 ms timeout is posted, and the request for selectedId
     * runs asynchronously. Both callbacks cancel that timeout.
     */
    private void getDataItems() {  //get products items and their sub items - products header .
        if (Dialogs.isConnectedDialog(activity, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000L);
            Call<AddToBasketNetworkItems> addToBasketNetworkItemsCall = RetrofitClient.getInstance(activity).getAPIWorker().getProductFullDetails(selectedId);
            addToBasketNetworkItemsCall.enqueue(new Callback<AddToBasketNetworkItems>() {
                @Override
                public void onResponse(@NonNull Call<AddToBasketNetworkItems> call, @NonNull Response<AddToBasketNetworkItems> response) {
                    // Removing the pending runnable keeps the timeout from firing after the reply
                    // has already arrived.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        addToBasketNetworkItems = response.body();
                        // addFooterView must come before addHeaderView, because the header code
                        // enables or hides instructionsEditText, which only the footer assigns;
                        // the other order would throw a NullPointerException.
                        if (addToBasketNetworkItems.getIsSucceeded()) {
                            addFooterView();
                            addHeaderView();
                            if (addToBasketNetworkItems.getHasOptions()) {
                                setAdapterList();
                            }else {
                                // The cast picks the setAdapter(ExpandableListAdapter) overload
                                // for the null argument instead of the inherited ListAdapter one.
                                listViewOptions.setAdapter((BaseExpandableListAdapter) null);
                            }
                            // Runs even without options, so the footer still shows base price
                            // times quantity.
                            calculateAllPrices();

                        } else {
                            // Only the first error's code and message are shown.
                            ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }

                    } else {
                        // Retrofit gives a null body for non-success replies; ErrorUtils reads the
                        // error from the response itself.
                        ErrorUtils.parseError(response, new WeakReference<>(activity));
                    }

                }

                @Override
                public void onFailure(@NonNull Call<AddToBasketNetworkItems> call, @NonNull Throwable t) {
                    // Network failure: a toast, then the same timeout cancel and spinner hide as
                    // onResponse.
                    UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SomeWrong_st));
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                }
            });


        }

    }

    /**
     * Overwrites the selection fields from the reply and uses only the first image and the first
     * price entry. A header view is added on every call.
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.add_items_header, null, false);
        listViewOptions.addHeaderView(headerView);

        selectedTitle = addToBasketNetworkItems.getName();
        selectedId = addToBasketNetworkItems.getId();
        categoryId = String.valueOf(addToBasketNetworkItems.getCategoryId());
        if(addToBasketNetworkItems.getProductItemImageModel() != null){
            if(addToBasketNetworkItems.getProductItemImageModel().size() > 0){
                selectedImageURL = String.valueOf(addToBasketNetworkItems.getProductItemImageModel().get(0).getUrl());
            }
        }

        String description = addToBasketNetworkItems.getDescription();

        // With no price entry, selectedPrice keeps its earlier value, which is null on a first
        // load.
        if(addToBasketNetworkItems.getProductItemPriceModel() != null){
            if(addToBasketNetworkItems.getProductItemPriceModel().size() > 0){
                selectedPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getPrice();
                selectedPriceId = String.valueOf(addToBasketNetworkItems.getProductItemPriceModel().get(0).getId());
                selectedPriceUnit = String.valueOf(addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());
            }
        }


        TextView title = headerView.findViewById(R.id.title);
        price = headerView.findViewById(R.id.price);
        TextView descriptionTextView = headerView.findViewById(R.id.description);
        productImage = headerView.findViewById(R.id.productImage);
        LinearLayout quantityLayout = headerView.findViewById(R.id.quantityLayout);
        RelativeLayout youtubeLayout = headerView.findViewById(R.id.youtubeLayout);
        stepperTouch = headerView.findViewById(R.id.stepperTouch);

        // Quantity is held between 1 and 100 and multiplies the total in calculateAllPrices.
        stepperTouch.enableSideTap(true);
        stepperTouch.getStepper().setMin(1);
        stepperTouch.getStepper().setValue(1);
        stepperTouch.getStepper().setMax(100);

        // Online ordering decides whether the add button (with its pulse animation), the quantity
        // row and the instructions field appear at all.
        if (addToBasketNetworkItems.getHasOnlineOrdering()) {
            instructionsEditText.setEnabled(true);
            addToCartButton.setVisibility(View.VISIBLE);
            Animation animBlink = AnimationUtils.loadAnimation(activity, R.anim.heart_pulse);
            addToCartButton.startAnimation(animBlink);
            quantityLayout.setVisibility(View.VISIBLE);
            instructionsEditText.setVisibility(View.VISIBLE);
        } else {
            instructionsEditText.setEnabled(false);
            addToCartButton.setVisibility(View.GONE);
            instructionsEditText.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
        }

        if (addToBasketNetworkItems.getName() != null) {
            title.setText(addToBasketNetworkItems.getName());
        }

        // Brand ids 2, 3 and 4 get their own title colour; any other id, 0 included, gets
        // brand_1_color.
        switch (selectedBrandId) {
            case 2:
                title.setTextColor(activity.getResources().getColor(R.color.brand_2_color));
                break;
            case 3:
                title.setTextColor(activity.getResources().getColor(R.color.brand_3_color));
                break;
            case 4:
                title.setTextColor(activity.getResources().getColor(R.color.brand_4_color));
                break;
            default:
                title.setTextColor(activity.getResources().getColor(R.color.brand_1_color));
                break;

        }

        // The video row is always hidden on this screen.
        youtubeLayout.setVisibility(View.GONE);
        if (selectedPrice != null) {
            price.setVisibility(View.VISIBLE);
            // Unit comes first, then Double.toString of the price, so a price of 10.0 shows as the
            // unit, a space and "10.0".
            price.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));
            priceFooter.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));

        } else {
            price.setVisibility(View.GONE);
        }
        // The literal text "null" is treated the same as a missing description.
        if (description != null && !description.equals("null")) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
            descriptionTextView.setText("");
        }
        if (selectedImageURL != null && !selectedImageURL.isEmpty()) {
            // A width of 0 lets Picasso keep the aspect ratio while scaling to 600 px high.
            Picasso.get().load(selectedImageURL).placeholder(R.drawable.long_place_holder).resize(0, 600).into(productImage);

        } else {
            Picasso.get().load(R.drawable.long_place_holder).resize(0, 600).into(productImage);
        }
        // Each stepper change recomputes the footer total with the new quantity.
        stepperTouch.getStepper().addStepCallback(new OnStepCallback() {
            @Override
            public void onStep(int value, boolean positive) {
                calculateAllPrices();

            }
        });
        productImage.setOnClickListener(this);
    }

    /**
     * Assigns instructionsEditText, which addHeaderView and addItemToBasket both read.
     */
    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.add_items_footer, null, false);
        listViewOptions.addFooterView(footerView);
        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);
        UtilityHelper.tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);

    }

    /**
     * Built once and reused, so a second call to setAdapterList only re-expands the groups.
     */
    private AddItemsToBasketWithOptionsAdapter addItemsToBasketAdapter;

    /**
     * All groups start expanded so every option is visible; after that, onGroupClick toggles them.
     */
    private void setAdapterList() {

        if (addItemsToBasketAdapter == null) {

            addItemsToBasketAdapter = new AddItemsToBasketWithOptionsAdapter(activity, addToBasketNetworkItems, selectedPriceUnit);
            listViewOptions.setAdapter(addItemsToBasketAdapter);
        }
        // expand all Groups
        int groupCount = addItemsToBasketAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listViewOptions.expandGroup(i);
        }
    }

    /**
     * Builds one basket entry. ItemTotalPrice is finalPrice from the last calculateAllPrices run,
     * and ItemOfferPrice comes from the first price entry. itemOptions lists every selected item
     * from every group, each with its parent group's option id.
     */
    private void addItemToBasket() {


        JSONObject itemObject = new JSONObject();
        JSONArray optionsArray = new JSONArray();

        try {

            itemObject.put("ItemId", selectedId);
            // Concatenating with "" turns a null title into the text "null" instead of storing a
            // JSON null.
            itemObject.put("ItemName", "" + selectedTitle);
            itemObject.put("ItemCategoryId", categoryId);
            itemObject.put("ItemURL", selectedImageURL);
            itemObject.put("ItemPrice", selectedPrice);
            itemObject.put("ItemOfferPrice", addToBasketNetworkItems.getProductItemPriceModel().get(0).getOfferPrice());
            itemObject.put("ItemPriceId", selectedPriceId);
            itemObject.put("ItemPriceUnit", "" + selectedPriceUnit);
            itemObject.put("ItemBrandId", addToBasketNetworkItems.getBrandId());
            itemObject.put("ItemBrandName", addToBasketNetworkItems.getBrandName());
            itemObject.put("HasOptions", addToBasketNetworkItems.getHasOptions());
            itemObject.put("ItemInstructions", instructionsEditText.getText().toString().trim());
            itemObject.put("ItemQuantity", stepperTouch.getStepper().getValue());
            itemObject.put("ItemUniqueId", UtilityHelper.generateUniqueId());
            itemObject.put("ItemTotalPrice", finalPrice);
            itemObject.put("ItemIncludedInTotalPriceLimitation", addToBasketNetworkItems.getIncludedInTotalPriceLimitation());
            // Walks the option groups whether or not HasOptions is set, so getProductItemOptions
            // must return a list here.
            for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().size(); i++) {
                for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++) {
                    // A new object is made for every item, but only selected items are added to
                    // the array.
                    JSONObject parmObj = new JSONObject();
                    if (addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()) {
                        parmObj.put("optionId", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getProductOptionItemId());
                        parmObj.put("optionPrice", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getPrice());
                        parmObj.put("optionName", "" + addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getName());
                        parmObj.put("optionParentId", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionId());
                        optionsArray.put(parmObj);
                    }

                }
            }

            itemObject.put("itemOptions", optionsArray);
        } catch (JSONException e) {

        }

        // This fragment is passed as the DataBaseAble callback, so a completed add comes back
        // through SetApp_db.
        BasketHelper.addToBasket(itemObject, this, activity, 0);
    }


    /**
     * Each radio-type group (type 2) needs at least one selected item. The check stops at the
     * first group without one and shows a toast naming that group's label. Checkbox groups are
     * left to checkForMaximumNumberToSelect.
     */
    private boolean checkForOptionsRadioButtonsClicked() {
        if (addToBasketNetworkItems.getHasOptions()) {
            for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().size(); i++) {

                List<Boolean> listOfSelected = new ArrayList<>();
                if(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionType() == 2) { //type 2 is a radio button so check if is selected on item .
                    for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++) {
                        listOfSelected.add(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected());
                    }
                    if (!listOfSelected.contains(true)) {
                        UtilityHelper.showToast(activity, activity.getResources().getString(R.string.SelectOption_st) + " " + addToBasketNetworkItems.getProductItemOptions().get(i).getOptionLable());
                        return false;
                    }
                }

            }

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Order of gates: a session token, then the radio selections, then the checkbox counts,
        // then the price limit. The first gate that fails stops the add.
        if (v.getId() == R.id.addToCartButton) {
            if (UtilityHelper.getSessionToken(activity) == null) {
                Dialogs.signUpDialog(new WeakReference<>(activity));
            } else {
                // Before the reply arrives, a tap on the button does nothing.
                if (addToBasketNetworkItems != null) {
                    if (!checkForOptionsRadioButtonsClicked()) {
                        return;
                    }
                    if (!checkForMaximumNumberToSelect()) {
                        return;
                    }
                    // finalOfferPrice holds only the sum of the selected options, taken before the
                    // base price and quantity are applied. Options of 1.5 and 2.0 give 3.5
                    // whatever the quantity, and that 3.5 is what is compared with the limit.
                    if (addToBasketNetworkItems.getIncludedInTotalPriceLimitation()) {
                        //before adding, check the options total against the order price limit
                        if (finalOfferPrice > addToBasketNetworkItems.getOrderTotalPriceLimitation()) {
                            Dialogs.limitedAmount(activity, addToBasketNetworkItems.getOrderTotalPriceLimitation(), addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());

                        } else {
                            addItemToBasket();
                        }
                    } else {
                        addItemToBasket();
                    }
                }
            }


        } else if (v.getId() == R.id.productImage) {  //product large image
            // On API 21 and above the image opens with a shared-element transition named "image";
            // older versions start the activity plainly.
            if (selectedImageURL != null && !selectedImageURL.isEmpty()) {
                Intent intent = new Intent(activity, ImageActivity.class);
                intent.putExtra("Title", addToBasketNetworkItems.getName());
                intent.putExtra("ImageURL", selectedImageURL);
                intent.putExtra("FromCheckOut", false);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(activity, productImage, "image");

                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                }

            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            listViewOptions.collapseGroup(groupPosition);
        } else {
            listViewOptions.expandGroup(groupPosition);
        }

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 1) { //1 means checkbox ,2 means radio
            if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(false);
            } else {
                if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getMaximumNumberToSelect() != null) {
                    if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getMaximumNumberToSelect() > 0) {
                        // The count is taken before the new item is selected, so a group already
                        // at its maximum shows the dialog and stays unchanged.
                        if (!checkForMaximumNumberToSelect(groupPosition)) {
                            return false;
                        }

                    }
                }

                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(true);
            }
            addItemsToBasketAdapter.notifyDataSetChanged();

        } else if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 2) {
            for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().size(); i++) {
                if (!addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(i).setIsSelected(true);
                }
                if (i != childPosition) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(i).setIsSelected(false);
                }
            }

        }
        addItemsToBasketAdapter.notifyDataSetChanged();
        calculateAllPrices();
        // Returning false leaves the click unconsumed after the model and total have been updated.
        return false;
    }


    @Override
    public void SetApp_db(String db_name, int db_id) {
        try {
            addToCartButton.setEnabled(false);
            ((AddToBasketPager) activity).setBasketNumber(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addToCartButton.setEnabled(true);
                }
            }, 1000);
        } catch (Exception ex) {

        }
    }

    /**
     * finalPrice is the full line total; finalOfferPrice is the options-only sum that onClick
     * compares with the order limit.
     */
    private double finalPrice = 0;
    double finalOfferPrice = 0;


    /**
     * Both totals are reset first, so deselected options drop out. Option prices are summed only
     * when HasOptions is set, and finalOfferPrice takes that sum before the base price and
     * quantity are applied.
     */
    private void calculateAllPrices() { //here the price is dependent on the options changed
        finalPrice = 0;
        finalOfferPrice = 0;
        if (addToBasketNetworkItems.getHasOptions()) {
            for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().size(); i++) {
                for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++) {
                    if (addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()) {
                        finalPrice = finalPrice + addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getPrice();
                    }
                }
            }
        }
        finalOfferPrice = finalPrice;
        // Total is (options + base price) * quantity, rounded to 2 places. Options 1.5 and 2.0 on
        // a base of 10 give 13.5, and a quantity of 3 gives 40.5. Without a first price entry,
        // selectedPrice is null and the footer shows no total, as the header shows no price.
        if (selectedPrice == null)
            return;
        finalPrice = finalPrice + selectedPrice;
        finalPrice = finalPrice * stepperTouch.getStepper().getValue();
        finalPrice = UtilityHelper.round(finalPrice, 2);

        // Plain concatenation, so a total of 40.5 shows as the unit, a space and "40.5".
        priceFooter.setText(selectedPriceUnit + " " + finalPrice);
    }


    /**
     * Counts the group's currently selected items and refuses when the count has already reached
     * the maximum. With a maximum of 2 and two items selected, a third tap shows the dialog and
     * returns false. The Integer is unboxed, so callers check for null first, as onChildClick
     * does.
     */
    private boolean checkForMaximumNumberToSelect(int groupPosition) {
        int maximumNumberToSelect = addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getMaximumNumberToSelect();
        int selectedCount = 0;
        for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().size(); i++) {
            if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(i).getIsSelected()) {
                selectedCount = selectedCount + 1;
            }
        }
        if (selectedCount >= maximumNumberToSelect) {
            maxOptionsDialog(addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionLable(), addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getMaximumNumberToSelect(), false);
            return false;
        }
        return true;
    }

    /**
     * Checked on submit: each checkbox group with a positive maximum must have exactly that many
     * items selected. More selected gives the "can't select more" dialog, and fewer gives the
     * minimum dialog (less=true). With a maximum of 3 and 2 selected, the minimum dialog shows.
     * Groups with a null or zero maximum are skipped. The check stops at the first failing group.
     */
    private boolean checkForMaximumNumberToSelect() {
        if (addToBasketNetworkItems.getHasOptions()) {
            for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().size(); i++) {
                List<Boolean> listOfSelected = new ArrayList<>();
                if(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionType() == 1) {
                    for (int j = 0; j < addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++) {
                        if (addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()) {
                            listOfSelected.add(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected());
                        }
                    }
                    if (addToBasketNetworkItems.getProductItemOptions().get(i).getMaximumNumberToSelect() != null) {
                        if (addToBasketNetworkItems.getProductItemOptions().get(i).getMaximumNumberToSelect() > 0) {
                            if (listOfSelected.size() > addToBasketNetworkItems.getProductItemOptions().get(i).getMaximumNumberToSelect()) {
                                maxOptionsDialog(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionLable(), addToBasketNetworkItems.getProductItemOptions().get(i).getMaximumNumberToSelect(), false);
                                return false;
                            } else if (listOfSelected.size() < addToBasketNetworkItems.getProductItemOptions().get(i).getMaximumNumberToSelect()) {
                                maxOptionsDialog(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionLable(), addToBasketNetworkItems.getProductItemOptions().get(i).getMaximumNumberToSelect(), true);
                                return false;
                            }

                        }
                    }
                }

            }
        }
        return true;
    }

    /**
     * Formats the chosen string with the maximum count and uses the group label as the title; less
     * switches to the minimum message. The OK button only dismisses the dialog.
     */
    private void maxOptionsDialog(String optionLable, int maximumNumberToSelect, boolean less) {
        String cantSelectMoreOption = activity.getResources().getString(R.string.cantSelectMoreOption_st, maximumNumberToSelect);
        if (less) {
            cantSelectMoreOption = activity.getResources().getString(R.string.cantSelectMinOption_st, maximumNumberToSelect);
        }

        new MaterialDialog.Builder(activity)
                .title(optionLable)
                .content(cantSelectMoreOption)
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
     * The remaining DataBaseAble callbacks have empty bodies; in this fragment only SetApp_db
     * acts.
     */
    @Override
    public void GetApp_db(String db_name, String defaultSt, int db_id) {

    }

    @Override
    public void GetCache_db(String name, String default_st, int db_id) {
    }

    @Override
    public void SetCache_db(String db_name, int db_id) {

    }

}

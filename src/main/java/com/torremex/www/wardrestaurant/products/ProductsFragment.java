/*
 * Shows one category's products, or the most popular items for a brand, in a paged list fetched
 * with Retrofit. newInstance packs the category and brand into arguments, and onCreate unpacks
 * them. onAttach keeps the hosting activity, and onCreateView binds the views and calls
 * getItemsList, which requests page 1 into GetApiResolver. Later pages come from loadMore into
 * GetLoadMoreResolver, which appends them to the same items list and pushes it to the adapter
 * through setAdapterList; the two resolvers share currentPage and relatedLoading. When offline, on
 * failure or on an empty first page, a status layout with staggered animations replaces the list,
 * and its retry button calls getItemsList again.
 */
package com.torremex.www.wardrestaurant.products;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.addToBasket.AddToBasketPager;
import com.torremex.www.wardrestaurant.items.ProductsItems;
import com.torremex.www.wardrestaurant.ordering.ProductsAdapter;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also listens for taps on list rows and opens the basket pager at the tapped row.
 */
public class ProductsFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String ARG_PAGE = "ARG_PAGE";
    private Activity activity;
    /**
     * Category id read from ARG_PAGE, and sent as the category in requests that are not for most
     * popular items.
     */
    private int id;
    private String CategoryName;
    private String selectedBrandName;
    private int selectedBrandId;
    /**
     * Chooses between the most-popular endpoint, keyed by brand id, and the category endpoint,
     * keyed by id, in both getItemsList and loadMore.
     */
    private boolean IsMostPopular;
    private ListView listView;
    private ProductsAdapter adapter;
    /**
     * Reply for page 1; later pages append to its product list, and the whole object is handed on
     * when a row is tapped.
     */
    private ProductsItems items;
    private ProgressBar progressBar;

    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText;
    private TextView stateDescText;
    private Button sendButton;

    /**
     * One shared callback serves page 1 and another serves later pages, so each reply reaches the
     * handler for its kind of request.
     */
    private GetApiResolver getAPIResolver = new GetApiResolver();
    /**
     * Last page requested; loadMore raises it before a request and the load-more failure paths
     * lower it again. Example: at 1, loadMore asks for page 2; if that fails it drops back to 1,
     * so the next loadMore asks for page 2 again.
     */
    private int currentPage = 1;
    /**
     * Guards loadMore: set before a page request, cleared when a non-empty page arrives, the
     * request fails or getItemsList reloads page 1, and left set after an empty page so no further
     * pages are requested.
     */
    private boolean relatedLoading;
    /**
     * Bound to the looper of the thread that creates the fragment, which runs the timeout runnable
     * posted by loadMore.
     */
    private Handler handler = new Handler();
    // Hides the progress bar if a load-more request takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
    };
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();

    /**
     * The keys written here must match the ones onCreate reads back; the category id goes under
     * ARG_PAGE.
     */
    public static ProductsFragment newInstance(int id, String categoryName, boolean IsMostPopular, String selectedBrandName, int selectedBrandId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, id);
        args.putString("CategoryName", categoryName);
        args.putString("selectedBrandName", selectedBrandName);
        args.putInt("selectedBrandId", selectedBrandId);
        args.putBoolean("IsMostPopular", IsMostPopular);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getInt(ARG_PAGE);
        CategoryName = getArguments().getString("CategoryName");
        selectedBrandName = getArguments().getString("selectedBrandName");
        selectedBrandId = getArguments().getInt("selectedBrandId");
        IsMostPopular = getArguments().getBoolean("IsMostPopular");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_fragment, container, false);
        // Views are bound and the first load started only while the fragment is attached, since
        // the color filter and the request both use the activity kept by onAttach.
        if (isAdded()) {
            listView = view.findViewById(R.id.listView);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the spinner with the dark primary color; MULTIPLY blends that color with the
            // drawable's own pixels.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    activity.getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);

            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);
            getItemsList();
            listView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the context only when it is an Activity; it then serves as the context for
        // resources, connectivity checks, requests and intents throughout.
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    /**
     * Starts the list from scratch: when offline it shows the network layout and sends no request,
     * otherwise page 1 goes to getAPIResolver.
     */
    private void getItemsList() {
        if (!Connectivity.isConnected(activity)) {
            setUpNetworkLayout();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Page 1 again, so paging starts again from page 2.
            currentPage = 1;
            relatedLoading = false;
            if (IsMostPopular)
                RetrofitClient.getInstance(activity).getAPIWorker().getGetMostPopularItems(selectedBrandId, 1).enqueue(getAPIResolver);
            else
                RetrofitClient.getInstance(activity).getAPIWorker().getCategoryItemsByCity(id, 1).enqueue(getAPIResolver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Gives the pager every loaded product as JSON plus the tapped position, so it can open on
        // that row.
        Intent intent = new Intent(activity, AddToBasketPager.class);
        intent.putExtra("itemsObject", new Gson().toJson(items));
        intent.putExtra("position", position);
        intent.putExtra("CategoryName", CategoryName);
        // Concatenating with an empty string always passes a String extra, turning a null name
        // into the text "null".
        intent.putExtra("selectedBrandName", selectedBrandName + "");
        intent.putExtra("selectedBrandId", selectedBrandId);
        startActivity(intent);
    }

    /**
     * Shown when page 1 has no products: the parts fade in at 250, 750 and 1000 ms, and the retry
     * button stays hidden.
     */
    private void setUpEmptyItemsLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_item);
        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));
        circle.postDelayed(() -> {
            circle.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(circle);
        }, 250);
        NetworkImage.postDelayed(() -> {
            NetworkImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
        }, 750);
        stateText.postDelayed(() -> {
            stateText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(stateText);
        }, 1000);
        stateDescText.postDelayed(() -> {
            stateDescText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
        }, 1000);

    }

    /**
     * Shown when offline or when page 1 fails: the parts fade in at 250, 500, 750 and 1000 ms,
     * ending with the retry button.
     */
    private void setUpNetworkLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_internet);
        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));
        circle.postDelayed(() -> {
            circle.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(circle);
        }, 250);
        NetworkImage.postDelayed(() -> {
            NetworkImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
        }, 500);
        stateText.postDelayed(() -> {
            stateText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(stateText);
        }, 750);
        stateDescText.postDelayed(() -> {
            stateDescText.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
        }, 750);
        sendButton.postDelayed(() -> {
            sendButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(sendButton);
        }, 1000);
        // Retry hides the whole layout and sets each part back to INVISIBLE, so a later call to
        // this method can fade them in again, then reloads from page 1.
        sendButton.setOnClickListener(view -> {
            NetworkLayout.setVisibility(View.GONE);
            circle.setVisibility(View.INVISIBLE);
            NetworkImage.setVisibility(View.INVISIBLE);
            stateText.setVisibility(View.INVISIBLE);
            stateDescText.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            getItemsList();
        });
    }

    /**
     * Handles page 1 replies: a non-empty product list fills the list view, a body whose product
     * list is null or empty shows the empty layout, and a network failure shows the network
     * layout.
     */
    private class GetApiResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(@NonNull Call<ProductsItems> call, @NonNull Response<ProductsItems> response) {
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                // Replaces items, so row taps and later pages work on this reply.
                items = response.body();
                if (items.getProductItems() != null && items.getProductItems().size() > 0)
                    setAdapterList();
                else setUpEmptyItemsLayout();
            }
        }

        @Override
        public void onFailure(@NonNull Call<ProductsItems> call, @NonNull Throwable t) {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    /**
     * Does nothing when onAttach kept no activity.
     */
    private void setAdapterList() {
        if (activity != null) {
            // The adapter is built once for each list view; later calls hand the current list to
            // restart instead of creating a new one.
            if (adapter == null || listView.getAdapter() == null) {
                adapter = new ProductsAdapter(activity, R.string.app_name, items.getProductItems(), this, selectedBrandName, selectedBrandId);
                listView.setAdapter(adapter);
            } else adapter.restart(items.getProductItems());
        }
    }

    /**
     * Handles replies to loadMore; each outcome first cancels the 7-second timeout posted there.
     */
    private class GetLoadMoreResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(@NonNull Call<ProductsItems> call, @NonNull Response<ProductsItems> response) {
            handler.removeCallbacks(runnable);
            // A reply with no body or not succeeded frees the guard and steps the page back, so the
            // next scroll asks for the same page again.
            if (response.body() == null || !response.body().getIsSucceeded()) {
                progressBar.setVisibility(View.GONE);
                relatedLoading = false;
                currentPage -= 1;
            }
            if (response.body() != null) {
                ProductsItems tempItem = response.body();
                // Pages not marked as succeeded add no products.
                if (tempItem.getIsSucceeded()) {
                    // currentPage keeps the empty page's number here, because only the failure
                    // paths step it back.
                    if (tempItem.getProductItems() == null || tempItem.getProductItems().size() < 1) {
                        relatedLoading = true;
                    } else {
                        relatedLoading = false;
                        // Appends into the list held by items, which the page 1 reply must already
                        // have set.
                        items.getProductItems().addAll(tempItem.getProductItems());
                        if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                            // With the adapter already built, this hands the enlarged list to
                            // restart.
                            setAdapterList();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onFailure(@NonNull Call<ProductsItems> call, @NonNull Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // The next scroll asks for the same page again.
            relatedLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Fetches the next page unless one is already in flight or paging has stopped; when offline it
     * does nothing and leaves currentPage unchanged. If no reply arrives within 7000 ms, the
     * runnable hides the progress bar.
     */
    public void loadMore() {
        if (relatedLoading) return;
        if (Connectivity.isConnected(activity)) {
            relatedLoading = true;
            currentPage += 1;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            if (IsMostPopular)
                RetrofitClient.getInstance(activity).getAPIWorker().getGetMostPopularItems(selectedBrandId, currentPage).enqueue(getLoadMoreResolver);
            else
                RetrofitClient.getInstance(activity).getAPIWorker().getCategoryItemsByCity(id, currentPage).enqueue(getLoadMoreResolver);
        }
    }
}

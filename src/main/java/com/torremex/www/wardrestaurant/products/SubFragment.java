/*
 * Shows the child categories of one parent category in a grid, loading them from the backend page
 * by page through Retrofit. newInstance packs the parent id and the chosen brand into the
 * arguments, onCreate reads them back, and onAttach keeps the host Activity, which later steps use
 * for resources, connectivity checks and the API client. onCreateView either shows the offline
 * panel or calls getData, which loads page 1 into items; the public loadMore appends later pages
 * to that same list, guarded by relatedLoading and currentPage. The offline and empty panels share
 * one set of views, and tapping a cell opens ItemsListActivity for that category.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.CategoriesItems;
import com.torremex.www.wardrestaurant.ordering.ItemsListActivity;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubFragment extends Fragment {

    /**
     * Bundle key for the parent category id; newInstance writes it and onCreate reads it into id,
     * which is sent as parentCategoryId on every page request.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * currentPage is the last page asked for: getData resets it to 1, loadMore raises it before
     * each request and lowers it again when that request fails, so a page that did not load is
     * asked for again rather than skipped.
     */
    private int id, selectedBrandId, currentPage = 1;
    private String selectedBrandName;

    /**
     * Result of the last page-1 load; loadMore appends later pages into its category list, and the
     * click listener indexes that list by grid position. It stays null until a page-1 reply with a
     * body arrives.
     */
    private CategoriesItems items;

    private SubCategoriesAdapter adapter;
    private GridView gridView;
    private Activity activity;
    private ProgressBar progressBar;

    private View NetworkLayout;
    private TextView stateText, stateDescText;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private Button sendButton;

    /**
     * Guards loadMore against overlapping requests. It stays true after an empty page, so no later
     * page is requested until getData reloads page 1, and goes back to false when a page with
     * entries arrives or a page request fails.
     */
    private boolean relatedLoading;

    /**
     * Keeps its values in the arguments Bundle rather than in fields, because the framework
     * restores the arguments when it recreates the fragment through the empty constructor.
     */
    public static SubFragment newInstance(int id, String selectedBrandName, int selectedBrandId) {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, id);
        args.putString("selectedBrandName", selectedBrandName);
        args.putInt("selectedBrandId", selectedBrandId);

        SubFragment fragment = new SubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set by newInstance; a fragment made with the empty constructor and given
        // no arguments has none to read here.
        this.id = getArguments().getInt(ARG_PAGE);
        this.selectedBrandName = getArguments().getString("selectedBrandName");
        this.selectedBrandId = getArguments().getInt("selectedBrandId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sub_page, container, false);

        if (isAdded()) {
            gridView = view.findViewById(R.id.gridview);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the spinner with the dark primary colour using MULTIPLY; activity has to be
            // set already, which onAttach does before the framework calls onCreateView.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);

            // Offline at start shows the retry panel instead of sending a request; its button
            // calls getData later.
            if (!Connectivity.isConnected(activity))
                setUpNetworkLayout();
            else
                getData();

            // The grid only has cells once setAdapterList has run on a loaded items, so position
            // indexes items.getCategoryModel(), including entries that loadMore appended.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Passes the tapped category's name and id plus the brand this fragment was
                    // created for.
                    Intent intent = new Intent(activity, ItemsListActivity.class);
                    intent.putExtra("Title", items.getCategoryModel().get(position).getName());
                    intent.putExtra("id", items.getCategoryModel().get(position).getId());
                    intent.putExtra("selectedBrandId", selectedBrandId);
                    intent.putExtra("selectedBrandName", selectedBrandName);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Reloads from page 1. It is called from onCreateView and from the retry button, so it checks
     * connectivity itself and shows the offline panel again if still offline.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        if (Connectivity.isConnected(activity)) {
            // Always starts with page 1, and paging starts again from page 2.
            currentPage = 1;
            relatedLoading = false;
            RetrofitClient.getInstance(activity)
                    .getAPIWorker()
                    .getSubCategories(id, 1)
                    .enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            progressBar.setVisibility(View.GONE);
                            // A reply with no body, such as a non-2xx HTTP status in Retrofit,
                            // only hides the spinner and leaves the grid and panels as they were.
                            if (response.body() != null) {
                                items = response.body();
                                if (items != null) {
                                    // A null or empty category list shows the empty panel, which
                                    // has no retry button; any other list fills or restarts the
                                    // grid.
                                    if (items.getCategoryModel() == null || items.getCategoryModel().size() < 1)
                                        setUpEmptyItemsLayout();
                                    else
                                        setAdapterList();
                                }
                            }
                        }

                        // Failures to get any reply, such as a timeout, show the offline panel
                        // with its retry button.
                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            setUpNetworkLayout();
                        }
                    });
        } else {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    /**
     * Reuses the offline panel views with the no-items picture and texts and fades them in one by
     * one: circle at 250 ms, picture at 500 ms, both texts at 750 ms. The retry button is not
     * shown here.
     */
    private void setUpEmptyItemsLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_item);

        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));

        // postDelayed runs the Runnable on the UI thread after the delay, so the view changes
        // inside it are allowed.
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);

        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500);

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);
    }

    /**
     * Same staggered fade as the empty panel but with the no-internet picture and texts, plus the
     * retry button at 1000 ms.
     */
    private void setUpNetworkLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_internet);

        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));

        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);

        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500);

        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);

        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }
        }, 1000);

        // Setting the listener on each call replaces the previous one, so one tap runs getData
        // once.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide Network Layout & Show ProgressBar
                NetworkLayout.setVisibility(View.GONE);

                // Back to INVISIBLE so the next panel call can fade each view in again from
                // hidden.
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                getData();
            }
        });
    }

    /**
     * The adapter is created once for each grid view. Later calls pass the list to restart, which
     * after loadMore is the same list object with new entries appended.
     */
    private void setAdapterList() {
        // The second check covers a new grid view: after onCreateView inflates a fresh layout, the
        // adapter field still holds the old adapter but the new grid has none, so a new adapter is
        // built for it.
        if (adapter == null || gridView.getAdapter() == null) {
            adapter = new SubCategoriesAdapter(activity, R.layout.sub_categories_items, items.getCategoryModel(), this, selectedBrandName, selectedBrandId);
            gridView.setAdapter(adapter);
        } else
            adapter.restart(items.getCategoryModel());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored in activity, which every other method reads.
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; its values
     * come back through the arguments in onCreate.
     */
    public SubFragment() {
    }

    /**
     * A Handler made with no arguments posts to the Looper of the thread that creates the
     * fragment; here it runs only the 7-second spinner timeout.
     */
    private Handler handler = new Handler();

    /**
     * Requests the next page unless one is in flight or the end was reached. Example: after
     * getData, currentPage is 1; a call makes it 2 and asks for page 2; a page with 5 entries
     * appends them and clears the guard, so the next call asks for page 3; if that fails,
     * currentPage goes back to 2 and the call after asks for page 3 again. Offline, it does
     * nothing and changes no state.
     */
    public void loadMore() {
        if (relatedLoading)
            return;

        if (Connectivity.isConnected(activity)) {
            relatedLoading = true;
            currentPage += 1;
            progressBar.setVisibility(View.VISIBLE);

            // The timeout only hides the spinner after 7 seconds; it neither cancels the request
            // nor frees the guard, and both the reply and the failure path remove it.
            handler.postDelayed(runnable, 7000);

            RetrofitClient.getInstance(activity)
                    .getAPIWorker()
                    .getSubCategories(id, currentPage)
                    .enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            // Remove the callbacks
                            handler.removeCallbacks(runnable);
                            // A reply with no body or not succeeded frees the guard and steps the
                            // page back, so the next scroll asks for the same page again.
                            if (response.body() == null || !response.body().getIsSucceeded()) {
                                progressBar.setVisibility(View.GONE);
                                relatedLoading = false;
                                currentPage -= 1;
                            }
                            // Reached for every body, so a body whose getIsSucceeded is false is
                            // handled only by the block above.
                            if (response.body() != null) {
                                CategoriesItems loadMoreItems = response.body();
                                if (loadMoreItems.getIsSucceeded()) {
                                    // An empty page marks the end of the list. relatedLoading
                                    // stays true, so later loadMore calls do nothing until
                                    // getData reloads page 1.
                                    if (loadMoreItems.getCategoryModel() == null || loadMoreItems.getCategoryModel().size() < 1)
                                        relatedLoading = true;
                                    else {
                                        relatedLoading = false;
                                        // Appends into the list that items holds, then
                                        // setAdapterList passes it to the grid.
                                        items.getCategoryModel().addAll(loadMoreItems.getCategoryModel());
                                        setAdapterList();
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {
                            // As a reply with no body: the next scroll asks for the same page again.
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            relatedLoading = false;
                            currentPage -= 1;
                        }
                    });
        }
    }

    // Hides the progress bar if no response has arrived within 7 seconds
    private Runnable runnable = new Runnable() {
        // Fires only if neither the reply nor the failure removed it first; the null check covers
        // a spinner that was never found.
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

}

/*
 * Loads the user's notifications one page at a time and reports the unread ids of each non-empty
 * page to the server. A single PageResolver class handles page 1 and every later page. While items
 * is null, the page it receives becomes the adapter's backing list. After that, pages are appended
 * to that same list and the adapter is restarted. loadMore is called from the adapter; it checks
 * relatedLoading and advances currentPage, so only one later page is in flight at a time.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wardrestaurant.adapters.NotificationAdapter;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.items.NotificationItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications, page by page. The unread ones of every page shown are reported as
 * read, so Master's unread badge drops when it resumes.
 */
public class Notifications extends BaseActivity {
    private ListView listview;
    private ProgressBar progressBar;
    private NotificationAdapter adapter;
    private NotificationItems items;
    /**
     * The number of the last page requested. It starts at 1 to match the request made in onCreate.
     */
    private int currentPage = 1;
    /**
     * Set while a later page is pending. It is cleared only when a non-empty later page arrives.
     */
    private boolean relatedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), Notifications.class, "Notifications"));
        setContentView(R.layout.activity_list_screen);
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Notifications_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Page 1 goes through the same resolver as later pages; items still being null is what
            // makes it build the adapter.
            RetrofitClient.getInstance(this).getAPIWorker().getUserNotifications(1).enqueue(new PageResolver());
        }
    }

    /**
     * Called by NotificationAdapter near the end of the list. An empty page stops paging.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        // Incremented before the request, so with page 1 shown, the first call asks for page 2.
        currentPage++;
        if (Connectivity.isConnected(this))
            RetrofitClient.getInstance(this).getAPIWorker().getUserNotifications(currentPage).enqueue(new PageResolver());
    }

    private class PageResolver implements Callback<NotificationItems> {
        @Override
        public void onResponse(@NonNull Call<NotificationItems> call, @NonNull Response<NotificationItems> response) {
            progressBar.setVisibility(View.GONE);
            // The empty text is attached only now, so it does not show while page 1 loads.
            if (items == null)
                listview.setEmptyView(findViewById(R.id.emptyText));
            NotificationItems page = response.body();
            if (page == null) {
                ErrorUtils.parseError(response, new WeakReference<Context>(Notifications.this));
            } else if (!page.getIsSucceeded()) {
                ErrorUtils.showErrorDialog(new WeakReference<Context>(Notifications.this), page.getErrors().get(0).getErrorCode(), page.getErrors().get(0).getErrorMessage());
            } else if (page.getNotificationList() != null && page.getNotificationList().size() > 0) {
                // Called before the rows are added, so every non-empty page that is shown gets
                // reported, page 1 included.
                markAsRead(page.getNotificationList());
                if (items == null) {
                    items = page;
                    // The adapter receives page 1's own list object, which later pages grow.
                    adapter = new NotificationAdapter(Notifications.this, R.layout.notification_item, items.getNotificationList(), Notifications.this);
                    listview.setAdapter(adapter);
                } else {
                    // Reset only on this branch. Page 1 does not need it, since onCreate never
                    // sets the flag.
                    relatedLoading = false;
                    // For example, 20 rows shown plus a page of 20 gives 40 rows, all kept in page
                    // 1's list.
                    items.getNotificationList().addAll(page.getNotificationList());
                    adapter.restart(items.getNotificationList());
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<NotificationItems> call, @NonNull Throwable t) {
            // Failures only hide the spinner and show no message.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the ids of the unread rows of one page, joined with commas. The rows keep their
     * unread style while this screen is open.
     */
    private void markAsRead(List<NotificationItems.NotificationList> page) {
        StringBuilder ids = new StringBuilder();
        for (NotificationItems.NotificationList notification : page) {
            // For example, rows 4 (unread), 7 (read) and 9 (unread) build "4,9"; a comma is added
            // only before the second and later ids.
            if (!notification.getIsReaded()) {
                if (ids.length() > 0)
                    ids.append(",");
                ids.append(notification.getId());
            }
        }
        // A page with no unread rows sends nothing, and the status call's result is ignored either
        // way.
        if (ids.length() > 0)
            RetrofitClient.getInstance(this).getAPIWorker().updateNotificationStatus(ids.toString()).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(@NonNull Call<DefaultResponse> call, @NonNull Response<DefaultResponse> response) {
                }

                @Override
                public void onFailure(@NonNull Call<DefaultResponse> call, @NonNull Throwable t) {
                }
            });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

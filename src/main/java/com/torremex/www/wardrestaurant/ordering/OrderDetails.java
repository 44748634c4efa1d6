/*
 * Shows one past order, fetched by the numeric id passed in the launch intent: a header with order
 * number, dates, status icon and text, a list of the ordered items, and a footer with delivery
 * fee, subtotal, optional discount, tax and total. onCreate first builds the layout and attaches
 * the header and footer views, then, if a connection is found, requests the order through Retrofit
 * while a spinner shows, guarded by a 7000 ms timeout runnable. A reply holding at least one order
 * item is stored in items, its dates are rewritten into display strings, and the list, footer and
 * header are filled from it; a failed request shows an error dialog. The fill methods all read the
 * shared items field, so they run only after it is set.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.OrderDetailItems;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.DateHelper;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetails extends BaseActivity {
    private RelativeLayout bigRelative;
    private ImageView bigImage;
    private ListView listview;
    private OrderDetailsAdapter adapter;
    private TextView subTotal, OrderIdTxt , DateTxt , orderStatusTxt , DeliveryDateTxt;
    private TextView tax , taxTotal , orderTotal , delivery ;
    private ImageView image;
    private ProgressBar progressBar;
    private LinearLayout promoLinear;
    private TextView promoTotal , promoText , promoLabel;
    /**
     * Order id from the launch intent's "Id" extra; Bundle.getInt yields 0 when that key is
     * absent.
     */
    private int id ;
    /**
     * Created along with the activity on the main thread, so posted runnables run on the main
     * looper, where touching views is allowed.
     */
    private Handler handler = new Handler();
    /**
     * Hides the spinner 7000 ms after the request starts if no response has arrived; onResponse
     * and onFailure cancel it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Last order received from the server; null until the first reply with a body arrives.
     */
    private OrderDetailItems items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the request below, which sends id; getExtras() must be non-null, so the
        // launching intent has to carry extras.
        getIntentData();
        initUI();
        // With no connection no request is sent, and the spinner made visible in initUI keeps its
        // state.
        if (Dialogs.isConnectedDialog(OrderDetails.this,true)){
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderDetails(id).enqueue(new Callback<OrderDetailItems>() {
                @Override
                public void onResponse(@NonNull Call<OrderDetailItems> call, @NonNull Response<OrderDetailItems> response) {
                    // Cancels the pending timeout so it can't act later; Retrofit on Android
                    // delivers this callback on the main thread, so views are touched directly.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        items = response.body();
                        // A reply with no order items fills nothing, leaving the list, header and
                        // footer with their layout defaults.
                        if (items != null && items.getOrderItems() != null && items.getOrderItems().size() > 0) {
                            // Dates are rewritten in place before setHeaderDetails, which prints
                            // them.
                            items.setCreationDate(DateHelper.setCorrectDate(items.getCreationDate()) + " " + DateHelper.setCorrectTimeZone(items.getCreationDate()));
                            items.setDeliveryDate(DateHelper.setCorrectDate(items.getDeliveryDate()) + " " + DateHelper.getDeliveryTime(items.getDeliveryDate()));
                            setAdapterList();
                            setFooterDetails();
                            setHeaderDetails();

                        }

                    }
                }

                @Override
                public void onFailure(@NonNull Call<OrderDetailItems> call, @NonNull Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // The dialog gets a weak reference, so holding it does not by itself keep this
                    // activity in memory.
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(OrderDetails.this), 9001, null);
                }
            });
        }
        // Tapping the full-screen overlay hides both it and the enlarged image.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
    }

    private void getIntentData() {
        id = getIntent().getExtras().getInt("Id");
    }

    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), OrderDetails.class, "OrderDetails"));
        setContentView(R.layout.activity_order_details);
        initControls();
        // From here the spinner shows until a response, a failure or the 7000 ms timeout hides it.
        progressBar.setVisibility(View.VISIBLE);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.OrderStatus_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Header and footer are added before any adapter is set; the list view then counts the
        // header as position 0, so adapter rows start at position 1.
        View footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_details_footer, null, false);
        listview.addFooterView(footerView);
        View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_history_items, null, false);
        listview.addHeaderView(headerView);
        OrderIdTxt = headerView.findViewById(R.id.OrderIdTxt);
        DateTxt = headerView.findViewById(R.id.DateTxt);
        DeliveryDateTxt = headerView.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = headerView.findViewById(R.id.orderStatusTxt);
        image = headerView.findViewById(R.id.image);

        subTotal = footerView.findViewById(R.id.subTotal);
        delivery = footerView.findViewById(R.id.delivery);
        tax = footerView.findViewById(R.id.tax);
        taxTotal = footerView.findViewById(R.id.taxTotal);
        orderTotal = footerView.findViewById(R.id.orderTotal);
        promoLabel = footerView.findViewById(R.id.promoLabel);
        promoText = footerView.findViewById(R.id.promoText);
        promoTotal = footerView.findViewById(R.id.promoTotal);
        promoLinear = footerView.findViewById(R.id.promoLinear);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner drawable by multiplying its colors with black.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        bigImage = findViewById(R.id.bigImage);
        bigRelative = findViewById(R.id.bigRelative);
    }


    private void setFooterDetails() {
        // The tax fraction becomes a whole percent by truncating to int, so 0.15 shows as "(15%)";
        // Locale.US keeps the digits in ASCII whatever the device language.
        int myTax = (int) (items.getTax()*100);
        tax.setText(String.format(Locale.US, "("+"%d"+"%%)", myTax));
        delivery.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getDeliveryFees(), 2)));
        double subTotalAmount;
        subTotalAmount = items.getSubTotalAmount();
        subTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(subTotalAmount, 2)));
        // The promo row is touched only when a discount exists; with zero discount its visibility
        // stays as the layout sets it.
        if(items.getDiscountAmount()!=0){
            promoLabel.setText(getResources().getString(R.string.Discount_st));
            promoText.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getDiscountAmount(), 2)));
            promoLinear.setVisibility(View.VISIBLE);
            // The promo total is the subtotal after discount, floored at zero: subtotal 50 with
            // discount 10 shows the rounded 40, subtotal 8 with discount 10 shows "0.0".
            if (subTotalAmount <= items.getDiscountAmount()) {
                promoTotal.setText(String.format("%s 0.0", items.getCurrencyAbbreviation()));
            } else {
                subTotalAmount = subTotalAmount - items.getDiscountAmount();
                promoTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(subTotalAmount, 2)));
            }
        }
        taxTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getTaxAmount(), 2)));
        // Uses the one-argument round overload, unlike the two-place calls above.
        orderTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getTotalAmount())));
    }

    private void setHeaderDetails() {
        OrderIdTxt.setText(getResources().getString(R.string.OrderNumber_st) + " " + items.getId());
        DateTxt.setText(getResources().getString(R.string.CreationDate_st, items.getCreationDate()));
        // The delivery date line appears only for scheduled orders and is hidden otherwise.
        if (items.getIsScheduled()) {
            DeliveryDateTxt.setText(getResources().getString(R.string.DeliveryDate_st , items.getDeliveryDate()));
            DeliveryDateTxt.setVisibility(View.VISIBLE);
        } else
            DeliveryDateTxt.setVisibility(View.GONE);

        // Status codes 1 to 6 each set an icon and a text; any other code leaves both as the
        // layout defines them.
        switch (items.getStatus()) {
            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForReview_st));
                break;
            case 2:
                Picasso.get().load(R.drawable.approved).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.Approved_st));
                break;
            case 3://Processing
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderInKitchen_st));
                break;
            case 4://Ready
                Picasso.get().load(R.drawable.delivery_icon).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderReadyForDelivery_st));
                break;
            case 5:// Cancelled
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsCanceled_st));
                break;
            case 6:
                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsClosed_st));
                break;

        }
    }

    private void setAdapterList() {
        // The first reply creates the adapter with the item list and the whole order; later calls
        // reuse it through restart.
        if (adapter == null) {
            adapter = new OrderDetailsAdapter(OrderDetails.this, R.layout.order_details_items, items.getOrderItems(), items);
            listview.setAdapter(adapter);

        } else {
            adapter.restart(items.getOrderItems(), items);
        }
    }

    /**
     * Formats the creation date with the "yyyy-MMM-dd" pattern; returns "" when there is no
     * creation date and uses the current time when the text won't parse.
     */
    private String setCorrectDate() {
        // Parser for the server's creation date
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());

        TimeZone tZone = TimeZone.getDefault();
        Date date = new Date();
        long time;
        String dummyTime;
        if (items.getCreationDate() != null) {
            // The T between date and time is swapped for a space to fit the pattern; kk reads
            // hours as 1 to 24.
            dummyTime = items.getCreationDate().replace("T", " ");
            try {
                // The text is parsed in the device's default time zone, since the formatter gets
                // no zone of its own.
                time = formatter.parse(dummyTime.trim()).getTime();
            } catch (ParseException e) {
                time = System.currentTimeMillis();
            }
            return UtilityHelper.convertDate(String.valueOf(time), "yyyy-MMM-dd");

        }
        return "";
    }

    /**
     * Parses like setCorrectDate, but shifts the result by the device's offset and formats it as a
     * clock time in the "h:mm a" form.
     */
    private String setCorrectTimeZone() {
        // Parser for the server's creation date
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());

        TimeZone tZone = TimeZone.getDefault();
        Date date = new Date();
        long time;
        String dummyTime;
        if (items.getCreationDate() != null) {
            dummyTime = items.getCreationDate().replace("T", " ");
            try {
                time = formatter.parse(dummyTime.trim()).getTime();
                // Shift by the local offset in whole hours
                int offsetFromUTC = tZone.getOffset(date.getTime()) / (1000 * 60 * 60);
                // The offset is taken for the current instant (date is new Date()), not the
                // order's, and integer division drops partial hours: +5:30 gives 5 and -3:30 gives
                // -3.
                time += TimeUnit.HOURS.toMillis(offsetFromUTC);
            } catch (ParseException e) {
                time = System.currentTimeMillis();
            }
            return UtilityHelper.convertDate(String.valueOf(time), "h:mm a");

        }
        return "";
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views this activity inflates pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

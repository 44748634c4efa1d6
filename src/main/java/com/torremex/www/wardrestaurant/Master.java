/*
 * Runs the main screen: a two-page pager with Home and Loyalty fragments under custom tabs, a
 * drawer, notification and basket icons with count badges, and a branch check-in. Check-in goes
 * from the check-in icon through a permission check and getCurrentLocation, which picks the HMS
 * fused provider or AirLocation, to getRestaurantClosestBranches. GetLocationResolver then opens
 * the table-number dialog, the branch list or a nearest-branch dialog, and tableNumberDialog
 * passes the choice to SendBranchToServer. Push extras in the launching intent are handled in
 * onCreate. The static master field refers to this activity from onCreate or onResume until
 * onPause, onDestroy or a back-press exit.
 */
package com.torremex.www.wardrestaurant;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.SettingsClient;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.wardrestaurant.adapters.CheckInAdapter;
import com.torremex.www.wardrestaurant.adapters.CheckInAllBranchesAdapter;
import com.torremex.www.wardrestaurant.branches.BranchDetails;
import com.torremex.www.wardrestaurant.database.ApiHelper;
import com.torremex.www.wardrestaurant.database.DataBaseAble;
import com.torremex.www.wardrestaurant.database.DataBaseAdapter;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.items.BranchesLocation;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.ordering.Home;
import com.torremex.www.wardrestaurant.ordering.OrderDetails;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.BadgeView;
import com.torremex.www.wardrestaurant.utils.Connectivity;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.DrawerInit;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mumayank.com.airlocationlibrary.AirLocation;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main activity of the restaurant app
 */

public class Master extends BaseActivity implements DataBaseAble {
    /**
     * Request code for the fine-location request made from the check-in icon.
     * onRequestPermissionsResult uses 17 to tell it apart from codes 1 and 2 raised in
     * getCurrentLocation, so a denial here shows a toast while a denial for those two stays
     * silent.
     */
    private static final int REQUEST_CODE = 17;
    /**
     * Other code reaching the activity through this handle must check for null, since it is
     * cleared in onPause, onDestroy and back() and set again only by onResume.
     */
    public static Master master;
    public ViewPager viewPager;
    public TabLayout viewPagerTab;
    private Intent gcmIntent;
    /**
     * Unread count last read from the server; it is zeroed when the notification screen is opened
     * and replaced by getUnreadNotificationNumber on each resume.
     */
    private int numberNotification = 0;
    private ImageView imgNotifications;
    private ImageView basket;
    /**
     * Badge on the basket icon; setBasketNumber hides the old one and builds a new BadgeView
     * whenever the stored basket has items.
     */
    private BadgeView badgeView;
    private ImageView checkInColored;

    private Drawer drawer;
    private View homeTabView;
    private View loyaltyTabView;
    private Intent myIntent;
    private BadgeView badgeViewNotification;
    private ApiHelper apiHelper;
    /**
     * Elapsed-realtime stamp of the last accepted check-in tap, compared with ClickTime to drop
     * rapid repeats.
     */
    private long mLastClickTime = 0;
    private LinearLayout branchesLayout;
    private ListView listViewBranches;
    private CheckInAdapter adapter;
    private BranchesLocation branchesLocation;
    private LinearLayout EventsDialog;
    private LinearLayout backgroundCheck;
    private TextView Cancel;
    private TextView OK;
    private TextView UserCode;
    private TextView Description;
    private TextView BranchName;
    /**
     * Progress dialog for the closest-branches request; GetLocationResolver or the timeout
     * runnable dismisses it, and each new request replaces it.
     */
    private MaterialDialog loading;
    private Handler mHandler;
    private LinearLayout RateUsContainer;
    private TextInputLayout FeedBackTxtInput;
    private EditText FeedBackEdit;
    private RatingBar ratingBar;
    private TextView rateUsDesc;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private SettingsClient settingsClient;
    private boolean isHuawei;
    /**
     * Timeout for the closest-branches call: getRestaurantClosestBranches posts runnable 10
     * seconds after showing the loading dialog, and both GetLocationResolver callbacks remove it,
     * so it runs only when the server has not answered in time; it then closes the dialog and
     * shows the error toast.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(Master.this, getResources().getString(R.string.SomeWrong_st));
            } else {
                finish();
            }
        }
    };

    /**
     * Location source for devices that have the store package. onSuccess takes the first reported
     * fix and goes on to getRestaurantClosestBranches, an empty list ends the check-in silently,
     * and a failure is only logged. It depends on this activity forwarding
     * onRequestPermissionsResult and onActivityResult to it.
     */
    AirLocation airLocation = new AirLocation(this, new AirLocation.Callback() {
        @Override
        public void onSuccess(ArrayList<Location> locations) {
            if (locations.size() > 0) {
                double lat = locations.get(0).getLatitude();
                double lon = locations.get(0).getLongitude();
                getRestaurantClosestBranches(lat, lon);
            }
        }

        @Override
        public void onFailure(AirLocation.LocationFailedEnum locationFailedEnum) {
            Log.e("LocationList", "onFailure" + locationFailedEnum);
        }
    }, true, 0, "Ward app can locate your device for better services, please enable location permission for Ward.");

    /**
     * One resolver instance serves every closest-branches request.
     */
    private GetLocationResolver getLocationResolver = new GetLocationResolver();
    /**
     * Tells which list the branch ListView shows: true for all branches, false for the
     * within-range ones. tableNumberDialog and SendBranchToServer read it so a tapped position
     * indexes the same list the user saw.
     */
    private boolean adapterAllUsed = false;
    private CheckInAllBranchesAdapter adapterAll;
    /**
     * Branch id taken from a rate-us push in showRateUsDialog and sent by setRateUsEntity.
     */
    private String BranchId;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before initUI so the layout set there is inflated with
        // that locale's resources.
        setAppLanguage();
        initUI();
        // initUI must run first, because the pager setup and SetUIEvents use views it finds.
        initViewPager();
        //Gets intent
        gcmIntent = getIntent();
        // Push extras may start another screen or queue a dialog right away.
        gcmIntentHandler(gcmIntent);

        // apiHelper has to exist before the database call below and before onResume, whose basket
        // refresh passes its App and Cache members.
        apiHelper = new ApiHelper(this);

        SetUIEvents();

        // With the openAppCount extra the stored launch count is read; the value comes back in
        // this activity's GetApp_db, which may show the rate-app dialog.
        if (gcmIntent.hasExtra("openAppCount")) {
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
            dataBaseAdapter.GetApp("openAppCount", 0, this, apiHelper.App, apiHelper.Cache);
        }

        // The player id is fetched only while none is stored; once saved it is not refreshed here.
        if (UtilityHelper.getPref("playerId", Master.this) == null) {
            getNotificationToken();
        }

        master = this;

        showToastIfDevelopment();
    }
    /**
     * Gets the OneSignal player id, stores it and sends it to the server
     */
    private void getNotificationToken(){
        // When push permission is off no id can exist yet, so an observer waits for a subscription
        // change; as soon as the new state carries a user id it is stored under playerId, sent
        // with updateNotificationToken, and the observer removes itself so this happens once.
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        if (!status.getPermissionStatus().getEnabled()) {
            OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String playerId = stateChanges.getTo().getUserId();
                    if (playerId != null) {
                        UtilityHelper.putPref("playerId", playerId, Master.this);
                        updateNotificationToken(playerId);
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
            return;
        }
        // With permission on, an id already assigned is stored and sent at once; otherwise the
        // same observer path as above waits for one.
        String notificationToken = status.getSubscriptionStatus().getUserId();
        status.getSubscriptionStatus().getPushToken();
        if (notificationToken != null) {
            UtilityHelper.putPref("playerId", notificationToken, Master.this);
            updateNotificationToken(notificationToken);
        } else {
            // wait until the subscription gets a player id
            OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String playerId = stateChanges.getTo().getUserId();
                    if (playerId != null) {
                        UtilityHelper.putPref("playerId", playerId, Master.this);
                        updateNotificationToken(playerId);
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Uploads the player id; the response and any failure are ignored.
     */
    private void updateNotificationToken(String token) {
        RetrofitClient.getInstance(Master.this)
                .getAPIWorker().putUpdateNotiToken(token)
                .enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Wires the check-in icon, the branch list and the toolbar icons. Each icon first checks for a
     * session token and shows the sign-up dialog instead when there is none.
     */
    private void SetUIEvents() {
        checkInColored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilityHelper.getSessionToken(Master.this) == null) {
                    Dialogs.signUpDialog(new WeakReference<>(Master.this));
                } else {
                    // Taps closer together than ClickTime (500 ms) are dropped: with an accepted
                    // tap at 1000 ms, one at 1300 ms returns here, and one at 1600 ms (600 ms
                    // later) goes through and becomes the new stamp.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // Runtime permissions exist from API 23, so only there is the fine-location
                    // grant checked; older versions hold it from install and go straight to the
                    // lookup.
                    if (Build.VERSION.SDK_INT > 22) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The outcome arrives in onRequestPermissionsResult under
                            // REQUEST_CODE, which calls getCurrentLocation again on a grant.
                            requestPermissions(permissions, REQUEST_CODE);
                        } else {
                            //Location Permission already granted
                            getCurrentLocation();
                        }
                    } else {
                        //Location Permission already granted
                        getCurrentLocation();
                    }
                }
            }
        });
        // A tapped row closes the overlay and opens the table-number dialog for that position,
        // which indexes the list chosen by adapterAllUsed.
        listViewBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                branchesLayout.setVisibility(View.INVISIBLE);
                tableNumberDialog(position);
            }
        });
        // A tap on the overlay around the list dismisses it.
        branchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideList();
            }
        });
        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilityHelper.getSessionToken(Master.this) == null) {
                    Dialogs.signUpDialog(new WeakReference<>(Master.this));
                } else {
                    // The badge is cleared locally at once; the real count is read again from the
                    // server on the next onResume.
                    numberNotification = 0;
                    if (badgeViewNotification != null) {
                        badgeViewNotification.hide(false);
                        badgeViewNotification.setVisibility(View.GONE);
                    }
                    Intent myIntent = new Intent(Master.this,
                            Notifications.class);
                    // With CLEAR_TOP, an instance already in the task is brought forward and the
                    // activities above it are closed instead of stacking a new one.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                }
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilityHelper.getSessionToken(Master.this) == null) {
                    Dialogs.signUpDialog(new WeakReference<>(Master.this));
                } else {
                    Intent myIntent;
                    myIntent = new Intent(Master.this,
                            CheckOutOrder.class);
                    startActivity(myIntent);
                }
            }
        });
    }

    private void getCurrentLocation() {
        // Devices without the store package count as HMS devices; the flag is kept in a field so
        // onActivityResult knows which provider to retry.
        isHuawei = !UtilityHelper.isPackageInstalled("com.android.vending", getPackageManager());
        if (isHuawei) {
            if (Build.VERSION.SDK_INT <= 28) {
                // Permission is requested only when every listed permission is denied; if any one
                // is granted, the location request goes ahead. Above API 28 the background
                // permission joins the check but is not asked for: a lookup in use needs only the
                // foreground ones, and newer versions ignore a request that joins the two.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1; the result handler starts the HMS lookup only when both
                    // permissions come back granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    getHuwaieCurrentLocation();
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 2 asks for the same two permissions as code 1 and is handled
                    // the same way.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                } else {
                    getHuwaieCurrentLocation();
                }
            }
        } else {
            // AirLocation runs its own permission and settings prompts and reports through the
            // callback on the field above.
            airLocation.start();
        }
    }

    /**
     * Checks that GPS is on, then asks the HMS fused provider for one high-accuracy fix. With GPS
     * off it shows the settings alert and stops; any exception from that check is swallowed and
     * the request goes ahead.
     */
    private void getHuwaieCurrentLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                //Check gps
                if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    Dialogs.showSettingsAlert(new WeakReference<>(this));
                    return;
                }
            }
        } catch (Exception e) {
        }
        //Fused location
        //LocationProvider
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        //SettingsClient
        settingsClient = LocationServices.getSettingsClient(this);
        // Interval 10000 ms with a single update: the callback gets one fix and the request ends.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationCallback mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult == null) {
                    return;
                }
                if (locationResult.getLastLocation() != null) {
                    double latitude = locationResult.getLastLocation().getLatitude();
                    double longitude = locationResult.getLastLocation().getLongitude();
                    getRestaurantClosestBranches(latitude, longitude);
                }
                // Updates are removed after the first result even when it held no location, so a
                // missing fix ends the check-in without a message.
                fusedLocationProviderClient.removeLocationUpdates(this);
            }
        };
        // Callbacks run on the main looper, so the resolver chain that follows can touch views.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
    }

    /**
     * Runs only when connected. The loading dialog and the 10-second timeout are set up before the
     * call is queued, and GetLocationResolver undoes both when an answer or failure arrives.
     */
    private void getRestaurantClosestBranches(double lat, double lon) {
        if (Dialogs.isConnectedDialog(Master.this, false)) {
            loading = Dialogs.initLoadingDialog(Master.this);
            loading.show();
            handler.postDelayed(runnable, 10000);
            RetrofitClient.getInstance(getApplicationContext())
                    .getAPIWorker().getRestaurantClosestBranches(lat, lon)
                    .enqueue(getLocationResolver);
        }
    }

    /**
     * Posts the check-in. All three values go as strings: branch 12, table "7" and a redemption
     * request become {"BranchId":"12","TableNumber":"7","DoesCustomerRequestRedemption":"true"}.
     * Position is used only to read the branch name for the thanks dialog from the list
     * adapterAllUsed selects; unsuccessful responses and failures show nothing.
     */
    private void SendBranchToServer(int Position, int BranchId, String tableNumber, boolean requestRedemption) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("BranchId", BranchId + "");
            obj.put("TableNumber", tableNumber + "");
            obj.put("DoesCustomerRequestRedemption", requestRedemption + "");

        } catch (JSONException e) {
        }

        // okhttp encodes the string with the charset named in the media type, here UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());

        RetrofitClient.getInstance(getApplicationContext())
                .getAPIWorker().postCheckInResturantCustomer(body)
                .enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                        if (response.body() != null) {
                            // On success the response data is the customer code shown in the
                            // thanks dialog.
                            if (response.body().getIsSucceeded()) {
                                branchesLayout.setVisibility(View.INVISIBLE);
                                if (adapterAllUsed)
                                    showThanksBranch(branchesLocation.getBranches().getAllBranches().get(Position).getName(), response.body().getData());
                                else
                                    showThanksBranch(branchesLocation.getBranches().getWithinTheRangeBranches().get(Position).getName(), response.body().getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Fills the list with all branches: the first call builds the adapter and attaches it, later
     * calls hand the existing adapter the new list through restart.
     */
    private void setAllBranchesAdapterList() {
        adapterAllUsed = true;
        if (adapterAll == null) {
            adapterAll = new CheckInAllBranchesAdapter(this, R.layout.home_branches_items, branchesLocation.getBranches().getAllBranches());
            listViewBranches.setAdapter(adapterAll);
        } else {
            adapterAll.restart(branchesLocation.getBranches().getAllBranches());
        }
    }

    /**
     * Same as setAllBranchesAdapterList for the within-range branches, with adapterAllUsed cleared
     * so positions map into that list.
     */
    private void setAdapterList() {
        adapterAllUsed = false;
        if (adapter == null) {
            adapter = new CheckInAdapter(this, R.layout.home_branches_items, branchesLocation.getBranches().getWithinTheRangeBranches());
            listViewBranches.setAdapter(adapter);
        } else {
            adapter.restart(branchesLocation.getBranches().getWithinTheRangeBranches());
        }
    }

    /**
     * Thanks dialog after a check-in: it reuses the check-in layout, shows the customer code and
     * hides Cancel so OK is the only way out. The view fields are reassigned on every call.
     */
    public void showThanksBranch(String Name, String customerCode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);

        Description = dialog.findViewById(R.id.Description);
        BranchName = dialog.findViewById(R.id.BranchName);
        UserCode = dialog.findViewById(R.id.UserCode);
        UserCode.setText(customerCode);
        UserCode.setVisibility(View.VISIBLE);
        backgroundCheck = dialog.findViewById(R.id.backgroundCheck);
        EventsDialog = dialog.findViewById(R.id.EventsDialog);
        EventsDialog.setVisibility(View.VISIBLE);
        OK = dialog.findViewById(R.id.OK);
        Cancel = dialog.findViewById(R.id.cancel);
        Cancel.setVisibility(View.INVISIBLE);

        Description.setText(getResources().getString(R.string.TanksForVisiting_st));
        BranchName.setText(Name);

        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Shown when no branch is within range: Cancel closes it, and OK opens BranchDetails with the
     * branch name under Title and its id under id.
     */
    public void showNearestBranch(int id, String Name) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);

        Description = dialog.findViewById(R.id.Description);
        BranchName = dialog.findViewById(R.id.BranchName);
        OK = dialog.findViewById(R.id.OK);
        Cancel = dialog.findViewById(R.id.cancel);
        backgroundCheck = dialog.findViewById(R.id.backgroundCheck);
        EventsDialog = dialog.findViewById(R.id.EventsDialog);
        EventsDialog.setVisibility(View.VISIBLE);

        Description.setText(getResources().getString(R.string.PleaseVisit_st));
        BranchName.setText(Name);

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myIntent = new Intent(Master.this,
                        BranchDetails.class);
                myIntent.putExtra("Title", Name);
                myIntent.putExtra("id", id);
                startActivity(myIntent);
            }
        });

        dialog.show();

    }


    /**
     * Sets up the Home and Loyalty pages and their custom tab views. With two pages an offscreen
     * limit of 2 keeps both fragments alive once laid out, which lets tableNumberDialog and
     * showRateUsDialog find the LoyaltyFragment among the manager's fragments.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);

        viewPagerTab = findViewById(R.id.tabs);

        homeTabView = getLayoutInflater().inflate(
                R.layout.home_tab, null);
        loyaltyTabView = getLayoutInflater().inflate(
                R.layout.branches_home_tab, null);

        // setupWithViewPager creates one tab per page, so it must come before getTabAt; indexes 0
        // and 1 exist only because two fragments were added.
        viewPagerTab.setupWithViewPager(viewPager);

        viewPagerTab.getTabAt(0).setCustomView(homeTabView);
        viewPagerTab.getTabAt(1).setCustomView(loyaltyTabView);

        // The super calls keep the pager in step with tab taps; the overrides only recolour,
        // turning the selected tab's icon and text white and the one left behind the accent
        // colour.
        viewPagerTab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                int color = ContextCompat.getColor(Master.this, R.color.white);
                ImageView img = tab.getCustomView().findViewById(R.id.icon);
                TextView tabText = tab.getCustomView().findViewById(R.id.tab);
                img.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                tabText.setTextColor(UiConstants.Colors.colorWhite);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                int color = ContextCompat.getColor(Master.this, R.color.colorAccent);
                ImageView img = tab.getCustomView().findViewById(R.id.icon);
                TextView tabText = tab.getCustomView().findViewById(R.id.tab);
                img.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                tabText.setTextColor(UiConstants.Colors.colorAccent);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

    }

    /**
     * Adding order fixes the positions: 0 is Home and 1 is Loyalty, and back() treats 0 as the
     * home page. RotateUpTransformer animates page swipes.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Home(), "Home");
        adapter.addFragment(new LoyaltyFragment(), "Loyalty");
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new RotateUpTransformer());
    }

    /**
     * setContentView has to run before any findViewById. The basket icon starts hidden and only
     * setBasketNumber shows it when the stored basket has items.
     */
    private void initUI() {
        setContentView(R.layout.activity_master);
        toolbar = findViewById(R.id.toolbar);
        imgNotifications = findViewById(R.id.notification);
        basket = findViewById(R.id.basket);
        checkInColored = findViewById(R.id.checkInColored);
        branchesLayout = findViewById(R.id.branchesLayout);
        listViewBranches = findViewById(R.id.listViewBranches);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        drawer = new DrawerInit(drawer, 0)
                .initDrawer(this, toolbar);

        basket.setVisibility(View.GONE);
    }

    /**
     * Permission list for the REQUEST_CODE request from the check-in icon.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Each result goes to AirLocation first so its own prompts complete. Then code 17 retries
     * getCurrentLocation when fine location was granted and otherwise toasts; codes 1 and 2 start
     * the HMS lookup only when the first two results are both grants, so fine granted with coarse
     * denied does nothing; other codes are left to AirLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        airLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                Toast.makeText(this, getResources().getString(R.string.PermissionDenied_st), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            // The length check guards both reads; an interrupted request returns an empty array
            // and is ignored.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getHuwaieCurrentLocation();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getHuwaieCurrentLocation();
            }
        }
    }

    /**
     * Forwarded to AirLocation for its settings prompt. On HMS devices any returning result,
     * whatever its code, runs the fused lookup again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        airLocation.onActivityResult(requestCode, resultCode, data);

        if (isHuawei) {
            getHuwaieCurrentLocation();
        }
    }

    /**
     * Reads the saved language: "ar" sets UserLanguageValue to 1 and "en" sets 2, each switching
     * the default locale and the resources' configuration. Any other value or none leaves the
     * locale and UserLanguageValue untouched, though UserLanguage itself is overwritten. Runs in
     * onCreate and onResume.
     */
    private void setAppLanguage() {
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                GlobalConstants.UserLanguageValue = 1;
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                GlobalConstants.UserLanguageValue = 2;
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        master = null;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Hides the branch list if shown and reports whether it did, letting back() consume the press.
     */
    public boolean hideList() {
        if (branchesLayout.getVisibility() == View.VISIBLE) {
            branchesLayout.setVisibility(View.INVISIBLE);
            return true;
        } else return false;
    }

    /**
     * One press does one thing, in this order: close the drawer, return to the first page, hide
     * the branch list, and only then clear master and leave through the default back handling.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            // The tab strip indicator is moved as well, to match page 0.
            viewPagerTab.setScrollPosition(0, 0, true);
        } else if (hideList()) {
        } else {
            master = null;
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to this screen resets the drawer selection, refreshes the unread and basket
        // badges and reapplies the saved language.
        if (drawer != null) {
            drawer.setSelection(0, false);
        }
        getUnreadNotificationNumber();
        setAppLanguage();
        master = this;
    }

    /**
     * Skipped without a session token or a connection, which also skips the basket refresh below.
     * On success the old badge is hidden and a new one is built only for a positive count: data
     * "3" shows 3, while "0" leaves the icon bare.
     */
    public void getUnreadNotificationNumber() {
        if (UtilityHelper.getSessionToken(Master.this) == null
                || !Connectivity.isConnected(getApplicationContext())) {
        } else {
            RetrofitClient.getInstance(getApplicationContext())
                    .getAPIWorker().getUnreadNotificationNumber()
                    .enqueue(new Callback<DataResponse>() {
                        @Override
                        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                            if (response.body() != null) {
                                DataResponse dataResponse = response.body();
                                if (dataResponse.getIsSucceeded()) {

                                    numberNotification = 0;
                                    if (badgeViewNotification != null) {
                                        badgeViewNotification.hide(false);
                                        badgeViewNotification.setVisibility(View.GONE);
                                    }
                                    numberNotification = Integer.parseInt(dataResponse.getData());

                                    if (numberNotification > 0) {
                                        badgeViewNotification = new BadgeView(getApplicationContext(), imgNotifications);
                                        badgeViewNotification.setText(numberNotification + "");
                                        badgeViewNotification.show(true);
                                        badgeViewNotification.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DataResponse> call, Throwable t) {
                        }
                    });
            // The basket badge is read from the local database right away, without waiting for the
            // network reply above.
            setBasketNumber();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        master = null;
    }

    /**
     * Push fields from the launching intent: GCM picks the action, GCMID carries an id and GCMBody
     * a text.
     */
    private String gcm = "";
    private String gcmId = "";
    private String gcmBody;

    /**
     * Acts on the GCM extra. RateUs opens the rating dialog one second later through mHandler, and
     * Rewards opens the rewards list. Notification shows the Title and Body extras, each
     * defaulting to the app name. Order opens OrderDetails with GCMID parsed as an int. A missing
     * or unknown value does nothing.
     */
    private void gcmIntentHandler(Intent gcmIntent) {
        gcm = gcmIntent.getStringExtra("GCM");
        gcmId = gcmIntent.getStringExtra("GCMID");
        gcmBody = gcmIntent.getStringExtra("GCMBody");
        if (gcm != null) {
            if (gcm.equals("RateUs")) {
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog(gcmId, gcmBody);
                    }
                }, 1 * 1000);

            } else if (gcm.equals("Rewards")) {

                myIntent = new Intent(this,
                        RewardsListActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

            } else if (gcm.equals("Notification")) {
                String Title = getResources().getString(R.string.app_name);
                String Body = getResources().getString(R.string.app_name);
                if (gcmIntent.hasExtra("Title")) {
                    Title = gcmIntent.getStringExtra("Title");
                }
                if (gcmIntent.hasExtra("Body")) {
                    Body = gcmIntent.getStringExtra("Body");
                }
                showSystemAdminDialog(Title, Body);
            } else if (gcm.equals("Order")) {
                myIntent = new Intent(Master.this,
                        OrderDetails.class);
                myIntent.putExtra("Id", Integer.parseInt(gcmId));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        }
    }

    private void showSystemAdminDialog(String Title, String Body) {

        // Not cancelable, so only the OK button closes it.
        new MaterialDialog.Builder(this)
                .title(Title)
                .content(Body)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .negativeText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Rating dialog for a branch: its id is kept in BranchId for setRateUsEntity. Send posts the
     * rating and thanks the user on any reply, checking neither body nor success, while Cancel
     * just closes. The device vibrates for 750 ms when it appears.
     */
    public void showRateUsDialog(String gcmId, String gcmBody) {
        BranchId = gcmId;
        MaterialDialog dialogue = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        RequestBody body = setRateUsEntity();
                        RetrofitClient.getInstance(Master.this.getApplicationContext())
                                .getAPIWorker().rateBranch(body)
                                .enqueue(new Callback<DataResponse>() {
                                    @Override
                                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                        UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                    }

                                    @Override
                                    public void onFailure(Call<DataResponse> call, Throwable t) {
                                    }
                                });
                    }
                })
                .build();
        dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialogue.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogue.show();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(750);

        // The custom view's widgets are looked up after show; the push body is shown above the
        // fixed rating prompt.
        View viewDialog = dialogue.getCustomView();
        if (viewDialog != null) {
            FeedBackEdit = viewDialog.findViewById(R.id.FeedBackEdit);
            ratingBar = viewDialog.findViewById(R.id.ratingBar);
            FeedBackTxtInput = viewDialog.findViewById(R.id.FeedBackTxtInput);
            RateUsContainer = viewDialog.findViewById(R.id.RateUsContainer);

            rateUsDesc = viewDialog.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(gcmBody + "\n" + getResources().getString(R.string.rateUsDesc_st));

            // A tap on the container clears the feedback field's focus and hides the keyboard;
            // with no focused view, a new unattached View supplies the token.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
        // Each LoyaltyFragment found is asked to reload its data.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof LoyaltyFragment) {
                    ((LoyaltyFragment) f).getData();
                }
            }
        }
    }

    /**
     * Builds the rating body: BranchId as received, the rating as text (4.5 stars gives "4.5") and
     * the trimmed feedback. With a null BranchId, org.json drops the key rather than storing null.
     * A JSONException yields null.
     */
    private RequestBody setRateUsEntity() {
        try {
            JSONObject object = new JSONObject();
            object.put("BranchId", BranchId);
            object.put("RateValue", ratingBar.getRating() + "");
            object.put("FeedBack", FeedBackEdit.getText().toString().trim());

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object + "");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Pager adapter over two parallel lists of fragments and titles filled by addFragment; getItem
     * hands back the stored instance. POSITION_NONE makes the pager treat every page as changed on
     * a data-set change, so pages are rebuilt.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragment and title share one index, so they must always be added together.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Reads the stored Basket entry and sets the basket badge from it through the callback below;
     * only the App read with id 0 is handled, and the other callbacks are empty.
     */
    public void setBasketNumber() {
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String values, int id) {
                if (values != null) {
                    if (id == 0) {

                        try {
                            // The raw JSON is first checked for a non-empty BasketItems array;
                            // Gson then maps the same text onto Basket to sum quantities, so items
                            // with quantities 2 and 3 give a badge of 5.
                            JSONObject jsonObject = new JSONObject(values);
                            JSONArray basketItemsArray = jsonObject.getJSONArray("BasketItems");
                            if (basketItemsArray.length() > 0) {
                                // The total restarts at zero so repeated refreshes do not add up.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    // The local Basket declared further down is not yet in scope
                                    // here, so this name still means the toolbar icon; after that
                                    // declaration the icon has to be reached as
                                    // Master.this.basket.
                                    basket.setVisibility(View.GONE);

                                }
                                Type typeToken = new TypeToken<Basket>() {
                                }.getType();
                                Gson gson = new Gson();
                                Basket basket = gson.fromJson(values + "", typeToken);
                                if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {
                                    for (int i = 0; i < basket.getBasketItems().size(); i++) {
                                        numberBadge = numberBadge + basket.getBasketItems().get(i).getItemQuantity();
                                    }
                                    badgeView = new BadgeView(getApplicationContext(), Master.this.basket);
                                    badgeView.setBadgePosition(2);
                                    Master.this.basket.setVisibility(View.VISIBLE);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // An empty array, like a null value below, hides the badge and the
                                // icon.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    basket.setVisibility(View.GONE);

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                } else {
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        basket.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void SetApp_db(String key, int id) {

            }

            @Override
            public void GetCache_db(String key, String values, int id) {

            }

            @Override
            public void SetCache_db(String key, int id) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    private int numberBadge = 0;

    /**
     * Handles the launch-counter read started in onCreate. A missing value starts at 5; at 15 or
     * more it is reset to 0 and the rate dialog shows, then it is incremented and saved. Stored 14
     * saves 15 without a dialog; the next read of 15 shows the dialog and saves 1; a first run
     * saves 6.
     */
    @Override
    public void GetApp_db(String key, String values, int id) {
        if (values != null)
            GlobalConstants.openAppCount = Integer.parseInt(values);
        else
            GlobalConstants.openAppCount = 5;

        if (GlobalConstants.openAppCount >= 15) {
            GlobalConstants.openAppCount = 0;
            showRateAppDialog();
        }
        //count app openings; the rate dialog shows once the count reaches 15.
        GlobalConstants.openAppCount++;
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
        dataBaseAdapter.SetApp("openAppCount", GlobalConstants.openAppCount + "", 0, this, apiHelper.App, apiHelper.Cache);
    }

    @Override
    public void GetCache_db(String key, String values, int id) {

    }

    @Override
    public void SetApp_db(String key, int id) {

    }

    @Override
    public void SetCache_db(String key, int id) {

    }

    //If the app is being used for some time then show rate app dialog
    public void showRateAppDialog() {
        // Three-button prompt. Rate opens the store listing for this package and falls back to the
        // store's web page when no app handles the market scheme. No thanks and Remind me both
        // just dismiss; GetApp_db has already reset the count, so the prompt returns once it
        // climbs back to 15.
        MaterialDialog dialogue = new MaterialDialog.Builder(this)
                .title(R.string.RateAppTitle_st)
                .customView(R.layout.rate_app, true)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.colorAccent)
                .cancelable(false)
                .build();
        dialogue.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogue.show();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(750);

        View viewDialog = dialogue.getCustomView();
        if (viewDialog != null) {
            TextView rateItNow = viewDialog.findViewById(R.id.rateItNow);
            TextView rateNoThanks = viewDialog.findViewById(R.id.ratenothanks);
            TextView rateRemindMe = viewDialog.findViewById(R.id.rateremindme);

            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();

                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                }
            });

            rateNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });

            rateRemindMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogue.dismiss();
                }
            });

        }
    }

    /**
     * Highest table number of the branch being checked in, shown in the range label and used as
     * the upper bound.
     */
    private int maxTableNumber = 0;

    /**
     * Opens the table-number dialog for the branch at position in the list picked by
     * adapterAllUsed. A branch with no id leaves BranchIdInt at 0, which ends in an error toast
     * and a hidden list. Points, balance and currency come from the LoyaltyFragment, or stay 0 and
     * empty when none is found.
     */
    private void tableNumberDialog(int position) {
        // Both are reset so a previous check-in's choice does not carry over.
        requestRedemption = false;
        BranchIdInt = 0;
        if(branchesLocation.getBranches() != null){
            if(adapterAllUsed){
                if(branchesLocation.getBranches().getAllBranches() != null && branchesLocation.getBranches().getAllBranches().size() > 0){
                    if (branchesLocation.getBranches().getAllBranches().get(position).getId() != null) {
                        BranchIdInt = branchesLocation.getBranches().getAllBranches().get(position).getId();
                        maxTableNumber = branchesLocation.getBranches().getAllBranches().get(position).getTableNumber();
                    }
                } else {
                    UtilityHelper.showToast(this, "Branch Id is null, Please try again");
                }
            } else {
                if (branchesLocation.getBranches().getWithinTheRangeBranches().get(position).getId() != null) {
                    BranchIdInt = branchesLocation.getBranches().getWithinTheRangeBranches().get(position).getId();
                    maxTableNumber = branchesLocation.getBranches().getWithinTheRangeBranches().get(position).getTableNumber();
                }
            }

            if(BranchIdInt == 0){
                UtilityHelper.showToast(this, getResources().getString(R.string.SomeWrong_st));
                branchesLayout.setVisibility(View.INVISIBLE);
                return;
            }

            double userBalance = 0.0;
            int userPoints = 0;
            String currencyName = "";

            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(fragments != null){
                // When several match, the last LoyaltyFragment in the list supplies the values.
                for (Fragment f : fragments){
                    if(f instanceof LoyaltyFragment){
                        userPoints = ((LoyaltyFragment) f).userPoints;
                        userBalance = ((LoyaltyFragment) f).userBalance;
                        currencyName = ((LoyaltyFragment) f).currencyName;
                    }
                }
            }

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only Cancel or a valid OK closes it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.table_number_checkin);

            EditText tableNumberET = dialog.findViewById(R.id.tableNumberET);
            TextView range = dialog.findViewById(R.id.rangeTV);
            TextView balance = dialog.findViewById(R.id.balance);
            TextView points = dialog.findViewById(R.id.points);
            RadioGroup radioGroup = dialog.findViewById(R.id.redeemRadioGroup);
            AppCompatRadioButton noRadioButton = dialog.findViewById(R.id.noRadioButton);
            AppCompatRadioButton yesRadioButton = dialog.findViewById(R.id.yesRadioButton);
            Button cancelButton = dialog.findViewById(R.id.CancelButton);
            Button okButton = dialog.findViewById(R.id.OkButton);

            points.setText(getResources().getString(R.string.MyPoints2_st) + "  " + String.valueOf(userPoints));
            balance.setText(getResources().getString(R.string.YourBalance_st) + "  " + String.valueOf(UtilityHelper.round(userBalance, 2)) + " " + currencyName);
            // A branch with 20 tables shows "1 - 20".
            range.setText("1" + " - " + maxTableNumber);
            // requestRedemption follows the radio choice and stays false until Yes is picked.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                    if(checkId == R.id.noRadioButton){
                        requestRedemption = false;
                    } else if(checkId == R.id.yesRadioButton){
                        requestRedemption = true;
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The range colour is reset on every attempt and turns red only when the
                    // number is outside the range.
                    range.setTextColor(UiConstants.Colors.colorAccent);
                    tableNumber = tableNumberET.getText().toString().trim();
                    // matches("") is true only for an empty string, so blank input, already
                    // trimmed to empty, shakes the field.
                    if(tableNumber.matches("")){
                        YoYo.with(Techniques.Shake).playOn(tableNumberET);
                        return;
                    }
                    // Text Integer.parseInt rejects, such as "7a" or "2.5", shakes the field; a
                    // signed value like "-3" passes here and falls to the range check.
                    if(!isStringInt(tableNumber)){
                        YoYo.with(Techniques.Shake).playOn(tableNumberET);
                        return;
                    }
                    // The entered number is compared with 1 and maxTableNumber: with a maximum of
                    // 20, "0" and "21" are rejected and "20" is sent. The isStringInt check above
                    // means parseInt cannot throw here.
                    if(Integer.parseInt(Master.this.tableNumber) > maxTableNumber || Integer.parseInt(Master.this.tableNumber) < 1){
                        range.setTextColor(UiConstants.Colors.colorRed);
                        YoYo.with(Techniques.Shake).playOn(range);
                        YoYo.with(Techniques.Shake).playOn(tableNumberET);
                        tableNumberET.setError(getResources().getString(R.string.TableNumberError_st));
                        UtilityHelper.showToast(Master.this, getResources().getString(R.string.TableNumberError_st));
                        return;
                    }
                    // The position goes along so the thanks dialog reads the branch name from the
                    // same list.
                    SendBranchToServer(position, Master.this.BranchIdInt, Master.this.tableNumber, requestRedemption);
                    dialog.dismiss();
                }
            });
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }


    /**
     * True when Integer.parseInt accepts the text; a value beyond int range such as "3000000000"
     * gives false.
     */
    public boolean isStringInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    /**
     * State shared between tableNumberDialog and its OK handler: BranchIdInt and requestRedemption
     * are reset when the dialog opens, and tableNumber is set by the OK handler.
     */
    private int BranchIdInt = 0;
    private String tableNumber;
    private boolean requestRedemption = false;

    /**
     * Wraps the base context with ViewPump so view inflation in this activity goes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Minimum gap in milliseconds between accepted check-in taps.
     */
    private int ClickTime = 500;

    /**
     * Handles the closest-branches reply; both callbacks first cancel the timeout and close the
     * loading dialog. With branches present and no all-branches list, a missing within-range list
     * shows the nearest-branch dialog. One branch in range goes straight to the table dialog,
     * several fill the list shown after 100 ms with a fade-in, and an empty list does nothing. A
     * null body, null branches or an all-branches list each end in the error toast.
     */
    private class GetLocationResolver implements Callback<BranchesLocation> {
        @Override
        public void onResponse(Call<BranchesLocation> call, Response<BranchesLocation> response) {
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
            }
            if (response.body() != null) {
                branchesLocation = response.body();
                if (branchesLocation.getBranches() == null) {
                    Toast.makeText(Master.this, R.string.SomeWrong_st, Toast.LENGTH_SHORT).show();
                } else {
                    if (branchesLocation.getBranches().getAllBranches() == null) {
                        if (branchesLocation.getBranches().getWithinTheRangeBranches() != null) {
                            if (branchesLocation.getBranches().getWithinTheRangeBranches().size() == 1) {
                                branchesLayout.setVisibility(View.INVISIBLE);
                                tableNumberDialog(0);
                            } else if (branchesLocation.getBranches().getWithinTheRangeBranches().size() > 1) {
                                setAdapterList();
                                branchesLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        branchesLayout.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                                    }
                                }, 100);
                            }
                        } else {
                            showNearestBranch(branchesLocation.getBranches().getOutSideTheRangeBranch().getId(), branchesLocation.getBranches().getOutSideTheRangeBranch().getName());
                        }
                    } else {
                        Toast.makeText(Master.this, R.string.SomeWrong_st, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                UtilityHelper.showToast(Master.this, getResources().getString(R.string.SomeWrong_st));
            }
        }

        @Override
        public void onFailure(Call<BranchesLocation> call, Throwable t) {
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
            }
            Toast.makeText(Master.this, R.string.SomeWrong_st, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToastIfDevelopment() {
    }
}

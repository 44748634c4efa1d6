/*
 * Lets the user pick a point on a map and returns it to the calling screen together with a
 * reverse-geocoded address. At creation it chooses one of two map stacks: the Huawei map and
 * location kits when UtilityHelper reports the com.android.vending package as absent, otherwise
 * Google Maps with AirLocation for the device fix. The isHuawei flag then routes every lifecycle
 * forward, listener and callback. Once the chosen map reports ready, the camera moves to the
 * device fix, or to the Latitude/Longitude extras in edit mode. Each camera stop refreshes the
 * address text, and the select button returns the camera centre as the result.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.SettingsClient;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mumayank.com.airlocationlibrary.AirLocation;

/**
 * Implements both vendors' camera-idle and map-ready interfaces so that one instance can listen to
 * whichever map was chosen; the two onMapReady overloads are told apart only by their parameter
 * type.
 */
public class MapActivity extends BaseActivity
        implements GoogleMap.OnCameraIdleListener, HuaweiMap.OnCameraIdleListener,
        OnMapReadyCallback, com.huawei.hms.maps.OnMapReadyCallback {

    /**
     * Key for the Huawei map view's own saved bundle; the Google view is handed the whole saved
     * state instead.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final int REQUEST_CODE = 17;
    private Button selectButton;
    private TextView AddressTextView;
    /**
     * Last address computed by getCompleteAddressString, which runs on every camera stop;
     * clickedSelect returns it as GlobalAddress.
     */
    private String globalAddressStr;
    private MaterialDialog loading;
    private boolean isEdit;
    /**
     * Filled from the intent extras in edit mode; a latitude of 0, which is also getDoubleExtra's
     * default when the extra is missing, means no saved position and leaves the camera alone.
     */
    private double latitudeEdit, longitudeEdit;

    //Google Map
    private GoogleMap map;
    private com.google.android.gms.maps.MapView mapView;

    // Huawei Map
    private HuaweiMap hMap;
    private MapView hMapView;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback mLocationCallback;
    private SettingsClient settingsClient;
    /**
     * Decided once in onCreate and never changed, so every later branch follows the same map
     * stack.
     */
    private boolean isHuawei;
    private String TAG = "MAP_Activity";
    /**
     * Used only on the Google path; it is started from getCurrentLocation, which that path reaches
     * only from onMapReady, so map is already assigned when onSuccess animates it.
     */
    AirLocation airLocation = new AirLocation(this, new AirLocation.Callback() {
        @Override
        public void onSuccess(ArrayList<Location> locations) {
            // Only the first reported location is used; an empty list leaves the camera where it
            // is.
            if (locations.size() > 0) {
                double latitude = locations.get(0).getLatitude();
                double longitude = locations.get(0).getLongitude();
                LatLng currentPosition = new LatLng(latitude, longitude);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentPosition, 15);
                map.animateCamera(update);

            }

        }

        @Override
        public void onFailure(AirLocation.LocationFailedEnum locationFailedEnum) {
            Log.e(TAG, "onFailure" + locationFailedEnum);

        }
    }, true, 0, "Ward app can locate your device for better services, please enable location permission for Ward.");

    private Handler handler = new Handler();
    /**
     * With a loading dialog present it dismisses it and shows a generic error toast; without one
     * it closes the screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(MapActivity.this, getResources().getString(R.string.SomeWrong_st));
            } else {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edit mode is keyed on the presence of the Edit extra alone, whatever its value.
        Intent intent = getIntent();
        if (intent.hasExtra("Edit")) {
            isEdit = true;
            latitudeEdit = intent.getDoubleExtra("Latitude", 0);
            longitudeEdit = intent.getDoubleExtra("Longitude", 0);

        } else {
            isEdit = false;
        }

        // Must be set before initUI, because initControls reads it to decide which of the two map
        // views is visible.
        isHuawei = !UtilityHelper.isPackageInstalled("com.android.vending", getPackageManager());

        initUI();

        if (isHuawei) {

            Bundle mapViewBundle = null;
            // On a first launch there is no saved state, and the Huawei view is created from a
            // null bundle.
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
            }
            // If initialisation throws, the error is only logged; hMap then stays null and the
            // select button does nothing.
            try {
                MapsInitializer.setApiKey("YOUR_HUAWEI_MAP_API_KEY");
                hMapView.onCreate(mapViewBundle);

                setHuaweiMap();
            } catch (Exception e) {
                Log.e(TAG, "Could not initialize huawei maps", e);
            }
        } else {

            // With isHuawei false, initMaps goes straight to setGoogleMap, which requests the map
            // asynchronously.
            mapView.onCreate(savedInstanceState);
            initMaps();
        }


    }

    @Override
    public void onCameraIdle() {
        // Fired by whichever map is active when its camera stops; the centre is reverse-geocoded,
        // and getCompleteAddressString also stores the text in globalAddressStr for the result.
        if (isHuawei) {
            AddressTextView.setText(getCompleteAddressString(hMap.getCameraPosition().target.latitude, hMap.getCameraPosition().target.longitude));
        } else {

            AddressTextView.setText(getCompleteAddressString(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude));
        }


    }

    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_map);

        initControls();
        initDrawableMenu();
        // The menu icon is switched to an arrow before the toolbar is set up; tapping it finishes
        // without setResult, so the caller gets Android's default cancelled result.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.SelectAddress_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());

    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);

        // GoogleMap
        mapView = findViewById(R.id.map);
        AddressTextView = findViewById(R.id.AddressTextView);
        selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(view -> clickedSelect());

        // Both map views are looked up on every path, but only the one matching isHuawei is shown.
        hMapView = findViewById(R.id.mapHuawei);
        if (isHuawei) {
            mapView.setVisibility(View.GONE);
            hMapView.setVisibility(View.VISIBLE);
        } else {
            mapView.setVisibility(View.VISIBLE);
            hMapView.setVisibility(View.GONE);
        }

    }

    private void getCurrentLocation() {
        if (isHuawei) {
            // Up to Android 9 only fine and coarse location are requested, under code 1; from
            // Android 10 background location is added, under code 2. The request is made only when
            // none of the listed permissions is granted. For example, with fine denied and coarse
            // granted the condition is false and the fix is requested at once.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                Log.i(TAG, "sdk < 28 Q");
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] strings =
                            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    ActivityCompat.requestPermissions(this, strings, 1);
                } else {
                    getHuwaieCurrentLocation();
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] strings = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                    ActivityCompat.requestPermissions(this, strings, 2);
                } else {
                    getHuwaieCurrentLocation();
                }
            }
        } else {
            // AirLocation gets the permission and activity results forwarded from the two result
            // handlers below.
            airLocation.start();
        }

    }

    /**
     * Non-cancelable confirm dialog. Only the positive button sets a result and finishes; the
     * negative button has no callback here, so the screen stays open. Until the active map is
     * ready there is no camera position to return, and a tap does nothing.
     */
    private void clickedSelect() {
        if (isHuawei ? hMap == null : map == null)
            return;
        new MaterialDialog.Builder(MapActivity.this)
                .title(R.string.MapSelect_st)
                .content(R.string.MapSelectDesc_st)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // The result carries the camera centre as two doubles plus the address
                        // text; the caller reads the same three extra names.
                        Intent intent = new Intent();
                        if (isHuawei) {
                            intent.putExtra("Latitude", hMap.getCameraPosition().target.latitude);
                            intent.putExtra("Longitude", hMap.getCameraPosition().target.longitude);


                        } else {
                            intent.putExtra("Latitude", map.getCameraPosition().target.latitude);
                            intent.putExtra("Longitude", map.getCameraPosition().target.longitude);

                        }

                        // Concatenating with an empty string turns a null address, as before the
                        // first camera stop, into the text "null".
                        intent.putExtra("GlobalAddress", "" + globalAddressStr);
                        setResult(RESULT_OK, intent);

                        finish();
                    }

                })
                .cancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to AirLocation first, whatever the request code, so the
        // Google path sees its own results.
        airLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked for this code; when it is granted, map
        // setup is run again for the active stack.
        if (requestCode == REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (isHuawei) {
                    setHuaweiMap();
                } else {
                    setGoogleMap();
                }
            } else {
                Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 1) {
            // The length check keeps the indexing in range when Android returns an empty result
            // array for an interrupted request.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getHuwaieCurrentLocation();
            } else {
                // If the Huawei map is not ready yet, a denial moves nothing.
                if (hMap != null) {
                    // fall back to a fixed default position
                    com.huawei.hms.maps.model.LatLng currentPosition = new com.huawei.hms.maps.model.LatLng(31.986268243753383, 35.8574993569217);
                    com.huawei.hms.maps.CameraUpdate update1 =
                            com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(currentPosition, 15);
                    hMap.animateCamera(update1);

                }
            }
        } else if (requestCode == 2) {
            // Under code 2 all three permissions must be granted, background location included,
            // before the fix is requested.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getHuwaieCurrentLocation();
            } else {
                if (hMap != null) {

                    // fall back to a fixed default position
                    com.huawei.hms.maps.model.LatLng currentPosition = new com.huawei.hms.maps.model.LatLng(31.986268243753383, 35.8574993569217);
                    com.huawei.hms.maps.CameraUpdate update1 =
                            com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(currentPosition, 15);
                    hMap.animateCamera(update1);

                }
            }
        }
    }

    private void getHuwaieCurrentLocation() {

        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager counts as GPS enabled, so the request still goes ahead.
            boolean GPSStatus = locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!GPSStatus) {

                // With GPS off, no request is made here; the user is sent to the settings alert
                // instead, and onActivityResult asks for the fix again on the Huawei path.
                Dialogs.showSettingsAlert(new WeakReference<>(MapActivity.this));
                return;

            }
        } catch (Exception exp) {

        }
        // Any exception from the GPS check is swallowed, and the code falls through to request the
        // fix.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MapActivity.this);
        settingsClient = LocationServices.getSettingsClient(this);
        // A single high-accuracy update is requested; with setNumUpdates(1) the 10000 ms interval
        // only governs when that one update may arrive.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A null result ends the callback before the self-removal below, so the request is
                // then left to onDestroy to remove.
                if (locationResult == null) {
                    return;
                }
                if (locationResult.getLastLocation() != null) {

                    if (hMap != null) {
                        Log.e(TAG, "location " + locationResult.getLastLocation().getLatitude() + "" + " " +
                                locationResult.getLastLocation().getLongitude());
                        com.huawei.hms.maps.model.LatLng currentPosition = new com.huawei.hms.maps.model.LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                        com.huawei.hms.maps.CameraUpdate update1 =
                                com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(currentPosition, 15);
                        hMap.animateCamera(update1);
                        // The my-location layer and button are enabled only after a real fix has
                        // arrived.
                        hMap.setMyLocationEnabled(true);
                        hMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }

                // The callback unregisters itself after its first non-null result, which makes the
                // request one-shot even when that result has no location.
                fusedLocationProviderClient.removeLocationUpdates(this);

            }
        };
        // Results are delivered on the main looper, so the callback can touch hMap directly.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        airLocation.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal 1 for this branch to run.
        if (resultCode == 1 && requestCode == 1) {
            if (isHuawei) {

                getHuwaieCurrentLocation();
            } else {

                setGoogleMap();
            }

        }
        // On the Huawei path any returning activity result triggers another location request,
        // separately from the branch above.
        if (isHuawei) {
            getHuwaieCurrentLocation();
        }

    }

    private String getCompleteAddressString(double latitude, double longitude) {
        String strAdd = "";
        try {
            // Addresses are localised to GlobalConstants.UserLanguage, and at most one match is
            // asked for.
            Geocoder geocoder = new Geocoder(this, new Locale(GlobalConstants.UserLanguage));
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            String area = "";

            if (addresses.size() >= 1) {
                area = addresses.get(0).getAddressLine(0);
                if (addresses.get(0).getSubLocality() != null &&
                        !addresses.get(0).getSubLocality().equals("null") &&
                        !addresses.get(0).getSubLocality().matches("")) {

                    area = area + " " + addresses.get(0).getSubLocality();
                }
            } else {
                area = "No Address";
            }

            strAdd = "" + area;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The side effect matters: clickedSelect returns this stored value, not whatever the text
        // view shows.
        globalAddressStr = strAdd;
        return strAdd;
    }

    private void initMaps() {

        if (isHuawei) {
            // This is reached from onMapReady(HuaweiMap) after hMap is assigned; when hMap is
            // still null the Huawei branch does nothing.
            if (hMap != null) {
                getCurrentLocation();

                // The location layer is enabled here only above API 22 and only with fine location
                // already granted; otherwise it waits for a fix in getHuwaieCurrentLocation.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Check Permissions Now
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        hMap.setMyLocationEnabled(true);
                        hMap.getUiSettings().setMyLocationButtonEnabled(true);


                    }
                }

                // Registering the idle listener is what keeps the address text and
                // globalAddressStr current.
                hMap.setOnCameraIdleListener(this);

                if (isEdit) {
                    // The saved position is animated to at zoom 15, the same zoom used for device
                    // fixes.
                    if (latitudeEdit != 0) {
                        hMap.animateCamera(
                                com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(
                                        new com.huawei.hms.maps.model.LatLng(
                                                latitudeEdit,
                                                longitudeEdit),
                                        15));
                    }
                }
            }

        } else {

            setGoogleMap();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are forwarded only to the Huawei view; the Google view gets pause,
        // resume, destroy and low-memory calls.
        if (isHuawei) {
            hMapView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isHuawei) {
            hMapView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed only if a Huawei location request was ever set up.
        if (fusedLocationProviderClient != null)
            fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        if (isHuawei) {
            hMapView.onDestroy();
        } else {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isHuawei) {
            hMapView.onPause();
        } else {
            mapView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isHuawei) {
            hMapView.onResume();
        } else {
            mapView.onResume();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (isHuawei) {
            hMapView.onLowMemory();
        } else {
            mapView.onLowMemory();
        }
    }

    /**
     * Initialise Google Maps
     */
    private void setGoogleMap() {

        Log.e(TAG, "setGoogleMap GoogleMap");
        try {
            com.google.android.gms.maps.MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "Could not initialize google play", e);
        }


        // The availability status decides whether the Google map is requested at all.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SUCCESS:
                // Only SUCCESS loads the map; every other status leaves map null, so the select
                // button does nothing.
                if (mapView != null) {
                    mapView.getMapAsync(this);
                }
                break;
            default:
                // Unlisted statuses are shown as their raw numeric code.
                Toast.makeText(this, String.valueOf(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map must be assigned before getCurrentLocation, because the AirLocation callback
        // animates it.
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        getCurrentLocation();

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Check Permissions Now
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);

            }
        }


        // Camera stops now refresh the address, through onCameraIdle.
        map.setOnCameraIdleListener(this);

        if (isEdit) {
            // Same edit rule as the Huawei path: a zero latitude skips the saved position.
            if (latitudeEdit != 0) {

                map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(
                                        latitudeEdit,
                                        longitudeEdit),
                                15));
            }
        }

    }

    /**
     * Initialise Huawei Map
     **/
    private void setHuaweiMap() {

        Log.e(TAG, "setHuaweiMap HuaweiMap");
        // Loading is asynchronous; setup continues in onMapReady(HuaweiMap).
        hMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {

        // hMap is assigned before initMaps, whose Huawei branch does nothing while hMap is null.
        hMap = huaweiMap;

        hMap.getUiSettings().setMapToolbarEnabled(false);
        initMaps();

    }


}

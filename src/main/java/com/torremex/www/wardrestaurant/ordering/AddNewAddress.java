/*
 * Collects a new delivery address from the user and posts it to the server. onCreate builds the
 * views, wires the listeners, starts loading the city list and opens the map picker at once. The
 * map result supplies latitude, longitude and the address text. The area picker, which opens only
 * after a city is chosen, supplies AreaId. Before each request the shared handler schedules a
 * 15-second fallback that dismisses the loading dialog and shows a generic toast, and every
 * network callback cancels it. Save runs validateControls, then setAddressEntity builds the JSON
 * body, and a successful reply closes the screen with RESULT_OK.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.AreaActivity;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.CityItems;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends BaseActivity {

    private ImageView MapImageView;
    private TextView AddressTextView;
    private MaterialSpinner CitySpinner;
    private Button saveButton;
    private EditText addressName, addressDetails;
    private EditText AreaEditText, BuildingNom, FloorNom, ApartmentNom;
    private ScrollView scrollview;
    private CityItems cityItems;
    private MaterialDialog loading;
    /**
     * A value of 0.0 means no location has been picked yet. validateControls treats either
     * coordinate being exactly 0.0 as missing.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * The two request codes, 1 here and 5 in ariaFlag, are how onActivityResult tells the map
     * result from the area result, so they must stay different.
     */
    private int PLACE_PICKER_REQUEST = 1;
    private int ariaFlag = 5;
    private RadioGroup addressLabelRG;
    private AppCompatRadioButton homeRB, officeRB, otherRB;
    /**
     * Both requests post the same runnable. removeCallbacks(runnable) therefore cancels every
     * pending post of it, whichever request scheduled it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null)
                loading.dismiss();
            UtilityHelper.showToast(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st));
        }
    };
    /**
     * -1 means nothing is chosen. Validation blocks saving while either is -1, and the area picker
     * cannot open while CityId is -1.
     */
    private int AreaId=-1, CityId=-1;
    /**
     * Index 0 holds the prompt text, so spinner position p maps to city p-1 in cityItems.
     */
    private ArrayList<String> cityNames =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setEvents();
        initCitySpinner();
        // Clicking the map image here opens the location picker as soon as the screen appears,
        // before the user fills in any other field.
        MapImageView.performClick();
    }

    private void setEvents() {

        saveButton.setOnClickListener(v -> {
            if (validateControls())
                addNewAddress();
        });

        MapImageView.setOnClickListener(v -> {
            Intent target = new Intent(this, MapActivity.class);
            // If a MapActivity is already in the task, this flag brings that instance to the front
            // instead of starting a new one.
            target.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(target, PLACE_PICKER_REQUEST);

        });

        AreaEditText.setOnClickListener(v -> {
            // Areas are requested per city, so without a city the spinner shakes and is scrolled
            // into view instead.
            if (CityId==-1){
                YoYo.with(Techniques.Shake).playOn(CitySpinner);
                focusOnView(CitySpinner);
            }else {
                Intent intent = new Intent(AddNewAddress.this, AreaActivity.class);
                intent.putExtra("CityId", CityId);
                startActivityForResult(intent, ariaFlag);
            }
        });

        // Home and Office put a fixed label into addressName and hide the field. Other clears the
        // field and shows it for typing. addressName is sent as Name in every case.
        addressLabelRG.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.homeRB:
                    addressName.setVisibility(View.GONE);
                    addressName.setText(getResources().getString(R.string.AddressHome_st));
                    break;
                case R.id.officeRB:
                    addressName.setText(getResources().getString(R.string.AddressOffice_st));
                    addressName.setVisibility(View.GONE);
                    break;
                case R.id.otherRB:
                    addressName.setText("");
                    addressName.setVisibility(View.VISIBLE);
                    break;
            }
        });
        // The listener is registered before this call, so any selection change made here runs
        // through the same label logic.
        addressLabelRG.check(R.id.homeRB);
    }

    private void addNewAddress() {
        RequestBody body = setAddressEntity();
        // setAddressEntity has already built the body at this point, even when the connectivity
        // check fails and nothing is sent.
        if(Dialogs.isConnectedDialog(this,false)) {
            // Any dialog still showing is dismissed before the field is replaced, so the old one
            // is not left open without a reference.
            if (loading!=null)
                loading.dismiss();
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 15000);
            RetrofitClient.getInstance(this).getAPIWorker().addNewAddress(body).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    // A null body means Retrofit got an unsuccessful or unparsable reply.
                    // ErrorUtils.parseError works from the raw response instead.
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // RESULT_OK tells the calling screen that an address was added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Only the first reported error's code and message are shown.
                            ErrorUtils.showErrorDialog(new WeakReference(AddNewAddress.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    }else {
                        ErrorUtils.parseError(response,new WeakReference(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading!=null)
                        loading.dismiss();
                    UtilityHelper.showToast(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st));
                }
            });


        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from either picker leaves the earlier values unchanged.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A missing extra defaults to 0.0, which validation treats as no location picked.
                latitude = data.getDoubleExtra("Latitude", 0.0d);
                longitude = data.getDoubleExtra("Longitude", 0.0d);
                String GlobalAddress = data.getStringExtra("GlobalAddress");

                // The picked text fills both the header label and the editable details field. Only
                // addressDetails is sent, and it includes any edits the user makes afterwards.
                addressDetails.setText(GlobalAddress);
                AddressTextView.setText(GlobalAddress);

            }
        } else if (requestCode == ariaFlag) {
            if (resultCode == RESULT_OK) {
                // A missing AreaId extra gives -1, so validation keeps failing until a real area
                // comes back.
                AreaId=data.getIntExtra("AreaId", -1);
                AreaEditText.setText(data.getStringExtra("AreaName"));
            }
        }
    }

    /**
     * initUI has to run before setEvents, because the listeners attach to views that initControls
     * finds after setContentView.
     */
    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler then applies
        // to uncaught exceptions on every thread, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddNewAddress.class, "AddNewAddress"));
        setContentView(R.layout.activity_add_new_address);

        initControls();

        // ToolBar
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        // A null language, or any value other than "ar" or "en", leaves the drawable's default
        // direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(),R.string.AddNewAddress_st,null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initControls() {
        addressName = findViewById(R.id.addressName);
        addressDetails = findViewById(R.id.addressDetails);
        CitySpinner = findViewById(R.id.CitySpinner);
        scrollview = findViewById(R.id.scrollview);
        saveButton = findViewById(R.id.saveButton);
        toolbar = findViewById(R.id.toolbar);
        AddressTextView = findViewById(R.id.AddressTextView);
        MapImageView = findViewById(R.id.MapImageView);
        BuildingNom = findViewById(R.id.BuildingNom);
        FloorNom = findViewById(R.id.FloorNom);
        ApartmentNom = findViewById(R.id.ApartmentNom);
        AreaEditText = findViewById(R.id.AreaEditText);
        UtilityHelper.tintWidget(addressName, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressDetails, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(BuildingNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(FloorNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(ApartmentNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(AreaEditText, UiConstants.Colors.colorBlack);

        addressLabelRG = findViewById(R.id.addressLabelRG);
        homeRB = findViewById(R.id.homeRB);
        officeRB = findViewById(R.id.officeRB);
        otherRB = findViewById(R.id.otherRB);

        // Only the building number field gets this input filter. The other fields accept any text.
        BuildingNom.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENARWithNumbers()});

    }

    /**
     * Uses the same pattern as addNewAddress: dismiss the old dialog, show a new one, post the
     * 15-second fallback, and cancel it in both callbacks.
     */
    private void initCitySpinner() {
        if(Dialogs.isConnectedDialog(this,true)) {
            if (loading!=null)
                loading.dismiss();
            loading=Dialogs.initLoadingDialog(this);
            loading.show();


            handler.postDelayed(runnable,15000);
            Call<CityItems> call = RetrofitClient.getInstance(this).getAPIWorker().getCitiesByCountryId(113);
            call.enqueue(new Callback<CityItems>() {
                @Override
                public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        cityItems = response.body();
                        // A succeeded reply with an empty city list is handled as an error, the
                        // same as a failed one. A reply without errors shows the generic one.
                        if (cityItems.getIsSucceeded() && cityItems.getCitiesList() != null && cityItems.getCitiesList().size() > 0) {
                            seCityAdapterList();
                        } else if (response.body().getErrors() != null && response.body().getErrors().size() > 0) {
                            ErrorUtils.showErrorDialog(new WeakReference(AddNewAddress.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference(AddNewAddress.this), 9001, null);
                        }
                    }else {
                        ErrorUtils.parseError(response,new WeakReference(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<CityItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    UtilityHelper.showToast(AddNewAddress.this,getResources().getString(R.string.SomeWrong_st));
                }
            });
        }

    }

    /**
     * The name list is rebuilt from scratch and the prompt is inserted afterwards, shifting every
     * city up by one. For cities A and B the list is [prompt, A, B], and choosing position 2 reads
     * getCitiesList().get(1), which is B.
     */
    private void seCityAdapterList() {
        if (cityItems.getCitiesList() != null) {
            if (cityNames != null)
                cityNames.clear();
            int size = cityItems.getCitiesList().size();
            for (int i = 0; i < size; i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            cityNames.add(0, getResources().getString(R.string.City_st));
            setSpinner(cityNames, CitySpinner);

            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                    // Any selection change clears the area, because an area picked earlier belongs
                    // to the previous city.
                    AreaId=-1;
                    // Position -1 and position 0 are both treated as "no city".
                    if (position == -1) {
                        CityId =-1;
                        AreaEditText.setText("");
                    } else if (position == 0) {
                        CityId =-1;
                        AreaEditText.setText("");
                    } else {
                        CityId = cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition()-1).getId();
                        AreaEditText.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    AreaId=-1;
                    CityId =-1;
                    AreaEditText.setText("");
                }
            });
            // Selecting 0 first starts the spinner on the prompt.
            CitySpinner.setSelection(0);
            // A size of 2 means the prompt plus exactly one city, so that only city is selected
            // automatically.
            if (cityNames.size() == 2)
                CitySpinner.setSelection(1);
        }

    }

    private void setSpinner(ArrayList<String> names, MaterialSpinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item2, names);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Clears any error shown on the spinner.
        spinner.setError(null);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: location, details of at
     * least 10 characters after trimming, city, area, a name of at least 3 characters when Other
     * is chosen, and a non-empty building number. The failing field is shaken and scrolled to. For
     * example, details of "Street 5" (8 characters) fail before the city is checked.
     */
    private boolean validateControls() {
        addressName.setError(null);
        addressDetails.setError(null);
        BuildingNom.setError(null);

        addressName.clearFocus();
        addressDetails.clearFocus();
        BuildingNom.clearFocus();

        // A location with either coordinate exactly 0.0 is rejected, so the map icon shakes and
        // the page scrolls to the top where the icon is.
        if (latitude!=0.0d && longitude!=0.0d) {
            if (addressDetails.getText().toString().trim().length() < 10) {
                addressDetails.setError(getResources().getString(R.string.minumumAdressDeatialsChar_st));
                YoYo.with(Techniques.Shake).playOn(addressDetails);
                focusOnView(addressDetails);
                addressDetails.requestFocus();
                return false;
            }
            else if (CityId ==-1){
                YoYo.with(Techniques.Shake).playOn(CitySpinner);
                focusOnView(CitySpinner);
                return false;
            }
            else if (AreaId ==-1){
                YoYo.with(Techniques.Shake).playOn(AreaEditText);
                focusOnView(AreaEditText);
                return false;
            }
            else if (otherRB.isChecked() && addressName.getText().toString().trim().length() < 3) {
                addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
                YoYo.with(Techniques.Shake).playOn(addressName);
                focusOnView(addressName);
                addressName.requestFocus();
                return false;
            }
            else if (BuildingNom.getText().toString().trim().length() < 1) {
                BuildingNom.setError(getResources().getString(R.string.minimumBuildingNumber_st));
                YoYo.with(Techniques.Shake).playOn(BuildingNom);
                focusOnView(BuildingNom);
                BuildingNom.requestFocus();
                return false;
            } else
                return true;
        }else {
            YoYo.with(Techniques.Shake).playOn(MapImageView);
            // The scroll is posted to the main thread's message queue, so it runs after the
            // current event has been handled.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0,0);
                }
            });
            return false;
        }
    }

    /**
     * Posts a smooth scroll to the view's bottom offset, so it runs after the current click or
     * validation pass has finished.
     */
    private void focusOnView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });
    }


    /**
     * Trims every text field. BuildingNumber is left out when it is empty, while Floor and
     * Apartment are sent even as empty strings. Returns null if a JSONException occurs.
     */
    private RequestBody setAddressEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("Address", addressDetails.getText().toString().trim());
            json.put("Name", addressName.getText().toString().trim());
            json.put("CityId", CityId);
            json.put("AreaId", AreaId);
            if (BuildingNom.getText().toString().trim().length() > 0)
                json.put("BuildingNumber", BuildingNom.getText().toString().trim());
            json.put("Floor", FloorNom.getText().toString().trim());
            json.put("Apartment", ApartmentNom.getText().toString().trim());
            json.put("Latitude", latitude);
            json.put("Longitude", longitude);
            return RequestBody.create(json.toString(),MediaType.parse("application/json; charset=utf-8"));

        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Wrapping the base context routes this activity's layout inflation through ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

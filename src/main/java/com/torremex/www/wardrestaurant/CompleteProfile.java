/*
 * Collects the user's first and last name, gender, birth date and marital status, plus spouse
 * birthday and anniversary dates when married, and posts them as a JSON profile update. initUI
 * wires the views, the two spinners and the click listeners in that order, since each later step
 * uses fields set by the earlier ones. The spinners write GenderId and StatusId, the date fields
 * share one picker routed by flag, and Save runs validateControls, then setProfileEntity, then the
 * network call. A ten-second handler timeout runs alongside the request, and both callbacks cancel
 * it; success marks the profile complete and moves on to ReferralCode.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * Both spinners use the same three-entry layout: a prompt at position 0, then two real
     * choices.
     */
    private MaterialSpinner GenderSpinner, StatusSpinner;
    /**
     * Ids sent to the server, kept as strings; empty means nothing chosen yet, which
     * validateControls rejects.
     */
    private String GenderId = "", StatusId = "";
    private EditText FirstName, LastName, birthday, SpouseBirthday, anniversaryBirthday;
    private Button buttonSave;
    private ScrollView scrollview;
    /**
     * Records which date field opened the shared picker: 0 birthday, 1 spouse birthday, any other
     * value the anniversary field; onDateSet reads it.
     */
    private int flag;
    static final int DATE_DIALOG_ID = 0;
    private MaterialDialog loading;
    /**
     * One picker instance serves all three date fields; it opens on year 2001 with month index 1
     * and day 1, and setEventsListner configures it further.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(
            CompleteProfile.this,
            2001, 1,
            1
    );


    @Override
    public void onDateSet(DatePickerDialog view, int year,
                          int monthOfYear, int dayOfMonth) {
        String month, day;
        // The picker's month is zero-based, so 1 is added; the parts are not zero-padded, so 0
        // January 2001 and day 5 give "2001-1-5".
        month = "" + (monthOfYear + 1);
        day = "" + dayOfMonth;
        String date = year + "-" + month + "-" + day;
        // Only the field whose click last set flag receives the date.
        if (flag == 0) {
            birthday.setText(date);
        } else if (flag == 1) {
            SpouseBirthday.setText(date);
        } else {
            anniversaryBirthday.setText(date);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {

        // Keeps the keyboard hidden on entry, even though initControls later gives FirstName
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the handler for uncaught exceptions on every thread in the process, not only
        // for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, CompleteProfile.class, "CompleteProfile"));

        // The layout must be set before initControls looks up views by id.
        setContentView(R.layout.complete_profile);

        initControls();
        initGenderSpinner();
        initStatusSpinner();
        setEventsListner();
    }


    private void setEventsListner() {

        final Calendar now = Calendar.getInstance();

        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        // Capping the picker at today's date prevents birth or anniversary dates in the future.
        dpd.setMaxDate(now);
        // Closes the picker when the activity pauses.
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(true);
        dpd.setAccentColor(Color.parseColor("#8c6e49"));


        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                flag = 0;
                // Each date field opens the same dpd instance under the same tag, after setting
                // flag so onDateSet knows where to write.
                dpd.show(getFragmentManager(), "Dialog");
            }
        });
        SpouseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                flag = 1;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });
        anniversaryBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 2;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is built or sent unless every required field passes validation.
                if (validateControls()) {
                    RequestBody requestBody = setProfileEntity();
                    // Only proceeds when Dialogs.isConnectedDialog returns true; otherwise the
                    // click does nothing more.
                    if (Dialogs.isConnectedDialog(CompleteProfile.this, false)) {
                        loading = Dialogs.initLoadingDialog(CompleteProfile.this);
                        loading.show();
                        // Arms the ten-second timeout runnable; both the response and the failure
                        // paths remove it, so it fires only if the request is still pending after
                        // 10000 ms.
                        handler.postDelayed(runnable, 10000);
                        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().updateProfile(requestBody).enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                handler.removeCallbacks(runnable);
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                // A null body, for example from a non-2xx status, only dismisses
                                // the loading dialog with no message.
                                if (response.body() != null) {
                                    if (response.body().getIsSucceeded()) {
                                        // Stores "isCompleted" as "true" before moving on;
                                        // finish() then removes this screen so back does not
                                        // return to it.
                                        UtilityHelper.putPref("isCompleted", "true", CompleteProfile.this);
                                        Intent i = new Intent(CompleteProfile.this, ReferralCode.class);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Toast.makeText(CompleteProfile.this, "Please Complete the Required Fields", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                handler.removeCallbacks(runnable);
                                // Network or parsing failures show a generic error toast and leave
                                // the form filled in for another attempt.
                                UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.SomeWrong_st));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the JSON body from the trimmed field values and the spinner ids; on a JSONException
     * it returns null instead of a body.
     */
    private RequestBody setProfileEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FirstName", FirstName.getText().toString().trim());
            jsonObject.put("LastName", LastName.getText().toString().trim());
            jsonObject.put("BirthDate", birthday.getText().toString().trim());
            // An optional date is sent only when its trimmed text is longer than one character, so
            // a hidden, empty spouse date is left out of the JSON.
            if (SpouseBirthday.getText().toString().trim().length() > 1) {
                jsonObject.put("WifeBirthdate", SpouseBirthday.getText().toString().trim());
            }
            if (anniversaryBirthday.getText().toString().trim().length() > 1) {
                jsonObject.put("AnniversaryDate", anniversaryBirthday.getText().toString().trim());
            }
            jsonObject.put("MaritalStatusId", StatusId);
            jsonObject.put("Gender", GenderId);
            // CountryId is sent as a fixed value, not read from any control.
            jsonObject.put("CountryId", "113");
            // Sends the JSON text with a UTF-8 JSON content type.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks fields top to bottom and stops at the first failure, shaking that control and
     * scrolling to it; spouse and anniversary dates are never required.
     */
    private boolean validateControls() {
        // Clearing focus first lets the later requestFocus call move the cursor to whichever name
        // field failed.
        FirstName.clearFocus();
        LastName.clearFocus();
        // A name must be at least three characters after trimming: empty input only shakes, while
        // "Al" (length 2) also shows the minimum-characters toast.
        if (FirstName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake)
                    .playOn(FirstName);
            FirstName.requestFocus();
            focusOnView(FirstName);
            return false;
        } else if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake)
                    .playOn(FirstName);
            FirstName.requestFocus();
            focusOnView(FirstName);
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        }
        if (LastName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake)
                    .playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            return false;
        } else if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake)
                    .playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        }
        // Gender and marital status pass only once a spinner listener has set a non-empty id,
        // meaning a real choice past the prompt.
        if (GenderId.matches("")) {
            YoYo.with(Techniques.Shake)
                    .playOn(GenderSpinner);
            focusOnView(GenderSpinner);
            return false;
        }
        if (birthday.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake)
                    .playOn(birthday);
            focusOnView(birthday);
            return false;
        }
        if (StatusId.matches("")) {
            YoYo.with(Techniques.Shake)
                    .playOn(StatusSpinner);
            focusOnView(StatusSpinner);
            return false;
        }
        return true;
    }

    /**
     * Posts the scroll to the main thread's queue so it runs after the current focus and layout
     * changes, then scrolls the ScrollView down to the view's bottom edge.
     */
    private final void focusOnView(View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    private void initStatusSpinner() {
        ArrayAdapter<String> adapter;
        // Shows Arabic labels when UserLanguage is "ar" and English labels otherwise, including
        // when it is null; the positions map to the same ids either way.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                String[] settingsitems = new String[]{"الحالة الإجتماعية", "أعزب", "متزوج"};
                adapter = new ArrayAdapter<String>(
                        this,
                        R.layout.spinner_item, settingsitems);
            } else {
                String[] settingsitems = {"Marital Status", "Single", "Married"};
                adapter = new ArrayAdapter<String>(
                        this,
                        R.layout.spinner_item, settingsitems);
            }

        } else {
            String[] settingsitems = {"Marital Status", "Single", "Married"};
            adapter = new ArrayAdapter<String>(
                    this,
                    R.layout.spinner_item, settingsitems);
        }
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Connecting the adapter to our spinner
        StatusSpinner.setAdapter(adapter);
        StatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and clears the id; only position 2 ("2") shows the
                // spouse and anniversary fields, and any other handled position hides them.
                if (position == 0) {
                    StatusId = "";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                } else if (position == 1) {
                    StatusId = "1";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                } else if (position == 2) {
                    StatusId = "2";
                    SpouseBirthday.setVisibility(View.VISIBLE);
                    anniversaryBirthday.setVisibility(View.VISIBLE);
                } else if (position == -1) {
                    StatusId = "";
                    SpouseBirthday.setVisibility(View.GONE);
                    anniversaryBirthday.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                StatusId = "";
            }
        });
        // Selecting the prompt at startup resets StatusId and keeps the married-only fields
        // hidden.
        StatusSpinner.setSelection(0);

    }


    private void initGenderSpinner() {
        ArrayAdapter<String> adapter;

        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                String[] settingsitems = new String[]{"الجنس", "ذكر", "أنثى"};
                adapter = new ArrayAdapter<String>(
                        this,
                        R.layout.spinner_item, settingsitems);
            } else {
                String[] settingsitems = {"Gender", "Male", "Female"};
                adapter = new ArrayAdapter<String>(
                        this,
                        R.layout.spinner_item, settingsitems);
            }

        } else {
            String[] settingsitems = {"Gender", "Male", "Female"};
            adapter = new ArrayAdapter<String>(
                    this,
                    R.layout.spinner_item, settingsitems);
        }
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Connecting the adapter to our spinner
        GenderSpinner.setAdapter(adapter);
        GenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mapping runs from position to id: the prompt gives an empty id, and the two
                // choices give "1" and "2".
                if (position == 0) {
                    GenderId = "";
                } else if (position == 1) {
                    GenderId = "1";
                } else if (position == 2) {
                    GenderId = "2";
                } else if (position == -1) {
                    GenderId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                GenderId = "";
            }
        });
        // Starts on the prompt so GenderId stays empty until the user picks a real option.
        GenderSpinner.setSelection(0);

    }

    private void initControls() {
        scrollview = findViewById(R.id.scrollview);
        GenderSpinner = findViewById(R.id.GenderSpinner);
        StatusSpinner = findViewById(R.id.StatusSpinner);
        FirstName = findViewById(R.id.FirstName);
        LastName = findViewById(R.id.LastName);
        birthday = findViewById(R.id.birthday);
        SpouseBirthday = findViewById(R.id.SpouseBirthday);
        anniversaryBirthday = findViewById(R.id.anniversaryBirthday);
        buttonSave = findViewById(R.id.buttonSave);
        FirstName.requestFocus();
        // The spouse and anniversary fields start hidden; only the married status choice reveals
        // them.
        SpouseBirthday.setVisibility(View.GONE);
        anniversaryBirthday.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen; Dialogs.cantBackDialog is shown
        // instead.
        Dialogs.cantBackDialog(CompleteProfile.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that layout inflation in this activity goes
        // through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Created with the activity, so it posts to the main thread that builds this activity.
     */
    private Handler handler = new Handler();
    /**
     * Timeout action: if a loading dialog exists it is dismissed with an error toast, otherwise
     * the activity is closed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.SomeWrong_st));
            } else {
                finish();
            }
        }
    };
}

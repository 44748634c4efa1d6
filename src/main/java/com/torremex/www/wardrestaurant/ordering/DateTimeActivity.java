/*
 * Lets the user pick a date on a month calendar and a half-hour time on a seek bar, within
 * ordering rules read from the OrderSetupItems JSON in the launching intent, and returns the
 * choice as a "StartDate" extra with RESULT_OK. onCreate works out the selectable date range and
 * the open weekdays. Each date choice runs checkTheDate, whose calculateDaySeekBar sets the day's
 * min and max slots and labels, and then ifDayIsToday sets the earliest allowed slot. The seek bar
 * listener labels the slot and keeps it at or above that earliest slot, and the proceed button
 * turns it into text. calculateDaySeekBar must run before ifDayIsToday, which compares against max
 * and offsets by min.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own date and month listener; onCreate registers this instance for both.
 */
public class DateTimeActivity extends AppCompatActivity implements OnDateSelectedListener, OnMonthChangedListener {

    private MaterialCalendarView mcv;
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private Button proceedButton;
    /**
     * NotAvailableLayout and TimeLayout are switched as a pair: each code path here that shows one
     * hides the other.
     */
    private RelativeLayout NotAvailableLayout;
    private LinearLayout TimeLayout;
    /**
     * One flag per Calendar.DAY_OF_WEEK value, Sunday (1) to Saturday (7). onCreate only ever sets
     * them to true, and nothing resets them.
     */
    private boolean Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday;
    private TextView StartText, EndText, SelectedText;
    private SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * The selected day's window as "HH:MM". end becomes "23:59" when the end hour is earlier than
     * the start hour.
     */
    private String start, end;
    private OrderSetupItems setupModel;
    /**
     * Chooses the delivery fields or the order fields of each rule, both for the weekday flags and
     * for the day's time window. It is false when the extra is absent.
     */
    private boolean isDelivery;
    private String TAG = "DateTimeActivity";

    // Times are counted in half-hour slots: slot / 2 is the hour.
    int step = 1;
    /**
     * Highest slot of the selected day; at this slot the label and the result show the day's end
     * time in place of the slot's own time. It stays 0 until calculateDaySeekBar runs.
     */
    int max = 0;
    /**
     * Lowest slot, the start time rounded up to the half hour; seek bar progress 0 maps to it.
     */
    int min = 0;
    /**
     * Whole days of lead time from the setup's minimum period in minutes; they push the first
     * selectable date forward.
     */
    private int MinimumPeriodToOrderInDays = 0;
    /**
     * Lead time in whole hours, set to 1 for periods of 0 to 59 minutes.
     */
    private int MinimumPeriodToOrderInHours = 0;
    /**
     * Hours left after whole days are taken out; 1500 minutes gives 25 - 24 = 1.
     */
    private int LeftMinimumPeriodToInHours = 0;
    /**
     * Earliest allowed slot on the selected date, set by ifDayIsToday and enforced by the seek bar
     * listener.
     */
    int progressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        String jsonInString = getIntent().getStringExtra("myJson");
        // The minimum-period check below reads setupModel without a null check, so the "myJson"
        // extra has to hold this object.
        setupModel = gson.fromJson(jsonInString, OrderSetupItems.class);
        Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();
        Log.e("setupModel", gsonPretty.toJson(setupModel));
        isDelivery = getIntent().getBooleanExtra("isDelivery", false);
        // initUI must come first, because setEvents and the listener calls use the views it finds;
        // setEvents also creates seekBarListener, which ifDayIsToday calls.
        initUI();
        setEvents();
        mcv.setOnDateChangedListener(this);
        mcv.setOnMonthChangedListener(this);
        // The period is in minutes. 0 to 59 becomes one hour; from 60 on it is truncated to whole
        // hours, so 150 gives 2. Negative values take the division path.
        if (setupModel.getMinimumPeriodToOrder() < 60 && setupModel.getMinimumPeriodToOrder() >= 0) {
            MinimumPeriodToOrderInHours = 1;
        } else {
            MinimumPeriodToOrderInHours = (setupModel.getMinimumPeriodToOrder() / 60);
        }
        // Days come from the raw minutes, so a period under 60 gives 0 days even though the hours
        // field is 1; 1500 minutes gives 1 day.
        MinimumPeriodToOrderInDays = setupModel.getMinimumPeriodToOrder() / 60 / 24;
        LeftMinimumPeriodToInHours = MinimumPeriodToOrderInHours - (24 * MinimumPeriodToOrderInDays);
        // These local Calendars hide the int slot fields min and max for the rest of onCreate.
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        // Without a delivery rule model no date range can be built, so the screen closes with a
        // toast and the caller gets the default cancelled result.
        if (setupModel.getDeliveryRuleModel() == null) {
            Toast.makeText(this, R.string.SomeWrong_st, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The first selectable date is today plus MinimumDayToOrder plus the lead days; with 2 and
        // 1 that is three days out.
        min.add(Calendar.DATE, setupModel.getDeliveryRuleModel().getMinimumDayToOrder() + MinimumPeriodToOrderInDays);
        // The last date is MaximumDayToOrder days after the first selectable date, not after
        // today.
        max.add(Calendar.DATE, (setupModel.getDeliveryRuleModel().getMinimumDayToOrder() + MinimumPeriodToOrderInDays) + setupModel.getDeliveryRuleModel().getMaximumDayToOrder());
        Date minDate = min.getTime();
        Date maxDate = max.getTime();
        // Weeks start on Friday in the month grid, and only dates inside the range can be picked.
        mcv.state().edit().setFirstDayOfWeek(Calendar.FRIDAY).setMinimumDate(minDate).setMaximumDate(maxDate).setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        mcv.setSelected(true);
        // The first selectable date is preselected, and its time range is built below through
        // checkTheDate and ifDayIsToday.
        mcv.setSelectedDate(minDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        if (setupModel != null && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel() != null) {
            // A rule's dayId sets the matching weekday flag when the rule allows delivery. Flags
            // only become true, so a day is open if any rule for it allows it.
            if (isDelivery) {
                for (int i = 0; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size(); i++) {
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Sunday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Monday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Tuesday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Wednesday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Thursday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Friday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanDeliver()) {
                        Saturday = true;
                    }
                }
            } else {
                // Same mapping, using getCanOrder in place of getCanDeliver.
                for (int i = 0; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size(); i++) {
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Sunday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Monday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Tuesday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Wednesday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Thursday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Friday = true;
                    } else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getCanOrder()) {
                        Saturday = true;
                    }
                }
            }
        }
        // The preselected date's weekday decides whether times are shown and fills min and max.
        // ifDayIsToday(true) then adds the lead time, because this is the first selectable date.
        checkTheDate(calendar.get(Calendar.DAY_OF_WEEK));
        ifDayIsToday(true);
    }

    private void setEvents() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot under the thumb; with step 1 this is min plus progress.
                int time = (min + (seekBar.getProgress() * step));
                // NotAvailableLayout is visible when the day is closed or no slot is left, so the
                // choice is refused with a toast.
                if (NotAvailableLayout.getVisibility() == View.VISIBLE) {
                    UtilityHelper.showToast(DateTimeActivity.this, getResources().getString(R.string.SelectDateTime_st));
                } else {
                    Intent intent = new Intent();
                    CalendarDay cl = mcv.getSelectedDate();
                    boolean padHour = false;
                    String timevalue = "";
                    // Slot to clock time: slot 19 gives hour 9, which is odd so ":30", and padding
                    // makes it "09:30".
                    int h = time / 2;
                    if (h < 10)
                        padHour = true;
                    if (time % 2 == 0) {
                        timevalue = h + ":00";
                    } else {
                        timevalue = h + ":30";
                    }
                    if (padHour) {
                        timevalue = "0" + timevalue;
                    }
                    // The last slot stands for the day's end time, so its exact "HH:MM" is sent;
                    // with end 22:45, slot 46 would otherwise read 23:00.
                    if (time == max) {
                        // The month is getMonth plus one, because CalendarDay counts months from
                        // zero like Calendar. Month and day are not zero-padded.
                        intent.putExtra("StartDate", cl.getYear() + "-" + (cl.getMonth() + 1) + "-" + cl.getDay() + "T" + end.substring(0, 5));
                    } else {
                        intent.putExtra("StartDate", cl.getYear() + "-" + (cl.getMonth() + 1) + "-" + cl.getDay() + "T" + timevalue);
                    }
                    // The only extra is "StartDate" in year-month-dayTHH:MM form.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int time = (min + (step * progress));
                // At the top slot the end time is shown in 12-hour form: 22:45 shows 10:45 PM,
                // 12:15 stays 12:15 PM and 00:30 shows 0:30 AM. The Arabic branch uses its own
                // suffix characters and passes the digits through replaceArabicNumbers.
                if (time == max) {
                    int endHour = Integer.parseInt(end.substring(0, 2));
                    if (endHour > 12)
                        endHour = endHour - 12;
                    if (GlobalConstants.UserLanguage.equals("ar")) {
                        SelectedText.setText(UtilityHelper.replaceArabicNumbers(endHour + ":" + end.substring(3, 5) + (Integer.parseInt(end.substring(0, 2)) >= 12 ? "\u0645 " : "\u0635 ")));
                    } else {
                        SelectedText.setText(endHour + ":" + end.substring(3, 5) + (Integer.parseInt(end.substring(0, 2)) >= 12 ? " PM" : " AM"));
                    }

                } else {
                    // Slot 24 is noon. Slots 24 and 25 show 12:00 and 12:30 PM; later slots drop
                    // 12 hours, so slot 31 becomes 7 and shows 3:30 PM.
                    if (time >= 24) {
                        time = time - 24;
                        if (time == 0) {
                            if (GlobalConstants.UserLanguage.equals("ar")) {
                                SelectedText.setText(UtilityHelper.replaceArabicNumbers("12:00" + "\u0645"));
                            } else {
                                SelectedText.setText("12:00" + " PM");
                            }
                        } else if (time == 1) {
                            if (GlobalConstants.UserLanguage.equals("ar")) {
                                SelectedText.setText(UtilityHelper.replaceArabicNumbers("12:30" + "\u0645"));
                            } else {
                                SelectedText.setText("12:30" + " PM");
                            }
                        } else if (time % 2 == 0) {
                            if (GlobalConstants.UserLanguage.equals("ar")) {
                                SelectedText.setText(UtilityHelper.replaceArabicNumbers((time / 2) + ":00" + "\u0645"));
                            } else {
                                SelectedText.setText((time / 2) + ":00" + " PM");
                            }
                        } else {
                            if (GlobalConstants.UserLanguage.equals("ar")) {
                                SelectedText.setText(UtilityHelper.replaceArabicNumbers((time / 2) + ":30" + "\u0645"));
                            } else {
                                SelectedText.setText((time / 2) + ":30" + " PM");
                            }
                        }
                    } else {
                        // Slots below 24 are morning: slot 19 shows 9:30 AM, and slots 0 and 1
                        // show 0:00 and 0:30 AM.
                        if (time % 2 == 0) {
                            if (GlobalConstants.UserLanguage.equals("ar")) {
                                SelectedText.setText(UtilityHelper.replaceArabicNumbers((time / 2) + ":00" + "\u0635"));
                            } else {
                                SelectedText.setText((time / 2) + ":00" + " AM");
                            }
                        } else {
                            if (GlobalConstants.UserLanguage.equals("ar")) {
                                SelectedText.setText(UtilityHelper.replaceArabicNumbers((time / 2) + ":30" + "\u0635"));
                            } else {
                                SelectedText.setText((time / 2) + ":30" + " AM");
                            }
                        }
                    }
                }
                // Keeps the thumb from going before the earliest slot. setProgress calls this
                // listener again with the new value, which relabels it. On dates other than the
                // first, progressTime is 1, so this only matters when the range starts at slot 0.
                if ((min + progress) < progressTime) {
                    seekBar.setProgress(progressTime - min);
                }
            }

            // Only progress changes matter; touch start and stop are ignored.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initUI() {
        setContentView(R.layout.activity_date_time);
        toolbar = findViewById(R.id.toolbar);
        mcv = findViewById(R.id.calendarView);
        StartText = findViewById(R.id.StartText);
        EndText = findViewById(R.id.EndText);
        SelectedText = findViewById(R.id.SelectedText);
        seekBar = findViewById(R.id.seekBar);
        seekBar.getProgressDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.SRC_IN);
        proceedButton = findViewById(R.id.proceedButton);
        NotAvailableLayout = findViewById(R.id.NotAvailableLayout);
        TimeLayout = findViewById(R.id.TimeLayout);
        // The navigation icon is a back arrow, mirrored for Arabic. A null language skips the
        // direction setting.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.SelectDateTime_st));
        // Back from the toolbar returns RESULT_CANCELED with no extras, so the caller gets no
        // StartDate.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Sets progressTime, the earliest slot, and then moves the thumb there or shows the
     * not-available view. isChecked is true only for the first selectable date, where the current
     * time and lead time apply. It reads min and max, so the day's range must already be built.
     */
    private void ifDayIsToday(boolean isChecked) {
        if (isChecked) {
            Calendar c = Calendar.getInstance();
            int hours = c.get(Calendar.HOUR_OF_DAY);
            // This is the earliest slot for the first selectable date: the current hour plus the
            // lead time. From 24 hours on, whole days have already moved the minimum date forward,
            // so only the leftover hours are added. Doubling and adding one lands on the half
            // hour. At 14:10 with a one-hour lead, hour 15 becomes slot 31, which is 15:30; past
            // the half hour, as at 14:50, the next slot (16:00) is the earliest.
            progressTime = MinimumPeriodToOrderInHours >= 24 ? hours + LeftMinimumPeriodToInHours : hours + MinimumPeriodToOrderInHours;
        } else {
            // Other dates allow every slot, and this becomes 1 after the doubling and the added
            // one below.
            progressTime = 0;
        }
        progressTime *= 2;
        progressTime += 1;
        // Minute 30 itself does not count as past, so at 14:30 with a one-hour lead the earliest
        // slot stays 31.
        if (isChecked && Calendar.getInstance().get(Calendar.MINUTE) > 30)
            progressTime++;

        Log.e(TAG, "progerssTime = " + progressTime + " max = " + max);

        // No slot from the earliest one on fits the day, so the picker is hidden even if
        // checkTheDate opened it. With a one-hour lead at 21:10 and end 22:00, slot 45 is past max
        // 44.
        if (progressTime > max) {
            TimeLayout.setVisibility(View.GONE);
            NotAvailableLayout.setVisibility(View.VISIBLE);
        } else {
            // A negative value, as when progressTime is 1 on a later date, is clamped to 0 by the
            // SeekBar, so the thumb goes to the first slot.
            seekBar.setProgress(progressTime - min);
            // setProgress calls the listener only for a new value, so the label is set here too.
            seekBarListener.onProgressChanged(seekBar, seekBar.getProgress(), false);
        }
    }

    /**
     * Runs on each date pick whatever the selected flag is. checkTheDate rebuilds the range, and
     * the lead time applies only when the date equals the calendar's minimum date.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        try {
            Calendar calendar = Calendar.getInstance(new Locale(GlobalConstants.UserLanguage));
            date.copyTo(calendar);
            checkTheDate(calendar.get(Calendar.DAY_OF_WEEK));
            // The minimum date is the first selectable date, which lead days can put after today,
            // yet it still gets the current-hour rule with leftover hours.
            if (mcv.getMinimumDate().equals(date)) {
                ifDayIsToday(true);
            } else {
                ifDayIsToday(false);
            }
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Maps the weekday number to its flag. An open day shows the picker and recomputes min, max
     * and the labels. A closed day only hides the picker, so min, max, start and end keep the
     * previous day's values. Numbers outside 1 to 7 change nothing.
     */
    private void checkTheDate(int day) {
        if (day == 7) {
            if (Saturday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(7);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (day == 1) {
            if (Sunday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(1);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (day == 2) {
            if (Monday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(2);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (day == 3) {
            if (Tuesday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(3);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (day == 4) {
            if (Wednesday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(4);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (day == 5) {
            if (Thursday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(5);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
        if (day == 6) {
            if (Friday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(6);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the selected day's slot range and the start and end labels from the first rule whose
     * dayId matches.
     */
    private void calculateDaySeekBar(int day) {
        int i = 0;
        // checkTheDate calls this only for a day whose flag was set from such a rule, so from
        // there the loop finds a match.
        for (i = 0; i < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size(); i++) {
            if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDayId() == day) {
                break;
            }
        }
        // Fall back to the first rule when no rule matches the day.
        if (i >= setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size()) {
            i = 0;
        }
        // isDelivery picks the delivery window; otherwise the order window is used.
        if (isDelivery) {
            start = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDeliveryFromTime();
        } else {
            start = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getOrderFromTime();
        }
        start = start.substring(0, 5);
        if (isDelivery) {
            end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getDeliveryToTime();
        } else {
            end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(i).getOrderToTime();
        }
        end = end.substring(0, 5);
        // The start hour is read here, and its minutes round the first slot up further down. Both
        // times need the "HH:MM" form with a two-digit hour, or substring and parseInt throw.
        min = Integer.parseInt(start.substring(0, 2));
        // End minutes past the half hour raise the last slot a full hour before doubling: end
        // 22:45 gives 23 and slot 46, end 22:30 gives 22 and slot 44.
        if (Integer.parseInt(end.substring(3, 5)) > 30) {
            max = 1;
        } else {
            max = 0;
        }
        max += Integer.parseInt(end.substring(0, 2));
        // Compared as hours, before doubling. An end hour below the start hour, as with start
        // 18:00 and end 02:00, stretches the day to slot 48, and the end shows as 23:59.
        if (max < min) {
            max = 24;
            end = "23:59";
        }
        max = max * 2;
        // Start minutes round up to the next half hour: 09:00 gives slot 18, 09:15 slot 19 and
        // 09:45 slot 20 (10:00).
        min = min * 2 + (Integer.parseInt(start.substring(3, 5)) + 29) / 30;
        int h = Integer.parseInt(start.substring(0, 2));
        // The start label keeps the raw minutes, not the rounded slot. Hour 12 stays 12 PM, and
        // hour 0 shows as 0.
        if (h >= 12) {
            if (h != 12)
                h = h - 12;
            if (GlobalConstants.UserLanguage.equals("ar")) {
                StartText.setText(UtilityHelper.replaceArabicNumbers(h + start.substring(2, 5)) + "\u0645");
            } else {
                StartText.setText(h + start.substring(2, 5) + " PM");
            }
        } else {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                StartText.setText(UtilityHelper.replaceArabicNumbers(h + start.substring(2, 5)) + "\u0635");
            } else {
                StartText.setText(h + start.substring(2, 5) + " AM");
            }
        }
        h = Integer.parseInt(end.substring(0, 2));
        // PM is decided before the hour is reduced, so 12 and the 23:59 fallback both read PM.
        boolean pm = h >= 12;
        if (h > 12)
            h = h - 12;
        if (GlobalConstants.UserLanguage.equals("ar")) {
            EndText.setText(UtilityHelper.replaceArabicNumbers(h + end.substring(2, 5)) + (pm ? "\u0645" : "\u0635"));
        } else {
            EndText.setText(h + end.substring(2, 5) + (pm ? " PM" : " AM"));
        }
        // One seek bar step per slot; start 09:15 and end 22:45 give (46 - 19) / 1 = 27.
        seekBar.setMax((max - min) / step);
    }

    /**
     * Month paging needs no action; the method exists for the listener interface.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }
}

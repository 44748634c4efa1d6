/*
 * Tests DateTimeActivity with the server's order-setup data, both on its own and as the time
 * picker launched from checkout. tapDay finds a calendar day view by walking the view tree and
 * calls its getDate by reflection, then clicks that view. open() passes the setup as JSON along
 * with the delivery or pickup mode. The checkout helpers and english() come from
 * CheckOutOrderTest.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.torremex.www.wardrestaurant.items.OrderDetailItems;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.ordering.DateTimeActivity;
import com.torremex.www.wardrestaurant.ordering.OrderSetupItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;

import static com.torremex.www.wardrestaurant.CheckOutOrderTest.api;
import static com.torremex.www.wardrestaurant.CheckOutOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedule time: ordering/DateTimeActivity with the server's order setup data. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeActivityTest {

    @Before
    public void english() {
        // Reuses the checkout test's English setup so that the time labels read as "AM"/"PM" text
        // in English.
        new CheckOutOrderTest().english();
    }

    /** Taps the day on the calendar, as the user does. */
    static void tapDay(Activity a, Calendar day) throws Exception {
        MaterialCalendarView mcv = a.findViewById(R.id.calendarView);
        // The calendar is moved to the day's month first, because only the shown month has day
        // views to click.
        mcv.setCurrentDate(day);
        ShadowLooper.idleMainLooper();
        View v = find(mcv, CalendarDay.from(day));
        assertTrue("day not offered", v != null && v.isEnabled());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, CalendarDay day) throws Exception {
        // Only shown DayViews are compared, which skips the days in hidden pages. A DayView is a
        // leaf, so a non-matching one returns null.
        if (v.getClass().getSimpleName().equals("DayView") && v.isShown()) {
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            return day.equals(date.invoke(v)) ? v : null;
        }
        // Depth-first search. The loop condition also ends at once for a view that is not a
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), day);
            if (found != null)
                return found;
        }
        return null;
    }

    static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    static String date(Calendar c) {
        // Adds 1 because Calendar months start at 0. Numbers are not zero-padded, so a date like
        // the 5th of January comes out as "2020-1-5".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    static DateTimeActivity open(OrderSetupItems setup, boolean delivery) {
        // The setup is passed as Gson JSON under "myJson", and "isDelivery" chooses between the
        // delivery hours and the pickup hours.
        return Robolectric.buildActivity(DateTimeActivity.class, new Intent().putExtra("myJson", new Gson().toJson(setup))
                .putExtra("isDelivery", delivery)).setup().get();
    }

    @Test
    public void scheduledTimeIsReturnedToCheckoutAndOrdered() throws Exception {
        Backend.signIn("0799000021");
        CheckOutOrderTest.addLine(14, 1, 4, 5.5, 33, 1);
        CheckOutOrder checkout = CheckOutOrderTest.open();
        checkout.findViewById(R.id.pickUpRadioButton).performClick();
        checkout.findViewById(R.id.LaterRadioButton).performClick();
        checkout.findViewById(R.id.SelectDateTimeLayout).performClick();
        // Uses the exact intent that checkout started for a result, so the reply can be matched to
        // it later.
        Intent start = shadowOf(checkout).getNextStartedActivityForResult().intent;

        DateTimeActivity picker = Robolectric.buildActivity(DateTimeActivity.class, start).setup().get();
        Calendar day = inDays(2);
        tapDay(picker, day);
        ((SeekBar) picker.findViewById(R.id.seekBar)).setProgress(39); // 19:30, brand 1 is open all day
        assertEquals("7:30 PM", text(picker, R.id.SelectedText));
        picker.findViewById(R.id.proceedButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is date(day) followed by "T" and the time in 24-hour form.
        assertEquals(date(day) + "T19:30", shadowOf(picker).getResultIntent().getStringExtra("StartDate"));

        shadowOf(checkout).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        CheckOutOrderTest.checkOut(checkout);
        CheckOutOrderTest.placed(checkout, DialogInterface.BUTTON_POSITIVE);
        OrderDetailItems order = CheckOutOrderTest.lastOrder();
        assertTrue(order.getIsScheduled());
        // The server stores the date with %tF, which zero-pads it as yyyy-MM-dd, and adds seconds.
        assertEquals(String.format("%tFT19:30:00", day), order.getDeliveryDate());
    }

    @Test
    public void offersAllowedDaysAndTheirTimeSlots() throws Exception {
        Backend.signIn("0799000022");
        // brand 2: delivery 11:00-22:30 and none on Fridays, pickup 10:00-23:00; 8 days offered
        OrderSetupItems setup = api().getOrderSetupData(2).execute().body();
        // Widens the booking window so that the coming Friday and the day after it can both be
        // offered.
        setup.getDeliveryRuleModel().setMaximumDayToOrder(8);
        Calendar friday = inDays(1);
        // Starts from tomorrow and moves forward to the next Friday, so that day is always in the
        // future.
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)
            friday.add(Calendar.DATE, 1);
        Calendar other = (Calendar) friday.clone();
        other.add(Calendar.DATE, 1);

        DateTimeActivity delivery = open(setup, true);
        tapDay(delivery, friday);
        // Friday has no delivery, so the day shows the not-available panel, and proceeding only
        // shows a toast.
        assertTrue(delivery.findViewById(R.id.NotAvailableLayout).isShown());
        delivery.findViewById(R.id.proceedButton).performClick();
        assertEquals(delivery.getString(R.string.SelectDateTime_st), ShadowToast.getTextOfLatestToast());
        assertFalse(delivery.isFinishing());
        tapDay(delivery, other);
        assertTrue(delivery.findViewById(R.id.TimeLayout).isShown());
        assertEquals("11:00 AM", text(delivery, R.id.StartText));
        assertEquals("10:30 PM", text(delivery, R.id.EndText));
        SeekBar bar = delivery.findViewById(R.id.seekBar);
        assertEquals(22, bar.getMax()); // half-hour slots 11:00 .. 22:00
        bar.setProgress(22);
        delivery.findViewById(R.id.proceedButton).performClick();
        // At the top of the bar, position 22, the returned time is the 22:30 shown in EndText.
        assertEquals(date(other) + "T22:30", shadowOf(delivery).getResultIntent().getStringExtra("StartDate"));

        DateTimeActivity pickup = open(setup, false);
        tapDay(pickup, friday);
        // Pickup hours also cover Friday, so the same day does offer a time.
        assertTrue(pickup.findViewById(R.id.TimeLayout).isShown());
        assertEquals("10:00 AM", text(pickup, R.id.StartText));
        ViewGroup toolbar = pickup.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick(); // back returns nothing
        assertTrue(pickup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pickup).getResultCode());
        assertNull(shadowOf(pickup).getResultIntent());
    }

    @Test
    public void wholeDayLeadTimeAndEachDaysOwnOpeningTime() throws Exception {
        Backend.signIn("0799000023");
        OrderSetupItems setup = api().getOrderSetupData(1).execute().body(); // brand 1 takes orders all day
        // 1440 minutes is a full day of lead time, so the first time offered is this time
        // tomorrow.
        setup.setMinimumPeriodToOrder(1440);
        DateTimeActivity tomorrow = open(setup, false);
        assertTrue(tomorrow.findViewById(R.id.TimeLayout).isShown()); // from this time tomorrow on

        setup = api().getOrderSetupData(2).execute().body(); // pickup 10:00-23:00
        Calendar other = inDays(3);
        // Only the definition whose DayId equals Calendar.DAY_OF_WEEK three days from now changes,
        // to open at 09:00 and close at 22:00.
        for (OrderSetupItems.DeliveryRuleModel.DeliveryRuleDefinitionsModel day : setup.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel())
            if (day.getDayId() == other.get(Calendar.DAY_OF_WEEK)) {
                day.setOrderFromTime("09:00:00");
                day.setOrderToTime("22:00:00");
            }
        DateTimeActivity pickup = open(setup, false);
        tapDay(pickup, inDays(2));
        assertEquals("10:00 AM", text(pickup, R.id.SelectedText));
        // Moving to that day keeps the bar at position 0, so the selected time becomes that day's
        // own opening time rather than 10:00.
        tapDay(pickup, other); // the bar stays at its start
        assertEquals("9:00 AM", text(pickup, R.id.SelectedText));
    }
}

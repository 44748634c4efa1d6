/*
 * Fills in and submits the profile-completion screen under Robolectric against the Backend
 * replacement, then checks what the server stored and where the screen went next. open() signs in,
 * marks the profile incomplete and builds the activity. type, select and pick fill the form.
 * user() reads a private field of the server's record for a phone number. The default
 * uncaught-exception handler is saved before each test and put back after it.
 */
package com.torremex.www.wardrestaurant;

import android.app.Application;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The profile form against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler handler;
    private CompleteProfile screen;

    @Before
    public void setUp() {
        // Saved here and restored in tearDown, so that a handler replaced during a test does not
        // carry over into later tests.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void open(String phone) throws Exception {
        Backend.signIn(phone);
        // The screen is opened as it is for a user whose profile is not yet complete.
        UtilityHelper.putPref("isCompleted", "false", app);
        screen = Robolectric.buildActivity(CompleteProfile.class).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private void select(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Runs the main looper 100 ms ahead so that the spinner's selection callback, which is
        // posted, has run before the next step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Opens the date picker from the field and confirms the date it offers. */
    private void pick(int field) {
        screen.findViewById(field).performClick();
        // Runs the pending fragment transaction so that the picker tagged "Dialog" can be found
        // right away.
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Dialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Runs the dismissal transaction after the OK click so that the next pick starts with no
        // picker open.
        screen.getFragmentManager().executePendingTransactions();
    }

    private static Object user(String phone, String field) throws Exception {
        // The server keeps its users in a map keyed by phone number, and the wanted field is
        // private, so it is read by reflection.
        Object user = ((Map<?, ?>) SplashTest.server("users")).get(phone);
        Field f = user.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(user);
    }

    @Test
    public void formIsSavedAndOpensReferralCode() throws Exception {
        open("0796000011");
        type(R.id.FirstName, "Sami");
        type(R.id.LastName, "Odeh");
        select(R.id.GenderSpinner, 1);
        pick(R.id.birthday);
        // Status position 2 is what makes the spouse birthday field appear, and it starts out
        // GONE.
        select(R.id.StatusSpinner, 2);
        pick(R.id.SpouseBirthday);
        pick(R.id.anniversaryBirthday);
        screen.findViewById(R.id.buttonSave).performClick();
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ReferralCode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", UtilityHelper.getPref("isCompleted", app));
        JsonObject sent = (JsonObject) user("0796000011", "profile");
        // Each pick confirms the date the picker offers, so the birth date and the anniversary
        // date are stored as the same value.
        assertEquals("2001-2-1", sent.get("BirthDate").getAsString());
        assertEquals("2001-2-1", sent.get("AnniversaryDate").getAsString());
        // The gender and marital status ids sent match the spinner positions chosen, 1 and 2.
        assertEquals("1 2", sent.get("Gender").getAsString() + " " + sent.get("MaritalStatusId").getAsString());
    }

    @Test
    public void incompleteFormSendsNothingAndBackIsRefused() throws Exception {
        open("0796000012");
        assertEquals(View.GONE, screen.findViewById(R.id.SpouseBirthday).getVisibility());
        type(R.id.LastName, "Odeh");
        screen.findViewById(R.id.buttonSave).performClick();
        // With the first name empty, the save shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
        type(R.id.FirstName, "Al");
        screen.findViewById(R.id.buttonSave).performClick();
        // A two-letter first name is refused with the minimum-length toast.
        assertEquals(app.getString(R.string.minumumChar_st), ShadowToast.getTextOfLatestToast());
        type(R.id.FirstName, "Sami");
        pick(R.id.birthday);
        select(R.id.StatusSpinner, 1);
        screen.findViewById(R.id.buttonSave).performClick();
        // no gender: none of the tries showed the loading dialog or sent the form
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof MaterialDialog);
        // No activity was started either, so the form was never accepted.
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Youcantgoback_st), dialog.getTitleView().getText().toString());
        // Back is refused with a dialog and the screen stays open.
        assertFalse(screen.isFinishing());
    }
}

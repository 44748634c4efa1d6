/*
 * Drives the SignUp screen under Robolectric against the in-process server. A number is typed and
 * sent, the code the server issued is read back with Backend.smsCode, and the test checks which
 * screen opens and what session and profile preferences are stored. The helpers type, sendNumber
 * and verify run in that order, and each waits on Backend.await for the asynchronous reply before
 * the next step. The error cases force an expired code by editing the server's
 * pending-verification map, which they reach through SplashTest.server. The default
 * uncaught-exception handler is saved before each test and restored after it.
 */
package com.torremex.www.wardrestaurant;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up by SMS code against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler handler;
    private SignUp screen;

    @Before
    public void setUp() throws Exception {
        // Put back in tearDown, so that a process-wide crash handler installed by a screen does
        // not stay active for later tests.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Backend.start();
        // setup() runs the activity through create, start and resume, so its views can be found
        // and clicked.
        screen = Robolectric.buildActivity(SignUp.class).setup().get();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private void sendNumber(String phone) throws Exception {
        type(R.id.MobileNumber, phone);
        screen.findViewById(R.id.sendButton).performClick();
        // The code layout becomes visible only after the send request has been answered. Waiting
        // for it keeps verify from racing that reply.
        Backend.await(() -> screen.findViewById(R.id.codeLayout).getVisibility() == View.VISIBLE);
    }

    private String verify(String code) throws Exception {
        type(R.id.VerificationCode, code);
        screen.findViewById(R.id.verifyButton).performClick();
        // peek leaves the intent queued while the wait condition is checked.
        // getNextStartedActivity then removes it, so the next assertion sees only a newer start.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks the screen's button and returns the error dialog's text, "<code> <message>". */
    static String error(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        String oops = screen.getString(R.string.Oops_st);
        Backend.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog whose title begins with the Oops text counts. This skips
            // unrelated dialogs and any earlier error dialog that has already closed.
            return d.isShowing() && ((MaterialDialog) d).getTitleView().getText().toString().startsWith(oops);
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Dismissing the dialog here means the next call to error() waits for a new dialog instead
        // of matching this one.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The title is "<Oops> <code>", so cutting off the Oops text and one space leaves the
        // code. For example, "Oops 5" becomes "5", and the content text is then appended.
        return dialog.getTitleView().getText().toString().substring(oops.length() + 1) + " " + dialog.getContentView().getText();
    }

    @Test
    public void codeGivesSessionAndOpensCompleteProfile() throws Exception {
        sendNumber("0796000001");
        // A number seen for the first time has no completed profile, so verification leads to
        // CompleteProfile and stores isCompleted as "false".
        assertEquals(CompleteProfile.class.getName(), verify(Backend.smsCode("0796000001")));
        assertNotNull(UtilityHelper.getSessionToken(app));
        assertEquals("false", UtilityHelper.getPref("isCompleted", app));
    }

    @Test
    public void completedProfileGoesToMaster() throws Exception {
        // Signs in and completes the profile directly through the API, so that the server already
        // holds a completed profile for this number.
        Backend.signIn("0796000002");
        String profile = "{\"FirstName\":\"Sami\",\"LastName\":\"Odeh\",\"BirthDate\":\"1990-5-4\",\"Gender\":\"1\",\"MaritalStatusId\":\"1\"}";
        assertTrue(RetrofitClient.getInstance(app).getAPIWorker().updateProfile(RequestBody.create(profile,
                MediaType.parse("application/json; charset=utf-8"))).execute().body().getIsSucceeded());
        // Clearing the local flag makes the later "true" come from the verification reply, not
        // from a value left over from an earlier step.
        UtilityHelper.putPref("isCompleted", null, app);
        sendNumber("0796000002");
        assertEquals(Master.class.getName(), verify(Backend.smsCode("0796000002")));
        assertEquals("true", UtilityHelper.getPref("isCompleted", app));
    }

    @Test
    public void refusedNumberAndCodesShowTheirErrors() throws Exception {
        // Sending with an empty number sets a field error and shows no dialog.
        screen.findViewById(R.id.sendButton).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.MobileNumber)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        sendNumber("0796000003");
        String code = Backend.smsCode("0796000003");
        // Appending a digit makes the code one character longer, so it can never match. For
        // example, "1234" becomes "12341", which gives error 5.
        type(R.id.VerificationCode, code + "1");
        assertEquals("5 " + app.getString(R.string.ErrorInvalidVerificationCode_st), error(screen, R.id.verifyButton));
        // A resend asked for straight after the first send is refused with code 8.
        assertEquals("8 " + app.getString(R.string.ErrorResendActivationCodePeriod_st), error(screen, R.id.resendButton));
        @SuppressWarnings("unchecked")
        Map<String, JsonObject> pending = (Map<String, JsonObject>) SplashTest.server("pending");
        // Backend.start() returns the server object whose monitor handle() also takes, so this
        // edit cannot interleave with a request. Setting Expiry to 0 makes the code already out of
        // date.
        synchronized (Backend.start()) {
            for (JsonObject v : pending.values())
                if (v.get("Phone").getAsString().equals("0796000003"))
                    v.addProperty("Expiry", 0L);
        }
        type(R.id.VerificationCode, code);
        // The correct code now gets error 6, and no session token is saved.
        assertEquals("6 " + app.getString(R.string.ErrorExpiredVerificationCode_st), error(screen, R.id.verifyButton));
        assertNull(UtilityHelper.getSessionToken(app));
    }

    @Test
    public void skipEntersMasterAsGuestWhereGuardedButtonsAskToSignUp() throws Exception {
        screen.findViewById(R.id.skipButton).performClick();
        Intent master = shadowOf(app).getNextStartedActivity();
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        // Master receives openAppCount even when the user skips sign-up, and the test builds
        // Master from that same intent.
        assertTrue(master.hasExtra("openAppCount"));
        Master home = Robolectric.buildActivity(Master.class, master).setup().get();
        // As a guest, the basket button shows the sign-up dialog; its positive button opens
        // SignUp.
        home.findViewById(R.id.basket).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.SignDialogTitle_st), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of the ReferralCode screen against the test backend. Users are signed in
 * through Backend, and their own codes are fetched through the app's APIWorker. One test enters
 * another user's code and checks that the referrer's balance rises; the other walks through the
 * refused codes and then the skip button. The default uncaught exception handler is saved before
 * each test and restored after it.
 */
package com.torremex.www.wardrestaurant;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.torremex.www.wardrestaurant.restful.APIWorker;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The referral code step against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ReferralCodeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved in setUp and put back in tearDown, so a handler set during one test does not reach
     * later tests.
     */
    private Thread.UncaughtExceptionHandler handler;
    private ReferralCode screen;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private APIWorker api() {
        return RetrofitClient.getInstance(app).getAPIWorker();
    }

    /** Signs the phone in and returns its own referral code. */
    private String signIn(String phone) throws Exception {
        Backend.signIn(phone);
        // The code is read while this phone is the signed-in user, so it is that user's own code.
        return api().getUserCode().execute().body().getData();
    }

    private void enter(String code) {
        ((EditText) screen.findViewById(R.id.ReferralCodeEdit)).setText(code);
    }

    private void assertMasterOpened() {
        Intent master = shadowOf(app).getNextStartedActivity();
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        // Both ways out of the screen launch Master with the openAppCount extra.
        assertTrue(master.hasExtra("openAppCount"));
    }

    @Test
    public void anotherUsersCodeRewardsTheReferrerAndOpensMaster() throws Exception {
        String code = signIn("0796000021");
        // Kept so the test can switch back to the referrer after the second sign-in replaces the
        // session.
        String referrer = UtilityHelper.getSessionToken(app);
        int before = api().getUserLoyaltyData().execute().body().getBalance();
        signIn("0796000022");
        screen = Robolectric.buildActivity(ReferralCode.class).setup().get();
        enter(code);
        screen.findViewById(R.id.submitButton).performClick();
        // The submit is asynchronous; peek leaves the intent in place for assertMasterOpened to
        // take.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertMasterOpened();
        // Restoring the token makes the next API call run as the referrer.
        UtilityHelper.putPref("SessionToken", referrer, app);
        assertTrue(api().getUserLoyaltyData().execute().body().getBalance() > before);
    }

    @Test
    public void unknownOwnAndSecondCodesShowErrorsAndSkipGoesOn() throws Exception {
        String other = signIn("0796000023");
        String own = signIn("0796000024");
        // The second user enters the first user's code through the API, so the screen's later
        // attempt with it hits the already-entered rule.
        assertTrue(api().putReferralCode(other).execute().body().getIsSucceeded());
        screen = Robolectric.buildActivity(ReferralCode.class).setup().get();
        enter("NOSUCH");
        // Each error shows the server's numeric code followed by its message: 9 for an unknown
        // code, 11 for one's own code and 10 for a second entry.
        assertEquals("9 " + app.getString(R.string.ErrorReferralCodeNotExist_st), SignUpTest.error(screen, R.id.submitButton));
        enter(own);
        assertEquals("11 " + app.getString(R.string.ErrorSelfUserCode_st), SignUpTest.error(screen, R.id.submitButton));
        enter(other);
        assertEquals("10 " + app.getString(R.string.ErrorAlreadyEnteredReffarlCode_st), SignUpTest.error(screen, R.id.submitButton));
        screen.findViewById(R.id.skipButton).performClick();
        assertMasterOpened();
    }
}

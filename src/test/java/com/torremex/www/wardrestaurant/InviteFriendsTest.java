/*
 * Checks that the invite screen shows the user's code and shares the invite. A stored code of
 * "null" makes the screen fetch the code again, show it and store it in preferences. Send then
 * offers the invite text with the code through a chooser. The expected code and text are read from
 * the same API client first, so the assertions follow whatever the backend returns.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.restful.APIWorker;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void showsCodeAndSharesInvite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend.signIn("0797000401");
        // a stored "null" counts as no code: it is fetched again
        UtilityHelper.putPref("UserCode", "null", app);
        APIWorker api = RetrofitClient.getInstance(app).getAPIWorker();
        String code = api.getUserCode().execute().body().getData();
        String text = api.getSystemResource(2).execute().body().getData();
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        TextView shown = invite.findViewById(R.id.UserCode);
        // Both the code label and the activity's private inviteText field fill in after replies
        // arrive, so the test waits for both before it taps send.
        Backend.await(() -> code.equals(shown.getText().toString()) && !"".equals(MasterTest.field(invite, "inviteText")));
        assertEquals(code, UtilityHelper.getPref("UserCode", app));

        // Send wraps an ACTION_SEND intent in a chooser, so the outer intent's action is checked
        // first and the inner one is taken from EXTRA_INTENT.
        invite.findViewById(R.id.sendButton).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the invite text, then the code in parentheses with one space on each
        // side: text T and code C give "T ( C )".
        assertEquals(text + " ( " + code + " )", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

package com.torremex.www.wardrestaurant;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.restful.APIWorker;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Shared steps of the loyalty, rewards, notification and check-in tests. */
final class LoyaltyHelp {

    private LoyaltyHelp() {
    }

    /** The app as Splash leaves it with English chosen: the stored language and the header value. */
    static TestRule english() {
        return new ExternalResource() {
            private int saved;

            @Override
            protected void before() {
                saved = GlobalConstants.UserLanguageValue;
                GlobalConstants.UserLanguageValue = 2;
                UtilityHelper.putPref("UserLanguage", "en", RuntimeEnvironment.getApplication());
            }

            @Override
            protected void after() {
                GlobalConstants.UserLanguageValue = saved;
            }
        };
    }

    static APIWorker api() {
        return RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getAPIWorker();
    }

    /** n check-ins at branch 5 sent as Master sends them: each one a visit, its points and a notification. */
    static void checkIns(int n) throws Exception {
        for (int i = 0; i < n; i++)
            api().postCheckInResturantCustomer(RequestBody.create("{\"BranchId\":\"5\",\"TableNumber\":\"1\",\"DoesCustomerRequestRedemption\":\"false\"}",
                    MediaType.parse("application/json; charset=utf-8"))).execute();
    }

    /**
     * A list the backend replacement keeps for the user ("wallet", "checkIns"...), for what only a branch's
     * staff or the passing days change there.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> serverList(String phone, String name) throws Exception {
        Field users = backend.StubServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<String, Object>) users.get(Backend.start())).get(phone);
        Field list = user.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<T>) list.get(user);
    }

    /** Scrolls the list to the row (header rows counted) and returns its view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

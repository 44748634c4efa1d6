package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torremex.www.wardrestaurant.restful.APIWorker;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StubServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Tests' link to the backend replacement: started once in-process on a free port, the app's
 * base-URL preference pointed at it, and the main looper run while real replies arrive.
 */
public final class Backend {
    private static StubServer server;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Backend() {
    }

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            }, true));
            server = StubServer.start(0);
        }
        UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:" + server.port() + "/api/", RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Signs the phone number in as SignUp does, through the app's own client (synchronous calls),
     * and stores the session as a completed profile. Returns the session token.
     */
    public static String signIn(String phone) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        start();
        APIWorker api = RetrofitClient.getInstance(context).getAPIWorker();
        String body = new JSONObject().put("CountryId", "113").put("MobileNumber", phone).toString();
        String tempToken = api.postVerifyMobileNumber(RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")))
                .execute().body().getData();
        String token = api.getValidationCode(smsCode(phone), tempToken).execute().body().getSessionToken();
        UtilityHelper.putPref("SessionToken", token, context);
        UtilityHelper.putPref("isCompleted", "true", context);
        return token;
    }

    /** The last code the server's SMS stand-in printed for this phone number. */
    public static String smsCode(String phone) {
        String text;
        synchronized (printed) {
            text = printed.toString();
        }
        Matcher m = Pattern.compile("\\[SMS] to " + Pattern.quote(phone) + ": verification code (\\w+)").matcher(text);
        String code = null;
        while (m.find())
            code = m.group(1);
        return code;
    }

    /** Runs the main looper, letting real time pass for network replies, until done holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Takes the device's network away, or gives it back, as Connectivity.isConnected sees it. */
    public static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager.getActiveNetworkInfo())
                .setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Points the app at a closed port on this machine, so that each call fails on the network; start() points it back. */
    public static void unreachable() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:" + port + "/api/", RuntimeEnvironment.getApplication());
    }

    /** Points the app at a path of the server that answers each call with HTTP 404 and no body; start() points it back. */
    public static void errorStatus() throws Exception {
        UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:" + start().port() + "/images/", RuntimeEnvironment.getApplication());
    }
}

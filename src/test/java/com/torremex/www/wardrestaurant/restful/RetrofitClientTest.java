/*
 * Checks which headers RetrofitClient's API calls carry. BaseUrl is pointed at a loopback
 * ServerSocket, and the raw request head that arrives there is read back. headOf accepts one
 * connection on a worker thread, answers "{}" so that the blocking execute() on the test thread
 * can return, and then hands back the head it read. The test sends two calls through the same
 * socket: an ordinary call must carry the stored SessionToken and the language, and
 * getNewAccessToken must carry only the token passed to it.
 */
package com.torremex.www.wardrestaurant.restful;

import android.content.Context;

import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /** Sends the call to a one-request server at the base-URL setting and returns the request head it read. */
    private static String headOf(final ServerSocket server, Call<?> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> head = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Socket socket = server.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                StringBuilder text = new StringBuilder();
                // Stops at the first empty line, which ends the HTTP headers, so any request body
                // is not read.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                    text.append(line).append('\n');
                OutputStream out = socket.getOutputStream();
                // Content-Length 2 matches "{}". Connection: close stops the client from reusing
                // the socket, so the next call needs a new accept on the same ServerSocket.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes("UTF-8"));
                out.close();
                socket.close();
                return text.toString();
            }
        });
        call.execute();
        executor.shutdown();
        // get() rethrows any failure from the worker as an ExecutionException, so a broken
        // exchange fails the test.
        return head.get();
    }

    @Test
    public void everyCallCarriesSessionAndLanguageButLoginKeepsItsOwnToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; its number then goes into BaseUrl.
        ServerSocket server = new ServerSocket(0);
        UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:" + server.getLocalPort() + "/api/", context);
        UtilityHelper.putPref("SessionToken", "user-token", context);
        // The value put here must come back as the "UserLanguage: 2" header.
        GlobalConstants.UserLanguageValue = 2;
        APIWorker api = RetrofitClient.getInstance(context).getAPIWorker();

        String head = headOf(server, api.getUserLoyaltyData());
        assertTrue(head, head.startsWith("GET /api/Profile/GetUserLoyaltyData "));
        assertTrue(head, head.contains("SessionToken: user-token\n"));
        assertTrue(head, head.contains("UserLanguage: 2\n"));

        // The token passed to this call replaces the stored one: the head contains "own-token" and
        // no "user-token".
        head = headOf(server, api.getNewAccessToken("own-token"));
        assertTrue(head, head.contains("SessionToken: own-token\n"));
        assertFalse(head, head.contains("user-token"));
        server.close();
    }
}

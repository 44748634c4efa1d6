package com.torremex.www.wardrestaurant.restful;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the app. The base URL is the string resource base_url unless the
 * preference "BaseUrl" holds another; the client is rebuilt when that value changes.
 */
public class RetrofitClient {

    /**
     * Set by getInstance; ends with "/" because the APIWorker paths have no leading slash.
     */
    public static String BASE_URL;
    private static RetrofitClient instance;

    private final Context context;
    private final APIWorker apiWorker;

    private RetrofitClient(final Context context) {
        this.context = context;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder()
                                .header("UserLanguage", String.valueOf(GlobalConstants.UserLanguageValue));
                        // Security/Login sends its own SessionToken header, which is kept.
                        String sessionToken = UtilityHelper.getSessionToken(context);
                        if (sessionToken != null && request.header("SessionToken") == null)
                            builder.header("SessionToken", sessionToken);
                        return chain.proceed(builder.build());
                    }
                })
                .build();

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        apiWorker = retrofit.create(APIWorker.class);
    }

    public static synchronized RetrofitClient getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        String baseUrl = UtilityHelper.getPref("BaseUrl", appContext);
        if (baseUrl == null)
            baseUrl = appContext.getString(R.string.base_url);
        if (instance == null || instance.context != appContext || !baseUrl.equals(BASE_URL)) {
            BASE_URL = baseUrl;
            instance = new RetrofitClient(appContext);
        }
        return instance;
    }

    public APIWorker getAPIWorker() {
        return apiWorker;
    }
}

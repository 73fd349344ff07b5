/*
 * Reports an app launch to the usage-record endpoint. recordAppLaunch builds a JSON body with the
 * current time, a fixed app name and the channel from MyApplication, then posts it asynchronously
 * through a shared OkHttp client that logs its traffic via ApiLoggingInterceptor. No Authorization
 * header is sent, and the result never reaches the caller.
 */
package com.zenviria.workshop.network;

import android.content.Context;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * App 使用统计接口：上报应用启动等使用记录
 * 接口：POST /api/app-usage/record，无需鉴权（单例模式）
 */
public class AppUsageApiClient {

    private static final String TAG = "AWorkShop AppUsage";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String RECORD_URL = ApiConstants.BASE_URL + "/api/app-usage/record";

    private static volatile AppUsageApiClient instance;
    private final OkHttpClient client;

    /**
     * The constructor is public, so callers can create clients beyond the shared one returned by
     * getInstance.
     */
    public AppUsageApiClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new ApiLoggingInterceptor(TAG))
                .build();
    }

    /**
     * Double-checked locking on the volatile field creates the shared client lazily and only once,
     * even when callers arrive concurrently.
     */
    public static AppUsageApiClient getInstance() {
        if (instance == null) {
            synchronized (AppUsageApiClient.class) {
                if (instance == null) {
                    instance = new AppUsageApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 上报应用启动记录（在 App 启动时调用，不等待结果）
     */
    public void recordAppLaunch(Context context) {
        // A null context makes the call a no-op.
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        try {
            JSONObject params = new JSONObject();
            params.put("timestamp", System.currentTimeMillis());
            params.put("appName", "一个工坊");
            // The channel stays an empty string unless the application context is a MyApplication
            // that returns a non-null channel.
            String channel = "";
            if (appContext instanceof MyApplication) {
                String c = ((MyApplication) appContext).getChannel();
                channel = c != null ? c : "";
            }
            params.put("channel", channel);

            Request request = new Request.Builder()
                    .url(RECORD_URL)
                    .addHeader("Content-Type", "application/json")
                    .post(RequestBody.create(JSON, params.toString()))
                    .build();

            // The call is queued and the method returns at once. Failures are only logged, and
            // responses are closed without reading the body or checking the status.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.Sming("app-usage/record failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Exception e) {
            // Exceptions while building the JSON body or the request are logged rather than
            // thrown.
            LogUtils.Sming("app-usage/record build failed", e);
        }
    }
}

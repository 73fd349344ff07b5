/*
 * Sends the app's account requests to one backend over a single shared OkHttp client. It can swap
 * a WeChat authorization code for login data, refresh the signed-in user's profile, or delete the
 * account. Every request is asynchronous. OkHttp runs the callbacks on its own worker threads, and
 * each result is reposted through a main-looper Handler, so the caller's callback always runs on
 * the UI thread. Profile refresh and deletion read the bearer token from UserManager and post an
 * error without sending anything when it is missing. A successful refresh writes the returned user
 * info into UserManager before it reports success.
 */
package com.zenviria.workshop.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.model.LoginData;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.model.WeChatLoginResponse;
import com.zenviria.workshop.model.WeChatUserInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatApiClient {
    private static final String TAG = "AWorkShop WeChatApiClient";

    /**
     * Built once in the constructor and shared by every request, so all calls get the same
     * 15-second connect and read timeouts and the same interceptor.
     */
    private final OkHttpClient client;
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper; every result passes through it, so callbacks may touch views
     * directly.
     */
    private final Handler mainHandler;
    /**
     * Content type for the login body, which is the only request here that sends one.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static WeChatApiClient instance;

    // 单例模式
    public static WeChatApiClient getInstance() {
        // Creates the single instance lazily on the first call. The inner check under the class
        // lock makes sure that two concurrent first calls construct it only once, and later calls
        // return the stored object without locking.
        if (instance == null) {
            synchronized (WeChatApiClient.class) {
                if (instance == null) {
                    instance = new WeChatApiClient();
                }
            }
        }
        return instance;
    }

    private WeChatApiClient() {
        // 初始化 OkHttpClient，设置超时时间
        this.client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new ApiLoggingInterceptor(TAG))
                .build();

        // 初始化主线程 Handler，用于回调 UI
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * For each login request, one of these two methods is posted to the main thread, and only when
     * a non-null callback was passed.
     */
    public interface LoginCallback {
        void onSuccess(LoginData data);
        void onError(String message);
    }

    /**
     * Builds a JSON body from the code and the device details, posts it to the login endpoint and
     * reports the parsed LoginData or an error message. context is used only synchronously, to
     * read the package name and version, so the pending call does not hold it.
     */
    public void loginWithWeChatCode(Context context, String code, LoginCallback callback) {
        // 获取应用信息
        String packageName = context.getPackageName();
        // Fallback version sent when the package lookup below fails; in that case packageName also
        // keeps the value from context.getPackageName().
        String appVersion = "1.0.0";
        try {
            android.content.pm.PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            packageName = pInfo.packageName;
        } catch (Exception ignored) {}

        // Example: a device with model X1 running release 13 sends "X1 / Android 13".
        String deviceInfo = android.os.Build.MODEL + " / Android " + android.os.Build.VERSION.RELEASE;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("appId", "YOUR_WECHAT_APP_ID");
            jsonBody.put("code", code);
            jsonBody.put("platform", "Android");
            jsonBody.put("appVersion", appVersion);
            jsonBody.put("channel", "AWorkShop"); // AWorkShop 渠道
            jsonBody.put("packageName", packageName);
            jsonBody.put("deviceInfo", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create(MediaType, String) encodes the string with the charset named in JSON, here UTF-8.
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());

        Request request = new Request.Builder()
                .url(ApiConstants.BASE_URL + "/api/auth/wechat/login")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.Sming("Login request failed", e);
                postError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any non-2xx status is reported together with its code, and the body is never
                // read.
                if (!response.isSuccessful()) {
                    LogUtils.Sming("Login HTTP error: " + response.code());
                    postError(callback, "服务异常, HTTP状态码: " + response.code());
                    return;
                }

                // This read sits outside the try, so an IOException while reading propagates out
                // of onResponse instead of becoming the parse error message.
                String responseBody = response.body().string();
                try {
                    WeChatLoginResponse loginResponse = gson.fromJson(responseBody, WeChatLoginResponse.class);
                    // Gson returns null for an empty body, which leads to the fixed unknown-error
                    // text; a parsed response that is not successful forwards the server's own
                    // message.
                    if (loginResponse != null && loginResponse.isSuccess()) {
                        postSuccess(callback, loginResponse.getData());
                    } else {
                        String msg = loginResponse != null ? loginResponse.getMessage() : "未知错误";
                        postError(callback, msg);
                    }
                } catch (Exception e) {
                    LogUtils.Sming("JSON parsing error", e);
                    postError(callback, "解析数据异常");
                }
            }
        });
    }

    /**
     * Drops the result when no callback was given; otherwise it is deferred to the main thread and
     * runs after this worker callback has returned.
     */
    private void postError(LoginCallback callback, String message) {
        if (callback != null) {
            mainHandler.post(() -> callback.onError(message));
        }
    }

    private void postSuccess(LoginCallback callback, LoginData data) {
        if (callback != null) {
            mainHandler.post(() -> callback.onSuccess(data));
        }
    }

    public interface RefreshProfileCallback {
        void onSuccess();
        void onError(String message);
    }

    public void refreshUserProfile(RefreshProfileCallback callback) {
        String token = UserManager.getInstance().getToken();
        // Without a token, no request is made, but the error is still posted, so the callback
        // never runs synchronously inside this call.
        if (token == null || token.isEmpty()) {
            if (callback != null) mainHandler.post(() -> callback.onError("未登录"));
            return;
        }

        Request request = new Request.Builder()
                .url(ApiConstants.BASE_URL + "/api/user/info")
                .addHeader("Authorization", "Bearer " + token)
                .get()
                .build();

        // Unlike login, the HTTP status is never checked here; success is decided only by the code
        // and data fields in the body.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.Sming("Refresh profile failed", e);
                if (callback != null) {
                    mainHandler.post(() -> callback.onError("网络请求失败"));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = response.body().string();
                try {
                    UserInfoApiResponse resp = gson.fromJson(responseBody, UserInfoApiResponse.class);
                    // Example: a body of {"code":200,"data":null} still counts as a failure,
                    // because data must be present before UserManager is updated.
                    if (resp != null && resp.code == 200 && resp.data != null) {
                        UserManager.getInstance().updateUserInfo(resp.data);
                        if (callback != null) mainHandler.post(() -> callback.onSuccess());
                    } else {
                        if (callback != null) mainHandler.post(() -> callback.onError("获取用户信息失败"));
                    }
                } catch (Exception e) {
                    LogUtils.Sming("Parse refresh profile error", e);
                    if (callback != null) mainHandler.post(() -> callback.onError("解析失败"));
                }
            }
        });
    }

    /**
     * Gson mapping for the profile response; only code and data are read, and other fields in the
     * JSON are ignored.
     */
    private static class UserInfoApiResponse {
        @com.google.gson.annotations.SerializedName("code")
        int code;
        @com.google.gson.annotations.SerializedName("data")
        WeChatUserInfo data;
    }

    /**
     * Gson mapping for the delete response; only code and message are read.
     */
    private static class SimpleCodeResponse {
        @com.google.gson.annotations.SerializedName("code")
        int code;
        @com.google.gson.annotations.SerializedName("message")
        String message;
    }

    public interface DeleteAccountCallback {
        void onSuccess();
        void onError(String message);
    }

    /**
     * 注销当前登录用户账号
     */
    public void deleteAccount(DeleteAccountCallback callback) {
        // Same token guard as refreshUserProfile: no request is sent, and the error is posted to
        // the main thread.
        String token = UserManager.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            if (callback != null) {
                mainHandler.post(() -> callback.onError("未登录"));
            }
            return;
        }

        Request request = new Request.Builder()
                .url(ApiConstants.BASE_URL + "/api/user/account")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .delete()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.Sming("Delete account failed", e);
                if (callback != null) {
                    mainHandler.post(() -> callback.onError("网络请求失败"));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A missing body becomes an empty string, which Gson maps to null, so it falls
                // through to the empty-body check below.
                String responseBody = response.body() != null ? response.body().string() : "";
                try {
                    SimpleCodeResponse resp = gson.fromJson(responseBody, SimpleCodeResponse.class);
                    // Success is decided in this order: a body with code 200, whatever the HTTP
                    // status; otherwise a 2xx status with an empty or blank body; otherwise an
                    // error carrying the server message or a default text. Example: HTTP 204 with
                    // no body gives resp null and an empty string, so onSuccess is posted.
                    boolean ok = resp != null && resp.code == 200;
                    if (ok) {
                        if (callback != null) mainHandler.post(callback::onSuccess);
                    } else if (response.isSuccessful() && (responseBody == null || responseBody.trim().isEmpty())) {
                        if (callback != null) mainHandler.post(callback::onSuccess);
                    } else {
                        String msg = resp != null && resp.message != null ? resp.message : "注销失败";
                        if (callback != null) mainHandler.post(() -> callback.onError(msg));
                    }
                } catch (Exception e) {
                    LogUtils.Sming("Parse delete account response", e);
                    // When the body cannot be parsed, the HTTP status alone decides, and any 2xx
                    // still counts as a completed deletion.
                    if (response.isSuccessful()) {
                        if (callback != null) mainHandler.post(callback::onSuccess);
                    } else {
                        if (callback != null) mainHandler.post(() -> callback.onError("注销失败"));
                    }
                }
            }
        });
    }
}

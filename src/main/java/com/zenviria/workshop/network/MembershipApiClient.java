/*
 * Calls the membership backend for three steps of a purchase: listing plans, creating a WeChat
 * prepay order and confirming a paid order. Each public method delegates to an internal variant
 * that takes an isRetry flag. The internal method reads the JWT from UserManager and sends an
 * asynchronous OkHttp request. If TokenRefreshHelper treats the response body as a JWT error, it
 * refreshes the token synchronously on the callback thread and resends once with isRetry set.
 * Every outcome is delivered on the main thread, and a confirmed order also triggers a user
 * profile refresh before success is reported.
 */
package com.zenviria.workshop.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.model.MembershipPlansResponse;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.model.VipPlan;
import com.zenviria.workshop.model.WeChatPrepayResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 微信会员后台接口调用封装 (单例)
 * 提供获取套餐、创建预支付订单、确认订单等接口。
 *
 * Token 管理约束：
 * - 本类不做任何 Token 持久化，只在构建请求时从 UserManager 读取 Token。
 * - 当检测到 JWT 失效时，尝试调用刷新接口换取新 Token 并重试一次，刷新失败时上报错误。
 */
public class MembershipApiClient {

    private static final String TAG = "AWorkShop MembershipApi";
    private final OkHttpClient client;
    /**
     * Every callback is posted to the main looper, so UI code can handle results directly.
     */
    private final Handler mainHandler;
    private final Gson gson;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static volatile MembershipApiClient instance;

    /**
     * Requests time out after 15 seconds to connect or read, and all traffic passes through the
     * logging interceptor.
     */
    public MembershipApiClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new ApiLoggingInterceptor(TAG))
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    /**
     * Lazily creates one shared instance with double-checked locking on a volatile field; the
     * public constructor still allows extra instances.
     */
    public static MembershipApiClient getInstance() {
        if (instance == null) {
            synchronized (MembershipApiClient.class) {
                if (instance == null) {
                    instance = new MembershipApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * 获取会员套餐列表
     */
    public void fetchMembershipPlans(final String appId, final PlansCallback callback) {
        fetchMembershipPlansInternal(appId, callback, false);
    }

    /**
     * isRetry is false on the first call and true on the single resend after a token refresh,
     * which prevents a second refresh for the same request.
     */
    private void fetchMembershipPlansInternal(final String appId, final PlansCallback callback, final boolean isRetry) {
        // A null or empty appId fails before any request is sent, and the error is still delivered
        // on the main thread.
        if (appId == null || appId.isEmpty()) {
            postPlansError(callback, "appId 无效");
            return;
        }

        // HttpUrl.parse returns null when BASE_URL is not a valid http or https URL, and that case
        // is reported as a configuration error.
        HttpUrl httpUrl = HttpUrl.parse(ApiConstants.BASE_URL + "/api/app-membership/plans");
        if (httpUrl == null) {
            postPlansError(callback, "接口地址配置错误");
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // addQueryParameter percent-encodes the appId before appending it to the query string.
        urlBuilder.addQueryParameter("appId", appId);

        Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build())
                .get();

        // 手动从 UserManager 中拿 JWT Token 放在 Authorization 中 (如果有登录的话)
        String token = UserManager.getInstance().getToken();
        // The plans request is sent even without login; the Authorization header is added only
        // when a non-empty token exists.
        if (token != null && !token.isEmpty()) {
            requestBuilder.addHeader("Authorization", "Bearer " + token);
        }

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Sming("fetchMembershipPlans failed", e);
                postPlansError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string before any check, so every later step reuses
                // that string instead of reading the stream again.
                String body = response.body() != null ? response.body().string() : "";

                // A non-2xx status fails at once with the code in the message, so the JWT check
                // below runs only on successful HTTP responses.
                if (!response.isSuccessful()) {
                    postPlansError(callback, "服务器错误(" + response.code() + ")");
                    return;
                }

                // JWT 失效时尝试刷新 Token 并重试一次
                if (TokenRefreshHelper.isJwtError(body) && !isRetry) {
                    LogUtils.Sming("fetchMembershipPlans: JWT 失效，尝试刷新 token");
                    // tryRefreshToken blocks the OkHttp callback thread while it calls the refresh
                    // endpoint. On success the whole request is rebuilt, so it picks up the new
                    // token from UserManager.
                    if (TokenRefreshHelper.tryRefreshToken()) {
                        fetchMembershipPlansInternal(appId, callback, true);
                        return;
                    } else {
                        postPlansError(callback, "登录已过期，请重新登录");
                        return;
                    }
                }

                try {
                    // Gson maps the body to MembershipPlansResponse. Malformed JSON throws and is
                    // reported as a parse error, while an empty body yields null and falls into
                    // the failure branch.
                    MembershipPlansResponse plansResponse = gson.fromJson(body, MembershipPlansResponse.class);
                    if (plansResponse != null && plansResponse.isSuccess()) {
                        postPlansSuccess(callback, plansResponse.getPlans());
                    } else {
                        // The server message is used when it is present and non-empty; otherwise a
                        // fixed fallback text is used.
                        String msg = (plansResponse != null && plansResponse.getMessage() != null && !plansResponse.getMessage().isEmpty())
                                ? plansResponse.getMessage() : "获取套餐失败";
                        postPlansError(callback, msg);
                    }
                } catch (Exception e) {
                    LogUtils.Sming("Parse membership plans error", e);
                    postPlansError(callback, "解析数据异常");
                }
            }
        });
    }

    /**
     * 微信支付预支付下单
     * @param planId 选择的套餐 ID
     */
    public void createWeChatPrepay(int planId, final PrepayCallback callback) {
        createWeChatPrepayInternal(planId, callback, false);
    }

    private void createWeChatPrepayInternal(int planId, final PrepayCallback callback, final boolean isRetry) {
        // Prepay requires login: without a stored token it fails before the request is built.
        String token = UserManager.getInstance().getToken();
        // Logs "***" when a token is present and the raw null or empty value otherwise, so the
        // token text itself is not written to the log here.
        LogUtils.Sming(" createWeChatPrepayInternal token =" + (token != null && !token.isEmpty() ? "***" : token));
        if (token == null || token.isEmpty()) {
            postPrepayError(callback, "请先登录");
            return;
        }

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("planId", planId);
            // The body carries the chosen plan and the WeChat open-platform AppId from
            // ApiConstants.
            params.put("appId", ApiConstants.WECHAT_OPEN_APP_ID);
        } catch (Exception e) {
            postPrepayError(callback, "参数错误");
            return;
        }

        Request request = new Request.Builder()
                .url(ApiConstants.BASE_URL + "/api/app-membership/wechat/prepay")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(JSON, params.toString()))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Sming("Prepay failed", e);
                postPrepayError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the plans call, this callback does not check the HTTP status, so any
                // status code reaches the JWT check and JSON parsing.
                String body = response.body().string();

                // JWT 失效时尝试刷新 Token 并重试一次
                if (TokenRefreshHelper.isJwtError(body) && !isRetry) {
                    LogUtils.Sming("createWeChatPrepay: JWT 失效，尝试刷新 token");
                    if (TokenRefreshHelper.tryRefreshToken()) {
                        // planId is passed again, so the retry sends an identical body with the
                        // refreshed token.
                        createWeChatPrepayInternal(planId, callback, true);
                        return;
                    } else {
                        postPrepayError(callback, "登录已过期，请重新登录");
                        return;
                    }
                }

                try {
                    WeChatPrepayResponse prepayResponse = gson.fromJson(body, WeChatPrepayResponse.class);
                    if (prepayResponse != null && prepayResponse.isSuccess()) {
                        postPrepaySuccess(callback, prepayResponse);
                    } else {
                        // On a business failure the server message is passed through unchanged.
                        String msg = prepayResponse != null ? prepayResponse.getMessage() : "获取支付信息失败";
                        postPrepayError(callback, msg);
                    }
                } catch (Exception e) {
                    LogUtils.Sming("Parse prepay error", e);
                    postPrepayError(callback, "解析数据异常");
                }
            }
        });
    }

    /**
     * 支付成功后同步服务器状态并刷新本地用户权益
     * @param transactionId 可选
     */
    public void confirmOrder(String orderNo, String transactionId, final ConfirmCallback callback) {
        confirmOrderInternal(orderNo, transactionId, callback, false);
    }

    private void confirmOrderInternal(final String orderNo, String transactionId, final ConfirmCallback callback, final boolean isRetry) {
        // Confirmation also requires a stored token and fails with a login prompt when it is
        // missing.
        String token = UserManager.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            postConfirmError(callback, "请先登录");
            return;
        }

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("orderNo", orderNo);
            // A null transactionId is sent as an empty string, while orderNo is sent exactly as
            // given.
            params.put("transactionId", transactionId != null ? transactionId : "");
        } catch (Exception e) {
            postConfirmError(callback, "参数错误");
            return;
        }

        // The confirm endpoint is under /api/membership, not /api/app-membership like the plans
        // and prepay endpoints.
        Request request = new Request.Builder()
                .url(ApiConstants.BASE_URL + "/api/membership/wechat/confirm")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(JSON, params.toString()))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Sming("Confirm failed", e);
                postConfirmError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                // JWT 失效时尝试刷新 Token 并重试一次
                if (TokenRefreshHelper.isJwtError(body) && !isRetry) {
                    LogUtils.Sming("confirmOrder: JWT 失效，尝试刷新 token");
                    if (TokenRefreshHelper.tryRefreshToken()) {
                        confirmOrderInternal(orderNo, transactionId, callback, true);
                        return;
                    } else {
                        postConfirmError(callback, "登录已过期，请重新登录");
                        return;
                    }
                }

                try {
                    JSONObject json = new JSONObject(body);
                    // A missing code defaults to 500 and is treated as failure; only code 200 in
                    // the body counts as confirmed.
                    int code = json.optInt("code", 500);
                    String msg = json.optString("message", "未知错误");

                    if (code == 200) {
                        // After confirmation, the user profile is refreshed through
                        // WeChatApiClient. onSuccess is posted whether that refresh succeeds or
                        // fails, since the server has already reported code 200 for the order.
                        WeChatApiClient.getInstance().refreshUserProfile(new WeChatApiClient.RefreshProfileCallback() {
                            @Override
                            public void onSuccess() {
                                mainHandler.post(() -> {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                Log.w(TAG, "Refresh UserManager after confirm failed: " + error + ", still notifying success");
                                mainHandler.post(() -> {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                });
                            }
                        });
                    } else {
                        postConfirmError(callback, msg);
                    }
                } catch (Exception e) {
                    // Invalid JSON in the body, or any exception thrown while starting the profile
                    // refresh, ends in a parse error.
                    LogUtils.Sming("Parse confirm error", e);
                    postConfirmError(callback, "解析数据异常");
                }
            }
        });
    }

    // --- Main 线程回调 ---

    private void postPrepaySuccess(final PrepayCallback callback, final WeChatPrepayResponse response) {
        // Each helper posts to the main looper and checks the callback for null inside the posted
        // task, so a null callback silently drops the result.
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onSuccess(response);
            }
        });
    }

    private void postPrepayError(final PrepayCallback callback, final String error) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    private void postConfirmError(final ConfirmCallback callback, final String error) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    private void postPlansSuccess(final PlansCallback callback, final List<VipPlan> plans) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onSuccess(plans);
            }
        });
    }

    private void postPlansError(final PlansCallback callback, final String error) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    // --- 回调接口 ---

    public interface PlansCallback {
        /**
         * Called on the main thread, either with the plans parsed from a successful response or
         * with a user-facing error text.
         */
        void onSuccess(List<VipPlan> plans);
        void onError(String error);
    }

    public interface PrepayCallback {
        /**
         * onSuccess receives the whole parsed WeChatPrepayResponse, so the caller reads the
         * payment fields from it.
         */
        void onSuccess(WeChatPrepayResponse response);
        void onError(String error);
    }

    public interface ConfirmCallback {
        /**
         * onSuccess carries no data and fires after the profile refresh attempt, whatever that
         * attempt's outcome.
         */
        void onSuccess();
        void onError(String error);
    }
}

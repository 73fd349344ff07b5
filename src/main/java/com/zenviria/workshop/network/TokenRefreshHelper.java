/*
 * Detects expired or invalid JWTs from response text and exchanges the stored refresh token for
 * new tokens. isJwtError is a pure keyword test. tryRefreshToken reads the login_data JSON from
 * the user_manager preferences and posts the refresh token to REFRESH_TOKEN_URL with a blocking
 * call on a dedicated OkHttp client. It then writes the new tokens back to the preferences and
 * into UserManager. Callers run the check, then the refresh, on a background thread, and resend
 * their request once on success.
 */
package com.zenviria.workshop.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.model.UserManager;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JWT Token 自动刷新工具类
 *
 * 用于在 MembershipApiClient 等网络层检测到 Token 失效时，
 * 自动尝试用 refreshToken 换取新的 token，实现无感刷新。
 *
 * 使用方式：
 * 1. 在 onResponse 收到响应 body 后 → 调用 {@link #isJwtError(String)} 检测
 * 2. 调用 {@link #tryRefreshToken()} 尝试刷新，成功后重试一次
 */
public final class TokenRefreshHelper {

    private static final String TAG = "TokenRefresh";
    private static final String SP_NAME = "user_manager";
    private static final MediaType JSON_MEDIA = MediaType.get("application/json; charset=utf-8");

    private static final Gson gson = new Gson();
    /**
     * This client has no logging interceptor, so refresh traffic is not logged through
     * ApiLoggingInterceptor.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private TokenRefreshHelper() {}

    // ==================== JWT 错误检测 ====================

    /**
     * 判断接口响应 body 是否为 JWT 过期或签名错误（按关键字忽略大小写匹配）
     *
     * @param responseBody 接口返回的 JSON 字符串
     * @return true 表示 JWT 已失效或签名错误
     */
    public static boolean isJwtError(String responseBody) {
        // A null body is never treated as a JWT error, so callers go on to normal parsing.
        if (responseBody == null) return false;
        String lower = responseBody.toLowerCase();
        // Matching is case-insensitive and checks substrings anywhere in the body; for example, a
        // message "JWT expired", or any field whose text contains "jwt", returns true.
        return lower.contains("jwt")
                || lower.contains("token expired")
                || lower.contains("signature does not match")
                || lower.contains("invalid token")
                || lower.contains("token is no longer valid")
                || lower.contains("expired or invalid");
    }

    // ==================== Token 刷新 ====================

    /**
     * 尝试用本地保存的 refreshToken 刷新 Token 并持久化更新
     *
     * 流程：
     * 1. 从 SharedPreferences 读取 LoginData JSON，提取 refreshToken
     * 2. POST /api/auth/token/refresh，Authorization: Bearer {refreshToken}
     * 3. 解析新 token + refreshToken，写回 SharedPreferences
     *
     * 此方法设计为同步阻塞调用，应在后台线程使用。
     *
     */
    public static boolean tryRefreshToken() {
        // Reads the user_manager preferences file through the application context; a missing
        // login_data entry reads as an empty string.
        SharedPreferences sp = MyApplication.getAppContext()
                .getApplicationContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        // 1) 读取 LoginData JSON
        String loginJson = sp.getString("login_data", "");
        if (loginJson.isEmpty()) {
            LogUtils.Sming(TAG + ": LoginData 为空，无法刷新");
            return false;
        }

        // 2) 解析 refreshToken
        LoginDataDto loginData;
        try {
            // Malformed login JSON is reported as a failed refresh rather than thrown.
            loginData = gson.fromJson(loginJson, LoginDataDto.class);
        } catch (Exception e) {
            LogUtils.Sming(TAG + ": 解析 LoginData 失败", e);
            return false;
        }

        // Without a refresh token nothing is sent, and the caller gets false.
        String refreshToken = loginData.refreshToken;
        if (refreshToken == null || refreshToken.isEmpty()) {
            LogUtils.Sming(TAG + ": refreshToken 为空");
            return false;
        }

        // 3) 同步请求刷新接口（调用工坊服务器）
        Request request = new Request.Builder()
                .url(ApiConstants.REFRESH_TOKEN_URL)
                .addHeader("Authorization", "Bearer " + refreshToken)
                .post(RequestBody.create(JSON_MEDIA, ""))
                .build();

        try {
            // execute() blocks until the refresh endpoint answers or the 10-second timeouts
            // expire; the request carries the refresh token as a Bearer value and an empty JSON
            // body.
            Response response = client.newCall(request).execute();
            // A non-2xx status returns false without reading the body.
            if (!response.isSuccessful()) {
                LogUtils.Sming(TAG + ": 刷新接口 HTTP " + response.code());
                return false;
            }

            String respBody = response.body() != null ? response.body().string() : "";
            RefreshResponse refreshResp = gson.fromJson(respBody, RefreshResponse.class);

            // Success also requires code 200 in the body and a non-null data object; for example,
            // {"code":401} returns false and logs the message.
            if (refreshResp == null || refreshResp.code != 200 || refreshResp.data == null) {
                LogUtils.Sming(TAG + ": 刷新业务失败 " + (refreshResp != null ? refreshResp.message : "未知"));
                return false;
            }

            // 4) 写回新 token
            String newToken = refreshResp.data.token;
            String newRefreshToken = refreshResp.data.refreshToken;
            // Each token is replaced only when the response supplies a non-empty value, so a reply
            // without a new refresh token keeps the old one.
            if (newToken != null && !newToken.isEmpty()) {
                loginData.token = newToken;
            }
            if (newRefreshToken != null && !newRefreshToken.isEmpty()) {
                loginData.refreshToken = newRefreshToken;
            }

            // Re-parsing the original JSON as a JsonObject keeps every other login field, and only
            // token and refreshToken are overwritten.
            JsonObject stored = gson.fromJson(loginJson, JsonObject.class);
            stored.addProperty("token", loginData.token);
            stored.addProperty("refreshToken", loginData.refreshToken);
            // apply() writes to disk asynchronously, but later reads of the in-memory preferences
            // already see the new value. UserManager is then given the raw values from the
            // response, not the merged ones kept above.
            sp.edit().putString("login_data", gson.toJson(stored)).apply();

            // 5) 同步内存中的 UserManager
            UserManager.getInstance().updateToken(newToken,newRefreshToken);

            LogUtils.Sming(TAG + ": Token 刷新成功");
            return true;

        } catch (Exception e) {
            // Network errors and response parse failures both end here and return false.
            LogUtils.Sming(TAG + ": 刷新请求异常", e);
            return false;
        }
    }

    /**
     * Token 刷新结果回调（包含 refreshToken）
     */
    public interface OnTokenRefreshed {
        void onRefreshed(String token, String refreshToken);
    }

    // ==================== 内部 DTO ====================

    /**
     * LoginData 简化版（仅解析 refreshToken / token）
     */
    private static class LoginDataDto {
        /**
         * Only the two token fields are mapped; Gson ignores the rest of the stored login JSON.
         */
        @SerializedName("token")
        String token;
        @SerializedName("refreshToken")
        String refreshToken;
    }

    /**
     * Refresh 接口响应
     * { "code": 200, "data": { "token": "...", "refreshToken": "..." }, "message": "..." }
     */
    private static class RefreshResponse {
        @SerializedName("code")
        int code;
        @SerializedName("data")
        RefreshData data;
        @SerializedName("message")
        String message;
    }

    private static class RefreshData {
        @SerializedName("token")
        String token;
        @SerializedName("refreshToken")
        String refreshToken;
    }
}

/*
 * Client for the anniversary REST endpoints: create, list, detail, update and delete. It is used
 * as a lazily created singleton. Each public method first checks that UserManager has a token and
 * otherwise reports a login error without any network call. Requests are enqueued on one shared
 * OkHttp client. The response body is parsed as a {code, message, data} envelope, with a fallback
 * to a bare object or array. Every outcome is posted to the main looper, and the caller's callback
 * may be null.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.network.ApiConstants;
import com.zenviria.workshop.network.ApiLoggingInterceptor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 纪念日 API 客户端。
 */
public class AnniversaryApiClient {
    private static final String TAG = "Sming AnniversaryApi";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AnniversaryApiClient instance;

    /**
     * One client is shared by all calls: 15s connect and read timeouts, and every exchange goes
     * through the logging interceptor.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new ApiLoggingInterceptor(TAG))
            .build();
    /**
     * All callbacks are delivered through this main-looper handler, so callers may touch views
     * directly in them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * The outer null check skips locking after the first creation; the inner check stops two
     * racing threads from each building an instance.
     */
    public static AnniversaryApiClient getInstance() {
        if (instance == null) {
            synchronized (AnniversaryApiClient.class) {
                if (instance == null) {
                    instance = new AnniversaryApiClient();
                }
            }
        }
        return instance;
    }

    private String getToken() {
        return UserManager.getInstance().getToken();
    }

    /**
     * Adds the Bearer header only for a non-empty token and returns the same builder, so it can be
     * chained.
     */
    private okhttp3.Request.Builder auth(okhttp3.Request.Builder builder) {
        String token = getToken();
        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        return builder;
    }

    /**
     * 创建纪念日
     */
    public void create(Anniversary anniversary, ApiCallback<Anniversary> callback) {
        // Even the early login error goes through the main handler, so the callback never runs
        // inside this call.
        String token = getToken();
        if (token == null || token.isEmpty()) {
            postError(callback, "请先登录");
            return;
        }
        // With Gson's default settings, null fields of the model are omitted from the body.
        String json = gson.toJson(anniversary);
        Request request = auth(new Request.Builder())
                .url(ApiConstants.BASE_URL + "/api/anniversaries")
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(parseSingle(callback, Anniversary.class));
    }

    /**
     * 获取纪念日列表
     */
    public void getList(String type, ApiCallback<List<Anniversary>> callback) {
        String url = ApiConstants.BASE_URL + "/api/anniversaries";
        if (type != null && !type.isEmpty()) {
            // The type key is appended verbatim, for example "BIRTHDAY" gives
            // /api/anniversaries?type=BIRTHDAY; null or empty lists all types.
            url = url + "?type=" + type;
        }
        String token = getToken();
        if (token == null || token.isEmpty()) {
            postError(callback, "请先登录");
            return;
        }
        Request request = auth(new Request.Builder()).url(url).get().build();
        // The anonymous TypeToken subclass keeps the generic List<Anniversary> type that erasure
        // would otherwise lose.
        Type listType = new TypeToken<List<Anniversary>>() {}.getType();
        client.newCall(request).enqueue(parseList(callback, listType));
    }

    /**
     * 获取纪念日详情
     */
    public void getDetail(long id, ApiCallback<Anniversary> callback) {
        String url = ApiConstants.BASE_URL + "/api/anniversaries/" + id;
        String token = getToken();
        if (token == null || token.isEmpty()) {
            postError(callback, "请先登录");
            return;
        }
        Request request = auth(new Request.Builder()).url(url).get().build();
        client.newCall(request).enqueue(parseSingle(callback, Anniversary.class));
    }

    /**
     * 更新纪念日
     */
    public void update(long id, Anniversary anniversary, ApiCallback<Anniversary> callback) {
        String url = ApiConstants.BASE_URL + "/api/anniversaries/" + id;
        String token = getToken();
        if (token == null || token.isEmpty()) {
            postError(callback, "请先登录");
            return;
        }
        String json = gson.toJson(anniversary);
        Request request = auth(new Request.Builder())
                .url(url)
                .addHeader("Content-Type", "application/json")
                .put(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(parseSingle(callback, Anniversary.class));
    }

    /**
     * 删除纪念日
     */
    public void delete(long id, ApiCallback<Void> callback) {
        String url = ApiConstants.BASE_URL + "/api/anniversaries/" + id;
        String token = getToken();
        if (token == null || token.isEmpty()) {
            postError(callback, "请先登录");
            return;
        }
        Request request = auth(new Request.Builder()).url(url).delete().build();
        // Delete has its own callback because there is no data to parse; success depends only on
        // the envelope code.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Sming("Delete failed", e);
                postError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once; every parse attempt below reuses this
                // string.
                String body = response.body().string();
                try {
                    ApiListResponse res = gson.fromJson(body, ApiListResponse.class);
                    // Success means code 200 inside the JSON; the HTTP status is not looked at on
                    // this path.
                    if (res != null && res.code == 200) {
                        mainHandler.post(() -> {
                            if (callback != null) callback.onSuccess(null);
                        });
                    } else {
                        postError(callback, res != null ? res.message : "删除失败");
                    }
                } catch (Exception e) {
                    // Reached when the body is not an envelope; then a 2xx HTTP status alone
                    // counts as a successful delete.
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> {
                            if (callback != null) callback.onSuccess(null);
                        });
                    } else {
                        postError(callback, "删除失败");
                    }
                }
            }
        });
    }

    /**
     * Builds the callback for single-record calls: it tries the typed envelope first, then the
     * body parsed directly as dataClass.
     */
    private <T> Callback parseSingle(ApiCallback<T> callback, Class<T> dataClass) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Sming("Request failed", e);
                postError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    // Builds the runtime type ApiDataResponse<dataClass> so Gson can fill data as
                    // T and not as a generic map.
                    Type type = TypeToken.getParameterized(ApiDataResponse.class, dataClass).getType();
                    ApiDataResponse<T> res = gson.fromJson(body, type);
                    // Gson returns null here for an empty body; the second parse then also gives
                    // null and ends in a parse error.
                    if (res == null) {
                        T data = gson.fromJson(body, dataClass);
                        if (data != null) {
                            postSuccess(callback, data);
                            return;
                        }
                        postError(callback, "解析失败");
                        return;
                    }
                    // Code 200 with no data is treated as a failure, reported with the server's
                    // message if it has one.
                    if (res.code == 200 && res.data != null) {
                        postSuccess(callback, res.data);
                        return;
                    }
                    postError(callback, res.message != null ? res.message : "请求失败");
                } catch (Exception e) {
                    // The bare-object parse is reached only when the envelope parse throws.
                    try {
                        T data = gson.fromJson(body, dataClass);
                        if (data != null) postSuccess(callback, data);
                        else postError(callback, "解析失败");
                    } catch (Exception ex) {
                        LogUtils.Sming("Parse error", ex);
                        postError(callback, "解析失败");
                    }
                }
            }
        };
    }

    /**
     * Builds the callback for list calls; listType supplies the element type that T cannot carry
     * at runtime.
     */
    private <T> Callback parseList(ApiCallback<List<T>> callback, Type listType) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.Sming("List request failed", e);
                postError(callback, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    // data is parsed untyped first and then converted to listType through a JSON
                    // tree, because this envelope class is not generic.
                    ApiDataListResponse res = gson.fromJson(body, ApiDataListResponse.class);
                    if (res != null && res.code == 200) {
                        List<T> list = res.data != null
                                ? gson.fromJson(gson.toJsonTree(res.data), listType)
                                : null;
                        // Code 200 with missing data gives an empty list rather than an error.
                        postSuccess(callback, list != null ? list : Collections.emptyList());
                        return;
                    }
                    // For a non-200 envelope, the body is tried once more as a bare JSON array
                    // before the error is reported.
                    List<T> list = gson.fromJson(body, listType);
                    if (list != null) {
                        postSuccess(callback, list);
                        return;
                    }
                    postError(callback, res != null ? res.message : "获取列表失败");
                } catch (Exception e) {
                    try {
                        List<T> list = gson.fromJson(body, listType);
                        // A null result from the bare-array parse becomes an empty list, so
                        // onSuccess never receives null from this path.
                        postSuccess(callback, list != null ? list : Collections.emptyList());
                    } catch (Exception ex) {
                        LogUtils.Sming("Parse list error", ex);
                        postError(callback, "解析失败");
                    }
                }
            }
        };
    }

    /**
     * The raw cast is needed because data arrives as Object; each caller passes data of the type
     * its callback expects.
     */
    private void postSuccess(ApiCallback<?> callback, Object data) {
        mainHandler.post(() -> {
            if (callback != null) ((ApiCallback) callback).onSuccess(data);
        });
    }

    /**
     * A null callback is accepted and the message is then dropped.
     */
    private void postError(ApiCallback<?> callback, String msg) {
        mainHandler.post(() -> {
            if (callback != null) callback.onError(msg);
        });
    }

    /**
     * Response envelope: code reads as 0 when the JSON has none, so it never matches the 200
     * success check.
     */
    private static class ApiDataResponse<T> {
        @SerializedName("code") int code;
        @SerializedName("message") String message;
        @SerializedName("data") T data;
    }

    private static class ApiDataListResponse {
        @SerializedName("code") int code;
        @SerializedName("message") String message;
        @SerializedName("data") Object data;
    }

    /**
     * Only code and message are read, which is all delete needs.
     */
    private static class ApiListResponse {
        @SerializedName("code") int code;
        @SerializedName("message") String message;
    }

    /**
     * This client always invokes both methods on the main thread.
     */
    public interface ApiCallback<T> {
        void onSuccess(T data);
        void onError(String message);
    }
}

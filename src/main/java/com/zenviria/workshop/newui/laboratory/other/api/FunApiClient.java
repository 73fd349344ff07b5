/*
 * Performs GET requests against the backend and decodes its {code, message, data} envelope. get
 * builds the URL from BASE_URL, the path and name/value query pairs, and enqueues it on a shared
 * OkHttp client. It then posts exactly one callback to the main thread: onSuccess with data or
 * onError with a message.
 */
package com.zenviria.workshop.newui.laboratory.other.api;

import android.os.Handler;
import android.os.Looper;

import com.zenviria.workshop.network.ApiConstants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 趣味工具（历史上的今天、字典、拼音、缩写、随机文字）的后台接口：GET ApiConstants.BASE_URL + path，
 * 回答 {code, message, data}，code == 200 且有 data 才算成功。结果回到主线程。
 */
public final class FunApiClient {

    public interface ResultCallback {
        void onSuccess(Object data);

        void onError(String message);
    }

    /**
     * One client serves all calls, with 15 second connect and read timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FunApiClient() {
    }

    /** params: name, value, name, value... */
    public static void get(String path, ResultCallback callback, String... params) {
        // A URL that OkHttp cannot parse still reports its error through the main thread, so
        // callers get the same delivery in every case.
        HttpUrl httpUrl = HttpUrl.parse(ApiConstants.BASE_URL + path);
        if (httpUrl == null) {
            mainHandler.post(() -> callback.onError("接口地址配置错误"));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Pairs are read two at a time. With an odd count the last name has no value and is
        // dropped, so ("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.addQueryParameter(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError("网络请求失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, and the body is read here before anything is
                // posted to the main thread.
                String body = response.body() != null ? response.body().string() : "";
                int httpCode = response.code();
                Object data = null;
                // The HTTP status only shapes this fallback message; success is decided by the
                // JSON code field alone.
                String message = "服务器错误(" + httpCode + ")";
                try {
                    JSONObject json = new JSONObject(body);
                    message = json.optString("message", message);
                    // A missing or non-numeric code counts as 0, so only an explicit 200 takes
                    // data.
                    if (json.optInt("code") == 200) {
                        data = json.opt("data");
                    }
                } catch (Exception ignored) {
                    // 不是 JSON：按服务器错误处理
                }
                Object result = data;
                String error = message;
                mainHandler.post(() -> {
                    // A JSON null in data arrives as JSONObject.NULL and is reported as an error,
                    // with the server's message or the fallback.
                    if (result != null && result != JSONObject.NULL) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(error);
                    }
                });
            }
        });
    }
}

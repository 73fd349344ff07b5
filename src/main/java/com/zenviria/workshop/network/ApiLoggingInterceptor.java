/*
 * Logs each HTTP exchange that passes through an OkHttp client. Before forwarding, it writes the
 * request's method, URL, headers and body; after chain.proceed it logs the status, elapsed time,
 * headers and the full response body. Both bodies are read into strings, so the request and the
 * response are rebuilt from those strings before being passed on. Both log blocks go out through
 * LogUtils.Sming.
 */
package com.zenviria.workshop.network;

import com.zenviria.base.LogUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 请求与响应日志拦截器，统一打印请求/响应 Header、Body（Authorization 头部分脱敏）。
 */
public class ApiLoggingInterceptor implements Interceptor {

    private static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");
    private final String tag;

    public ApiLoggingInterceptor(String tag) {
        // A null tag falls back to a default name.
        this.tag = tag != null ? tag : "ApiLogger";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The timer starts before the request is logged and stops before the response body is
        // read, so Duration covers request logging plus network time up to the response headers.
        long t1 = System.nanoTime();

        // ---------- 请求 ----------
        StringBuilder reqLog = new StringBuilder("\n---------- Request ----------\n");
        reqLog.append("Method: ").append(request.method()).append("\n");
        reqLog.append("URL: ").append(request.url()).append("\n");
        reqLog.append("Headers:");
        Headers reqHeaders = request.headers();
        for (int i = 0; i < reqHeaders.size(); i++) {
            String name = reqHeaders.name(i);
            String value = reqHeaders.value(i);
            // Authorization values longer than 20 characters are masked to their first 15
            // characters, then "***", then the last 4, so a 40-character value is logged as 22
            // characters; shorter values are logged in full.
            if ("Authorization".equalsIgnoreCase(name) && value != null && value.length() > 20) {
                value = value.substring(0, 15) + "***" + (value.length() > 18 ? value.substring(value.length() - 4) : "");
            }
            reqLog.append("\n  ").append(name).append(": ").append(value);
        }
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            MediaType contentType = requestBody.contentType();
            // The body is decoded with the charset from its content type, or UTF-8 when none is
            // given.
            String bodyStr = buffer.readString(contentType != null ? contentType.charset(UTF8) : UTF8);
            reqLog.append("\nBody:\n").append(bodyStr);
            // The request is rebuilt with the same method and content type and a body created from
            // the decoded string.
            request = request.newBuilder()
                    .method(request.method(), RequestBody.create(contentType, bodyStr))
                    .build();
        }
        reqLog.append("\n-----------------------------");
        LogUtils.Sming(reqLog.toString());

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        long costMs = TimeUnit.NANOSECONDS.toMillis(t2 - t1);

        // ---------- 响应 ----------
        StringBuilder respLog = new StringBuilder("\n---------- Response ----------\n");
        respLog.append("URL: ").append(request.url()).append("\n");
        respLog.append("Code: ").append(response.code()).append(" ").append(response.message()).append("\n");
        respLog.append("Duration: ").append(costMs).append(" ms\n");
        respLog.append("Headers:");
        Headers respHeaders = response.headers();
        for (int i = 0; i < respHeaders.size(); i++) {
            respLog.append("\n  ").append(respHeaders.name(i)).append(": ").append(respHeaders.value(i));
        }
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            respLog.append("\nBody:\n");
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes buffers the whole response body in memory, and
            // reading a clone of that buffer leaves the original bytes in place.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();
            MediaType contentType = responseBody.contentType();
            Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
            String bodyStr = buffer.clone().readString(charset);
            respLog.append(bodyStr);
            // 用读出的内容重新构建响应体交给下游
            response = response.newBuilder()
                    .body(ResponseBody.create(responseBody.contentType(), bodyStr))
                    .build();
        }
        respLog.append("\n------------------------------");
        LogUtils.Sming(respLog.toString());

        return response;
    }
}

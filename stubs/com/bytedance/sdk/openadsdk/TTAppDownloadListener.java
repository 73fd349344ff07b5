/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no Maven registry serves;
 * ads are a service that is not rebuilt. Written from the app's callers (ad/AdInitUtils,
 * ad/DouYinVideoADActivity); it shows no ad.
 */
package com.bytedance.sdk.openadsdk;

/** Progress of an app download an ad offers; the stand-in offers none, so it is never called. */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}

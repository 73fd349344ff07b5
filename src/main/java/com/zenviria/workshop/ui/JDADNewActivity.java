/*
 * Shows a promotional page in a JavaScript-enabled WebView and sends its link clicks to
 * KeplerApiManagerUtils instead of letting the WebView navigate. onCreate loads a fixed page and
 * installs MyWebViewClient. On newer platforms each click cancels the task held in mKelperTask,
 * opens the same fixed page through the helper, and keeps the returned task. The toolbar's
 * navigation button closes the activity.
 */
package com.zenviria.workshop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.kepler.jd.sdk.bean.KelperTask;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.led.BaseUIActivity;
import com.zenviria.workshop.utils.KeplerApiManagerUtils;

public class JDADNewActivity extends BaseUIActivity {


    /**
     * Latest task returned by openJDUrlPage, kept so the next click can cancel it before starting
     * another; null until the first click.
     */
    KelperTask mKelperTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tehuibaoping_layout);
        WebView webView = (WebView)findViewById(R.id.wv_prorocol);
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        // 设置 WebViewClient
        webView.setWebViewClient(new MyWebViewClient());
        // 加载并显示页面
        String url = "https://jingfen.jd.com/item?u_act_p=union-activity&union_page_id=269997&utm_campaign=t_1001517474";
        webView.loadUrl(url);

        // Back navigation only finishes the activity; it does not step back through the WebView's
        // history.
        Toolbar mToolBar = (Toolbar) findViewById(R.id.mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 自定义的 WebViewClient，用于处理 URL 点击事件
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 在这里处理 URL 点击事件：取消上一个任务，并通过京东 SDK 打开活动页
            LogUtils.Sming("URL Click Time", "URL clicked at: " + System.currentTimeMillis());
            // Any exception from cancelling or opening is logged and swallowed, so the method
            // still returns true and the click never navigates the WebView.
            try {
                if(mKelperTask!=null){
                    mKelperTask.setCancel(true);
                }
                // The clicked URL is not used here; every click opens this same fixed page,
                // whatever link was tapped.
                String mChenId = "https://jingfen.jd.com/item?u_act_p=union-activity&union_page_id=269997&utm_campaign=t_1001517474";
                mKelperTask = KeplerApiManagerUtils.openJDUrlPage(mChenId,
                        JDADNewActivity.this);
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.Sming("URL printStackTrace "+ e.toString());
            }
            // 当返回 true 时，表示你处理完 URL 事件，不再需要加载新的页面

            LogUtils.Sming("URL", "URL: " + request.getUrl().toString());
            return true;
        }

        // For Android < N, use shouldOverrideUrlLoading(WebView view, String url)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Unlike the request-based override, this path loads the clicked URL itself in the
            // same WebView, so it never goes through KeplerApiManagerUtils or touches mKelperTask.
            LogUtils.Sming("URL Click Time", "URL clicked at: " + System.currentTimeMillis());
            LogUtils.Sming("URL", "URL: " + url);
            view.loadUrl(url);
            return true; // Return true to indicate you've handled the URL click event
        }
    }


}

/*
 * Displays the member service agreement from a bundled HTML asset in a WebView inside the shared
 * privacy layout, with a toolbar whose back icon closes the screen.
 */
package com.zenviria.workshop.ui.membership;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;

/**
 * 会员服务协议（本地 asset/member_service_agreement.html）
 */
public class MemberServiceAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);

        WebView webView = findViewById(R.id.wv_prorocol);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled before loadUrl, so scripts in the asset page run on its first
        // load.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/member_service_agreement.html");

        Toolbar toolbar = findViewById(R.id.mToolBar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        toolbar.setTitle(R.string.membership_service_agreement_title);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}

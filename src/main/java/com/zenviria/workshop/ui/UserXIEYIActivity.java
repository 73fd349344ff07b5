/*
 * Shows the user agreement from a page bundled in the app's assets, in a JavaScript-enabled
 * WebView, reusing the privacy screen's layout and giving its toolbar a title.
 */
package com.zenviria.workshop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;

public class UserXIEYIActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares privacy_layout with PrivacyActivity, so both rely on the same wv_prorocol and
        // mToolBar view ids being in that layout.
        setContentView(R.layout.privacy_layout);
        WebView webView = (WebView)findViewById(R.id.wv_prorocol);
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/yonghuxieyi.html");

        Toolbar mToolBar = (Toolbar) findViewById(R.id.mToolBar);
        mToolBar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        // PrivacyActivity sets no title on the same layout, so only this screen gets the agreement
        // title.
        mToolBar.setTitle(R.string.yonghuxieyi_des);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

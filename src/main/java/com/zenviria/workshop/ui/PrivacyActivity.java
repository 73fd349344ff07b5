/*
 * Shows the privacy policy from a page bundled in the app's assets, in a JavaScript-enabled
 * WebView, with a toolbar whose back icon closes the activity.
 */
package com.zenviria.workshop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;

public class PrivacyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);
        WebView webView = (WebView)findViewById(R.id.wv_prorocol);
        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        // The android_asset path reads from the APK's assets folder, so the page shows without a
        // network connection.
        webView.loadUrl("file:///android_asset/aworkshop.html");

        Toolbar mToolBar = (Toolbar) findViewById(R.id.mToolBar);
        // Sets the back arrow drawn as the toolbar's navigation button; tapping it runs the
        // listener below.
        mToolBar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

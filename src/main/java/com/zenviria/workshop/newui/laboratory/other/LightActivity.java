/*
 * Shows a bundled HTML page from the app assets together with a label giving the current
 * illuminance from the shared LightSensorManager instance. start in onCreate and stop in onDestroy
 * bracket the readings.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

public class LightActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guangxainqiangdu_layout);
        final TextView zhishiText = findViewById(R.id.colorPrimary);
        WebView webview = findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/light.html");
        setupToolbar();
        setToolbarHomeNavigation(true);
        String unitDataBeanTitle = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(unitDataBeanTitle);
        LightSensorManager.getInstance().start(this);
        // Each reading is concatenated to a string and formatted into the label resource; the
        // label is captured from onCreate as a final local.
        LightSensorManager.getInstance().getLux(new LightSensorManager.Callback() {
            @Override
            public void lux(float lux) {
                zhishiText.setText(LightActivity.this.getString(R.string.dangqiangaungxianqaingdu, lux + ""));

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LightSensorManager.getInstance().stop();
    }


}

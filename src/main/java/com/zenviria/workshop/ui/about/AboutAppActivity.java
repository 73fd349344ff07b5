/*
 * Builds the About screen: it shows the installed version name and wires taps to close the screen,
 * open an external web page, open the app's store listing, and start the user agreement and
 * privacy policy screens. Every handler is set once in onCreate, and each tap either starts
 * another activity or finishes this one.
 */
package com.zenviria.workshop.ui.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenviria.workshop.R;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.ui.PrivacyActivity;
import com.zenviria.workshop.ui.UserXIEYIActivity;

public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        TextView tvVersion = findViewById(R.id.tv_app_version);
        try {
            // Looks up this app's own package with no flags; if anything here throws, the label
            // falls back to a bare "Version" with no number.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            tvVersion.setText("Version "+ versionName);
        }catch (Exception e){
            tvVersion.setText("Version");
        }
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.rl_about_me).setOnClickListener(view -> {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.author-site.example/about/"));
            startActivity(intent2);
        });
        findViewById(R.id.rl_rate).setOnClickListener(view -> {
            try {
                // The market scheme opens whichever store app handles it; if none is installed,
                // startActivity throws and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK starts the store in its own task rather than on top of this activity's
                // stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }catch (Exception e){
                ToastNativeLayoutUtils.toast(this,R.string.can_not_open_shichang);
            }
        });

        findViewById(R.id.tv_user_agreement).setOnClickListener(view -> {
            startActivity(new Intent(AboutAppActivity.this, UserXIEYIActivity.class));
        });

        findViewById(R.id.tv_privacy_policy).setOnClickListener(view -> {
            startActivity(new Intent(AboutAppActivity.this, PrivacyActivity.class));
        });
    }

}

/*
 * Shows the reward-video layout with a toolbar whose navigation button closes the screen. The
 * your_content view is hidden as soon as the screen is created, and a tap on it would also close
 * the activity.
 */
package com.zenviria.workshop.ui.ad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;

public class ADActivity extends AppCompatActivity {

    private static final String TAG = "VerticalSplash";
    private ViewGroup your_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        Toolbar mToolBar = findViewById(R.id.mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        your_content = findViewById(R.id.your_content);
        // A GONE view takes no touches, so the click listener below can only fire if something
        // later makes this view visible again.
        your_content.setVisibility(View.GONE);

        your_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

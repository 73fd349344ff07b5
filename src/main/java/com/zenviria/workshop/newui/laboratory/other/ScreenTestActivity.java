/*
 * Full-screen display test: the window is forced to full brightness and each tap on the container
 * paints the next of sixteen solid colours, starting with black. colorIndex tracks the next
 * colour, and the tap after the last colour closes the activity.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

public class ScreenTestActivity extends BaseActivity {
    /**
     * Index of the next colour to show; it reaches testColors.length after sixteen taps.
     */
    int colorIndex = 0;

    @Override
    protected boolean needFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_test_activity);
        View container = findViewById(R.id.screen_test_layout_container);
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 1.0f sets this window's brightness to maximum, independent of the system setting, so
        // colours are judged at full output.
        params.screenBrightness = 1.0f;
        window.setAttributes(params);

        // 预定义测试颜色数组
        final int[] testColors = {
                Color.parseColor("#000000"),     // 黑色
                Color.parseColor("#FFFFFF"),     // 白色
                Color.parseColor("#FF0000"),     // 红色
                Color.parseColor("#00FF00"),     // 绿色
                Color.parseColor("#0000FF"),     // 蓝色
                Color.parseColor("#00FFFF"),     // 青色
                Color.parseColor("#FF00FF"),     // 品红
                Color.parseColor("#FFFF00"),     // 黄色
                Color.parseColor("#800000"),     // 深红
                Color.parseColor("#008000"),     // 深绿
                Color.parseColor("#000080"),     // 深蓝
                Color.parseColor("#7F00FF"),     // 紫色
                Color.parseColor("#FFA500"),     // 橙色
                Color.parseColor("#FF1493"),     // 深粉
                Color.parseColor("#39FF14"),     // 荧光绿
                Color.parseColor("#808080")      // 灰色
        };

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps 1 to 16 show colours 0 to 15; tap 17 finds colorIndex 16, equal to
                // the length, and calls finish.
                if (colorIndex < testColors.length) {
                    // 设置新颜色
                    container.setBackgroundColor(testColors[colorIndex]);
                    colorIndex++;
                } else {
                    finish();
                }
            }
        });
    }
}

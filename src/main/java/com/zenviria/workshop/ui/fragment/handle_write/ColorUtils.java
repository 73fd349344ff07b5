/*
 * Chooses black or white as a readable colour to pair with a given colour, based on the weighted
 * luminance of its RGB channels. calculateContrast gives the ratio between two colours, but
 * getHighContrastColor decides on luminance alone.
 */
package com.zenviria.workshop.ui.fragment.handle_write;

import android.graphics.Color;

public class ColorUtils {

    // 计算颜色的亮度
    private static double calculateLuminance(int color) {
        double red = Color.red(color) / 255.0;
        double green = Color.green(color) / 255.0;
        double blue = Color.blue(color) / 255.0;
        // The weights sum to 1, so the result runs from 0 to 1; pure red gives 0.2126.
        return 0.2126 * red + 0.7152 * green + 0.0722 * blue;
    }

    // 计算两种颜色的对比度
    private static double calculateContrast(int color1, int color2) {
        double luminance1 = calculateLuminance(color1);
        double luminance2 = calculateLuminance(color2);
        // Ranges from 1 to 21; white against black gives 1.05 / 0.05 = 21.
        return (Math.max(luminance1, luminance2) + 0.05) / (Math.min(luminance1, luminance2) + 0.05);
    }

    // 获取高对比度颜色
    public static int getHighContrastColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // 计算原始颜色的亮度
        double originalLuminance = calculateLuminance(color);

        // 亮色配黑色，暗色配白色
        int contrastColor;
        // Pure green (0.7152) gets black, while pure blue (0.0722) gets white; alpha is ignored.
        if (originalLuminance > 0.5) {
            contrastColor = Color.rgb(0, 0, 0); // 黑色
        } else {
            contrastColor = Color.rgb(255, 255, 255); // 白色
        }
        return contrastColor;
    }
}

/*
 * Plain value pair that NewSettingActivity draws as a sample row and posts unchanged when that row
 * is tapped.
 */
package com.zenviria.workshop.newui.home.led;

/**
 * One recommended pair of colours for the marquee: the text (pen) colour on its background colour.
 */
public class RecommendedColorsBean {
    public int mPenColor;
    public int mBGColor;

    public RecommendedColorsBean(int penColor, int bgColor) {
        mPenColor = penColor;
        mBGColor = bgColor;
    }
}

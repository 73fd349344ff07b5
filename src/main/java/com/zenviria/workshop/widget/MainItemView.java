/*
 * Builds a vertical, centered tile in code: a 40 dp icon scaled to fit, then a 13 sp title of up
 * to two lines placed 6 dp below it, all inside 8 dp padding. intData sets the title text and
 * color, and setImageResource sets the icon. The two setItemOnClickListener overloads attach a
 * click or a long-click listener to the whole tile.
 */
package com.zenviria.workshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tile of the home grid: an icon above its title.
 */
public class MainItemView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;

    public MainItemView(Context context) {
        this(context, null);
    }

    public MainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(dp(40), dp(40)));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setMaxLines(2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(6);
        addView(titleView, lp);
    }

    /**
     * titleColor is a color value, not a resource id, so pass a resolved color such as the result
     * of UiUtils.getColor.
     */
    public void intData(String title, int titleColor) {
        titleView.setText(title);
        titleView.setTextColor(titleColor);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setItemOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * This overload differs from the click one only by listener type. A lambda whose body fits
     * both interfaces may need a cast to choose one.
     */
    public void setItemOnClickListener(OnLongClickListener listener) {
        setOnLongClickListener(listener);
    }

    /**
     * Converts dp to px, rounding half up; for example, 40 dp at density 3 is 120 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Shows a text card that plays a flip animation when its text changes, with a thin dark strip
 * across the middle as a fold. The constructor builds both children from styled attributes, and
 * flip is the only way the text changes.
 */
package com.zenviria.workshop.newui.home.time;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenviria.workshop.R;

/**
 * 翻页卡片：显示一段数字，数字变化时卡片绕横轴翻下。
 * 属性：flipTextBackground（卡片背景）、flipTextColor、flipTextSize。
 */
public class FlipLayout extends FrameLayout {

    private final TextView cardText;

    public FlipLayout(Context context) {
        this(context, null);
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardText = new TextView(context);
        cardText.setGravity(Gravity.CENTER);
        cardText.setIncludeFontPadding(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipLayout);
        int background = a.getResourceId(R.styleable.FlipLayout_flipTextBackground, 0);
        if (background != 0) {
            cardText.setBackgroundResource(background);
        }
        cardText.setTextColor(a.getColor(R.styleable.FlipLayout_flipTextColor, Color.WHITE));
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX, and the 60sp fallback is
        // converted to pixels the same way.
        cardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.FlipLayout_flipTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60, getResources().getDisplayMetrics())));
        a.recycle();
        addView(cardText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 卡片中间的折缝
        View fold = new View(context);
        fold.setBackgroundColor(0x99000000);
        // Gives 2dp in pixels, never below 1: density 1.5 gives 3 px, while density 0.25 gives 0,
        // which is raised to 1.
        int foldHeight = Math.max(1, (int) (2 * getResources().getDisplayMetrics().density));
        // Added after the text, so FrameLayout draws it on top of the card.
        addView(fold, new LayoutParams(LayoutParams.MATCH_PARENT, foldHeight, Gravity.CENTER_VERTICAL));
    }

    /** 换成新的内容；内容不同才翻页 */
    public void flip(CharSequence text) {
        if (text.toString().contentEquals(cardText.getText())) {
            return;
        }
        cardText.setText(text);
        // With the pivot at the top edge, rotationX goes from -90 (edge-on) to 0, so the new text
        // swings down from the top over 400 ms.
        cardText.setPivotY(0);
        ObjectAnimator.ofFloat(cardText, View.ROTATION_X, -90f, 0f).setDuration(400).start();
    }

    public CharSequence getText() {
        return cardText.getText();
    }
}

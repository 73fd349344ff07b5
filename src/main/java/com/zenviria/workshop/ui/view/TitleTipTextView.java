/*
 * A text view styled as a rounded, coloured label. The constructor applies the optional Title
 * attribute, density-scaled padding and the normal background. The public setters switch between
 * two fixed colours, building a new rounded drawable each time, always with white text.
 */
package com.zenviria.workshop.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenviria.workshop.R;

/**
 * A list title shown as a small rounded tag. The styleable attribute Title gives its text.
 */
public class TitleTipTextView extends AppCompatTextView {

    private static final int NORMAL_COLOR = 0xFF2684FF;
    private static final int IMPORTANT_COLOR = 0xFFE53935;

    public TitleTipTextView(Context context) {
        this(context, null);
    }

    public TitleTipTextView(Context context, AttributeSet attrs) {
        // Defaulting to textViewStyle keeps the theme's text appearance when the view is inflated
        // from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TitleTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleTipTextView);
        String title = a.getString(R.styleable.TitleTipTextView_Title);
        a.recycle();
        if (title != null) {
            setText(title);
        }
        // Padding is 8 dp across and 3 dp down, converted to pixels and truncated: at density 2.0
        // that is 16 and 6 px.
        int h = (int) (8 * getResources().getDisplayMetrics().density);
        int v = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(h, v, h, v);
        setTitleNormalBG();
    }

    /** White text on the normal tag colour (used where the title is drawn on a shared image). */
    public void setColor() {
        setTitleNormalBG();
    }

    public void setTitleImportantBG() {
        setTextColor(Color.WHITE);
        setBackground(tag(IMPORTANT_COLOR));
    }

    public void setTitleNormalBG() {
        setTextColor(Color.WHITE);
        setBackground(tag(NORMAL_COLOR));
    }

    private GradientDrawable tag(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // Corners are 4 dp, which is 8 px at density 2.0.
        d.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return d;
    }
}

/*
 * Plain data holder for one row of an about-style list: public fields carry the title, icon
 * sources, subtitle, colours, click listener and package name.
 */
package com.zenviria.workshop.ui.about;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutItem {
    public String title;
    public int iconIds;
    public String iconIdUrl;
    public Bitmap icon;
    public String subtitle;
    public int titleColor;
    public int subtitleColor;
    public View.OnClickListener clickListener;

    /**
     * The bound views stay null until their setters are called, so both getters can return null.
     */
    private ImageView iconView;
    private TextView titleView;
    public String packageName;

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setImageView(ImageView iconView) {
        this.iconView = iconView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}

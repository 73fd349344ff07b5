/*
 * Plain pair bound by LEDTextAdapter: mName labels a row drawn in mTypeface, and a tap hands the
 * whole bean to the listener.
 */
package com.zenviria.workshop.newui.home.led;

import android.graphics.Typeface;

/**
 * One typeface the marquee can use, with the name shown in the typeface list.
 */
public class TextAdapterBean {
    public String mName;
    public Typeface mTypeface;

    public TextAdapterBean(String name, Typeface typeface) {
        mName = name;
        mTypeface = typeface;
    }
}

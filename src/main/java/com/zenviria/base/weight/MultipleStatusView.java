/*
 * A plain FrameLayout subclass with the two constructors Android needs to create it in code and
 * from XML layouts; it adds no behaviour of its own.
 */
package com.zenviria.base.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a fragment may name for its loading, empty and error states.
 */
public class MultipleStatusView extends FrameLayout {

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

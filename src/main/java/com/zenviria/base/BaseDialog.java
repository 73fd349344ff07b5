/*
 * Builds a title-less dialog from one layout and sizes its window against the screen.
 * setCustomerContent should run first: it inflates the layout, keeps the root for getContainerView
 * and makes the window background transparent, so only the layout's own background shows.
 * setHeightAndWidthParent then shrinks the window by fixed pixel margins. Both methods return the
 * dialog, so calls can chain.
 */
package com.zenviria.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog whose whole content is one layout; callers find their views in getContainerView().
 */
public class BaseDialog extends Dialog {

    private View containerView;

    public BaseDialog(Context context) {
        super(context);
        // The title feature has to be requested before any content is added, because
        // requestWindowFeature throws once the content view exists, so it is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog setCustomerContent(int layoutId) {
        // The layout is inflated with no parent, so the layout params of its root are dropped and
        // the window's size has to be set through setHeightAndWidthParent.
        containerView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(containerView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    /**
     * Sizes the dialog to the screen less the given height and width, in pixels.
     */
    public BaseDialog setHeightAndWidthParent(float height, float width) {
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // Example: on a 1080 px wide screen, a width of 40 gives a 1040 px wide window.
            params.width = (int) (metrics.widthPixels - width);
            params.height = (int) (metrics.heightPixels - height);
            window.setAttributes(params);
        }
        return this;
    }

    public View getContainerView() {
        // Null until setCustomerContent has run.
        return containerView;
    }
}

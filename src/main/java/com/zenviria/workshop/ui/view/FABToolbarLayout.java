/*
 * Swaps a floating button for a toolbar with a two-stage animation. The constructor reads ids,
 * durations, pivots and margins from XML attributes. onFinishInflate then finds the two child
 * views and hides the toolbar. show() and hide() animate between the two, guarded by the
 * toolbarShown flag, and do nothing if either view was not found.
 */
package com.zenviria.workshop.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenviria.workshop.R;

/**
 * Holds a floating button (fabId) and a toolbar (fabToolbarId), both inside containerId if given.
 * show() shrinks the button away and grows the toolbar out of the button's place; hide() undoes it.
 */
public class FABToolbarLayout extends RelativeLayout {

    private final int containerId;
    private final int fabId;
    private final int toolbarId;
    private final boolean fabDrawableAnimationEnabled;
    private final float fadeInFraction;
    private final float fadeInPivotX;
    private final float fadeInPivotY;
    private final int showDuration;
    private final int hideDuration;
    private final int horizontalMargin;
    private final int verticalMargin;

    private View fab;
    private View toolbar;
    private boolean toolbarShown;

    public FABToolbarLayout(Context context) {
        this(context, null);
    }

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FABToolbarLayout);
        containerId = a.getResourceId(R.styleable.FABToolbarLayout_containerId, View.NO_ID);
        fabId = a.getResourceId(R.styleable.FABToolbarLayout_fabId, View.NO_ID);
        toolbarId = a.getResourceId(R.styleable.FABToolbarLayout_fabToolbarId, View.NO_ID);
        fabDrawableAnimationEnabled = a.getBoolean(R.styleable.FABToolbarLayout_fabDrawableAnimationEnabled, true);
        fadeInFraction = a.getFloat(R.styleable.FABToolbarLayout_fadeInFraction, 0.2f);
        // -1 marks a pivot or margin as unset; onFinishInflate and show() test for negative values
        // and fall back to computed ones.
        fadeInPivotX = a.getDimension(R.styleable.FABToolbarLayout_fadeInPivotX, -1);
        fadeInPivotY = a.getDimension(R.styleable.FABToolbarLayout_fadeInPivotY, -1);
        showDuration = a.getInt(R.styleable.FABToolbarLayout_showDuration, 600);
        hideDuration = a.getInt(R.styleable.FABToolbarLayout_hideDuration, 600);
        horizontalMargin = a.getDimensionPixelSize(R.styleable.FABToolbarLayout_horizontalMargin, -1);
        verticalMargin = a.getDimensionPixelSize(R.styleable.FABToolbarLayout_verticalMargin, -1);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so findViewById can see them. The search stays
        // inside the container when one is named and found.
        View container = containerId != View.NO_ID ? findViewById(containerId) : null;
        View root = container != null ? container : this;
        fab = root.findViewById(fabId);
        toolbar = root.findViewById(toolbarId);
        if (toolbar != null) {
            // INVISIBLE, not GONE, keeps the toolbar laid out, so its position and size are known
            // when show() computes a pivot.
            toolbar.setVisibility(View.INVISIBLE);
        }
        if (fab != null && fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            // A set margin overrides both sides: horizontalMargin 16 px gives left 16 and right
            // 16.
            if (horizontalMargin >= 0) {
                lp.leftMargin = horizontalMargin;
                lp.rightMargin = horizontalMargin;
            }
            if (verticalMargin >= 0) {
                lp.topMargin = verticalMargin;
                lp.bottomMargin = verticalMargin;
            }
            fab.setLayoutParams(lp);
        }
    }

    public void show() {
        if (toolbarShown || fab == null || toolbar == null) {
            return;
        }
        // Set before the animation starts, so repeated calls while it runs return early.
        toolbarShown = true;
        // The button shrinks for a fraction of the total time and the toolbar gets the rest: 600
        // ms and 0.2 give 120 ms for the button and 480 ms for the toolbar.
        long fabTime = (long) (showDuration * fadeInFraction);
        if (fabDrawableAnimationEnabled && fab instanceof ImageView) {
            Drawable d = ((ImageView) fab).getDrawable();
            if (d instanceof Animatable) {
                ((Animatable) d).start();
            }
        }
        fab.animate().scaleX(0f).scaleY(0f).setDuration(fabTime).withEndAction(() -> {
            fab.setVisibility(View.INVISIBLE);
            // The default pivot is the button's centre measured from the toolbar's left edge, so
            // the toolbar widens out from where the button was. Only X is scaled, so the height
            // stays put.
            toolbar.setPivotX(fadeInPivotX >= 0 ? fadeInPivotX : fab.getX() + fab.getWidth() / 2f - toolbar.getX());
            toolbar.setPivotY(fadeInPivotY >= 0 ? fadeInPivotY : toolbar.getHeight() / 2f);
            toolbar.setScaleX(0f);
            toolbar.setAlpha(0f);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.animate().scaleX(1f).alpha(1f).setDuration(showDuration - fabTime).start();
        }).start();
    }

    public void hide() {
        if (!toolbarShown || fab == null || toolbar == null) {
            return;
        }
        toolbarShown = false;
        long fabTime = (long) (hideDuration * fadeInFraction);
        // The reverse order: the toolbar shrinks and fades for hideDuration minus the button's
        // share, then the button is made visible and grows back over that share.
        toolbar.animate().scaleX(0f).alpha(0f).setDuration(hideDuration - fabTime).withEndAction(() -> {
            toolbar.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            fab.animate().scaleX(1f).scaleY(1f).setDuration(fabTime).start();
        }).start();
    }
}

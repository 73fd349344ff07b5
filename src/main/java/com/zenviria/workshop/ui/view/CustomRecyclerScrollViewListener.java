/*
 * Turns RecyclerView scroll deltas into hide and show calls with some slack. A distance builds up
 * only in the direction that would flip the state, and it is reset on each flip.
 */
package com.zenviria.workshop.ui.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls hide() once the list has scrolled down past a small distance and show() once it has
 * scrolled back up past it.
 */
public abstract class CustomRecyclerScrollViewListener extends RecyclerView.OnScrollListener {

    private static final int MINIMUM = 20;
    private int scrollDist = 0;
    private boolean isVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (isVisible && scrollDist > MINIMUM) {
            hide();
            scrollDist = 0;
            isVisible = false;
        } else if (!isVisible && scrollDist < -MINIMUM) {
            show();
            scrollDist = 0;
            isVisible = true;
        }
        // The distance is checked before the new dy is added, so the flip comes one callback late.
        // Visible with dy 15 then 10 gives 25, and only the next call hides. Scrolling the other
        // way is ignored, not subtracted.
        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
    }

    public abstract void show();

    public abstract void hide();
}

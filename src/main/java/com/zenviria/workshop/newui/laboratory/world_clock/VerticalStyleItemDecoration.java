/*
 * Adds vertical spacing to RecyclerView rows: half the space above a lone row, half below the last
 * row, and the full space below each remaining row.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalStyleItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public VerticalStyleItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Example with space 10: a single item gets top 5; with three items, positions 0 and 1 get
        // bottom 10 and position 2 gets bottom 5.
        int itemPosition = parent.getChildLayoutPosition(view);
        int lastPosition = state.getItemCount() - 1;
        if (lastPosition == 0) {
            outRect.top = space / 2;
        } else if (itemPosition == lastPosition) {
            outRect.bottom = space / 2;
        } else {
            outRect.bottom = space;
        }
    }
}

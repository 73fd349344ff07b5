/*
 * Keeps an optional empty view's visibility in step with the adapter's item count. setAdapter
 * moves one observer from the old adapter to the new one. Every change the observer hears re-runs
 * checkIfEmpty, and so do setAdapter and setEmptyView. The check needs both an empty view and an
 * adapter, so either one may be set first.
 */
package com.zenviria.workshop.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view while the adapter has no items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Only inserts, removals and full changes can alter the item count, so item-range changes and
     * moves keep the base observer's empty handling.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter<?> old = getAdapter();
        // Unregistering first stops a replaced adapter from updating this view. It also lets the
        // same adapter be set again without registering the observer twice, which the adapter's
        // observable would reject.
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Shows the empty view whatever the adapter holds; the next change of the adapter's data
     * sets it again from the item count.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    private void checkIfEmpty() {
        Adapter<?> adapter = getAdapter();
        // With no adapter, the empty view keeps whatever visibility it had, for example after
        // setAdapter(null).
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}

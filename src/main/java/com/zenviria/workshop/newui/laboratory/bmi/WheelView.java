/*
 * Draws adapter rows around a current item and turns touch input into scrolling: drags feed
 * doScroll directly, while flings, animated setCurrentItem calls and the final snap run a Scroller
 * whose steps scrollStep posts frame by frame into doScroll. doScroll keeps currentItem and
 * scrollingOffset consistent and notifies change listeners; justify ends every gesture by
 * scrolling the remainder back onto a row, and finishScrolling closes the sequence for scroll
 * listeners. itemHeight is measured once from the first row and must be non-zero before any
 * scrolling or drawing happens.
 */
package com.zenviria.workshop.newui.laboratory.bmi;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. The adapter supplies one view per item; the current item sits in the
 * middle row. Dragging and flinging move the items and snap to the nearest one; tapping a row
 * reports it to the click listeners.
 */
public class WheelView extends View {

	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private int itemHeight;
	/** Pixels the rows are shifted from their rest position; positive is downwards. */
	private int scrollingOffset;
	/**
	 * True between startScrolling and finishScrolling, so scroll listeners hear one start and one
	 * finish per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Marks the running Scroller as a snap or animated move, so its end finishes scrolling instead
	 * of starting another justify.
	 */
	private boolean justifying;
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/** One reusable view per drawn row. */
	private final List<View> rowViews = new ArrayList<>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// The sign is inverted: a Scroller moving to positive y shifts rows upward and
			// advances the current item.
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) doScroll(delta);
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// The negated velocity follows the same inversion, so a downward fling moves the
				// rows down; the bounds are effectively unlimited because doScroll stops the fling
				// at the ends of a non-cyclic wheel.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(scrollStep);
				return true;
			}
		});
	}

	// ---- configuration ----

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
		viewAdapter = adapter;
		if (viewAdapter != null) viewAdapter.registerDataSetObserver(dataObserver);
		// Row views came from the old adapter and itemHeight from its rows, so both are reset for
		// the next measure.
		rowViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. Animated changes
	 * scroll there and report each row passed to the change listeners.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) return;
		if (cyclic) {
			// The double modulo keeps negatives positive, e.g. -1 with 10 items becomes 9.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) return;
		// Without a measured itemHeight there is no distance to scroll, so the change is applied
		// at once.
		if (animated && itemHeight > 0) {
			startScrolling();
			scroller.forceFinished(true);
			lastScrollY = 0;
			justifying = true;
			// Adding scrollingOffset cancels any current displacement; e.g. from item 5 to 7 with
			// 100-pixel rows and no offset, the scroller runs to 200 and doScroll receives -200 in
			// total, two rows up.
			scroller.startScroll(0, 0, 0, (index - currentItem) * itemHeight + scrollingOffset, SCROLL_DURATION);
			postOnAnimation(scrollStep);
			return;
		}
		int old = currentItem;
		currentItem = index;
		scrollingOffset = 0;
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, currentItem);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	// ---- scrolling ----

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
		}
		invalidate();
	}

	/** Moves the rows by delta pixels, changing the current item for every whole row passed. */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0 || itemHeight == 0) return;
		scrollingOffset += delta;
		// Division truncates toward zero, e.g. offset 250 with 100-pixel rows passes two rows and
		// leaves 50, while -250 passes two rows the other way and leaves -50.
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || pos > count - 1) {
			pos = pos < 0 ? 0 : count - 1;
			// rows is recomputed from the clamped position so the leftover offset is measured from
			// the end row; e.g. current 1 and offset 250 give pos 0, rows 1 and offset 150, which
			// is then capped at half a row.
			rows = currentItem - pos;
			// Reaching an end stops any fling so it does not keep pushing past the limit.
			scroller.forceFinished(true);
		}
		int offset = scrollingOffset - rows * itemHeight;
		if (!cyclic) {
			// At either end the rows may be pulled at most half a row past the last item.
			if (pos == 0) offset = Math.min(offset, itemHeight / 2);
			if (pos == count - 1) offset = Math.max(offset, -itemHeight / 2);
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, currentItem);
		}
		scrollingOffset = offset;
		invalidate();
	}

	/** Snaps the rows to the nearest item after a drag or fling. */
	private void justify() {
		int offset = scrollingOffset;
		if (offset == 0 || itemHeight == 0) {
			finishScrolling();
			return;
		}
		// Past half a row the snap goes to the neighbour instead, unless a non-cyclic wheel is
		// already at that end; e.g. offset 70 with 100-pixel rows becomes -30, and the resulting
		// +30 scroll carries the offset to 100, one row down.
		if (Math.abs(offset) > itemHeight / 2) {
			boolean canMove = offset > 0 ? (cyclic || currentItem > 0) : (cyclic || currentItem < itemsCount() - 1);
			if (canMove) offset += offset > 0 ? -itemHeight : itemHeight;
		}
		lastScrollY = 0;
		justifying = true;
		// The inverted deltas of this run add up to -offset, bringing scrollingOffset to zero.
		scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
		postOnAnimation(scrollStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) return true;
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any running fling or snap so the finger takes over from the
			// current position.
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
		}
		gestureDetector.onTouchEvent(event);
		// The gesture detector has already seen this ACTION_UP, so a fling it just started leaves
		// the scroller running and this block is skipped.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			if (isScrollingPerformed) {
				justify();
			} else if (itemHeight > 0) {
				// A tap's distance from the centre is rounded to whole rows, e.g. y 430 in a
				// 500-pixel view with 100-pixel rows gives (180 + 50) / 100 = 2 rows below the
				// current item; only listeners are told, the current item stays.
				int distance = (int) event.getY() - getHeight() / 2;
				int rows = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + rows;
				if (cyclic && itemsCount() > 0) index = ((index % itemsCount()) + itemsCount()) % itemsCount();
				if (index >= 0 && index < itemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) l.onItemClicked(this, index);
				}
			}
		}
		return true;
	}

	// ---- measuring and drawing ----

	private View rowView(int index, int slot) {
		// Each slot's previous view is offered to the adapter for reuse, and the returned view
		// replaces it in that slot.
		View convert = slot < rowViews.size() ? rowViews.get(slot) : null;
		View view = null;
		if (index >= 0 && index < itemsCount()) view = viewAdapter.getItem(index, convert, null);
		// Indexes outside the items, above the first or below the last row of a non-cyclic wheel,
		// show the adapter's empty row.
		if (view == null) view = viewAdapter.getEmptyItem(convert, null);
		if (slot < rowViews.size()) rowViews.set(slot, view); else rowViews.add(view);
		return view;
	}

	private int measureItemHeight() {
		View view = rowView(currentItem, 0);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A fixed positive layout height is used as is; otherwise the row is measured without
		// constraints.
		if (lp != null && lp.height > 0) return lp.height;
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (viewAdapter != null && itemHeight == 0) itemHeight = measureItemHeight();
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = itemHeight * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsCount() == 0 || itemHeight == 0) return;
		int count = itemsCount();
		// One extra row above and below the visible ones covers rows sliding in, e.g. 5 visible
		// items draw 7 rows in slots 0 to 6.
		int half = visibleItems / 2 + 1;
		// Top edge of the current item's row: centred in the view, then shifted by the scroll
		// offset.
		int top = getHeight() / 2 - itemHeight / 2 + scrollingOffset;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) index = ((index % count) + count) % count;
			View view = rowView(index, i + half);
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, top + i * itemHeight);
			view.draw(canvas);
			canvas.restore();
		}
	}
}

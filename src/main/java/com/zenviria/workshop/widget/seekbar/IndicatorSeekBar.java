/*
 * Reads all styling once in the constructor and keeps one float progress. Every input changes that
 * progress through changeProgress: setProgress, drags, taps and the smoothing animator.
 * changeProgress clamps and snaps the value, notifies the listener only when the value differs,
 * and moves the indicator popup, which appears only while a touch is tracked. Drawing maps values
 * to x positions along a track inset from the padding by half the thumb, mirrored when r2l is set.
 * Touch maps x back to values through valueAt. dragX holds the raw finger x so the thumb can
 * follow the finger between ticks.
 */
package com.zenviria.workshop.widget.seekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenviria.workshop.R;

/**
 * A seek bar over a float range [isb_min, isb_max] with optional ticks (progress then snaps to
 * them), tick texts, a text under the thumb and an indicator bubble above the thumb while it is
 * dragged. Every isb_* attribute of the styleable is read here.
 */
public class IndicatorSeekBar extends View {

    /**
     * These are values of isb_show_indicator. RECTANGLE gets square corners. Every other
     * non-custom value except the circular bubble gets 4 dp rounded corners, including 2, the
     * default read below, which has no constant here.
     */
    private static final int INDICATOR_NONE = 0;
    private static final int INDICATOR_CIRCULAR_BUBBLE = 1;
    private static final int INDICATOR_RECTANGLE = 3;
    private static final int INDICATOR_CUSTOM = 4;
    /**
     * These are values of isb_show_tick_marks_type. Any other non-zero value draws a 1 dp wide
     * line as the tick.
     */
    private static final int TICK_NONE = 0;
    private static final int TICK_OVAL = 1;
    private static final int TICK_SQUARE = 2;

    /**
     * max is raised to min when smaller, so the range is never negative. When max equals min, tick
     * and position math fall back to index 0 and the track start.
     */
    private float min;
    private float max;
    /**
     * Always lies within [min, max], and on a tick value whenever ticksCount is at least 2.
     */
    private float progress;
    private final boolean progressValueFloat;
    private final boolean r2l;
    private final boolean seekSmoothly;
    private final boolean userSeekable;
    private final boolean onlyThumbDraggable;

    /**
     * Values below 2 mean no ticks. Snapping, tick marks, tick texts and SeekParams.thumbPosition
     * all need at least 2.
     */
    private final int ticksCount;
    private final int tickMarksType;
    private final int tickMarksColor;
    private final float tickMarksSize;
    private final Drawable tickMarksDrawable;
    private final boolean tickMarksEndsHide;
    private final boolean tickMarksSweptHide;
    private final boolean showTickTexts;
    private final CharSequence[] tickTexts;
    private final int tickTextsColor;

    private final int trackBackgroundColor;
    private final float trackBackgroundSize;
    private final int trackProgressColor;
    private final float trackProgressSize;
    private final boolean trackRoundedCorners;

    private final int thumbColor;
    private final float thumbSize;
    private final Drawable thumbDrawable;
    private final boolean thumbAdjustAuto;
    private final boolean showThumbText;
    private final int thumbTextColor;

    private final int showIndicator;
    private final int indicatorColor;
    private final int indicatorTextColor;
    private final float indicatorTextSize;
    private final int indicatorContentLayout;
    private final int indicatorTopContentLayout;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnSeekChangeListener listener;
    /**
     * Holds the finger's raw x, or -1 to draw the thumb at the progress value. setProgress and
     * smooth seeks reset it.
     */
    private float dragX = -1;
    /**
     * True from ACTION_DOWN until UP or CANCEL. The indicator is only positioned while this is
     * set.
     */
    private boolean tracking;
    private ValueAnimator smoothAnimator;
    private PopupWindow indicatorPopup;
    private View indicatorContent;
    private TextView indicatorText;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every attribute, progress included, must be read before a.recycle().
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100f);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0f);
        if (max < min) {
            max = min;
        }
        progressValueFloat = a.getBoolean(R.styleable.IndicatorSeekBar_isb_progress_value_float, false);
        r2l = a.getBoolean(R.styleable.IndicatorSeekBar_isb_r2l, false);
        seekSmoothly = a.getBoolean(R.styleable.IndicatorSeekBar_isb_seek_smoothly, false);
        userSeekable = a.getBoolean(R.styleable.IndicatorSeekBar_isb_user_seekable, true);
        onlyThumbDraggable = a.getBoolean(R.styleable.IndicatorSeekBar_isb_only_thumb_draggable, false);
        boolean clearDefaultPadding = a.getBoolean(R.styleable.IndicatorSeekBar_isb_clear_default_padding, false);

        ticksCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        tickMarksType = a.getInt(R.styleable.IndicatorSeekBar_isb_show_tick_marks_type, TICK_NONE);
        tickMarksColor = a.getColor(R.styleable.IndicatorSeekBar_isb_tick_marks_color, 0xFFD7D7D7);
        tickMarksSize = a.getDimension(R.styleable.IndicatorSeekBar_isb_tick_marks_size, dp(10));
        tickMarksDrawable = a.getDrawable(R.styleable.IndicatorSeekBar_isb_tick_marks_drawable);
        tickMarksEndsHide = a.getBoolean(R.styleable.IndicatorSeekBar_isb_tick_marks_ends_hide, false);
        tickMarksSweptHide = a.getBoolean(R.styleable.IndicatorSeekBar_isb_tick_marks_swept_hide, false);
        showTickTexts = a.getBoolean(R.styleable.IndicatorSeekBar_isb_show_tick_texts, false);
        tickTexts = a.getTextArray(R.styleable.IndicatorSeekBar_isb_tick_texts_array);
        tickTextsColor = a.getColor(R.styleable.IndicatorSeekBar_isb_tick_texts_color, 0xFF666666);
        // This size also applies to the thumb text, and onMeasure uses it for the height of the
        // text row.
        textPaint.setTextSize(a.getDimension(R.styleable.IndicatorSeekBar_isb_tick_texts_size, sp(13)));
        // 0 and any unlisted value give Typeface.DEFAULT.
        switch (a.getInt(R.styleable.IndicatorSeekBar_isb_tick_texts_typeface, 0)) {
            case 1:
                textPaint.setTypeface(Typeface.MONOSPACE);
                break;
            case 2:
                textPaint.setTypeface(Typeface.SANS_SERIF);
                break;
            case 3:
                textPaint.setTypeface(Typeface.SERIF);
                break;
            default:
                textPaint.setTypeface(Typeface.DEFAULT);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackBackgroundColor = a.getColor(R.styleable.IndicatorSeekBar_isb_track_background_color, 0xFFD7D7D7);
        trackBackgroundSize = a.getDimension(R.styleable.IndicatorSeekBar_isb_track_background_size, dp(2));
        trackProgressColor = a.getColor(R.styleable.IndicatorSeekBar_isb_track_progress_color, 0xFF2684FF);
        trackProgressSize = a.getDimension(R.styleable.IndicatorSeekBar_isb_track_progress_size, dp(2));
        trackRoundedCorners = a.getBoolean(R.styleable.IndicatorSeekBar_isb_track_rounded_corners, false);

        thumbColor = a.getColor(R.styleable.IndicatorSeekBar_isb_thumb_color, 0xFF2684FF);
        thumbSize = a.getDimension(R.styleable.IndicatorSeekBar_isb_thumb_size, dp(14));
        thumbDrawable = a.getDrawable(R.styleable.IndicatorSeekBar_isb_thumb_drawable);
        thumbAdjustAuto = a.getBoolean(R.styleable.IndicatorSeekBar_isb_thumb_adjust_auto, true);
        showThumbText = a.getBoolean(R.styleable.IndicatorSeekBar_isb_show_thumb_text, false);
        thumbTextColor = a.getColor(R.styleable.IndicatorSeekBar_isb_thumb_text_color, 0xFF2684FF);

        showIndicator = a.getInt(R.styleable.IndicatorSeekBar_isb_show_indicator, 2);
        indicatorColor = a.getColor(R.styleable.IndicatorSeekBar_isb_indicator_color, 0xFF2684FF);
        indicatorTextColor = a.getColor(R.styleable.IndicatorSeekBar_isb_indicator_text_color, 0xFFFFFFFF);
        indicatorTextSize = a.getDimension(R.styleable.IndicatorSeekBar_isb_indicator_text_size, sp(14));
        indicatorContentLayout = a.getResourceId(R.styleable.IndicatorSeekBar_isb_indicator_content_layout, 0);
        indicatorTopContentLayout = a.getResourceId(R.styleable.IndicatorSeekBar_isb_indicator_top_content_layout, 0);

        // Progress is read last so clampAndSnap sees the final min, max and ticksCount. For
        // example, with min 0, max 100 and 5 ticks, an isb_progress of 60 snaps to 50.
        progress = clampAndSnap(a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min));
        a.recycle();

        // Adds 16 dp of side padding only when no side padding was given and
        // isb_clear_default_padding is false.
        if (!clearDefaultPadding && getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) dp(16), getPaddingTop(), (int) dp(16), getPaddingBottom());
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds half up, so 49.5 gives 50. SeekParams.progressFloat carries the exact value.
     */
    public int getProgress() {
        return Math.round(progress);
    }

    /** Values outside [min, max] are clamped; with ticks the value moves to the nearest tick. */
    public void setProgress(float value) {
        // A running smooth seek is stopped first, or its next frame would overwrite this value.
        if (smoothAnimator != null) {
            smoothAnimator.cancel();
        }
        dragX = -1;
        changeProgress(value, false);
    }

    private void changeProgress(float value, boolean fromUser) {
        float newProgress = clampAndSnap(value);
        // The comparison happens after snapping, so a value that snaps to the current tick sends
        // no onSeeking.
        boolean changed = newProgress != progress;
        progress = newProgress;
        invalidate();
        // thumbPosition and tickText are filled only when there are ticks; otherwise they keep
        // SeekParams' own defaults.
        if (changed && listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = progress;
            params.fromUser = fromUser;
            if (ticksCount >= 2) {
                params.thumbPosition = tickIndex(progress);
                params.tickText = tickText(params.thumbPosition);
            }
            listener.onSeeking(params);
        }
        // Runs even when the value is unchanged, so the bubble follows dragX between ticks.
        updateIndicator();
    }

    private float clampAndSnap(float value) {
        float v = Math.max(min, Math.min(max, value));
        if (ticksCount >= 2 && max > min) {
            // Snaps to the nearest tick. For example, with min 0, max 10 and 3 ticks, 7 gives
            // index round(1.4) = 1, so 5.
            v = min + tickIndex(v) * (max - min) / (ticksCount - 1);
        }
        return v;
    }

    private int tickIndex(float value) {
        if (max <= min) {
            return 0;
        }
        // Rounds half up to the nearer index; values inside the range give an index from 0 to
        // ticksCount - 1.
        return Math.round((value - min) / (max - min) * (ticksCount - 1));
    }

    private String tickText(int index) {
        if (tickTexts != null && index >= 0 && index < tickTexts.length) {
            return String.valueOf(tickTexts[index]);
        }
        // When there is no text for this index, falls back to the tick's value, formatted like the
        // progress.
        return valueText(min + index * (max - min) / (ticksCount - 1));
    }

    private String valueText(float value) {
        // Float mode keeps one decimal: 3.46 becomes round(34.6) = 35, shown as 3.5. Integer mode
        // shows 3 for the same value.
        return progressValueFloat ? String.valueOf(Math.round(value * 10) / 10f) : String.valueOf(Math.round(value));
    }

    private float trackLeft() {
        // The track is inset by half the thumb, so the thumb's edge reaches the padding at either
        // end.
        return getPaddingLeft() + thumbSize / 2f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbSize / 2f;
    }

    private float rowHeight() {
        // The row is as high as the largest of the thumb, the tick marks (when shown) and both
        // track sizes. The thumb, track and ticks are all centered on its middle.
        return Math.max(Math.max(thumbSize, tickMarksType != TICK_NONE ? tickMarksSize : 0),
                Math.max(trackBackgroundSize, trackProgressSize));
    }

    private boolean hasTextRow() {
        // Thumb text and tick texts share a single row below the track.
        return (showTickTexts && ticksCount >= 2) || showThumbText;
    }

    private float xOf(float value) {
        // The value's fraction of the range, mirrored for r2l. For example, with min 0 and max
        // 100, a value of 25 sits a quarter of the way from the left, or three quarters with r2l.
        float f = max > min ? (value - min) / (max - min) : 0f;
        if (r2l) {
            f = 1f - f;
        }
        return trackLeft() + f * (trackRight() - trackLeft());
    }

    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        // The fraction is clamped to [0, 1], so a touch in the padding gives min or max.
        float f = width > 0 ? Math.max(0f, Math.min(1f, (x - trackLeft()) / width)) : 0f;
        if (r2l) {
            f = 1f - f;
        }
        return min + f * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the padding plus the row plus an optional text row of text size plus 6 dp.
        // Width asks for 200 dp, which the parent's spec may cap or replace.
        float textRow = hasTextRow() ? textPaint.getTextSize() + dp(6) : 0;
        int height = (int) Math.ceil(getPaddingTop() + rowHeight() + textRow + getPaddingBottom());
        setMeasuredDimension(resolveSize((int) dp(200), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + rowHeight() / 2f;
        float left = trackLeft();
        float right = trackRight();
        // The finger's x is used while dragging. When thumb_adjust_auto is off, it is also used
        // after release until setProgress or a smooth seek resets it. Otherwise the thumb sits at
        // the snapped progress.
        float thumbX = (dragX >= 0 && (tracking || !thumbAdjustAuto)) ? dragX : xOf(progress);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackBackgroundColor);
        drawTrack(canvas, left, right, cy, trackBackgroundSize);
        paint.setColor(trackProgressColor);
        // Progress fills from the track start to the thumb, or from the thumb to the right end for
        // r2l.
        drawTrack(canvas, r2l ? thumbX : left, r2l ? right : thumbX, cy, trackProgressSize);

        if (ticksCount >= 2) {
            for (int i = 0; i < ticksCount; i++) {
                float value = min + i * (max - min) / (ticksCount - 1);
                float x = xOf(value);
                boolean end = i == 0 || i == ticksCount - 1;
                // Ticks at or below the progress count as swept, so tickMarksSweptHide also hides
                // the tick under the thumb.
                boolean swept = value <= progress;
                if (!(tickMarksEndsHide && end) && !(tickMarksSweptHide && swept)) {
                    drawTick(canvas, x, cy);
                }
                if (showTickTexts) {
                    textPaint.setColor(tickTextsColor);
                    // Tick texts sit 4 dp below the row, with the baseline one text size further
                    // down.
                    canvas.drawText(tickText(i), x, cy + rowHeight() / 2f + dp(4) + textPaint.getTextSize(), textPaint);
                }
            }
        }
        // Thumb text is drawn only when tick texts are not, because both use the same row.
        if (showThumbText && !(showTickTexts && ticksCount >= 2)) {
            textPaint.setColor(thumbTextColor);
            canvas.drawText(valueText(progress), thumbX, cy + rowHeight() / 2f + dp(4) + textPaint.getTextSize(), textPaint);
        }

        float r = thumbSize / 2f;
        // A thumb drawable replaces the circle and is sized to thumbSize.
        if (thumbDrawable != null) {
            thumbDrawable.setBounds((int) (thumbX - r), (int) (cy - r), (int) (thumbX + r), (int) (cy + r));
            thumbDrawable.draw(canvas);
        } else {
            paint.setColor(thumbColor);
            canvas.drawCircle(thumbX, cy, r, paint);
        }
    }

    private void drawTrack(Canvas canvas, float from, float to, float cy, float size) {
        // An empty span draws nothing, for example the progress part when the thumb is at the
        // track start.
        if (to <= from) {
            return;
        }
        rect.set(from, cy - size / 2f, to, cy + size / 2f);
        float corner = trackRoundedCorners ? size / 2f : 0f;
        canvas.drawRoundRect(rect, corner, corner, paint);
    }

    private void drawTick(Canvas canvas, float x, float cy) {
        float r = tickMarksSize / 2f;
        // A tick drawable replaces the shape for every type, TICK_NONE included.
        if (tickMarksDrawable != null) {
            tickMarksDrawable.setBounds((int) (x - r), (int) (cy - r), (int) (x + r), (int) (cy + r));
            tickMarksDrawable.draw(canvas);
            return;
        }
        paint.setColor(tickMarksColor);
        if (tickMarksType == TICK_OVAL) {
            canvas.drawCircle(x, cy, r, paint);
        } else if (tickMarksType == TICK_SQUARE) {
            canvas.drawRect(x - r, cy - r, x + r, cy + r, paint);
        } else if (tickMarksType != TICK_NONE) {
            canvas.drawRect(x - dp(0.5f), cy - r, x + dp(0.5f), cy + r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the whole gesture, so no MOVE or UP follows.
        if (!userSeekable || !isEnabled()) {
            return false;
        }
        // The finger's x is clamped to the track, so dragX always stays on it.
        float x = Math.max(trackLeft(), Math.min(trackRight(), event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With only_thumb_draggable, a touch farther than one thumb size from the thumb's
                // center is refused. A touch near it does not change the value until the first
                // MOVE.
                if (onlyThumbDraggable && Math.abs(event.getX() - xOf(progress)) > thumbSize) {
                    return false;
                }
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // tracking must already be true here, because updateIndicator only positions the
                // popup while tracking.
                showIndicator();
                if (!onlyThumbDraggable) {
                    // A tap either animates to the touched value over 200 ms, or jumps there and
                    // leaves the thumb at the finger.
                    if (seekSmoothly) {
                        seekSmoothlyTo(valueAt(x));
                    } else {
                        dragX = x;
                        changeProgress(valueAt(x), true);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging takes over from any tap animation.
                if (smoothAnimator != null) {
                    smoothAnimator.cancel();
                }
                dragX = x;
                changeProgress(valueAt(x), true);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The popup is hidden but kept for the next drag. dragX is not reset, which
                // matters only when thumb_adjust_auto is off.
                tracking = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                hideIndicator();
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekSmoothlyTo(float target) {
        if (smoothAnimator != null) {
            smoothAnimator.cancel();
        }
        // Clearing dragX lets the thumb follow the animated progress. Each frame goes through
        // changeProgress with fromUser true, so the listener sees every snapped step.
        dragX = -1;
        smoothAnimator = ValueAnimator.ofFloat(progress, target);
        smoothAnimator.setDuration(200);
        smoothAnimator.addUpdateListener(animation -> changeProgress((float) animation.getAnimatedValue(), true));
        smoothAnimator.start();
    }

    private void showIndicator() {
        // Needs a window token, because the popup cannot be shown before the view is attached.
        if (showIndicator == INDICATOR_NONE || getWindowToken() == null) {
            return;
        }
        if (indicatorPopup == null) {
            // Built once and reused. Turning clipping off lets the popup extend past the screen
            // edges near the ends of the track.
            indicatorPopup = new PopupWindow(buildIndicator(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorPopup.setClippingEnabled(false);
        }
        updateIndicator();
    }

    private View buildIndicator() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View body;
        if (showIndicator == INDICATOR_CUSTOM && indicatorContentLayout != 0) {
            body = inflater.inflate(indicatorContentLayout, null);
            // The first TextView found depth-first in the custom layout receives the value. If
            // there is none, only the popup's position is updated.
            indicatorText = findTextView(body);
        } else {
            indicatorText = new TextView(getContext());
            indicatorText.setGravity(Gravity.CENTER);
            indicatorText.setTextColor(indicatorTextColor);
            indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, indicatorTextSize);
            int pad = (int) dp(6);
            indicatorText.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(indicatorColor);
            if (showIndicator == INDICATOR_CIRCULAR_BUBBLE) {
                bg.setShape(GradientDrawable.OVAL);
                indicatorText.setMinWidth((int) dp(40));
                indicatorText.setMinHeight((int) dp(40));
            } else if (showIndicator != INDICATOR_RECTANGLE) {
                bg.setCornerRadius(dp(4));
            }
            indicatorText.setBackground(bg);
            body = indicatorText;
        }
        if (indicatorTopContentLayout == 0) {
            indicatorContent = body;
        } else {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            // The top layout is stacked above the bubble in a horizontally centered column.
            column.addView(inflater.inflate(indicatorTopContentLayout, column, false));
            column.addView(body);
            indicatorContent = column;
        }
        return indicatorContent;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void updateIndicator() {
        if (indicatorPopup == null || !tracking) {
            return;
        }
        if (indicatorText != null) {
            indicatorText.setText(valueText(progress));
        }
        // Measured unspecified on each update so the popup is centered using its current text
        // width.
        indicatorContent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        float thumbX = dragX >= 0 ? dragX : xOf(progress);
        // The offset is measured from the view's left edge. For example, a thumb at 150 px with a
        // popup 60 px wide gives an xOff of 120.
        int xOff = (int) (thumbX - indicatorContent.getMeasuredWidth() / 2f);
        // showAsDropDown anchors below the view, so this lifts the popup by the view's height, its
        // own height and a 4 dp gap, placing it above the view's top.
        int yOff = -(getHeight() + indicatorContent.getMeasuredHeight() + (int) dp(4));
        if (indicatorPopup.isShowing()) {
            // Sizes of -1 keep the popup's current size and only move it.
            indicatorPopup.update(this, xOff, yOff, -1, -1);
        } else {
            indicatorPopup.showAsDropDown(this, xOff, yOff);
        }
    }

    private void hideIndicator() {
        if (indicatorPopup != null && indicatorPopup.isShowing()) {
            indicatorPopup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the popup and stops the animator so neither outlives the view's window.
        hideIndicator();
        if (smoothAnimator != null) {
            smoothAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}

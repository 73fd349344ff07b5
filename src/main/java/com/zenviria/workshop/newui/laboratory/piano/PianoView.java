/*
 * Draws fourteen white keys, with black keys over the upper 60% of their borders, and maps a
 * finger-down to a semitone key with keyAt. onTouchEvent reports that key to the listener for
 * every first or extra finger down and stores it in pressedKey. onDraw paints the stored key in
 * the pressed colour until a final up or cancel. setTheme only changes the colours chosen by
 * whiteColor, blackColor and pressedColor.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two octaves of keys, C4 to B5, in one of PianoSettingActivity's themes. A touched key is
 * reported as semitones from C4.
 */
public class PianoView extends View {

    public interface OnKeyListener {
        void onKeyPressed(int key);
    }

    private static final int WHITE_KEYS = 14;
    private static final int[] WHITE_OFFSETS = {0, 2, 4, 5, 7, 9, 11};
    /** Whether a black key follows the white key of each step of the octave. */
    private static final boolean[] BLACK_AFTER = {true, true, false, true, true, true, false};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int theme = PianoSettingActivity.theme1;
    /**
     * -1 matches no key, so nothing is highlighted.
     */
    private int pressedKey = -1;
    private OnKeyListener listener;

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    public void setTheme(int theme) {
        this.theme = theme;
        invalidate();
    }

    private static int whiteKey(int index) {
        // Index 8 is the second white key of the upper octave: 1 × 12 + 2 = 14, which is D5.
        return index / 7 * 12 + WHITE_OFFSETS[index % 7];
    }

    /** The key under (x, y): black keys cover the upper 60% between their white neighbours. */
    int keyAt(float x, float y) {
        float w = (float) getWidth() / WHITE_KEYS;
        // The white column under x is clamped to 0..13, so touches at the edges still map to a
        // key.
        int white = Math.max(0, Math.min(WHITE_KEYS - 1, (int) (x / w)));
        if (y < getHeight() * 0.6f) {
            float within = x - white * w;
            // The right 30% of a white key is the left half of the black key after it. For
            // example, x = 0.8w in column 0 gives 1 (C#4). E and B have no black key after them,
            // and neither does the last column.
            if (within > w * 0.7f && BLACK_AFTER[white % 7] && white < WHITE_KEYS - 1) {
                return whiteKey(white) + 1;
            }
            // The left 30% belongs to the black key of the previous column, one semitone below
            // this white key. For example, x = 1.2w gives 2 - 1 = 1.
            if (within < w * 0.3f && white > 0 && BLACK_AFTER[(white - 1) % 7]) {
                return whiteKey(white) - 1;
            }
        }
        return whiteKey(white);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only downs report a key, so sliding across the keys plays nothing new.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int i = event.getActionIndex();
            pressedKey = keyAt(event.getX(i), event.getY(i));
            if (listener != null) listener.onKeyPressed(pressedKey);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedKey = -1;
            invalidate();
        }
        return true;
    }

    private int whiteColor(int index) {
        switch (theme) {
            case PianoSettingActivity.theme2:
                // Theme 2 spreads hues evenly across the fourteen keys; index 7 gets 180°.
                return Color.HSVToColor(new float[]{index * 360f / WHITE_KEYS, 0.45f, 1f});
            case PianoSettingActivity.theme3:
                return Color.parseColor("#424242");
            case PianoSettingActivity.theme4:
                return Color.parseColor("#FFF0F5");
            default:
                return Color.WHITE;
        }
    }

    private int blackColor() {
        switch (theme) {
            case PianoSettingActivity.theme2:
                return Color.DKGRAY;
            case PianoSettingActivity.theme4:
                return Color.parseColor("#8E24AA");
            default:
                return Color.BLACK;
        }
    }

    private int pressedColor() {
        return theme == PianoSettingActivity.theme3 ? Color.parseColor("#FF9800") : Color.parseColor("#90CAF9");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / WHITE_KEYS;
        float h = getHeight();
        for (int i = 0; i < WHITE_KEYS; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(whiteKey(i) == pressedKey ? pressedColor() : whiteColor(i));
            canvas.drawRect(i * w, 0, (i + 1) * w, h, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(i * w, 0, (i + 1) * w, h, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // Black keys are drawn after the white ones so they cover them. Each spans 0.7w to 1.3w
        // around a border, the same area keyAt treats as black.
        for (int i = 0; i < WHITE_KEYS - 1; i++) {
            if (!BLACK_AFTER[i % 7]) continue;
            paint.setColor(whiteKey(i) + 1 == pressedKey ? pressedColor() : blackColor());
            canvas.drawRect((i + 0.7f) * w, 0, (i + 1.3f) * w, h * 0.6f, paint);
        }
    }
}

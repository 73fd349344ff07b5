/*
 * Reads and writes the bands of the PhononMutable held by the UIState given to setUiState, so
 * edits go straight into that shared object and reach the service only through sendToService when
 * the finger lifts. Nothing is drawn or editable until setUiState is called. Lock changes arrive
 * through onLockStateChange and only trigger a redraw in grey or blue.
 */
package com.zenviria.workshop.newui.laboratory.noise_generator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The noise's 32 bands as bars, low to high frequency. Dragging sets the bars under the finger to
 * its height; letting go sends the new noise to the service. Locked, it ignores touches.
 */
public class EqualizerView extends View implements UIState.LockListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UIState uiState;
    private int lastBand = -1;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUiState(UIState uiState) {
        this.uiState = uiState;
        invalidate();
    }

    @Override
    public void onLockStateChange(LockEvent event) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked or unset lets the touch pass on to other views.
        if (uiState == null || uiState.getLocked()) return false;
        int action = event.getActionMasked();
        int band = Math.max(0, Math.min(PhononMutable.BAND_COUNT - 1,
                (int) (event.getX() / getWidth() * PhononMutable.BAND_COUNT)));
        // The top edge gives 1 and the bottom 0; setBar clamps values from beyond the edges.
        float value = 1 - event.getY() / getHeight();
        if (action == MotionEvent.ACTION_DOWN) {
            lastBand = band;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Every band between the last point and this one takes the new height.
            for (int b = Math.min(lastBand, band); b <= Math.max(lastBand, band); b++) {
                uiState.getPhonon().setBar(b, value);
            }
            lastBand = band;
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            uiState.sendToService();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (uiState == null) return;
        paint.setColor(uiState.getLocked() ? Color.GRAY : Color.parseColor("#3F7BF5"));
        float w = (float) getWidth() / PhononMutable.BAND_COUNT;
        for (int i = 0; i < PhononMutable.BAND_COUNT; i++) {
            float top = getHeight() * (1 - uiState.getPhonon().getBar(i));
            canvas.drawRect(i * w + 1, top, (i + 1) * w - 1, getHeight(), paint);
        }
    }
}

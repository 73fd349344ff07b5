/*
 * Custom view that draws a PixelArtModel as a grid of cells, supports drag-to-pan and
 * pinch-to-zoom, and applies the current tool to a tapped cell. The shared fields scale, transX
 * and transY map cell (x, y) to screen (x*scale+transX, y*scale+transY). onDraw applies that
 * mapping to the canvas, while handleTap inverts it to find the tapped cell. For brush and eraser,
 * a tap calls beforeEditListener before changing the model. Every in-grid tap then calls
 * cellClickListener and redraws. fitToView recomputes the mapping when a model is set or the view
 * is resized.
 */
package com.zenviria.workshop.newui.laboratory.pixelart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PixelCanvasView extends View {
    public static final int TOOL_BRUSH = 0;
    public static final int TOOL_EYEDROPPER = 1;
    public static final int TOOL_ERASER = 2;

    /**
     * Called for every tap that lands inside the grid, whatever the tool, after the tool's effect
     * has been applied.
     */
    public interface OnCellClickListener {
        void onCellClick(int col, int row);
    }

    /**
     * Fired just before the brush or eraser changes the model, giving a listener a chance to
     * capture the prior state; the eyedropper never fires it.
     */
    public interface OnBeforeEditListener {
        void onBeforeEdit();
    }

    private PixelArtModel model;
    private int tool = TOOL_BRUSH;
    private int selectedPaletteIndex = 0;
    /**
     * Value 1 adds the CRT scanline overlay in onDraw; any other value draws the cells plainly.
     */
    private int fxMode = 0;
    private OnCellClickListener cellClickListener;
    private OnBeforeEditListener beforeEditListener;

    /** Last tapped cell, outlined on the canvas; -1 when none. */
    private int highlightCol = -1;
    private int highlightRow = -1;

    /**
     * Scratch matrices, rebuilt from scale and translation on each tap and used only to map screen
     * points back to cell coordinates.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * scale is the on-screen size of one cell in pixels, and transX and transY are the screen
     * position of the grid's top-left corner.
     */
    private float scale = 1f;
    private float transX = 0f;
    private float transY = 0f;

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crtPaint = new Paint();
    private final RectF tmpRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PixelCanvasView(Context context) {
        super(context);
        init(context);
    }

    public PixelCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        cellPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(0x33FFFFFF);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(3f);
        highlightPaint.setColor(0xFFFFD76A);
        crtPaint.setStyle(Paint.Style.FILL);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is clamped to 0.5..12 pixels per cell. The content point under the pinch
                // focus is found with the old scale, and the translation is then re-solved so that
                // point stays put: with scale 4, transX 100 and focus 140, px is 10; at the new
                // scale 8, transX becomes 60, so cell 10 stays at 140.
                float factor = detector.getScaleFactor();
                float newScale = Math.max(0.5f, Math.min(12f, scale * factor));
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                float px = (focusX - transX) / scale;
                float py = (focusY - transY) / scale;
                scale = newScale;
                transX = focusX - px * scale;
                transY = focusY - py * scale;
                invalidate();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture so the detector keeps receiving the events
                // that follow, which it needs for scroll and tap callbacks.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is suppressed while a pinch is in progress, so a two-finger gesture only
                // zooms.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so subtracting
                // them moves the content with the finger.
                transX -= distanceX;
                transY -= distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The highlight is cleared because its cell may not exist in the new model; fitToView does
     * nothing before layout, and onSizeChanged fits the grid later.
     */
    public void setModel(PixelArtModel model) {
        this.model = model;
        this.highlightCol = -1;
        this.highlightRow = -1;
        fitToView();
        invalidate();
    }

    public PixelArtModel getModel() {
        return model;
    }

    public void setTool(int tool) {
        this.tool = tool;
    }

    public int getTool() {
        return tool;
    }

    public void setFxMode(int fxMode) {
        this.fxMode = fxMode;
        invalidate();
    }

    public int getFxMode() {
        return fxMode;
    }

    public void setSelectedPaletteIndex(int index) {
        this.selectedPaletteIndex = index;
    }

    public int getSelectedPaletteIndex() {
        return selectedPaletteIndex;
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    public void setOnBeforeEditListener(OnBeforeEditListener listener) {
        this.beforeEditListener = listener;
    }

    /**
     * Fits the whole grid, centered, inside a 24 px margin. For a 400x300 view and a 16x16 model:
     * sx is 22 and sy is 15.75, so scale is 15.75, the content is 252 px square, transX is 74 and
     * transY is 24. The 0.5 floor lets very large grids overflow the view.
     */
    public void fitToView() {
        if (model == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float pad = 24f;
        float availW = getWidth() - pad * 2f;
        float availH = getHeight() - pad * 2f;
        float sx = availW / (float) model.cols;
        float sy = availH / (float) model.rows;
        scale = Math.max(0.5f, Math.min(sx, sy));
        float contentW = scale * model.cols;
        float contentH = scale * model.rows;
        transX = (getWidth() - contentW) / 2f;
        transY = (getHeight() - contentH) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (model != null) {
            fitToView();
        }
    }

    private void handleTap(float screenX, float screenY) {
        if (model == null) {
            return;
        }
        float[] pts = new float[] {screenX, screenY};
        // Rebuilds the same scale-then-translate mapping that onDraw uses and inverts it to get
        // cell coordinates. Floor sends -0.3 to -1, so the tap is rejected instead of being
        // truncated to column 0.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
        matrix.invert(inverse);
        inverse.mapPoints(pts);
        int col = (int) Math.floor(pts[0]);
        int row = (int) Math.floor(pts[1]);
        // Taps outside the grid do nothing: the highlight stays as it was and no listener is
        // called.
        if (col < 0 || row < 0 || col >= model.cols || row >= model.rows) {
            return;
        }
        highlightCol = col;
        highlightRow = row;
        switch (tool) {
            case TOOL_EYEDROPPER:
                // The eyedropper only changes the selection; the model is left untouched and no
                // before-edit callback is made.
                selectedPaletteIndex = model.indexAt(col, row);
                break;
            case TOOL_ERASER:
                if (beforeEditListener != null) {
                    beforeEditListener.onBeforeEdit();
                }
                model.erase(col, row);
                break;
            case TOOL_BRUSH:
            // Unknown tool values act as the brush.
            default:
                if (beforeEditListener != null) {
                    beforeEditListener.onBeforeEdit();
                }
                model.setIndex(col, row, selectedPaletteIndex);
                break;
        }
        if (cellClickListener != null) {
            cellClickListener.onCellClick(col, row);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors are fed every event, with no short-circuit, so the gesture detector keeps
        // its state consistent even during a pinch.
        boolean scaled = scaleDetector.onTouchEvent(event);
        boolean tapped = gestureDetector.onTouchEvent(event);
        return scaled || tapped || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is cleared every frame, so areas outside the panned grid show a solid
        // fill.
        canvas.drawColor(0xFF0B1220);
        if (model == null) {
            return;
        }
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);

        // Grid lines appear only at 8 or more pixels per cell. Stroke widths are divided by scale
        // so they stay 1 px (grid) and 3 px (highlight) on screen after the canvas scaling.
        boolean drawGrid = scale >= 8f;
        gridPaint.setStrokeWidth(1f / scale);
        // Draws one rectangle per cell on every frame, so drawing cost grows with rows times cols.
        for (int y = 0; y < model.rows; y++) {
            for (int x = 0; x < model.cols; x++) {
                int color = model.colorAt(x, y);
                cellPaint.setColor(color);
                tmpRect.set(x, y, x + 1, y + 1);
                canvas.drawRect(tmpRect, cellPaint);
                if (drawGrid) {
                    canvas.drawRect(tmpRect, gridPaint);
                }
            }
        }

        if (highlightCol >= 0 && highlightRow >= 0) {
            tmpRect.set(highlightCol, highlightRow, highlightCol + 1, highlightRow + 1);
            highlightPaint.setStrokeWidth(3f / scale);
            canvas.drawRect(tmpRect, highlightPaint);
        }
        // The canvas is restored first so the overlay is drawn in screen pixels, unaffected by pan
        // and zoom.
        canvas.restore();

        // Scanline overlay in CRT mode
        if (fxMode == 1) {
            crtPaint.setColor(0x33000000);
            // Every 4 screen pixels, a translucent dark 1.2 px line is drawn; a faint light band
            // then covers the top tenth of the view.
            for (int y = 0; y < getHeight(); y += 4) {
                canvas.drawRect(0, y, getWidth(), y + 1.2f, crtPaint);
            }
            crtPaint.setColor(0x12FFFFFF);
            canvas.drawRect(0, 0, getWidth(), getHeight() * 0.1f, crtPaint);
        }
    }
}

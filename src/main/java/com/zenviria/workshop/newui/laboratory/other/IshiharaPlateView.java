/*
 * Draws a color-vision test plate: a disc of jittered dots, colored from a figure palette where
 * the dot center falls inside the outline of a text string and from a background palette
 * elsewhere. setNumber stores the text and test type, and a size change also marks the plate
 * stale. onDraw then regenerates the dots on its next pass once the view has a nonzero size.
 * createNumberPath must run before any dot is colored, because generateCircles tests every dot
 * center against the Region it builds.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IshiharaPlateView extends View {

    /**
     * Test type 0 uses the RG pair (orange-pink background, green figure); any other value uses
     * the BY pair (lilac background, yellow figure).
     */
    private static final int[] BG_COLORS_RG = {
        Color.rgb(230, 145, 110), Color.rgb(240, 155, 120), Color.rgb(220, 135, 100),
        Color.rgb(235, 150, 115), Color.rgb(225, 140, 105)
    };
    private static final int[] NUM_COLORS_RG = {
        Color.rgb(85, 165, 75), Color.rgb(75, 155, 65), Color.rgb(95, 175, 85),
        Color.rgb(80, 160, 70), Color.rgb(90, 170, 80)
    };
    private static final int[] BG_COLORS_BY = {
        Color.rgb(175, 155, 195), Color.rgb(185, 165, 205), Color.rgb(170, 150, 190),
        Color.rgb(180, 160, 200)
    };
    private static final int[] NUM_COLORS_BY = {
        Color.rgb(240, 190, 80), Color.rgb(250, 200, 90), Color.rgb(235, 185, 75),
        Color.rgb(245, 195, 85)
    };

    private String targetNumber = "";
    private int testType = 0;
    private boolean isGenerated = false;

    private Paint paint;
    private List<Circle> circles;
    private Random random;
    /**
     * Reused for each generation; setPath replaces its contents with the new text outline.
     */
    private Region numberRegion;

    private static class Circle {
        float x, y, radius;
        int color;
        Circle(float x, float y, float r, int c) {
            this.x = x;
            this.y = y;
            this.radius = r;
            this.color = c;
        }
    }

    public IshiharaPlateView(Context context) {
        super(context);
        init();
    }

    public IshiharaPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IshiharaPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        random = new Random();
        circles = new ArrayList<>();
        numberRegion = new Region();
    }

    /**
     * Marking the plate stale makes the onDraw triggered by invalidate build a fresh random layout
     * for the new text.
     */
    public void setNumber(String number, int testType) {
        this.targetNumber = number;
        this.testType = testType;
        this.isGenerated = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dot positions are absolute pixels, so any size change needs a new layout.
        isGenerated = false;
    }

    private void generateCircles() {
        circles.clear();
        int w = getWidth();
        int h = getHeight();

        // With no size the list stays empty and isGenerated stays false, so a later draw retries.
        if (w == 0 || h == 0) return;

        int centerX = w / 2;
        int centerY = h / 2;
        // The 5 px inset keeps dot centers inside the white backdrop drawn at the full radius; a
        // 400x300 view gives center (200,150) and radius 145.
        int radius = Math.min(centerX, centerY) - 5;

        createNumberPath(centerX, centerY, radius);

        int[] bgColors = testType == 0 ? BG_COLORS_RG : BG_COLORS_BY;
        int[] numColors = testType == 0 ? NUM_COLORS_RG : NUM_COLORS_BY;

        // Dots sit on a 12 px grid: each cell center moves by up to ±3 px, so neighbors are 6 to
        // 18 px apart and, with radii of 4 to 8 px, may overlap or leave gaps.
        int step = 12;
        for (int x = -radius; x < radius; x += step) {
            for (int y = -radius; y < radius; y += step) {
                float rx = random.nextFloat() * 6 - 3;
                float ry = random.nextFloat() * 6 - 3;

                float px = centerX + x + step / 2f + rx;
                float py = centerY + y + step / 2f + ry;

                float dx = px - centerX;
                float dy = py - centerY;
                // Grid cells whose jittered center falls outside the disc are dropped, which turns
                // the square grid into a round plate.
                if (dx * dx + dy * dy > radius * radius) continue;

                float r = random.nextFloat() * 4 + 4;

                int color;
                // The test uses truncated coordinates, since Region works in integer pixels.
                if (numberRegion.contains((int)px, (int)py)) {
                    color = numColors[random.nextInt(numColors.length)];
                } else {
                    color = bgColors[random.nextInt(bgColors.length)];
                }

                circles.add(new Circle(px, py, r, color));
            }
        }

        isGenerated = true;
    }

    private void createNumberPath(int centerX, int centerY, int radius) {
        Path numPath = new Path();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The glyphs scale with the plate: a radius of 145 gives a text size of 174.
        float textSize = radius * 1.2f;
        p.setTextSize(textSize);
        p.setFakeBoldText(true);

        float w = p.measureText(targetNumber);
        // Ascent is negative, so descent minus ascent is the full line height; with ascent -160,
        // descent 40 and centerY 150, the baseline is 150 + 100 - 40 = 210, which centers the
        // glyph box vertically.
        float baseline = centerY + (p.getFontMetrics().descent - p.getFontMetrics().ascent) / 2f - p.getFontMetrics().descent;

        p.getTextPath(targetNumber, 0, targetNumber.length(),
                      centerX - w / 2f, baseline, numPath);

        // クリップ領域を安全に設定
        RectF rf = new RectF();
        numPath.computeBounds(rf, true);

        // Region.setPath keeps only the part of the path inside the clip; the 10 px padding keeps
        // truncated float bounds from cutting off the edges of the glyphs.
        Region clip = new Region(
            (int)rf.left - 10,
            (int)rf.top - 10,
            (int)rf.right + 10,
            (int)rf.bottom + 10
        );

        numberRegion.setPath(numPath, clip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dots are generated here, lazily, because the size is only reliable once layout has run.
        if (!isGenerated && getWidth() > 0 && getHeight() > 0) {
            generateCircles();
        }

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int radius = Math.min(centerX, centerY);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        for (Circle c : circles) {
            paint.setColor(c.color);
            canvas.drawCircle(c.x, c.y, c.radius, paint);
        }
    }
}

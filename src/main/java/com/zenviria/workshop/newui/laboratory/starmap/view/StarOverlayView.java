/*
 * Draws a star-map overlay and reports taps on stars. The caller projects stars and constellation
 * segments elsewhere and passes them to setFrame, which copies the lists and requests a redraw.
 * onDraw paints in fixed layers: lines, then star glows and discs, then star names, then
 * constellation labels, so each later layer sits on top. Night mode and the three layer switches
 * only change paint colors or skip whole layers. Taps are matched against the screenPos of the
 * stars from the last frame, read at the moment of the touch.
 */
package com.zenviria.workshop.newui.laboratory.starmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenviria.workshop.newui.laboratory.starmap.model.Constellation;
import com.zenviria.workshop.newui.laboratory.starmap.model.Star;

import java.util.ArrayList;
import java.util.List;

public class StarOverlayView extends View {

    /**
     * Called with the nearest visible star, and only when a star lies within the tap radius.
     */
    public interface OnStarTapListener {
        void onStarTapped(Star star);
    }

    /**
     * A constellation name already placed in view pixels; conLabelPaint draws it centred on x.
     */
    public static final class ConstellationOverlayLabel {
        public final String text;
        public final float x;
        public final float y;

        public ConstellationOverlayLabel(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    private final Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint conLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean nightMode;
    private boolean showLines = true;
    private boolean showConNames = true;
    private boolean showStarNames = true;

    /**
     * These lists are refilled by setFrame, but the Star objects inside them are shared with the
     * caller, so their screenPos is read at draw and touch time.
     */
    private final List<Star> drawStars = new ArrayList<>();
    private final List<Constellation.LineSeg> lineSegs = new ArrayList<>();
    private final List<ConstellationOverlayLabel> conLabels = new ArrayList<>();

    private OnStarTapListener tapListener;

    public StarOverlayView(Context context) {
        super(context);
        init();
    }

    public StarOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Clears the will-not-draw flag so the framework calls onDraw.
        setWillNotDraw(false);
        starPaint.setStyle(Paint.Style.FILL);
        glowPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.8f);
        labelPaint.setTextSize(22f);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        conLabelPaint.setTextSize(28f);
        conLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        conLabelPaint.setTextAlign(Paint.Align.CENTER);
        applyColors();
    }

    /**
     * Sets only the line and label paints; star and glow colors are chosen per star during onDraw.
     */
    private void applyColors() {
        if (nightMode) {
            linePaint.setColor(0x88FF6666);
            labelPaint.setColor(0xFFFF8888);
            conLabelPaint.setColor(0xCCFF6666);
        } else {
            linePaint.setColor(0x5596B4FF);
            labelPaint.setColor(0xFFE0E8FF);
            conLabelPaint.setColor(0xCCB8C8FF);
        }
    }

    public void setNightMode(boolean night) {
        this.nightMode = night;
        applyColors();
        invalidate();
    }

    public void setLayerVisibility(boolean lines, boolean conNames, boolean starNames) {
        this.showLines = lines;
        this.showConNames = conNames;
        this.showStarNames = starNames;
        invalidate();
    }

    public void setOnStarTapListener(OnStarTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * @param stars     已填充 screenPos
     * @param segs      已写入 visible
     * @param conLabels 可绘制的星座标签
     */
    public void setFrame(List<Star> stars, List<Constellation.LineSeg> segs, List<ConstellationOverlayLabel> conLabels) {
        // Clearing before adding means a null argument empties that layer instead of keeping the
        // last frame's data.
        drawStars.clear();
        lineSegs.clear();
        this.conLabels.clear();
        if (stars != null) {
            drawStars.addAll(stars);
        }
        if (segs != null) {
            lineSegs.addAll(segs);
        }
        if (conLabels != null) {
            this.conLabels.addAll(conLabels);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showLines) {
            for (Constellation.LineSeg seg : lineSegs) {
                // Segments marked not visible are skipped even when lines are switched on.
                if (!seg.visible) {
                    continue;
                }
                canvas.drawLine(seg.x1, seg.y1, seg.x2, seg.y2, linePaint);
            }
        }

        for (Star s : drawStars) {
            if (s.screenPos == null || !s.screenPos.visible) {
                continue;
            }
            float sx = s.screenPos.x;
            float sy = s.screenPos.y;
            float radius = starRadius(s.mag);
            int baseColor = magToColor(s.mag);

            // Stars brighter than magnitude 3.5 get a halo 3.5 times the disc radius, fading from
            // the glow color at the centre to transparent at the edge. It is drawn before the disc
            // so the disc stays on top.
            if (s.mag < 3.5f) {
                float glowR = radius * 3.5f;
                int glowColor = nightMode
                        ? 0x30FF4444
                        : glowColorForStar(baseColor);
                RadialGradient glow = new RadialGradient(
                        sx, sy, glowR,
                        new int[]{glowColor, 0x00000000},
                        new float[]{0f, 1f},
                        Shader.TileMode.CLAMP);
                glowPaint.setShader(glow);
                canvas.drawCircle(sx, sy, glowR, glowPaint);
            }

            starPaint.setColor(baseColor);
            canvas.drawCircle(sx, sy, radius, starPaint);

            // Stars brighter than magnitude 1.5 also get a cross of rays, each arm four radii
            // long.
            if (s.mag < 1.5f) {
                float rayLen = radius * 4f;
                int rayColor = nightMode ? 0x44FF6666 : 0x44FFFFFF;
                starPaint.setColor(rayColor);
                starPaint.setStrokeWidth(1.2f);
                // The same paint draws the next star's disc, so its style is switched to stroke
                // for the rays and set back to fill afterwards.
                starPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(sx - rayLen, sy, sx + rayLen, sy, starPaint);
                canvas.drawLine(sx, sy - rayLen, sx, sy + rayLen, starPaint);
                starPaint.setStyle(Paint.Style.FILL);
            }
        }

        if (showStarNames) {
            for (Star s : drawStars) {
                // Names are drawn only for stars of magnitude 4.5 or brighter. A non-empty name_cn
                // is used first, then name, and a star with neither is skipped.
                if (s.screenPos == null || !s.screenPos.visible || s.mag > 4.5f) {
                    continue;
                }
                String label = s.name_cn != null && !s.name_cn.isEmpty()
                        ? s.name_cn : s.name;
                if (label == null || label.isEmpty()) {
                    continue;
                }
                // Placed just past the right edge of the disc and slightly above its centre.
                canvas.drawText(label, s.screenPos.x + starRadius(s.mag) + 6f,
                        s.screenPos.y - 6f, labelPaint);
            }
        }

        if (showConNames) {
            for (ConstellationOverlayLabel cl : conLabels) {
                canvas.drawText(cl.text, cl.x, cl.y, conLabelPaint);
            }
        }
    }

    private float starRadius(float mag) {
        // A brighter (smaller) magnitude gives a larger disc: mag 2 gives 4 px, mag 0.5 gives 5.5
        // + 1.5 = 7, mag −1 gives 7 + 2.5 = 9.5, and mag 5.5 is held at the 1.2 px minimum.
        float r = Math.max(1.2f, (6f - mag) * 1.0f);
        if (mag < 0f) {
            r += 2.5f;
        } else if (mag < 1f) {
            r += 1.5f;
        } else if (mag < 1.5f) {
            r += 1f;
        }
        return r;
    }

    private int magToColor(float mag) {
        // Night mode paints every star the same red whatever its magnitude. Otherwise the color
        // follows the star's magnitude band, and the two faintest bands also get lower alpha.
        if (nightMode) {
            return 0xFFFF6666;
        }
        if (mag < 0.5f) {
            return 0xFFE8F0FF;
        }
        if (mag < 1.5f) {
            return 0xFFD8E8FF;
        }
        if (mag < 2.5f) {
            return 0xFFFFFFFF;
        }
        if (mag < 3.5f) {
            return 0xCCFFF8E0;
        }
        return 0xAAFFF0C8;
    }

    private int glowColorForStar(int base) {
        // Keeps the star's RGB and sets alpha to 50 out of 255 for the halo.
        int a = 50;
        int r = Color.red(base);
        int g = Color.green(base);
        int b = Color.blue(base);
        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN while a listener is set is what makes the view receive the
        // matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN && tapListener != null) {
            super.onTouchEvent(event);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
            float tx = event.getX();
            float ty = event.getY();
            Star best = null;
            // Squared distances avoid a square root, so a 55 px radius becomes 3025. The strict <
            // keeps the first of equally close stars in list order.
            float bestDist = 55f * 55f; // tap radius
            for (Star s : drawStars) {
                if (s.screenPos == null || !s.screenPos.visible) {
                    continue;
                }
                float dx = s.screenPos.x - tx;
                float dy = s.screenPos.y - ty;
                float d2 = dx * dx + dy * dy;
                if (d2 < bestDist) {
                    bestDist = d2;
                    best = s;
                }
            }
            if (best != null) {
                tapListener.onStarTapped(best);
                return true;
            }
        }
        // Without a listener, or when no star is close enough, the event goes to the default View
        // handling.
        return super.onTouchEvent(event);
    }
}

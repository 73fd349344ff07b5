/*
 * Draws a meme as a custom Android View: an optional background fill, a centred bitmap that is
 * scaled, rotated and flipped, and then top and bottom captions placed by fractions of the view
 * size. Captions can have a stroke, a shadow and a bubble behind them. Each setter stores state
 * and calls invalidate(); setBitmap also calls requestLayout() because onMeasure sizes the view
 * from the bitmap. Touches run DOWN (hit-test the captions) → MOVE (pixel deltas become fractional
 * offsets) → UP/CANCEL (end the drag). One shared textPaint is set up in onDraw and is then read
 * by drawBubble, drawSelectionRect and the hit tests, so its state at call time matters.
 */
package com.zenviria.workshop.newui.laboratory.meme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 자유 비율 밈 편집 전용 커스텀 View
 *
 * 좌표 정책:
 *  - 텍스트 위치는 항상 0.0~1.0 범위의 비율로 저장
 *  - canvasX = relX * canvasWidth,  canvasY = relY * canvasHeight
 *
 * 렌더링 순서:
 *  배경색 → 비트맵(이모지/GIF) → 상/하 텍스트
 *
 * 텍스트 드래그:
 *  - 터치 다운 시 탭한 위치가 상/하 텍스트 근처인지 판정
 *  - 근처면 해당 텍스트를 선택 → 이동 모드 진입
 *  - 아니면 텍스트 선택 해제
 *
 * 텍스트 스타일:
 *  - fontSize, isBold, strokeColor, strokeWidthMultiplier, hasShadow 등
 *  - 외부에서 setter 호출 → invalidate() 다시 그림
 */
public class MemeCanvasView extends View {

    /**
     * drawBubble has one branch per style; NONE makes onDraw skip drawBubble entirely.
     */
    public enum BubbleStyle { NONE, ROUNDED, CLOUD, RECT, SHOUT, THINK, WAVE, LABEL, NEON, NOTE }
    // ── 상태 ──────────────────────────────────────────────────────────────

    // 배경
    private int bgColor = 0; // 0 = 투명(alpha=0)
    // 비트맵 (이모지 or GIF 첫 프레임)
    private Bitmap bitmap;

    // 상단 텍스트
    private String topText = "";
    // 하단 텍스트
    private String bottomText = "";

    // 텍스트 위치 (0.0~1.0 비율)
    private float topTextX   = 0.5f;
    /**
     * Because text is centre-aligned, X is the caption's horizontal middle and Y is its baseline.
     * Setters store values as given; only dragging clamps them, to 0.1–0.9 horizontally and
     * 0.05–0.95 vertically.
     */
    private float topTextY   = 0.12f;
    private float bottomTextX = 0.5f;
    private float bottomTextY = 0.92f;

    // 텍스트 스타일
    private int textColor    = 0xFFFFFFFF;
    private int strokeColor  = 0xFF000000;
    /**
     * Passed straight to Paint.setTextSize, so it is a pixel size. It also sets the stroke width
     * (fontSize/8), the selection box height and the hit-test height.
     */
    private float fontSize   = 36f;
    private boolean isBold   = true;
    private boolean hasStroke = true;
    private boolean hasShadow = false;
    private float shadowRadius = 4f;
    private int shadowColor = 0x80000000;
    private float textRotation = 0f;
    /**
     * Range 0–255, enforced by setTextAlpha; it is multiplied into the stroke and fill colours'
     * own alpha, not substituted for it.
     */
    private int textAlpha = 255;
    /**
     * Scales the base stroke width of fontSize/8; at the default 36 and 1.0 the stroke is 4.5 px.
     */
    private float strokeWidthMultiplier = 1.0f;
    /**
     * The fraction of the view's shorter side that the bitmap's longer side fills; setEmojiScale
     * keeps it within 0.1–1.0.
     */
    private float emojiScale = 0.65f;
    private float emojiRotation = 0f;
    private boolean emojiFlipH = false;
    private boolean emojiFlipV = false;
    private BubbleStyle topBubble = BubbleStyle.NONE;
    private BubbleStyle bottomBubble = BubbleStyle.NONE;

    // 편집 가능 여부
    private boolean isEditable = true;

    // 선택 중인 텍스트 (0=없음, 1=top, 2=bottom)
    private int selectedText  = 0;
    /**
     * The values selectedText takes. Inside this class a bare NONE means this int, so the enum
     * constant must be written BubbleStyle.NONE.
     */
    private static final int NONE = 0, DRAG_TOP = 1, DRAG_BOTTOM = 2;
    /**
     * True only from a DOWN that hits a caption until the next UP or CANCEL.
     */
    private boolean isDragging = false;

    // 드래그 기준 좌표
    private float lastTouchX, lastTouchY;

    // Paint 객체 재사용 (GC 방지)
    private final Paint bgPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when onDraw scales it to its destination rectangle.
     */
    private final Paint bitmapPaint  = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the dashed box around the caption being dragged (10 px on, 6 px off, faint white).
     */
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 비율 (width/height) — 비트맵 비율로 View 크기 결정
    private float aspectRatio = 1f;

    // ───────────────────────────────────────────────────────────────────────
    // 생성자
    // ───────────────────────────────────────────────────────────────────────
    public MemeCanvasView(Context context) {
        super(context);
        init();
    }

    public MemeCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemeCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor ends here, so the paints are configured however the view is created.
     * setClickable(true) makes the default View touch handling consume a DOWN that misses both
     * captions, so the view still receives the rest of that gesture.
     */
    private void init() {
        setClickable(true);

        // With CENTER alignment, drawText and measureText treat the x coordinate as the text's
        // midpoint, which the hit tests and the bubble and selection geometry all depend on.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.DEFAULT);

        bgPaint.setStyle(Paint.Style.FILL);

        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(0x40FFFFFF);
        selectionPaint.setStrokeWidth(2f);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
    }

    // ───────────────────────────────────────────────────────────────────────
    // Public Setters/Getters — 외부에서 직접 상태 변경
    // ───────────────────────────────────────────────────────────────────────

    public void setBgColor(int color) {
        // A value of 0 makes onDraw skip the fill, so transparent black and "no background" behave
        // the same.
        this.bgColor = color;
        invalidate();
    }
    public int getBgColor() { return bgColor; }

    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        // aspectRatio changes only for a non-null bitmap with positive height; a null bitmap keeps
        // the previous ratio. An 800×400 bitmap gives 2.0.
        if (bmp != null && bmp.getHeight() > 0) {
            aspectRatio = (float) bmp.getWidth() / bmp.getHeight();
        }
        // Layout is requested because onMeasure depends on the bitmap and aspectRatio.
        requestLayout();
        invalidate();
    }
    public Bitmap getBitmap() { return bitmap; }

    public void setTopText(String text) {
        // null becomes "", so the isEmpty checks in onDraw and the hit tests can never hit a null
        // reference.
        this.topText = text == null ? "" : text;
        invalidate();
    }
    public String getTopText() { return topText; }

    public void setBottomText(String text) {
        this.bottomText = text == null ? "" : text;
        invalidate();
    }
    public String getBottomText() { return bottomText; }

    // 상단 텍스트 위치 (0~1)
    public void setTopTextPosition(float rx, float ry) {
        this.topTextX = rx;
        this.topTextY = ry;
        invalidate();
    }
    public float getTopTextX() { return topTextX; }
    public float getTopTextY() { return topTextY; }

    public void setBottomTextPosition(float rx, float ry) {
        this.bottomTextX = rx;
        this.bottomTextY = ry;
        invalidate();
    }
    public float getBottomTextX() { return bottomTextX; }
    public float getBottomTextY() { return bottomTextY; }

    public void setTextColor(int color) { this.textColor = color; invalidate(); }
    public int  getTextColor() { return textColor; }

    public void setStrokeColor(int color) { this.strokeColor = color; invalidate(); }
    public int  getStrokeColor() { return strokeColor; }

    /**
     * The paint is updated at once so hit tests made before the next draw measure at the new size.
     */
    public void setFontSize(float sp) { this.fontSize = sp; textPaint.setTextSize(sp); invalidate(); }
    public float getFontSize() { return fontSize; }

    /**
     * Only read in onDraw. The hit tests measure with whichever typeface the last draw left on
     * textPaint.
     */
    public void setBold(boolean bold) { this.isBold = bold; invalidate(); }
    public boolean isBold() { return isBold; }

    public void setHasStroke(boolean has) { this.hasStroke = has; invalidate(); }
    public boolean hasStroke() { return hasStroke; }

    public void setHasShadow(boolean has) { this.hasShadow = has; invalidate(); }
    public boolean hasShadow() { return hasShadow; }

    public void setShadowRadius(float r) { this.shadowRadius = r; invalidate(); }
    public float getShadowRadius() { return shadowRadius; }

    public void setShadowColor(int color) { this.shadowColor = color; invalidate(); }
    public int getShadowColor() { return shadowColor; }

    public void setTextRotation(float degrees) { this.textRotation = degrees; invalidate(); }
    public float getTextRotation() { return textRotation; }

    /**
     * Clamped to 0–255; for example 300 becomes 255 and -5 becomes 0.
     */
    public void setTextAlpha(int alpha) { this.textAlpha = Math.max(0, Math.min(255, alpha)); invalidate(); }
    public int getTextAlpha() { return textAlpha; }

    public void setStrokeWidthMultiplier(float mult) { this.strokeWidthMultiplier = mult; invalidate(); }
    public float getStrokeWidthMultiplier() { return strokeWidthMultiplier; }

    /**
     * Clamped to 0.1–1.0; for example 0.05 becomes 0.1.
     */
    public void setEmojiScale(float scale) { this.emojiScale = Math.max(0.1f, Math.min(1.0f, scale)); invalidate(); }
    public float getEmojiScale() { return emojiScale; }

    /**
     * Java's % keeps the sign, so 450 becomes 90 and -450 becomes -90.
     */
    public void setEmojiRotation(float rotation) { this.emojiRotation = rotation % 360f; invalidate(); }
    public float getEmojiRotation() { return emojiRotation; }
    public void setEmojiFlipH(boolean flipH) { this.emojiFlipH = flipH; invalidate(); }
    public boolean isEmojiFlipH() { return emojiFlipH; }
    public void setEmojiFlipV(boolean flipV) { this.emojiFlipV = flipV; invalidate(); }
    public boolean isEmojiFlipV() { return emojiFlipV; }

    public void setTopBubble(BubbleStyle style) { this.topBubble = style; invalidate(); }
    public BubbleStyle getTopBubble() { return topBubble; }
    public void setBottomBubble(BubbleStyle style) { this.bottomBubble = style; invalidate(); }
    public BubbleStyle getBottomBubble() { return bottomBubble; }

    /**
     * No redraw is needed because this flag only changes how onTouchEvent responds.
     */
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public boolean isEditable() { return isEditable; }

    // ───────────────────────────────────────────────────────────────────────
    // 크기 계산
    // ───────────────────────────────────────────────────────────────────────

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalW, finalH;
        // With no bitmap, exact specs are used as given; otherwise the size falls back to 600×400.
        if (bitmap == null) {
            // Use a fallback if no bitmap
            finalW = wMode == MeasureSpec.EXACTLY ? wSize : 600;
            finalH = hMode == MeasureSpec.EXACTLY ? hSize : 400;
        } else {
            if (wMode == MeasureSpec.EXACTLY) {
                finalW = wSize;
                // Width is fixed, and height follows the ratio: 1080 wide with a ratio of 2.0
                // gives 540.
                finalH = (int)(wSize / aspectRatio);
                
                if (hMode == MeasureSpec.EXACTLY) {
                    // Fit within both bounds (contain)
                    float scale = Math.min((float)wSize / bitmap.getWidth(), (float)hSize / bitmap.getHeight());
                    finalW = (int)(bitmap.getWidth() * scale);
                    finalH = (int)(bitmap.getHeight() * scale);
                }
            } else if (hMode == MeasureSpec.EXACTLY) {
                finalH = hSize;
                // Height is fixed and width follows the ratio: 500 high at 2.0 gives 1000.
                finalW = (int)(hSize * aspectRatio);
            } else {
                // Unbounded: try to fit the available width, but limit to bitmap natural size
                finalW = wSize > 0 ? wSize : 1080;
                // To avoid stretching, we use the bitmap width as absolute limit 
                // If the bitmap is smaller than the available width, we keep it small/native.
                finalW = Math.min(bitmap.getWidth(), finalW);
                // Height comes from the ratio alone, without checking hSize. An AT_MOST 1080 width
                // with an 800×400 bitmap gives 800×400.
                finalH = (int)(finalW / aspectRatio);
            }
        }
        setMeasuredDimension(finalW, finalH);
    }

    // ───────────────────────────────────────────────────────────────────────
    // 렌더링 — onDraw
    // ───────────────────────────────────────────────────────────────────────

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int W = getWidth();
        int H = getHeight();
        // Returns early when the view has no size yet, so nothing is drawn before layout.
        if (W <= 0 || H <= 0) return;

        // ① 배경색
        if (bgColor != 0) {
            bgPaint.setColor(bgColor);
            canvas.drawRect(0, 0, W, H, bgPaint);
        }

        // ② 비트맵 (이모지/GIF 첫 프레임)
        if (bitmap != null && !bitmap.isRecycled()) {
            // 이모지는 가득 차지 않도록 현재 emojiScale 적용
            float destSize = Math.min(W, H) * emojiScale;
            float fit = destSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            float dstW = bitmap.getWidth() * fit;
            float dstH = bitmap.getHeight() * fit;
            float left = (W - dstW) / 2f;
            float top = (H - dstH) / 2f;
            RectF dst = new RectF(left, top, left + dstW, top + dstH);
            canvas.save();
            // Rotation and flipping pivot on the view centre, which is also the image's centre,
            // so the image turns and mirrors in place. save/restore keeps these transforms off the
            // text drawn next.
            canvas.rotate(emojiRotation, W / 2f, H / 2f);
            float sx = emojiFlipH ? -1f : 1f;
            float sy = emojiFlipV ? -1f : 1f;
            if (emojiFlipH || emojiFlipV) canvas.scale(sx, sy, W / 2f, H / 2f);
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
            canvas.restore();
        }

        // ③ 상/하단 텍스트 (스타일 반영)
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setAlpha(textAlpha);
        // At fontSize 48 with multiplier 1.5, the stroke is 6 × 1.5 = 9 px.
        float strokeWidthBase = fontSize / 8f;
        float strokeWidth = strokeWidthBase * strokeWidthMultiplier;
        // The shadow is set once here for the fill pass. Each stroke pass clears it and then
        // restores it, so only the fill casts a shadow.
        if (hasShadow) {
            textPaint.setShadowLayer(shadowRadius, 2f, 2f, shadowColor);
        }

        // The bubble, stroke and fill are all drawn under one rotation about the caption's own
        // anchor. save/restore keeps that rotation off the bottom caption and the selection box.
        if (!topText.isEmpty()) {
            float cx = topTextX * W, cy = topTextY * H;
            canvas.save();
            canvas.rotate(textRotation, cx, cy);
            if (topBubble != BubbleStyle.NONE) drawBubble(canvas, cx, cy, topText, topBubble);
            if (hasStroke) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeWidth);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                textPaint.setColor(strokeColor);
                // setColor also replaces alpha, so setAlpha must come after it. A stroke colour
                // with alpha 255 and textAlpha 128 gives 255 × 128 / 255 = 128.
                textPaint.setAlpha(Color.alpha(strokeColor) * textAlpha / 255);
                if (hasShadow) { textPaint.clearShadowLayer(); } // stroke와 shadow 분리
                canvas.drawText(topText, cx, cy, textPaint);
                if (hasShadow) textPaint.setShadowLayer(shadowRadius, 2f, 2f, shadowColor);
            }
            // The fill is drawn after the stroke so it covers the stroke's inner half, leaving
            // only an outline around the glyphs.
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(textColor);
            textPaint.setAlpha(Color.alpha(textColor) * textAlpha / 255);
            canvas.drawText(topText, cx, cy, textPaint);
            canvas.restore();
        }

        // The bottom caption repeats the top caption's steps with its own text, position and
        // bubble. The rotation angle is the same for both.
        if (!bottomText.isEmpty()) {
            float cx = bottomTextX * W, cy = bottomTextY * H;
            canvas.save();
            canvas.rotate(textRotation, cx, cy);
            if (bottomBubble != BubbleStyle.NONE) drawBubble(canvas, cx, cy, bottomText, bottomBubble);
            if (hasStroke) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeWidth);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                textPaint.setColor(strokeColor);
                textPaint.setAlpha(Color.alpha(strokeColor) * textAlpha / 255);
                if (hasShadow) { textPaint.clearShadowLayer(); }
                canvas.drawText(bottomText, cx, cy, textPaint);
                if (hasShadow) textPaint.setShadowLayer(shadowRadius, 2f, 2f, shadowColor);
            }
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(textColor);
            textPaint.setAlpha(Color.alpha(textColor) * textAlpha / 255);
            canvas.drawText(bottomText, cx, cy, textPaint);
            canvas.restore();
        }

        // The shadow is cleared so that turning hasShadow off takes effect. onDraw only sets a
        // shadow, and without this clear a shadow from an earlier frame would stay on the paint.
        textPaint.clearShadowLayer();
        textPaint.setAlpha(255);

        // ④ 선택 중인 텍스트 선택 영역 표시
        if (selectedText == DRAG_TOP && !topText.isEmpty()) {
            drawSelectionRect(canvas, topTextX * W, topTextY * H, topText);
        } else if (selectedText == DRAG_BOTTOM && !bottomText.isEmpty()) {
            drawSelectionRect(canvas, bottomTextX * W, bottomTextY * H, bottomText);
        }
    }

    // 말풍선 형태 배경 (스타일별 분기)
    private void drawBubble(Canvas canvas, float cx, float cy, String text, BubbleStyle style) {
        // 간단한 둘레 계산으로 배경 그리기
        float textW = textPaint.measureText(text);
        float padX = 16f;
        float padY = 10f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        float centerY = cy + (fm.descent + fm.ascent) / 2f;

        // For text 200 px wide, halfW is 100 + 16 = 116 and halfH is 21 + 10 = 31.
        float halfW = textW / 2f + padX;
        float halfH = textH / 2f + padY;

        // bubble colors
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFF333333);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);

        if (style == BubbleStyle.ROUNDED) {
            float l = cx - halfW, t = centerY - halfH, r = cx + halfW, b = centerY + halfH;
            // The corner radius is half the smaller half-extent: min(116, 31) × 0.5 = 15.5.
            float radius = Math.min(halfW, halfH) * 0.5f;
            RectF rect = new RectF(l, t, r, b);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        } else if (style == BubbleStyle.CLOUD) {
            // Cloud: rounded rect with a small tail below
            float l = cx - halfW, t = centerY - halfH, r = cx + halfW, b = centerY + halfH;
            float radius = Math.min(halfW, halfH) * 0.45f;
            RectF rect = new RectF(l, t, r, b);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
            // small triangular tail
            Path tail = new Path();
            // The tail is a triangle 24 px wide that hangs 10 px below the bubble's bottom edge.
            tail.moveTo(cx - 12f, b);
            tail.lineTo(cx, b + 10f);
            tail.lineTo(cx + 12f, b);
            tail.close();
            canvas.drawPath(tail, fillPaint);
            canvas.drawPath(tail, borderPaint);
        } else if (style == BubbleStyle.RECT) {
            RectF rect = new RectF(cx - halfW, centerY - halfH, cx + halfW, centerY + halfH);
            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, borderPaint);
        } else if (style == BubbleStyle.SHOUT) {
            // With halfW 116, the outer radius R is 133.4 and the inner radius r is 100.05. Even
            // vertices sit on R and odd ones on r, which makes 12 spikes.
            float R = Math.max(halfW, halfH) * 1.15f;
            float r = R * 0.75f;
            Path zigzag = new Path();
            int spikes = 24; // 톱니 개수, 필요시 변경
            for (int i = 0; i < spikes; i++) {
                float radius = (i % 2 == 0) ? R : r;
                // The angle steps by π/12 (15°) and starts at -π/2, so vertex 0 is at the top.
                double angle = (float) (Math.PI * i / (spikes / 2.0)) - (float) (Math.PI / 2.0);
                float x = cx + radius * (float) Math.cos(angle);
                float y = cy + radius * (float) Math.sin(angle); // 베이스라인(cy) 기준
                if (i == 0) zigzag.moveTo(x, y);
                else zigzag.lineTo(x, y);
            }
            zigzag.close();
            canvas.drawPath(zigzag, fillPaint);
            canvas.drawPath(zigzag, borderPaint);
        } else if (style == BubbleStyle.THINK) {
            float l = cx - halfW, t = centerY - halfH, r = cx + halfW, b = centerY + halfH;
            float radius = Math.min(halfW, halfH) * 0.45f; // rounded 코너
            RectF rect = new RectF(l, t, r, b);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);

            // 버블 아래 내려가는 circles
            fillPaint.setColor(0xFFFFFFFF);
            // Two circles step down and to the right, with radii 6 then 4, centred 8 and 18 px
            // below the box.
            float dx1 = cx - 8f, dy1 = b + 8f;
            canvas.drawCircle(dx1, dy1, 6f, fillPaint);
            canvas.drawCircle(dx1, dy1, 6f, borderPaint);
            float dx2 = cx + 4f, dy2 = b + 18f;
            canvas.drawCircle(dx2, dy2, 4f, fillPaint);
            canvas.drawCircle(dx2, dy2, 4f, borderPaint);
        } else if (style == BubbleStyle.WAVE) {
            // This draws 33 points at 11.25° steps, alternating between R and 0.85R. Point 32
            // lands back on point 0, so the outline closes without a seam.
            float R = Math.max(halfW, halfH) * 1.1f;
            float Rin = R * 0.85f;
            Path wave = new Path();
            int steps = 32;
            for (int i = 0; i <= steps; i++) {
                float rr = (i % 2 == 0) ? R : Rin;
                double ang = (float) (2 * Math.PI * i / steps) - (float) (Math.PI / 2);
                float px = cx + rr * (float) Math.cos(ang);
                float py = cy + rr * (float) Math.sin(ang); // 베이스라인(cy) 기준
                if (i == 0) wave.moveTo(px, py);
                else wave.lineTo(px, py);
            }
            wave.close();
            canvas.drawPath(wave, fillPaint);
            canvas.drawPath(wave, borderPaint);
        } else if (style == BubbleStyle.LABEL) {
            // Arrow shape pointing left (label)
            Path p = new Path();
            float l = cx - halfW, t = centerY - halfH, r = cx + halfW, b = centerY + halfH;
            // This is a pentagon: the rectangle plus a point 14 px left of the left edge at
            // centerY.
            p.moveTo(l, t);
            p.lineTo(r, t);
            p.lineTo(r, b);
            p.lineTo(l, b);
            p.lineTo(l - 14f, centerY);
            p.close();
            canvas.drawPath(p, fillPaint);
            canvas.drawPath(p, borderPaint);
        } else if (style == BubbleStyle.NEON) {
             // Glow effect: simple layered strokes
             float l = cx - halfW, t = centerY - halfH, r = cx + halfW, b = centerY + halfH;
             // The layers go from wide and faint to thin and opaque. The translucent fill is drawn
             // last, so it tints over the inner half of every stroke.
             RectF rect = new RectF(l, t, r, b);
             float radius = Math.min(halfW, halfH) * 0.4f;
             
             // Outer glow (neon color)
             Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             glowPaint.setStyle(Paint.Style.STROKE);
             glowPaint.setColor(0x4000E5FF); // Cyan glow
             glowPaint.setStrokeWidth(8f);
             canvas.drawRoundRect(rect, radius, radius, glowPaint);
             
             glowPaint.setColor(0x8000E5FF); // Stronger inner glow
             glowPaint.setStrokeWidth(4f);
             canvas.drawRoundRect(rect, radius, radius, glowPaint);
             
             // Core border
             Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             corePaint.setStyle(Paint.Style.STROKE);
             corePaint.setColor(0xFF00E5FF);
             corePaint.setStrokeWidth(2.5f);
             canvas.drawRoundRect(rect, radius, radius, corePaint);
             
             // Fill with semi-transparent white
             fillPaint.setColor(0xE0FFFFFF);
             canvas.drawRoundRect(rect, radius, radius, fillPaint);
        } else if (style == BubbleStyle.NOTE) {
             // Notepad style: Yellow fill + Lines
             Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             notePaint.setStyle(Paint.Style.FILL);
             notePaint.setColor(0xFFFFF9C4); // Note yellow
             
             // The note uses no white fill; its yellow rectangle is the background.
             RectF rect = new RectF(cx - halfW, centerY - halfH, cx + halfW, centerY + halfH);
             canvas.drawRect(rect, notePaint);
             
             // Lines
             Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             linePaint.setStyle(Paint.Style.STROKE);
             linePaint.setColor(0xFFE0E0E0);
             linePaint.setStrokeWidth(0.5f);
             // 텍스트 라인 높이에 맞춰 (fontSize 의존, centerY 기준)
             
             // 줄 2개 그어보기 (텍스트 밑줄처럼)
             // 정확하지는 않지만 디자인적 요소
             canvas.drawLine(cx - halfW + 4f, centerY - (fontSize*0.1f), cx + halfW - 4f, centerY - (fontSize*0.1f), linePaint);
             // Both lines are offset from centerY by fractions of fontSize, so they move with the
             // text size.
             canvas.drawLine(cx - halfW + 4f, centerY + (fontSize*0.6f), cx + halfW - 4f, centerY + (fontSize*0.6f), linePaint);
             
             // 접힌 귀퉁이
             Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
             cornerPaint.setStyle(Paint.Style.FILL);
             cornerPaint.setColor(0xFFFFE082);
             Path corner = new Path();
             // The folded corner is a 12 px right triangle in the top-right corner, drawn before
             // the border so the border stays on top.
             corner.moveTo(cx + halfW - 12f, centerY - halfH);
             corner.lineTo(cx + halfW, centerY - halfH);
             corner.lineTo(cx + halfW, centerY - halfH + 12f);
             corner.close();
             canvas.drawPath(corner, cornerPaint);
             
             // Re-draw border to be crisp
             canvas.drawRect(rect, borderPaint);
        }
    }

    // 선택된 텍스트 주위 점선 사각형 표시
    private void drawSelectionRect(Canvas canvas, float cx, float cy, String text) {
        // Width comes from measureText and height from fontSize, centred on the baseline. For text
        // 200 px wide at fontSize 36, the box is 224 × 52 and spans cy - 26 to cy + 26.
        float tw = textPaint.measureText(text);
        float pad = 12f;
        float fm = fontSize;
        RectF box = new RectF(
                cx - tw / 2f - pad, cy - fm / 2f - 8f,
                cx + tw / 2f + pad, cy + fm / 2f + 8f
        );
        canvas.drawRect(box, selectionPaint);
    }

    // ───────────────────────────────────────────────────────────────────────
    // 터치 처리 — 텍스트 드래그
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not editable, the default View handling runs; because the view is clickable, it
        // still consumes the events.
        if (!isEditable) return super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();
        int W = getWidth(), H = getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 탭 위치가 어떤 텍스트 영역 근처인지 판정
                if (isNearTopText(x, y, W, H)) {
                    selectedText = DRAG_TOP;
                    lastTouchX = x; lastTouchY = y;
                    isDragging = true;
                    // Stops a parent such as a scrolling container from taking over the MOVE
                    // events mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                } else if (isNearBottomText(x, y, W, H)) {
                    selectedText = DRAG_BOTTOM;
                    lastTouchX = x; lastTouchY = y;
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                } else {
                    // A miss clears the selection and then falls through to super, which consumes
                    // the DOWN because the view is clickable.
                    selectedText = NONE;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging && selectedText != NONE) {
                    // Each delta is taken from the previous event and turned into a fraction of
                    // the view size. With W = 1000, moving 50 px adds 0.05, and a topTextX of 0.88
                    // then clamps to 0.9.
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    // 비율로 변환하여 적용 (최소/최대 제한)
                    float rx = dx / W;
                    float ry = dy / H;
                    if (selectedText == DRAG_TOP) {
                        topTextX = Math.max(0.1f, Math.min(0.9f, topTextX + rx));
                        topTextY = Math.max(0.05f, Math.min(0.95f, topTextY + ry));
                    } else if (selectedText == DRAG_BOTTOM) {
                        bottomTextX = Math.max(0.1f, Math.min(0.9f, bottomTextX + rx));
                        bottomTextY = Math.max(0.05f, Math.min(0.95f, bottomTextY + ry));
                    }
                    // The reference point is updated so the next MOVE applies only its own step.
                    lastTouchX = x; lastTouchY = y;
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing ends the drag and clears the selection, which removes the dashed box
                // on redraw.
                if (isDragging) {
                    isDragging = false;
                    selectedText = NONE;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    // 상단 텍스트 근처 판정 (텍스트 영역 + 20px 여유)
    private boolean isNearTopText(float x, float y, int W, int H) {
        // An empty caption is never hit. The box is the text's half-width plus 20 px sideways and
        // fontSize/2 plus 20 px about the baseline; for 200 px text at size 36 that means |dx| <
        // 120 and |dy| < 38, with edges excluded.
        if (topText.isEmpty()) return false;
        float cx = topTextX * W, cy = topTextY * H;
        float halfW = textPaint.measureText(topText) / 2f + 20f;
        float halfH = fontSize / 2f + 20f;
        return Math.abs(x - cx) < halfW && Math.abs(y - cy) < halfH;
    }

    // 하단 텍스트 근처 판정
    private boolean isNearBottomText(float x, float y, int W, int H) {
        // Uses the same box rule as the top caption, applied to the bottom text and its position.
        if (bottomText.isEmpty()) return false;
        float cx = bottomTextX * W, cy = bottomTextY * H;
        float halfW = textPaint.measureText(bottomText) / 2f + 20f;
        float halfH = fontSize / 2f + 20f;
        return Math.abs(x - cx) < halfW && Math.abs(y - cy) < halfH;
    }
}

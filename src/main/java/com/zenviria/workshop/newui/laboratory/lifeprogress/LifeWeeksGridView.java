/*
 * Draws an 80-row by 52-column grid of small rounded squares, one square per week of an 80-year
 * life, with a year label every five rows in a left margin. The activity passes the weeks lived
 * through setWeeksLived, which caps the count and schedules a redraw. onDraw then colours the
 * cells before that index as lived, the cell at that index as the current week, and the rest as
 * future. Sizes are converted from dp to pixels in init, which every constructor calls, so
 * onMeasure and onDraw work in pixels.
 */
package com.zenviria.workshop.newui.laboratory.lifeprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一生周数网格视图
 * 显示人生80年共4160周的网格，已度过的周数会被填充颜色
 */
public class LifeWeeksGridView extends View {
    
    private static final int WEEKS_PER_YEAR = 52;
    private static final int TOTAL_YEARS = 80;
    /**
     * 4,160 cells; setWeeksLived caps its input at this value.
     */
    private static final int TOTAL_WEEKS = WEEKS_PER_YEAR * TOTAL_YEARS;
    
    private Paint paintFilled;    // 已度过的周
    private Paint paintEmpty;     // 未来的周
    private Paint paintBorder;    // 边框
    private Paint paintCurrentWeek;  // 当前周
    private Paint paintYearText;  // 年份文字
    
    private int weeksLived = 0;   // 已度过的周数
    /**
     * These defaults are overwritten in init, which every constructor calls, by 6, 1 and 25 dp
     * converted to pixels.
     */
    private int cellSize = 8;     // 每个格子的大小(dp)
    private int cellSpacing = 1;  // 格子间距(dp)
    private int leftMargin = 30;  // 左边距(用于年份标签)
    
    // 颜色配置
    private int colorFilled = 0xFF4CAF50;      // 已度过 - 绿色
    private int colorEmpty = 0x33FFFFFF;       // 未来 - 半透明白
    private int colorCurrent = 0xFFE94560;     // 当前周
    private int colorText = 0xFFAAAAAA;        // 文字颜色

    public LifeWeeksGridView(Context context) {
        super(context);
        init();
    }

    public LifeWeeksGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LifeWeeksGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The conversion truncates to whole pixels. At density 2.0 a cell is 12 px, the spacing 2
        // px and the margin 50 px; below density 1.0 the spacing becomes 0.
        cellSize = (int) (6 * density);
        cellSpacing = (int) (1 * density);
        leftMargin = (int) (25 * density);
        
        // 已填充的周
        paintFilled = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFilled.setStyle(Paint.Style.FILL);
        paintFilled.setColor(colorFilled);
        
        // 空的周
        paintEmpty = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintEmpty.setStyle(Paint.Style.FILL);
        paintEmpty.setColor(colorEmpty);
        
        // 边框
        paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(1);
        paintBorder.setColor(0x22FFFFFF);
        
        // 当前周
        paintCurrentWeek = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCurrentWeek.setStyle(Paint.Style.FILL);
        paintCurrentWeek.setColor(colorCurrent);
        
        // 年份文字
        paintYearText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintYearText.setColor(colorText);
        paintYearText.setTextSize(10 * density);
        paintYearText.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * 设置已度过的周数
     */
    public void setWeeksLived(int weeks) {
        // Values above 4,160 become 4,160, so every cell is drawn as lived and none matches the
        // current-week index; invalidate schedules onDraw with the new count.
        this.weeksLived = Math.min(weeks, TOTAL_WEEKS);
        invalidate();
    }

    /**
     * 设置填充颜色
     */
    public void setFilledColor(int color) {
        // The field and the paint change together because onDraw reads only the paint.
        this.colorFilled = color;
        paintFilled.setColor(color);
        invalidate();
    }

    /**
     * 设置当前周颜色
     */
    public void setCurrentWeekColor(int color) {
        this.colorCurrent = color;
        paintCurrentWeek.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests the margin plus 52 columns in width and 80 rows in height, each column or row
        // being one cell plus spacing, plus padding; resolveSize then applies an exact size or an
        // upper limit from the parent. At density 2.0 this is 50 + 52 × 14 = 778 px wide and 80 ×
        // 14 = 1,120 px tall before padding.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        // 计算所需的尺寸
        int gridWidth = (cellSize + cellSpacing) * WEEKS_PER_YEAR;
        int gridHeight = (cellSize + cellSpacing) * TOTAL_YEARS;
        
        int desiredWidth = leftMargin + gridWidth + getPaddingLeft() + getPaddingRight();
        int desiredHeight = gridHeight + getPaddingTop() + getPaddingBottom();
        
        int measuredWidth = resolveSize(desiredWidth, widthMeasureSpec);
        int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);
        
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Year labels are right-aligned to end 5 px left of the first column, inside the margin.
        int paddingLeft = getPaddingLeft() + leftMargin;
        int paddingTop = getPaddingTop();
        
        int weekIndex = 0;
        
        for (int year = 0; year < TOTAL_YEARS; year++) {
            // 每5年绘制一个年份标签
            if (year % 5 == 0) {
                // Labels go on rows 0, 5 and so on up to 75, with the baseline at the bottom edge
                // of that row's cells.
                float textY = paddingTop + year * (cellSize + cellSpacing) + cellSize;
                canvas.drawText(String.valueOf(year), paddingLeft - 5, textY, paintYearText);
            }
            
            for (int week = 0; week < WEEKS_PER_YEAR; week++) {
                float left = paddingLeft + week * (cellSize + cellSpacing);
                float top = paddingTop + year * (cellSize + cellSpacing);
                float right = left + cellSize;
                float bottom = top + cellSize;
                
                RectF rect = new RectF(left, top, right, bottom);
                
                Paint paint;
                // weekIndex counts cells row by row, so with 0 weeks lived the first cell is the
                // current week, and with 1,428 the current week is row 27, column 24. Cells are
                // drawn with a 2 px corner radius.
                if (weekIndex < weeksLived) {
                    // 已度过
                    paint = paintFilled;
                } else if (weekIndex == weeksLived) {
                    // 当前周
                    paint = paintCurrentWeek;
                } else {
                    // 未来
                    paint = paintEmpty;
                }
                
                // 绘制圆角矩形
                canvas.drawRoundRect(rect, 2, 2, paint);
                
                weekIndex++;
            }
        }
    }
}

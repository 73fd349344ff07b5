package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The ruler of rule_layout: a tick each millimetre down the left edge, spaced by the screen's real
 * pixels per inch (ydpi), a longer tick each 5 mm and a numbered one each centimetre.
 */
public class RulerView extends View {

    private final Paint tickPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickPaint.setColor(Color.BLACK);
        tickPaint.setStrokeWidth(Math.max(1f, density / 2));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pxPerMm = metrics.ydpi / 25.4f;
        for (int mm = 0; mm * pxPerMm <= getHeight(); mm++) {
            float y = mm * pxPerMm;
            float length = (mm % 10 == 0 ? 30 : mm % 5 == 0 ? 20 : 12) * metrics.density;
            canvas.drawLine(0, y, length, y, tickPaint);
            if (mm % 10 == 0) {
                canvas.drawText(String.valueOf(mm / 10), length + 4 * metrics.density,
                        y + textPaint.getTextSize() / 2, textPaint);
            }
        }
    }
}

/*
 * Draws the dial image, a needle bitmap rotated about the view's centre by the level in
 * World.dbCount, and the level as text below the centre. It keeps no level of its own: each draw
 * reads World.dbCount, so refresh only needs to invalidate.
 */
package com.zenviria.workshop.newui.laboratory.noise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenviria.div.andriodtools.newcode.home.ui.home.mobilephonetools.weight.World;
import com.zenviria.workshop.R;

import java.util.Locale;

/**
 * The noise meter's dial: the needle turns from -120° (0 dB) to +120° (120 dB) with
 * World.dbCount, and the level is written under it.
 */
public class SoundDiscView extends AppCompatImageView {

    private static final float MAX_DB = 120f;
    private final Bitmap needle;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SoundDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.noise_disc);
        needle = BitmapFactory.decodeResource(getResources(), R.drawable.noise_index);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Only the needle angle is clamped to 0..120 dB; the text below shows the raw value.
        float db = Math.max(0, Math.min(MAX_DB, World.dbCount));
        if (needle != null) {
            canvas.save();
            // 0 dB gives -120°, 60 dB gives 0° (the bitmap unrotated) and 120 dB gives +120°.
            canvas.rotate(db / MAX_DB * 240f - 120f, cx, cy);
            // The bitmap's bottom edge is centred on the view centre, so it turns about its base.
            canvas.drawBitmap(needle, cx - needle.getWidth() / 2f, cy - needle.getHeight(), null);
            canvas.restore();
        }
        canvas.drawText(String.format(Locale.CHINA, "%.1f dB", World.dbCount), cx, cy + getHeight() / 4f, textPaint);
    }
}

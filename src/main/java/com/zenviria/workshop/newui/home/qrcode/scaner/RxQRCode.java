/*
 * Renders text as a QR code bitmap with an optional logo in the center. Builder stores the
 * settings (an 800 px square, a one-module border, black on white by default) until into calls
 * create. create returns null for blank content, a non-positive size or an encoding failure.
 * Otherwise it encodes with high error correction, paints the matrix through toBitmap and then
 * draws the logo on top; RxBarCode also uses toBitmap.
 */
package com.zenviria.workshop.newui.home.qrcode.scaner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成：builder(内容).backColor().codeColor().codeSide().codeLogo().codeBorder().into(ImageView)
 */
public class RxQRCode {

    public static Builder builder(CharSequence content) {
        return new Builder(content);
    }

    public static class Builder {
        private final CharSequence content;
        private int backgroundColor = 0xFFFFFFFF;
        private int codeColor = 0xFF000000;
        private int codeSide = 800;
        private int codeBorder = 1;
        private Bitmap codeLogo;

        private Builder(CharSequence content) {
            this.content = content;
        }

        public Builder backColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder codeColor(int codeColor) {
            this.codeColor = codeColor;
            return this;
        }

        public Builder codeSide(int codeSide) {
            this.codeSide = codeSide;
            return this;
        }

        /** 白边宽度，以码点为单位 */
        public Builder codeBorder(int codeBorder) {
            this.codeBorder = codeBorder;
            return this;
        }

        public Builder codeLogo(Bitmap codeLogo) {
            this.codeLogo = codeLogo;
            return this;
        }

        /** 生成二维码并显示；内容为空或无法编码时清空图片并返回 null */
        public Bitmap into(ImageView imageView) {
            Bitmap bitmap = create(content, codeSide, codeBorder, backgroundColor, codeColor, codeLogo);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return bitmap;
        }
    }

    public static Bitmap create(CharSequence content, int side, int border, int backColor, int codeColor, Bitmap logo) {
        if (TextUtils.isEmpty(content) || side <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // zxing takes the margin in modules, and a negative border is clamped to 0.
        hints.put(EncodeHintType.MARGIN, Math.max(0, border));
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content.toString(), BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        Bitmap bitmap = toBitmap(matrix, backColor, codeColor);
        if (logo != null) {
            // 纠错等级 H 可容忍中心约五分之一边长的遮挡
            int logoSide = side / 5;
            int left = (side - logoSide) / 2;
            // Drawing straight onto the result works because Bitmap.createBitmap(width, height,
            // config) in toBitmap returns a mutable bitmap.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + logoSide, left + logoSide), null);
        }
        return bitmap;
    }

    /**
     * Maps each module to one pixel at the matrix's own size, giving set modules codeColor and the
     * rest backColor. The pixels are written row by row into an ARGB_8888 bitmap, so both colors
     * keep their alpha.
     */
    static Bitmap toBitmap(BitMatrix matrix, int backColor, int codeColor) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? codeColor : backColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

/*
 * Renders text as a Code 128 barcode bitmap. Builder only stores the content, colors and size
 * (1000x300 by default) until into calls create. into sets the result on the ImageView when one is
 * given and returns it, so a null result also clears the view. create encodes with zxing and
 * reuses RxQRCode.toBitmap for the pixels.
 */
package com.zenviria.workshop.newui.home.qrcode.scaner;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * 条形码（Code 128）生成：builder(内容).backColor().codeColor().codeWidth().codeHeight().into(ImageView)
 */
public class RxBarCode {

    public static Builder builder(CharSequence content) {
        return new Builder(content);
    }

    public static class Builder {
        private final CharSequence content;
        private int backgroundColor = 0xFFFFFFFF;
        private int codeColor = 0xFF000000;
        private int codeWidth = 1000;
        private int codeHeight = 300;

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

        public Builder codeWidth(int codeWidth) {
            this.codeWidth = codeWidth;
            return this;
        }

        public Builder codeHeight(int codeHeight) {
            this.codeHeight = codeHeight;
            return this;
        }

        /** 生成条形码并显示；内容为空或含 Code 128 不能编码的字符时清空图片并返回 null */
        public Bitmap into(ImageView imageView) {
            Bitmap bitmap = create(content, codeWidth, codeHeight, backgroundColor, codeColor);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return bitmap;
        }
    }

    public static Bitmap create(CharSequence content, int width, int height, int backColor, int codeColor) {
        // Blank content or a non-positive size returns null before zxing is called.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new Code128Writer().encode(content.toString(), BarcodeFormat.CODE_128, width, height);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Set bars get codeColor and everything else gets backColor.
        return RxQRCode.toBitmap(matrix, backColor, codeColor);
    }
}

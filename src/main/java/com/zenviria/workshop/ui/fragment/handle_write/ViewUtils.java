/*
 * Static helpers that draw views into bitmaps, save bitmaps as PNG files and stamp a footer onto a
 * bitmap. The integer setting need_data, read through SPUtils with a default of 0, steers each
 * capture method and the stamping. At 0, the captures add blank white height at the bottom, and
 * addTextToBitmapShow draws two images, the app name, the weekday, the date and optional text. It
 * places all of these from the bottom edge, so it expects a bitmap with that extra band. At any
 * other value, the captures keep the view's size (plus 40 px for scroll views) and nothing is
 * stamped.
 */
package com.zenviria.workshop.ui.fragment.handle_write;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.TimeConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ViewUtils {

    /**
     * Ends with a separator so a file name can be appended directly; the folder sits under the
     * app's private files directory.
     */
    public static String getHandPath(Activity activity) {
        return activity.getFilesDir().getAbsolutePath() + File.separator + "AWorkShop" + File.separator;
    }

    /**
     * A null bitmap is skipped silently. Missing parent folders are created, and an existing file
     * with the same name is overwritten. Any exception is logged and swallowed, so callers get no
     * failure signal. PNG is lossless, so the quality value 100 has no effect.
     */
    public static void saveBitmapSd(Bitmap b, String name, String path) {
        if (b != null) {
            try {
                File fil = new File(path);
                LogUtils.Sming("saveBitmapSd  !fil.exists() path  " + path);
                if (!fil.exists()) {
                    LogUtils.Sming("saveBitmapSd  !fil.exists() mkdir  " + fil.mkdirs());
                }
                File file = new File(path, name);
                FileOutputStream fos = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.Sming(" saveBitmapSd " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * With need_data 0, a 1080x1920 bitmap becomes 1080x2170 (50 + 200 extra rows), and the new
     * rows stay white. Otherwise the copy keeps the same size. The white fill also shows through
     * transparent pixels of the original.
     */
    public static Bitmap addHeightToBitmap(Bitmap originalBitmap) {
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        Bitmap resultBitmap;
        if (SPUtils.getInt(SPUtils.fileName, SPUtils.need_data, 0) == 0) {
            resultBitmap = Bitmap.createBitmap(originalWidth, originalHeight + 50 + 200, originalBitmap.getConfig());
        } else {
            resultBitmap = Bitmap.createBitmap(originalWidth, originalHeight, originalBitmap.getConfig());
        }

        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(originalBitmap, 0, 0, null);

        return resultBitmap;
    }

    public static Bitmap getCodeViewBitmap(View v) {
        LogUtils.Sming(" getViewBitmap view.getWidth() " + v.getWidth());
        LogUtils.Sming(" getViewBitmap view.getHeight() " + v.getHeight());

        // A zero width or height means the view has not been laid out. The view is then drawn into
        // a fixed 1080x1920 bitmap with no white fill first.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
            return b;
        } else {
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            v.draw(c);
            return b;
        }
    }


    /**
     * Works like getCodeViewBitmap, but when need_data is 0 it adds a 250 px white footer. For
     * example, a 720x1000 view yields 720x1250.
     */
    public static Bitmap getViewBitmap(View v) {
        LogUtils.Sming(" getViewBitmap view.getWidth() " + v.getWidth());
        LogUtils.Sming(" getViewBitmap view.getHeight() " + v.getHeight());

        if (v.getWidth() == 0 || v.getHeight() == 0) {
            Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
            return b;
        } else {

            Bitmap b;
            if (SPUtils.getInt(SPUtils.fileName, SPUtils.need_data, 0) == 0) {
                b = Bitmap.createBitmap(v.getWidth(), v.getHeight() + 50 + 200, Bitmap.Config.ARGB_8888);
            } else {
                b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            v.draw(c);
            return b;
        }
    }


    public static Bitmap captureNestedScrollView(NestedScrollView nestedScrollView) {
        // The height comes from the first child, so content scrolled out of sight is captured too;
        // the scroll view must have at least one child. The extra height is 300 px (150 + 100 +
        // 50) when need_data is 0, and 40 px otherwise.
        int height = nestedScrollView.getChildAt(0).getHeight();
        int width = nestedScrollView.getWidth();
        Bitmap resultBitmap;
        if (SPUtils.getInt(SPUtils.fileName, SPUtils.need_data, 0) == 0) {
            resultBitmap = Bitmap.createBitmap(width, height + 150 + 100 + 50, Bitmap.Config.ARGB_8888);
        } else {
            resultBitmap = Bitmap.createBitmap(width, height + 40, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        nestedScrollView.draw(canvas);
        return resultBitmap;
    }

    /**
     * Draws on the given bitmap in place and returns that same object, so the bitmap must be
     * mutable. All text uses 30 px anti-aliased paint in the rgba colour.
     */
    public static Bitmap addTextToBitmapShow(Bitmap bitmap, String text, int rgba, String textPn) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(rgba);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        int need_data = SPUtils.getInt(SPUtils.fileName, SPUtils.need_data, 0);

        if (need_data == 0) {
            // 添加二维码
            Bitmap qrCodeBitmap = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.erweimadeicon);
            int qrCodeWidth = 160;
            int qrCodeHeight = 160;
            int qrCodeMargin = 20;
            // For a 1080x2170 bitmap the QR image lands at x = 1080 - 160 - 20 = 900 and y = 2170
            // - 20 - 200 = 1950. It fills rows 1950 to 2110, inside the band that starts at 1920.
            int qrCodeX = bitmap.getWidth() - qrCodeWidth - qrCodeMargin;
            int qrCodeY = bitmap.getHeight() - qrCodeMargin - 200;
            Bitmap scaledQrCodeBitmap = Bitmap.createScaledBitmap(qrCodeBitmap, qrCodeWidth, qrCodeHeight, true);
            canvas.drawBitmap(scaledQrCodeBitmap, qrCodeX, qrCodeY, null);

            // 添加图标
            Bitmap iconBitmap = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.tools_icon1);
            int iconWidth = 160;
            int iconHeight = 160;
            int iconMargin = 20;
            // The icon mirrors the QR image on the left edge: x = 20, with the same y, so it
            // covers columns 20 to 180.
            int iconX = iconMargin;
            int iconY = bitmap.getHeight() - iconMargin - 200;
            Bitmap scaledIconBitmap = Bitmap.createScaledBitmap(iconBitmap, iconWidth, iconHeight, true);
            canvas.drawBitmap(scaledIconBitmap, iconX, iconY, null);


            Paint.FontMetrics fm = paint.getFontMetrics();

// 计算文本的高度
            float textHeight23 = fm.bottom - fm.top;


            String name = MyApplication.instance.getString(R.string.app_name);
            float x = 220f;
            // x = 220 puts the app name 40 px to the right of the icon. Its baseline sits one text
            // height plus 120 px above the bottom.
            float y = bitmap.getHeight() - textHeight23 - 120;
            canvas.drawText(name, x, y, paint);
        }

        if (need_data == 0) {
            // 获取当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTime = sdf.format(new Date());

            currentDateTime = TimeConverter.convertTimeYear(currentDateTime);
            String dayOfWeek = getDayOfWeek();

            Paint.FontMetrics fm = paint.getFontMetrics();
            float descent = fm.bottom; // 文本的底部位置
            float top = fm.top; // 文本的顶部位置

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // On a 1080-wide bitmap, the weekday starts at x 780 on baseline height - 150, and the
            // date starts at x 580 on baseline height - 100.
            float textX = width - 300;
            float textX1 = width - 500;

            canvas.drawText(dayOfWeek, textX, height - 150, paint);
            canvas.drawText(currentDateTime, textX1, height - 100, paint);
            LogUtils.Sming("Today is: " + dayOfWeek);
        }


        // Drawn only when textPn is non-empty and need_data is 0. It sits under the app name, at
        // one text height plus 50 px above the bottom.
        if (!TextUtils.isEmpty(textPn) && need_data == 0) {
            Paint.FontMetrics fm = paint.getFontMetrics();

// 计算文本的高度
            float textHeight = fm.bottom - fm.top;
            float x = 220f;
            float y = bitmap.getHeight() - textHeight - 50;
            canvas.drawText(textPn, x, y, paint);
        }

        return bitmap;
    }


    /**
     * Gives the full weekday name in the device's default locale, for example "Monday" in English.
     */
    public static String getDayOfWeek() {
        // 获取当前日期
        Date today = Calendar.getInstance().getTime();

        // 创建一个SimpleDateFormat对象，EEEE表示完整的星期名
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

        // 将Date对象转换为星期几的字符串
        String dayOfWeek = dateFormat.format(today);

        return dayOfWeek;
    }

}

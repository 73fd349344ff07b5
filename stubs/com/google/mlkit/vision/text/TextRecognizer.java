/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit.vision.text): the Chinese model is not
 * served and the served Latin one needs Google Play services. process() runs Tesseract (tess4j
 * over Debian's libtesseract) on a worker thread and answers through a Task on the main thread.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognizer {
    /** Where Debian (12, 13) and others keep the trained models; TESSDATA_PREFIX goes first. */
    private static final String[] TESSDATA = {
            System.getenv("TESSDATA_PREFIX"),
            "/usr/share/tesseract-ocr/5/tessdata",
            "/usr/share/tesseract-ocr/4.00/tessdata",
            "/usr/share/tessdata",
            "/usr/local/share/tessdata",
    };

    private final String languages;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    TextRecognizer(String languages) {
        this.languages = languages;
    }

    public Task<Text> process(InputImage image) {
        BufferedImage picture = toBufferedImage(image.getBitmapInternal());
        return Task.call(executor, () -> new Text(recognize(picture)));
    }

    public void close() {
        executor.shutdown();
    }

    private String recognize(BufferedImage picture) throws Exception {
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(tessdata());
        tesseract.setLanguage(languages);
        String text = tesseract.doOCR(picture);
        // Tesseract puts a space between Chinese characters; ML Kit's text has none there.
        text = text.replaceAll("(?<=[\\u3000-\\u9fff\\uff00-\\uffef])[ \\t]+(?=[\\u3000-\\u9fff\\uff00-\\uffef])", "");
        return text.trim();
    }

    private static String tessdata() {
        for (String dir : TESSDATA) {
            // Unlike ML Kit, whose model needs no files on disk, recognition here fails the task
            // when no listed folder holds eng.traineddata; the chi_sim file is not checked.
            if (dir != null && new File(dir, "eng.traineddata").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("no tessdata folder with the trained models (install tesseract-ocr-eng and -chi-sim)");
    }

    /** ARGB pixels onto white (transparent parts read as paper). */
    private static BufferedImage toBufferedImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            if (a != 0xff) {
                int r = (((p >> 16) & 0xff) * a + 0xff * (0xff - a)) / 0xff;
                int g = (((p >> 8) & 0xff) * a + 0xff * (0xff - a)) / 0xff;
                int b = ((p & 0xff) * a + 0xff * (0xff - a)) / 0xff;
                pixels[i] = (r << 16) | (g << 8) | b;
            }
        }
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, w, h, pixels, 0, w);
        return picture;
    }
}

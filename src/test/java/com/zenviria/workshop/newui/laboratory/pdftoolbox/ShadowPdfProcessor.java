/*
 * Stands in for the platform's PdfProcessor so PdfRenderer works under Robolectric, backed by a
 * PDFBox document. create must run first: it reads the whole descriptor into the shared document
 * field. Every page query and renderPage then read that field, and ensurePdfDestroyed closes it.
 * Page sizes come from each page's media box, truncated to whole points.
 */
package com.zenviria.workshop.newui.laboratory.pdftoolbox;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * PdfRenderer's engine for Robolectric, which has none (it loads the pdfium library): reads the
 * document with PDFBox and renders a page into the bitmap, scaled to the bitmap's width.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor")
public class ShadowPdfProcessor {

    /**
     * Null until create runs; every method except ensurePdfDestroyed assumes it is set.
     */
    private PDDocument document;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // Not closed here: the stream would close the descriptor PdfRenderer owns.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        // The cast truncates, so a page 100.7 pt wide reports 100.
        return (int) document.getPage(index).getMediaBox().getWidth();
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) document.getPage(index).getMediaBox().getHeight();
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
            boolean forPrinting) throws IOException {
        // Scale comes from width alone: a 200-pixel bitmap for a 100 pt page renders at 2. The
        // rendered height then follows the page's own aspect ratio, not the bitmap's.
        float scale = bitmap.getWidth() / document.getPage(index).getMediaBox().getWidth();
        // The clip, transform and render params are ignored. ImageType.RGB yields pixels that
        // getRGB reports as fully opaque.
        BufferedImage image = new PDFRenderer(document).renderImage(index, scale, ImageType.RGB);
        // Copies only the overlap of the rendered image and the bitmap, so a size mismatch from
        // rounding or aspect ratio neither overruns the bitmap nor reads past the image.
        int w = Math.min(bitmap.getWidth(), image.getWidth());
        int h = Math.min(bitmap.getHeight(), image.getHeight());
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        if (document != null) {
            document.close();
        }
    }
}

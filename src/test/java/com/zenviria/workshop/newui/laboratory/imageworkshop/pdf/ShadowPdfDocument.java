/*
 * Stands in for the native half of PdfDocument. Creating a document hands out a handle, and each
 * started page records its width and height under that handle. Writing builds a PDFBox document
 * with one blank page per recorded size, and closing drops the record. Calls are expected in the
 * order create, start pages, write, close.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.pdf;

import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PdfDocument for Robolectric, which has none (its natives answer 0, "document is closed"): keeps
 * each started page's size and writes a real PDF with those pages (through PDFBox). What is drawn
 * on a page is not kept.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Maps each handle to the [width, height] pairs of its started pages, in start order; the map
     * is static, shared by every shadow instance, and guarded by locking on the map itself.
     */
    private static final Map<Long, List<int[]>> DOCUMENTS = new HashMap<>();
    /**
     * Starting at 1 means no handle is ever 0, the value the class comment gives as the natives'
     * closed answer.
     */
    private static long nextHandle = 1;

    @Implementation
    protected long nativeCreateDocument() {
        synchronized (DOCUMENTS) {
            DOCUMENTS.put(nextHandle, new ArrayList<>());
            // Post-increment: the first document gets 1 and the next call hands out 2.
            return nextHandle++;
        }
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height,
            int left, int top, int right, int bottom) throws ReflectiveOperationException {
        synchronized (DOCUMENTS) {
            // Only width and height are kept; the four content-rect values are dropped.
            DOCUMENTS.get(document).add(new int[] {width, height});
        }
        // The page's canvas: a bitmap-less one of Robolectric's, as new Canvas() gets.
        Method raster = ShadowLegacyCanvas.class.getDeclaredMethod("nInitRaster", long.class);
        raster.setAccessible(true);
        return (long) raster.invoke(null, 0L);
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages;
        synchronized (DOCUMENTS) {
            // The list is fetched under the lock, but the PDF is built outside it.
            pages = DOCUMENTS.get(document);
        }
        try (PDDocument pdf = new PDDocument()) {
            for (int[] size : pages) {
                // PDRectangle takes the pixel sizes as points one for one, so a 300×200 page
                // becomes 300×200 points.
                pdf.addPage(new PDPage(new PDRectangle(size[0], size[1])));
            }
            // PDFBox writes straight to the stream, and the chunk buffer is left unused.
            pdf.save(out);
        }
    }

    @Implementation
    protected void nativeClose(long document) {
        synchronized (DOCUMENTS) {
            DOCUMENTS.remove(document);
        }
    }
}

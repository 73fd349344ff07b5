/*
 * Checks the picture-to-PDF screen with ShadowPdfDocument standing in for the platform
 * PdfDocument, so the saved bytes are a real PDF that PDFBox can open. Saving with nothing picked
 * only shows a toast. After two pictures are picked, saving writes one PDF row under Documents. A
 * second save in the fit-to-picture size mode writes another row whose page sizes follow the
 * pictures.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.pdf;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class PdfActivityTest {

    @Test
    public void picturesBecomeOnePdfInDocuments() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class).setup().get();
        screen.findViewById(R.id.iw_pdf_save).performClick();
        // With no pictures, the save is refused with a toast, and nothing reaches the store before
        // the pick below.
        assertEquals(screen.getString(R.string.iw_pdf_no_images), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(300, 200, Color.RED)),
                media.addPicture(FakeMediaStore.png(200, 300, Color.BLUE)));
        // The preview card appears as soon as pictures are picked, before any save.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iw_pdf_preview_card).getVisibility());
        screen.findViewById(R.id.iw_pdf_save).performClick();
        // PDF writing finishes off the main thread, so the test waits for the result card.
        TestBackend.await(() -> screen.findViewById(R.id.iw_pdf_result_card).getVisibility() == View.VISIBLE);

        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("application/pdf", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Documents/一个工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        try (PDDocument pdf = Loader.loadPDF(row.bytes())) {
            assertEquals(2, pdf.getNumberOfPages());
            // 595 × 842 points is the A4 page. Page index 1 holds the portrait 200×300 picture,
            // yet under the default size mode it still gets the A4 size.
            assertEquals(595, pdf.getPage(1).getMediaBox().getWidth(), 0);
            assertEquals(842, pdf.getPage(1).getMediaBox().getHeight(), 0);
        }
        assertEquals("PDF生成成功（共 2 页）", ((TextView) screen.findViewById(R.id.iw_pdf_result_title)).getText().toString());
        assertEquals("图片转PDF 2 页", new ImageWorkshopHistoryRepository().loadRecent(1).get(0).getSummary());

        // "By picture size": each page takes its picture's size.
        screen.findViewById(R.id.iw_pdf_size_fit).performClick();
        screen.findViewById(R.id.iw_pdf_save).performClick();
        // The wait also requires a second row, because the result card is already visible from the
        // first save and would not by itself prove the new save finished.
        TestBackend.await(() -> media.rows.size() == 2 && screen.findViewById(R.id.iw_pdf_result_card).getVisibility() == View.VISIBLE);
        try (PDDocument pdf = Loader.loadPDF(media.rows.get(1).bytes())) {
            // Page 0 holds the 300×200 picture and page 1 the 200×300 one, so each checked side is
            // 300.
            assertEquals(300, pdf.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(300, pdf.getPage(1).getMediaBox().getHeight(), 0);
        }
    }
}

/*
 * Exercises the PDF toolbox screen in two directions: combining picked pictures into one PDF, and
 * exporting each page of a picked PDF as a JPEG. The two shadows let Robolectric open and render
 * PDFs with PDFBox. FakeMediaStore both answers the picker and keeps the rows the screen writes,
 * so each test installs it before opening the screen. The work finishes off the main thread, so
 * awaitResult idles the main looper inside each poll until the result text starts with the
 * expected prefix.
 */
package com.zenviria.workshop.newui.laboratory.pdftoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.pdf.ShadowPdfDocument;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** PDF 工具箱 (lab item 1053, opened without extras): pictures to one PDF, a PDF's pages to pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, ShadowPdfProcessor.class})
public class PdfToolBoxActivityTest {

    // Opened with a bare intent and no extras.
    private static PdfToolBoxActivity open() {
        return Robolectric.buildActivity(PdfToolBoxActivity.class).setup().get();
    }

    private static String result(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_pdf_result)).getText().toString();
    }

    // Idles inside the condition rather than once beforehand, so results posted back to the main
    // thread after the background work are delivered between checks.
    private static void awaitResult(Activity screen, String start) throws Exception {
        TestBackend.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return result(screen).startsWith(start);
        });
    }

    @Test
    public void picturesBecomeOnePdfInTheListedOrder() throws Exception {
        // Installed before the screen opens, so both picks and saves go through this instance.
        FakeMediaStore media = FakeMediaStore.install();
        PdfToolBoxActivity screen = open();
        screen.findViewById(R.id.btn_add_images).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(300, 200, Color.RED)),
                media.addPicture(FakeMediaStore.png(100, 400, Color.BLUE)));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_pdf_empty).getVisibility());

        // The first row moves down: the tall picture becomes page 1.
        RecyclerView list = screen.findViewById(R.id.rv_pdf_images);
        // Measured with unspecified specs and laid out at 600 by 1000, so both rows are bound and
        // reachable as children.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        assertEquals(2, list.getChildCount());
        // Moving the 300 x 200 red picture down puts the 100 x 400 blue picture first.
        list.getChildAt(0).findViewById(R.id.iv_down).performClick();

        screen.findViewById(R.id.btn_generate_pdf).performClick();
        awaitResult(screen, "已生成PDF（共 2 页）：Documents/一个工坊/pdf_toolbox_");
        // The first row written is the PDF. Each page's media box equals its picture's pixel size,
        // so page 1 is 100 x 400 and page 2 is 300 wide.
        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("application/pdf", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Documents/一个工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        try (PDDocument pdf = Loader.loadPDF(row.bytes())) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(100, pdf.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(400, pdf.getPage(0).getMediaBox().getHeight(), 0);
            assertEquals(300, pdf.getPage(1).getMediaBox().getWidth(), 0);
        }
    }

    @Test
    public void eachPdfPageBecomesAPictureAtTwicePointSize() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        PdfToolBoxActivity screen = open();
        screen.findViewById(R.id.btn_extract_pdf).performClick();
        FakeMediaStore.pick(screen, media.addPicture(redThenBlankPdf()));
        awaitResult(screen, "已导出 2 张图片到 Pictures/一个工坊");

        assertEquals(2, media.rows.size());
        assertEquals("image/jpeg", media.rows.get(0).values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] first = media.rows.get(0).bytes();
        Bitmap page1 = BitmapFactory.decodeByteArray(first, 0, first.length);
        // Pages render at twice their point size, so a 100 x 50 pt page becomes 200 x 100 pixels,
        // and (100, 50) is the centre of the red page.
        assertEquals(200, page1.getWidth());
        assertEquals(100, page1.getHeight());
        int red = page1.getPixel(100, 50);
        // JPEG compression shifts colours slightly, so red is checked by range.
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
        byte[] second = media.rows.get(1).bytes();
        // OR with 0x0F0F0F sets the low four bits of each colour channel. The result equals WHITE
        // only when alpha is 0xFF and each channel is at least 0xF0, which allows JPEG noise on
        // the blank page.
        assertEquals(Color.WHITE, BitmapFactory.decodeByteArray(second, 0, second.length).getPixel(100, 50) | 0x0F0F0F);
    }

    @Test
    public void refusesAnEmptyListAPictureAsPdfAndACancelledPick() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        PdfToolBoxActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_pdf_empty).getVisibility());
        // With an empty list, generating only shows a toast.
        screen.findViewById(R.id.btn_generate_pdf).performClick();
        assertEquals("请先添加图片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_add_images).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // A cancelled picker returns no data, and the empty hint must stay visible.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_pdf_empty).getVisibility());

        screen.findViewById(R.id.btn_extract_pdf).performClick();
        // A PNG offered as a PDF must fail to open, write no rows, and leave the extract button
        // enabled for another try.
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(10, 10, Color.RED)));
        awaitResult(screen, "无法打开该PDF文件");
        assertTrue(media.rows.isEmpty());
        assertTrue(screen.findViewById(R.id.btn_extract_pdf).isEnabled());
    }

    /** Two 100 x 50 pt pages: the first filled red, the second blank. */
    private static byte[] redThenBlankPdf() throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(100, 50));
            pdf.addPage(page);
            // Fills the whole first page with pure red. The content stream is closed before saving
            // so its operators are written to the page.
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, 0, 100, 50);
                content.fill();
            }
            // The second page gets no content, so it renders blank.
            pdf.addPage(new PDPage(new PDRectangle(100, 50)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }
}

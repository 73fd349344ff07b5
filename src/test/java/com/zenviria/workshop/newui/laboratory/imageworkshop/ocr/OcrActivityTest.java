/*
 * Checks that the OCR screen reads two picked pictures one at a time. The next button shows
 * progress, and each press recognises the next picture in the background. The result card shows
 * the text and its character count, copy puts the text on the clipboard, and history records the
 * batch. textPicture builds the inputs with AWT on the host JVM, so no Android canvas is involved
 * in making them.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OcrActivityTest {

    /** A picture with black words on white. */
    public static byte[] textPicture(String words) throws Exception {
        // White is filled first so the black text is the only dark content; a 48-point font on a
        // baseline at y=80 keeps the glyphs inside the 120-pixel height.
        BufferedImage picture = new BufferedImage(600, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        g.drawString(words, 20, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the glyph edges reach the recogniser exactly as drawn.
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    @Test
    public void readsTheWordsOfEachPictureInTurn() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        Uri first = media.addPicture(textPicture("HELLO 2024"));
        Uri second = media.addPicture(textPicture("WORKSHOP"));
        OcrActivity screen = Robolectric.buildActivity(OcrActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, first, second);
        TextView next = screen.findViewById(R.id.iw_ocr_next);
        TextView text = screen.findViewById(R.id.iw_ocr_text);
        // Before any recognition, the button counts from picture 1 of the 2 picked.
        assertEquals("🔍  识别 (1/2)", next.getText().toString());

        next.performClick();
        // Recognition finishes off the main thread, so the test waits until the result card turns
        // visible before reading the text.
        TestBackend.await(() -> screen.findViewById(R.id.iw_ocr_result_card).getVisibility() == View.VISIBLE);
        assertEquals("HELLO 2024", text.getText().toString());
        // "HELLO 2024" counts as 10 characters (5 letters, the space and 4 digits), so spaces are
        // part of the count.
        assertEquals("共 10 字", ((TextView) screen.findViewById(R.id.iw_ocr_text_count)).getText().toString());
        screen.findViewById(R.id.iw_ocr_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO 2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        next.performClick();
        // After the second press, the button text switching to the all-done message is the sign
        // that the last picture has been read.
        TestBackend.await(() -> next.getVisibility() == View.VISIBLE && next.getText().toString().contains("全部识别完成"));
        assertEquals("WORKSHOP", text.getText().toString());
        // The history summary counts the pictures processed in the batch: 2.
        assertEquals("OCR 识别出文字 2 张", new ImageWorkshopHistoryRepository().loadRecent(1).get(0).getSummary());
    }
}

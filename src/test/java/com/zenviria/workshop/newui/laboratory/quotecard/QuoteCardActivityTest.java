/*
 * Robolectric tests for the quote-card screen with native graphics, so that saved cards can be
 * decoded and measured. Each test installs a FakeMediaStore and starts the screen. save clicks the
 * save button, waits until the new row holds a complete PNG and the toast appears, and then
 * returns the decoded card. The tests check the card's size, rounded corners, text width,
 * background and save streak, as well as which templates, ratios and sharing unlock only after
 * LabScreens.watchAdReward.
 */
package com.zenviria.workshop.newui.laboratory.quotecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteCardActivityTest {

    /**
     * A new store for every test; rows grow by one per saved card.
     */
    private FakeMediaStore media;
    private QuoteCardActivity screen;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        screen = LabScreens.start(QuoteCardActivity.class, 1043, "一句话卡片");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void write(String quote, String author) {
        ((EditText) screen.findViewById(R.id.etQuote)).setText(quote);
        ((EditText) screen.findViewById(R.id.etAuthor)).setText(author);
    }

    /** The picture in a saved row, or null while it is still being written (no IEND chunk yet). */
    private static Bitmap picture(FakeMediaStore.Row row) {
        try {
            byte[] png = row.bytes();
            // A PNG ends with the IEND chunk, which is a 4-byte length, the 4-byte type and a
            // 4-byte CRC. The type therefore starts 8 bytes from the end, and a file shorter than
            // 12 bytes cannot hold it.
            if (png.length < 12 || !"IEND".equals(new String(png, png.length - 8, 4, "US-ASCII"))) {
                return null;
            }
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private Bitmap save() {
        // The new card will land at index before, so the helper knows which row to wait on.
        int before = media.rows.size();
        screen.findViewById(R.id.btnSave).performClick();
        // Both waits are needed: the row fills in before the toast shows, and the toast text is
        // checked by callers.
        TestBackend.await(() -> media.rows.size() > before && picture(media.rows.get(before)) != null);
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到相册"));
        return picture(media.rows.get(before));
    }

    /** How many columns of the card hold the white quote text. */
    private static int quoteWidth(Bitmap card) {
        // Every pixel is scanned; a pixel counts as quote text when its RGB is pure white,
        // whatever its alpha, and i % width gives its column. With no white pixel at all, the
        // result is 0 − width, a negative number.
        int[] px = new int[card.getWidth() * card.getHeight()];
        card.getPixels(px, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        int left = card.getWidth();
        int right = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == 0xFFFFFF) {
                left = Math.min(left, i % card.getWidth());
                right = Math.max(right, i % card.getWidth());
            }
        }
        return right - left;
    }

    /** The style list's item at this position: its picture, then its name. */
    private ViewGroup style(int position) {
        RecyclerView styles = screen.findViewById(R.id.rvStyles);
        // Measuring the list 4000 pixels wide lays out enough items for position 20 to have a view
        // holder; items not laid out have none, and the lookup would return null.
        styles.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 4000, 200);
        return (ViewGroup) styles.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void writtenQuote_isSavedAsARoundedThreeByFourCard() throws Exception {
        write("慢慢来，比较快。", "李宗盛");
        assertEquals("慢慢来，比较快。", text(R.id.tvPreviewText));
        Bitmap card = save();
        FakeMediaStore.Row row = media.rows.get(0);
        assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("quote_\\d+\\.png"));
        assertEquals("Pictures/QuoteCards", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // 1080 × 1440 is the 3:4 card. The corner pixel is fully transparent because of the
        // rounding, while the centre is opaque.
        assertEquals(1080, card.getWidth());
        assertEquals(1440, card.getHeight());
        assertEquals(0, Color.alpha(card.getPixel(0, 0)));           // rounded corner
        assertEquals(255, Color.alpha(card.getPixel(540, 720)));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        // The author row does not shrink the quote: it spans as wide as on a card without one.
        write("慢慢来，比较快。", "");
        // Saving the same quote with an empty author must give a text span within 2 pixels of the
        // card that has an author.
        assertEquals(quoteWidth(save()), quoteWidth(card), 2);
    }

    @Test
    public void emptyQuote_isNotSaved_andSavesOnConsecutiveDaysCountAStreak() throws Exception {
        // An empty quote only shows a toast, and no row is written.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());

        // The preferences are seeded as though yesterday was the last save with a streak of 2, so
        // saving today extends it to 3. A second save on the same day leaves it at 3.
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        RuntimeEnvironment.getApplication().getSharedPreferences("quote_card_play", Context.MODE_PRIVATE)
                .edit().putString("last_day", yesterday).putInt("streak", 2).apply();
        write("今天也要好好爱自己。", "");
        save();
        assertEquals("连续 3 天 · 坚持", text(R.id.tv_quote_streak));
        save();
        assertEquals("连续 3 天 · 坚持", text(R.id.tv_quote_streak));
    }

    @Test
    public void premiumTemplatesRatiosAndSharing_waitForTheRewardVideo() throws Exception {
        write("心里有火，眼里有光。", "王小波");
        // Before the reward, sharing opens the gate dialog and starts no activity.
        screen.findViewById(R.id.btnShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        // Child 1 of a style item is its name; style 20 carries the VIP mark until the reward, and
        // the ratio button stays at 3:4 when clicked.
        assertEquals("晨雾·VIP", ((TextView) style(20).getChildAt(1)).getText().toString());
        screen.findViewById(R.id.btnRatio).performClick();
        assertEquals("3:4", text(R.id.btnRatio));

        LabScreens.watchAdReward(screen);
        // After the reward, the watermark is hidden and the ratio switches to 9:16, so a 1080-wide
        // card is 1080 × 16 / 9 = 1920 tall.
        assertEquals(View.GONE, screen.findViewById(R.id.tvWatermark).getVisibility());
        assertEquals("晨雾", ((TextView) style(20).getChildAt(1)).getText().toString());
        screen.findViewById(R.id.btnRatio).performClick();
        assertEquals("9:16", text(R.id.btnRatio));
        assertEquals(1920, save().getHeight());

        screen.findViewById(R.id.btnShare).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The chooser wraps a send intent whose stream is a FileProvider uri; reading it back
        // gives the same 1920-high card.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            assertEquals(1920, BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void photoBackground_afterTheRewardVideo_fillsTheCardDimmed() throws Exception {
        write("世界很吵，内心要静。", "");
        // Child 0 of the first style item is its picture. Before the reward, clicking it opens the
        // gate; after the reward, it opens the photo picker.
        style(0).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LabScreens.watchAdReward(screen);

        style(0).getChildAt(0).performClick();
        // A 300 × 200 green picture is picked, and the blur row appears for the photo background.
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(300, 200, Color.GREEN)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutBgBlurRow).getVisibility());
        // The pixel must still be pure green in hue, but dimmed to a green value between 95 and
        // 115 out of 255, which shows the photo fills the card under a darkening layer.
        int pixel = save().getPixel(50, 700);
        assertEquals(0, Color.red(pixel));
        assertEquals(0, Color.blue(pixel));
        assertTrue(Color.green(pixel) > 95 && Color.green(pixel) < 115);
    }
}

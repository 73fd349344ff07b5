/*
 * Robolectric tests for the meme sticker screen. An emoji or gallery picture is chosen on the
 * select layout, captions and effects are set in the editor layout, and the result is saved as a
 * transparent PNG sticker or shared. setUp installs FakeMediaStore before the screen starts, so
 * saves land in media.rows and gallery picks can be served from it. The saved bytes are decoded
 * and scanned band by band to check where the captions and the picture were drawn. Gallery
 * pictures and effects stay locked until LabScreens.watchAdReward runs.
 */
package com.zenviria.workshop.newui.laboratory.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeGeneratorActivityTest {

    private FakeMediaStore media;
    private MemeGeneratorActivity screen;

    @Before
    public void setUp() {
        // Installed fresh for each test, so rows.get(0) is always this test's first save.
        media = FakeMediaStore.install();
        screen = LabScreens.start(MemeGeneratorActivity.class, 1025, "表情包加字");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickFirstEmoji() {
        // The grid has no window in Robolectric, so it is measured and laid out by hand at 1000 ×
        // 1000; without that no view holders exist and position 0 would give null.
        RecyclerView grid = screen.findViewById(R.id.rv_emojis);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The editor fills in only after the main looper runs, so it is drained after the click.
        idle();
    }


    private static Bitmap decode(byte[] png) {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Opaque pixels in a horizontal band of the sticker. */
    private static int inked(Bitmap sticker, int top, int bottom) {
        // Counts pixels with any alpha in rows from top (inclusive) to bottom (exclusive) across
        // the full width, so 0 means the band was left fully transparent.
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < sticker.getWidth(); x++) {
                if (Color.alpha(sticker.getPixel(x, y)) > 0) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void emojiWithCaptions_isSavedAsATransparentStickerToTheGallery() throws Exception {
        pickFirstEmoji();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_editor).getVisibility());
        ((EditText) screen.findViewById(R.id.et_top_text)).setText("上班");
        idle();

        // Only the top caption was set; the bottom one stays empty.
        screen.findViewById(R.id.btn_save).performClick();
        FakeMediaStore.Row row = media.rows.get(0);
        String name = row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name.matches("sticker_\\d+\\.png"));
        assertEquals("Pictures/微信表情包", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap sticker = decode(row.bytes());
        // The sticker is 240 px wide, and the corner pixel at (2, 2) stays transparent, so no
        // background is filled in.
        assertEquals(240, sticker.getWidth());
        assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
        assertTrue(inked(sticker, 0, 40) > 0);       // the top caption
        assertTrue(inked(sticker, 40, 200) > 0);     // the emoji
        assertEquals(0, inked(sticker, 200, 240));   // no bottom caption
        // The file name is also recorded as a key in the sticker collection preferences.
        assertTrue(screen.getSharedPreferences("meme_sticker_collection", Context.MODE_PRIVATE).contains(name));
    }

    @Test
    public void share_goesToWeChatWhenInstalled_elseThroughAChooser() throws Exception {
        pickFirstEmoji();
        screen.findViewById(R.id.btn_share).performClick();
        // With no com.tencent.mm activity installed, sharing goes through a chooser that wraps the
        // SEND intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            // The shared file is the same 240 px sticker, served by the app's FileProvider.
            assertEquals(240, decode(in.readAllBytes()).getHeight());
        }

        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weChat, filter);
        screen.findViewById(R.id.btn_share).performClick();
        Intent direct = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm", direct.getPackage());
        // The direct share carries a Uri equal to the one the chooser share carried.
        assertEquals(stream, direct.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryPicturesAndEffects_waitForTheRewardVideo() throws Exception {
        screen.findViewById(R.id.btn_pick_from_gallery).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Before the reward, the gallery button only shows the gate dialog and starts no picker.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        ShadowDialog.getLatestDialog().dismiss();

        pickFirstEmoji();
        SwitchCompat shadowSwitch = screen.findViewById(R.id.switch_shadow);
        shadowSwitch.setChecked(true);
        // Turning the shadow effect on is undone while it is locked, and it stays on after the
        // reward.
        assertFalse(shadowSwitch.isChecked());
        LabScreens.watchAdReward(screen);
        shadowSwitch.setChecked(true);
        assertTrue(shadowSwitch.isChecked());

        screen.findViewById(R.id.btn_back_select).performClick();
        screen.findViewById(R.id.btn_pick_from_gallery).performClick();
        // Bytes that are not a picture make loading fail: a toast appears and the screen stays on
        // the select layout.
        FakeMediaStore.pick(screen, media.addPicture("not a picture".getBytes()));
        assertEquals("加载图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_select).getVisibility());

        screen.findViewById(R.id.btn_pick_from_gallery).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(400, 300, Color.GREEN)));
        idle();
        screen.findViewById(R.id.btn_save).performClick();
        Bitmap sticker = decode(media.rows.get(0).bytes());
        // A 400 × 300 green picture covers the sticker's centre, while the corner still stays
        // transparent.
        assertEquals(Color.GREEN, sticker.getPixel(120, 120));
        assertEquals(0, Color.alpha(sticker.getPixel(2, 2)));
    }
}

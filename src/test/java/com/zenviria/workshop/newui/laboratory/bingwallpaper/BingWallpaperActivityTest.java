/*
 * Exercises the Bing wallpaper screen against a local stub archive that is started before each
 * test on the port taken from BingWallpaperBean.HOST and stopped afterwards. Loading happens in
 * the background, so the tests wait with TestBackend.await and then measure and lay out the
 * RecyclerView by hand to get view holders. Dialog buttons are found by their visible text, and
 * saved images are checked through FakeMediaStore rows. The reward unlocks a notice but not the 4K
 * and 8K downloads, and a stopped server leads to the load-failure toast.
 */
package com.zenviria.workshop.newui.laboratory.bingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.stubserver.BingArchiveServer;
import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.RewardGate;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class BingWallpaperActivityTest {

    /**
     * Set to null by a test that stops the server itself, so stopArchive does not stop it a second
     * time.
     */
    private BingArchiveServer archive;

    @Before
    public void startArchive() throws Exception {
        // Only the port is taken from HOST, so the screen's own URL reaches the stub.
        archive = new BingArchiveServer().start(URI.create(BingWallpaperBean.HOST).getPort());
    }

    @After
    public void stopArchive() {
        if (archive != null) {
            archive.stop();
        }
    }

    /**
     * Depth-first search for the first TextView whose trimmed text equals the given text; returns
     * null when nothing matches.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BingWallpaperActivity openList() {
        BingWallpaperActivity screen = LabScreens.start(BingWallpaperActivity.class, 1027, "必应壁纸");
        RecyclerView list = screen.findViewById(R.id.rv_wallpapers);
        // Waits until more than one item is in the adapter, meaning the first page has loaded.
        TestBackend.await(() -> list.getAdapter().getItemCount() > 1);
        // An explicit 1000×800 measure and layout creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 800);
        return screen;
    }

    private static Dialog openFirstWallpaper(BingWallpaperActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_wallpapers);
        // Position 0 has a holder only because openList laid out the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheArchivePageByPage_andSaves1080pToTheGallery() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        BingWallpaperActivity screen = openList();
        RecyclerView list = screen.findViewById(R.id.rv_wallpapers);
        assertEquals(9, list.getAdapter().getItemCount());

        Dialog detail = openFirstWallpaper(screen);
        assertTrue(withText(detail.getWindow().getDecorView(), "风景 1") != null);
        withText(detail.getWindow().getDecorView(), "1080P").performClick();
        TestBackend.await(() -> "1080P 壁纸已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("Bing_" + BingArchiveServer.startDate(0) + "_1080P.jpg", row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/一个工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] jpeg = row.bytes();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds reads only the image size, so the saved JPEG is checked
        // without allocating pixels.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(192, bounds.outWidth);

        // Scrolling to the end asks for the next page: the last four days, and no more.
        list.scrollBy(0, 100000);
        // The next page brings the count to DAYS + 1: every archived day plus a footer row at
        // index DAYS.
        TestBackend.await(() -> list.getAdapter().getItemCount() == BingArchiveServer.DAYS + 1);
        list.scrollToPosition(BingArchiveServer.DAYS);
        // After scrollToPosition, another layout pass binds the footer's holder before it is read.
        list.layout(0, 0, 1000, 800);
        TextView footer = list.findViewHolderForAdapterPosition(BingArchiveServer.DAYS).itemView.findViewById(R.id.tv_footer);
        assertEquals("没有更多了", footer.getText().toString());
    }

    @Test
    public void uhdStaysMemberOnly_evenAfterTheReward() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        BingWallpaperActivity screen = openList();
        Dialog detail = openFirstWallpaper(screen);
        withText(detail.getWindow().getDecorView(), "🔒 4K").performClick();

        // The reward shows the unlock toast, yet the following 8K tap still saves nothing.
        RewardGate.watchAd(screen);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.bing_wp_vip_unlocked)));

        withText(detail.getWindow().getDecorView(), "🔒 8K").performClick();
        // Idling first lets any save that was started finish before the media rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void archiveOutOfReach_saysSo() {
        // With the stub stopped, the first page load fails; the field is nulled so the @After step
        // skips it.
        archive.stop();
        archive = null;
        BingWallpaperActivity screen = LabScreens.start(BingWallpaperActivity.class, 1027, "必应壁纸");
        TestBackend.await(() -> screen.getString(R.string.bing_wp_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The loading view is hidden again after the failure.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_loading).getVisibility());
    }
}

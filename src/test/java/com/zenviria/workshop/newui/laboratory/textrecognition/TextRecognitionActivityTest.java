/*
 * Tests the text recognition screen from picking a picture to copying its text. `start` grants the
 * picture library's read permissions and opens the screen without extras. `choose` clicks the
 * button and answers the chooser's started intent with a one-item result built by
 * `PictureSelector.putIntentResult`, just as the library would. Recognition runs asynchronously,
 * so each test waits with `TestBackend.await` until the placeholder text is replaced. Blank and
 * corrupt files check the two failure paths.
 */
package com.zenviria.workshop.newui.laboratory.textrecognition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.utils.DoubleUtils;
import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.ocr.OcrActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Text recognition (lab item 1008, started without extras): pick a picture, read it, copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRecognitionActivityTest {

    /** A PNG file with these words in black on white ("" for a blank picture). */
    private static File picture(String words) throws Exception {
        // Written to the app's cache directory, so the screen can read it as a picked file.
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), OcrActivityTest.textPicture(words));
        return file;
    }

    private static TextRecognitionActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // Granting exactly the permissions the library asks for when picking images lets the
        // chooser open without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionConfig.getReadPermissionArray(app, SelectMimeType.ofImage()));
        return Robolectric.buildActivity(TextRecognitionActivity.class).setup().get();
    }

    /** Taps "choose" and answers the gallery chooser with this file, as PictureSelector does. */
    private static void choose(TextRecognitionActivity screen, File file) {
        // PictureSelector ignores a tap within 600 ms of its last one, counted from boot.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // With the stored click time at zero, advancing the clock 1 s puts the tap outside the
        // window even when `choose` runs twice in one test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_choose_image).performClick();
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setMimeType("image/png");
        media.setWidth(600);
        // Path, type and size are set by hand, as the chooser would report them for the picked
        // file.
        media.setHeight(120);
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        ShadowActivity shadow = shadowOf(screen);
        // The screen's pending started-for-result intent is answered OK, so its result handler
        // receives the list.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(chosen));
    }

    private static String result(TextRecognitionActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_text_recognition_result)).getText().toString();
    }

    @Test
    public void readsThePickedPictureAndCopiesItsText() throws Exception {
        TextRecognitionActivity screen = start();
        assertEquals("文字识别", screen.getSupportActionBar().getTitle());
        choose(screen, picture("HELLO 2024"));
        // Right after choosing, the screen shows its in-progress text.
        assertEquals("识别中…", result(screen));

        TestBackend.await(() -> !result(screen).equals("识别中…"));
        assertEquals("HELLO 2024", result(screen));
        screen.findViewById(R.id.btn_copy_result).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO 2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankOrUnreadablePicturesGiveNothingToCopy() throws Exception {
        TextRecognitionActivity screen = start();
        choose(screen, picture(""));
        TestBackend.await(() -> !result(screen).equals("识别中…"));
        // A blank picture finishes recognition with a "no text found" message rather than an empty
        // result.
        assertEquals("图片里没有识别到文字", result(screen));
        screen.findViewById(R.id.btn_copy_result).performClick();
        // With nothing recognised, copying only shows a toast.
        assertEquals("还没有可复制的文字", ShadowToast.getTextOfLatestToast());

        File broken = File.createTempFile("broken", ".png", screen.getCacheDir());
        // Three bytes are not a valid PNG, so loading fails and a toast appears straight away,
        // without waiting for recognition.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        choose(screen, broken);
        assertEquals("图片载入失败", ShadowToast.getTextOfLatestToast());
    }
}

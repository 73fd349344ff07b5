/*
 * Builds the launcher activity through setup and drains the main looper. It renders the decor view
 * into a bitmap of the same size and gathers visible texts depth first. If a dialog is showing,
 * the screen is dimmed and the dialog window is drawn centred on top, with its texts added after
 * the activity's. The PNG file and the printed list are the only outputs; nothing is asserted.
 */
package com.zenviria.workshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): opens the app at its launcher activity as a user does, with the
 * replacement backend on loopback, writes target/screenshot.png and prints the visible texts.
 * Not part of the test suite (its name matches no test pattern): mvn -q -o test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void start() throws Exception {
        WorkShopMainActivity activity = Robolectric.buildActivity(WorkShopMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view. With the configured qualifiers of 360dp by 720dp at xhdpi
        // (2×), that gives 720 by 1440 px.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Black at alpha 0x99 (153 of 255, about 60 %) dims the activity under the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog. For example, a 600 px wide window on a 720 px screen is shifted
            // (720 − 600) / 2 = 60 px right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            collectTexts(window, texts);
        }

        // A relative path, so it resolves against the working directory; the target folder must
        // already exist or the stream fails to open.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Quality is ignored for PNG, which is lossless; try-with-resources closes the file
            // even if compress throws.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        System.out.println("Visible texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so the list only holds text a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Tests the decision wheel under native graphics: spinning, sharing, editing the title and
 * options, and persistence across screen instances. Spin results are checked against the pixels
 * drawn along the arrow's column, matching hue to the wheel's private colors array read by
 * reflection. Options and title are kept in SharedPreferences ("decision_wheel_prefs"), so the
 * later tests seed that store before starting and restart the screen to see what was saved. Input
 * dialogs are answered through answerDialog.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/** The decision wheel (lab item 26): a spin lands on the option under the arrow; options persist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecisionWheelActivityTest {

    private DecisionWheelActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types into the open input dialog and confirms (or presses the given button). */
    private void answerDialog(String input, int button) {
        // The helper acts on the most recent dialog, so it must follow the click that opened it. A
        // null input leaves the field alone and only presses the button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) ((EditText) dialog.findViewById(R.id.et_input)).setText(input);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void spinLandsOnTheOptionUnderTheArrowAndShares() {
        activity = LabScreens.start(DecisionWheelActivity.class, 26, "决策转盘");
        assertEquals("🎯 今晚吃什么?", text(R.id.tv_wheel_title));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals("请先转动转盘获取结果", ShadowToast.getTextOfLatestToast());

        DecisionWheelView wheel = activity.findViewById(R.id.wheel_view);
        wheel.performClick();
        assertEquals("⏳ 转盘旋转中...", text(R.id.tv_hint));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.card_result).getVisibility());
        // Idling 4.5 seconds of looper time lets the spin animation finish and the result card
        // show.
        idle(4500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_result).getVisibility());
        List<String> options = Arrays.asList("火锅", "烧烤", "麻辣烫", "炸鸡", "披萨", "寿司");
        int index = options.indexOf(text(R.id.tv_result));
        assertTrue(text(R.id.tv_result), index >= 0);

        // Straight up from the centre to the arrow lies the winner's sector, and no other: sectors
        // are told apart by hue (the wheel's shadow layer pales them).
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        // The sampled column starts 22 px inside this radius and stops short of the centre,
        // avoiding the rim and the hub.
        float radius = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 40;
        int[] colors = ReflectionHelpers.getField(wheel, "colors");
        Set<Integer> seen = new HashSet<>();
        float[] hsv = new float[3];
        float[] sector = new float[3];
        // The column is one pixel right of the centre, the line the arrow points along.
        for (int y = (int) (wheel.getHeight() / 2f - radius + 22); y < wheel.getHeight() / 2f - radius * 0.2f; y++) {
            Color.colorToHSV(bitmap.getPixel(wheel.getWidth() / 2 + 1, y), hsv);
            // Pixels with saturation of 0.15 or less, such as white separators, are skipped. Any
            // other pixel within 4 degrees of hue of a sector colour adds that sector's index.
            for (int i = 0; i < options.size() && hsv[1] > 0.15f; i++) {
                Color.colorToHSV(colors[i], sector);
                if (Math.abs(sector[0] - hsv[0]) < 4) seen.add(i);
            }
        }
        // The spin stops on whole degrees: within 2 degrees of a separator the column meets the
        // white line or the neighbour sector, so only a stop clear of it is checked.
        float fromSeparator = ((float) ReflectionHelpers.getField(wheel, "currentRotation") % 60 + 60) % 60;
        // The six sectors are 60 degrees wide, and the double modulo maps negative rotations into
        // [0, 60). For example, -70 gives -10, then 50, then 50. Stops within 2 degrees of a
        // separator are not checked.
        if (fromSeparator > 2 && fromSeparator < 58) assertEquals(Collections.singleton(index), seen);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        idle(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser whose inner intent carries the wheel image as a content URI from
        // the app's FileProvider.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", image.getAuthority());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_source).getVisibility());
    }

    @Test
    public void editsTitleAndOptionsKeepsTwoAndRemembersThem() {
        // The options are seeded as a comma-joined string, and the screen must read them back as
        // two options.
        RuntimeEnvironment.getApplication().getSharedPreferences("decision_wheel_prefs", Context.MODE_PRIVATE)
                .edit().putString("wheel_options", "看电影,逛街").apply();
        activity = LabScreens.start(DecisionWheelActivity.class, 26, "决策转盘");
        DecisionWheelView wheel = activity.findViewById(R.id.wheel_view);
        assertEquals(Arrays.asList("看电影", "逛街"), wheel.getOptions());

        activity.findViewById(R.id.btn_edit_title).performClick();
        // A title of only spaces is rejected and the old title stays.
        answerDialog("  ", R.id.btn_confirm);
        assertEquals("🎯 今晚吃什么?", text(R.id.tv_wheel_title));
        activity.findViewById(R.id.btn_edit_title).performClick();
        answerDialog("周末去哪?", R.id.btn_confirm);
        assertEquals("🎯 周末去哪?", text(R.id.tv_wheel_title));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Deleting while only two options remain is refused with a toast and leaves the dialog
        // open. The confirm that follows therefore renames option 0 in the same dialog.
        answerDialog(null, R.id.btn_delete);
        assertEquals("至少保留2个选项", ShadowToast.getTextOfLatestToast());
        // After the rename and the add below, the list is 爬山, 逛街, 看书. Deleting index 1 then leaves
        // 爬山, 看书, which is what a new instance must load.
        answerDialog("爬山", R.id.btn_confirm);

        shadowOf(activity).clickMenuItem(R.id.action_add);
        answerDialog("看书", R.id.btn_confirm);
        assertEquals("已添加: 看书", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("爬山", "逛街", "看书"), wheel.getOptions());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerDialog(null, R.id.btn_delete);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());

        // Finishing and starting again shows that the title and options come from storage, not
        // from the old view.
        activity.finish();
        activity = LabScreens.start(DecisionWheelActivity.class, 26, "决策转盘");
        assertEquals("🎯 周末去哪?", text(R.id.tv_wheel_title));
        assertEquals(Arrays.asList("爬山", "看书"),
                ((DecisionWheelView) activity.findViewById(R.id.wheel_view)).getOptions());
    }

    @Test
    public void optionWithACommaStaysOneOptionAfterReopening() {
        // The seeded string is the same as before, so this test shows that an added option
        // containing a comma stays one entry. Three options come back, not four.
        RuntimeEnvironment.getApplication().getSharedPreferences("decision_wheel_prefs", Context.MODE_PRIVATE)
                .edit().putString("wheel_options", "看电影,逛街").apply();
        activity = LabScreens.start(DecisionWheelActivity.class, 26, "决策转盘");
        shadowOf(activity).clickMenuItem(R.id.action_add);
        answerDialog("米饭,面条", R.id.btn_confirm);

        activity.finish();
        activity = LabScreens.start(DecisionWheelActivity.class, 26, "决策转盘");
        // The count is read from a new instance, so it reflects the stored form and not the
        // in-memory list.
        assertEquals(3, ((DecisionWheelView) activity.findViewById(R.id.wheel_view)).getOptions().size());
    }
}

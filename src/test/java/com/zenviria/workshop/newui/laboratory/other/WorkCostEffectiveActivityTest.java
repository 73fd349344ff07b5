/*
 * Checks the job-worth calculator screen end to end. The calculate helper fills income and cost
 * and presses the button, and the result appears in a dialog that dialogText reads. Seek bars and
 * the setting radio keep whatever earlier steps set them to, so the order of steps within a test
 * matters. The save and share buttons in the result dialog are checked through the recorded
 * content-resolver inserts and the next started activity.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The job worth calculator (lab item 32): savings per day against hours, education, setting. */
@RunWith(RobolectricTestRunner.class)
public class WorkCostEffectiveActivityTest {

    private WorkCostEffectiveActivity activity;

    @Before
    public void start() {
        // Starts lab item 32 fresh for each test, so every seek bar begins at its layout default.
        activity = LabScreens.start(WorkCostEffectiveActivity.class, 32, "工作性价比");
    }

    /**
     * Only the two text fields are set here, and the seek bars and radio buttons keep their
     * current state.
     */
    private void calculate(String income, String cost) {
        ((EditText) activity.findViewById(R.id.et_income)).setText(income);
        ((EditText) activity.findViewById(R.id.et_cost)).setText(cost);
        activity.findViewById(R.id.btn_calculate).performClick();
    }

    private String dialogText(int id) {
        // ShadowDialog returns the most recently shown dialog, so each read comes from the latest
        // result.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void scoresTheJobAndSavesOrSharesTheCard() {
        // 6000 a month over 22 days, 9 hours a day, education factor 0.8: 272.73 / 252 = 1.08.
        calculate("10000", "4000");
        // The score is shown with two decimals.
        assertEquals("1.08", dialogText(R.id.tv_score));
        assertEquals("一般般啦 (0.8 <= Score < 1.5)", dialogText(R.id.tv_comment));

        // Saving adds a PNG row to MediaStore external images, which the shadow resolver records
        // as an insert statement.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("image/png", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.MIME_TYPE));

        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
        // Sharing starts a chooser, and the real send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI from the app's FileProvider authority, not as a
        // file path.
        assertEquals(ContentResolver.SCHEME_CONTENT, image.getScheme());
        assertEquals("com.zenviria.workshop.fileprovider", image.getAuthority());
        assertEquals("image/png", share.getType());
    }

    @Test
    public void rejectsMissingOrZeroInputsAndBandsTheScore() {
        // An empty income is refused before any number is parsed.
        calculate("", "4000");
        assertEquals("请输入收入和生活成本", ShadowToast.getTextOfLatestToast());
        calculate("-1", "4000");
        assertEquals("数值不能为负", ShadowToast.getTextOfLatestToast());
        ((SeekBar) activity.findViewById(R.id.sb_work_days)).setProgress(0);
        calculate("10000", "4000");
        assertEquals("工作天数不能为0", ShadowToast.getTextOfLatestToast());
        ((SeekBar) activity.findViewById(R.id.sb_work_days)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.sb_work_hours)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.sb_commute_time)).setProgress(0);
        calculate("10000", "4000");
        assertEquals("每日耗时不能为0", ShadowToast.getTextOfLatestToast());
        // None of the refused inputs opened a result dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Earning less than it costs still scores, below zero: -50 a day / 224 = -0.22.
        ((SeekBar) activity.findViewById(R.id.sb_work_hours)).setProgress(80);
        // The toast warns that cost is above income, but the dialog still opens with the negative
        // score.
        calculate("3000", "4000");
        assertEquals("收入不能低于成本，太难了！", ShadowToast.getTextOfLatestToast());
        assertEquals("-0.22", dialogText(R.id.tv_score));
        assertEquals("惨不忍睹 (Score < 0.8)", dialogText(R.id.tv_comment));

        // A good setting (x1.1): 1000 a day over 8 hours at 0.8 gives 1000 * 1.1 / 224 = 4.91.
        ((RadioButton) activity.findViewById(R.id.rb_env_good)).setChecked(true);
        calculate("24000", "4000");
        assertEquals("4.91", dialogText(R.id.tv_score));
        assertEquals("神仙工作 (Score >= 2.5)", dialogText(R.id.tv_comment));
        // Hours progress counts tenths of an hour, so a progress of 80 shows as 8.0 hours.
        assertEquals("8.0小时", ((TextView) activity.findViewById(R.id.tv_work_hours)).getText().toString());
    }

    @Test
    public void aLoneDecimalPointIsRefusedWithAMessage() {
        // A lone decimal point gets through the empty check but does not parse, and no dialog
        // opens.
        calculate(".", "4000");
        assertEquals("请输入有效的数字", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

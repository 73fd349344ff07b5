/*
 * Exercises the everyday converter through its views. Calories, typed or taken from a food chip,
 * fill result rows of exercise amounts. The gold, weight and area tabs convert their own inputs,
 * smart mode parses food words and counts into calories, and the result card can be saved and
 * shared. The helpers set input text, whose listeners recompute the rows at once, and read row n
 * by skipping the dividers.
 */
package com.zenviria.workshop.newui.laboratory.lifeconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The everyday converter (lab item 1009): calories as exercise, gold, jin/liang and area, and food words to calories. */
@RunWith(RobolectricTestRunner.class)
public class LifeConversionActivityTest {

    private static LifeConversionActivity open() {
        LifeConversionActivity a = LabScreens.start(LifeConversionActivity.class, 1009, "生活换算器");
        // Runs pending main-looper work so the first rows exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The value shown in result row n (rows alternate with dividers). */
    private static String row(LifeConversionActivity a, int n) {
        // Rows and dividers alternate, so row n is child n*2; row 1 is child 2.
        return text(((LinearLayout) a.findViewById(R.id.result_container)).getChildAt(n * 2), R.id.tv_value);
    }

    private static void type(LifeConversionActivity a, int field, String value) {
        ((EditText) a.findViewById(field)).setText(value);
    }

    @Test
    public void calories_becomeExerciseAmounts_andAFoodChipFillsItsCalories() {
        LifeConversionActivity a = open();
        LinearLayout rows = a.findViewById(R.id.result_container);
        // 8 + 7 = 15 children: eight result rows plus the seven dividers between them.
        assertEquals(8 + 7, rows.getChildCount());
        // Empty input shows 0 in every row.
        assertEquals("0", row(a, 0));

        ((LinearLayout) a.findViewById(R.id.food_chips_container)).getChildAt(0).performClick();
        // The first chip carries 232 kcal and writes it into the input field.
        assertEquals("232", ((EditText) a.findViewById(R.id.et_input)).getText().toString());
        assertEquals("232.0 kcal", text(a.getWindow().getDecorView(), R.id.tv_input_display));
        View run = rows.getChildAt(0);
        assertEquals("🏃 跑步", text(run, R.id.tv_label));
        // 232 kcal gives 3.87 km and 58.00 in row 1; 232 / 58 = 4 and 232 / 3.87 ≈ 60 are the
        // per-unit rates these rows imply.
        assertEquals("3.87", text(run, R.id.tv_value));
        assertEquals("公里", text(run, R.id.tv_unit));
        assertEquals("58.00", row(a, 1));

        // A lone dot is not a number, so the display hides and the rows fall back to 0.
        type(a, R.id.et_input, ".");
        assertEquals(View.GONE, a.findViewById(R.id.tv_input_display).getVisibility());
        assertEquals("0", row(a, 0));
    }

    @Test
    public void otherTabs_convertGoldWeightAndArea_andStartEmpty() {
        LifeConversionActivity a = open();
        type(a, R.id.et_input, "500");
        a.findViewById(R.id.tab_gold).performClick();
        // Switching tabs clears the input and hides the calorie-only controls.
        assertEquals("", ((EditText) a.findViewById(R.id.et_input)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.food_shortcuts_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.input_mode_container).getVisibility());
        type(a, R.id.et_input, "100");
        assertEquals("100.0 克", text(a.getWindow().getDecorView(), R.id.tv_input_display));
        // 100 g gives 2.00, 20.00 and 3.22, which works out to 50 g, 5 g and about 31.1 g per
        // unit.
        assertEquals("2.00", row(a, 0));
        assertEquals("20.00", row(a, 1));
        assertEquals("3.22", row(a, 2));

        a.findViewById(R.id.tab_weight).performClick();
        type(a, R.id.et_input, "1.5");
        // 1.5 gives 3.00 and 30.00, factors of 2 and 20.
        assertEquals("3.00", row(a, 0));
        assertEquals("30.00", row(a, 1));

        a.findViewById(R.id.tab_area).performClick();
        type(a, R.id.et_input, "33.06");
        // 33.06 × about 10.76 = 355.9, and 33.06 / 3.306 = 10.00.
        assertEquals("355.9", row(a, 0));
        assertEquals("10.00", row(a, 1));

        a.findViewById(R.id.tab_calorie).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.food_shortcuts_container).getVisibility());
        // Returning to the calorie tab brings back the food chips and all 15 children.
        assertEquals(8 + 7, ((LinearLayout) a.findViewById(R.id.result_container)).getChildCount());
    }

    @Test
    public void smartInput_readsFoodsAndCounts_withoutCountingAWordInsideALongerOne() {
        LifeConversionActivity a = open();
        a.findViewById(R.id.mode_smart).performClick();
        // Smart mode replaces the number field with the text field.
        assertEquals(View.GONE, a.findViewById(R.id.et_input).getVisibility());
        TextView parsed = a.findViewById(R.id.tv_parsed_result);

        type(a, R.id.et_smart_input, "吃了2碗米饭");
        // 2 bowls of rice at 232 kcal each make 464.0 kcal; row 0 shows 7.73, twice the earlier
        // 3.87 after rounding.
        assertEquals("📋 识别结果：\n  • 米饭2.00份 464.0kcal\n\n🔥 总计：464.0 kcal", parsed.getText().toString());
        assertEquals("464.0 kcal", text(a.getWindow().getDecorView(), R.id.tv_input_display));
        assertEquals("7.73", row(a, 0));

        type(a, R.id.et_smart_input, "半个鸡蛋");
        // The half count is read as 0.50 of an egg; 39.00 kcal for half means 78 per egg, and
        // small totals are shown with two decimals rather than one.
        assertEquals("📋 识别结果：\n  • 鸡蛋0.50份 39.00kcal\n\n🔥 总计：39.00 kcal", parsed.getText().toString());

        type(a, R.id.et_smart_input, "石头");
        // Text with no known food gives the hint, and the rows return to 0.
        assertEquals("🤔 未识别到食物，试试输入：苹果、米饭、红烧肉...", parsed.getText().toString());
        assertEquals("0", row(a, 0));

        a.findViewById(R.id.mode_number).performClick();
        // Switching back to number mode clears the smart input, hides the parsed result and
        // restores the calorie label.
        assertEquals("", ((EditText) a.findViewById(R.id.et_smart_input)).getText().toString());
        assertEquals(View.GONE, parsed.getVisibility());
        assertEquals("输入热量（千卡）", text(a.getWindow().getDecorView(), R.id.tv_input_label));
    }

    @Test
    public void resultCard_isSavedToTheGallery_andShared() {
        LifeConversionActivity a = open();
        type(a, R.id.et_input, "300");
        a.findViewById(R.id.btn_save_image).performClick();
        // The save toast is the first sign that the card image was stored.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The shadow content resolver records every insert, so the check looks for a PNG insert
        // into the external images table.
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        && "image/png".equals(s.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE))));

        a.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, so the send intent is taken from EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", png.getAuthority());
        // The shared file is served by the app's file provider under a fixed name.
        assertTrue(png.getPath().endsWith("life_conversion_result.png"));
    }
}

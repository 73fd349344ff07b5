/*
 * Checks the colour-blindness test screen under native graphics, so that the plate really draws
 * into a bitmap. A fresh screen is started before each test. The answer helper reads the plate's
 * private targetNumber by reflection and picks the matching option or the "看不清" option before
 * pressing next. One test counts plate pixels by colour and answers all eight correctly. The other
 * covers a missing answer, scoring five out of eight and zero out of eight, and restarting.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The colour-blindness test (lab item 22): eight plates, the answers scored into three bands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBlindTestActivityTest {

    private ColorBlindTestActivity activity;

    @Before
    public void start() {
        activity = LabScreens.start(ColorBlindTestActivity.class, 22, "色盲测试");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the option naming the plate's number (or "看不清" when wrong) and goes on. */
    private void answer(boolean right) {
        // targetNumber is a private field of the plate view, read reflectively so that the correct
        // option is known without decoding the image.
        String shown = ReflectionHelpers.getField(activity.findViewById(R.id.iv_test_image), "targetNumber");
        for (int id : new int[]{R.id.rb_option1, R.id.rb_option2, R.id.rb_option3, R.id.rb_option4}) {
            RadioButton option = activity.findViewById(id);
            // If no option text matches, nothing is checked and the next press is rejected just
            // like an empty answer.
            if (option.getText().toString().equals(right ? shown : "看不清")) {
                option.performClick();
            }
        }
        activity.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void platesShowTheirNumberAndAllRightMeansNormalVision() {
        assertEquals("第 1 / 8 题", text(R.id.tv_progress));
        View plate = activity.findViewById(R.id.iv_test_image);
        // The bitmap is sized from the laid-out plate, so this relies on LabScreens.start having
        // measured the view.
        Bitmap bitmap = Bitmap.createBitmap(plate.getWidth(), plate.getHeight(), Bitmap.Config.ARGB_8888);
        plate.draw(new Canvas(bitmap));
        // Number dots are green (red-green plates) or yellow (blue-yellow), the rest pink or violet.
        int numberDots = 0;
        int backgroundDots = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts as a number dot when green beats red by more than 40 or it is a
                // strong yellow. It counts as background when red is above 160 and blue is between
                // 90 and 210. Anything else, such as white gaps, is ignored.
                if (Color.green(c) > Color.red(c) + 40 || Color.red(c) > 230 && Color.blue(c) < 100) numberDots++;
                else if (Color.red(c) > 160 && Color.blue(c) > 90 && Color.blue(c) < 210) backgroundDots++;
            }
        }
        assertTrue(numberDots > 500);
        assertTrue(backgroundDots > numberDots);

        for (int i = 0; i < 8; i++) {
            answer(true);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_test).getVisibility());
        assertTrue(text(R.id.tv_result).contains("正确率：100%（8/8）"));
        assertTrue(text(R.id.tv_result).contains("色觉正常"));
    }

    @Test
    public void needsAnAnswerScoresBandsAndRestarts() {
        // Next without a selection shows a toast and stays on question 1.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择一个答案", ShadowToast.getTextOfLatestToast());
        assertEquals("第 1 / 8 题", text(R.id.tv_progress));

        for (int i = 0; i < 8; i++) {
            answer(i < 5);
            if (i < 7) {
                // Each next clears the selection for the following plate; the check skips the last
                // round because the result screen replaces the questions.
                assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rg_options)).getCheckedRadioButtonId());
            }
        }
        assertTrue(text(R.id.tv_result).contains("（5/8）"));
        assertTrue(text(R.id.tv_result).contains("轻度色弱"));

        // Restart shows the questions again from plate 1, and a run of eight wrong answers must
        // then score 0 percent.
        activity.findViewById(R.id.btn_restart).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_test).getVisibility());
        assertEquals("第 1 / 8 题", text(R.id.tv_progress));
        for (int i = 0; i < 8; i++) {
            answer(false);
        }
        assertTrue(text(R.id.tv_result).contains("正确率：0%（0/8）"));
        assertTrue(text(R.id.tv_result).contains("色盲或色弱倾向"));
    }
}

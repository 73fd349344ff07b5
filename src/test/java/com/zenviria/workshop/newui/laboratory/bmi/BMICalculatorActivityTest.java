/*
 * Tests the BMI screen by setting its two WheelViews directly or by sending raw touch events, then
 * reading the BMI, category and healthy-weight range. Height index 0 is 100 cm and weight index 0
 * is 20 kg. The healthy range is 18.5 to 23.9 times the height in metres squared, and the category
 * limits fall at 24 and 28.
 */
package com.zenviria.workshop.newui.laboratory.bmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The BMI calculator (lab item 2): height and weight on wheels, BMI, category, healthy range. */
@RunWith(RobolectricTestRunner.class)
public class BMICalculatorActivityTest {

    private static String text(BMICalculatorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns values into wheel indices: 180 cm is index 80 and 90 kg is index 70.
     */
    private static void pick(BMICalculatorActivity activity, int heightCm, int weightKg) {
        ((WheelView) activity.findViewById(R.id.wheel_height)).setCurrentItem(heightCm - 100);
        ((WheelView) activity.findViewById(R.id.wheel_weight)).setCurrentItem(weightKg - 20);
    }

    private static void touch(WheelView wheel, int action, long time, float y) {
        // Every event uses downTime 0 and the wheel's horizontal centre, and is recycled after it
        // is dispatched.
        MotionEvent event = MotionEvent.obtain(0, time, action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsBmiCategoryAndHealthyRangeOfThePickedValues() {
        BMICalculatorActivity activity = LabScreens.start(BMICalculatorActivity.class, 2, "BMI计算");
        assertEquals("20.8", text(activity, R.id.tv_bmi_value));
        assertEquals("正常", text(activity, R.id.tv_bmi_category));
        // The range 53.5 – 69.1 kg is 18.5 × 1.7² and 23.9 × 1.7², which matches 170 cm; 60 kg /
        // 1.7² = 20.8.
        assertEquals("健康体重：53.5 – 69.1 kg", text(activity, R.id.tv_bmi_range));
        // The range, the last result line, is laid out under the wheels and within the screen.
        View range = activity.findViewById(R.id.tv_bmi_range);
        int[] at = new int[2];
        range.getLocationInWindow(at);
        assertTrue(range.getHeight() > 0);
        // The range's bottom edge, its y position plus its height, must not go past the bottom of
        // the decor view.
        assertTrue(at[1] + range.getHeight() <= activity.getWindow().getDecorView().getHeight());

        pick(activity, 180, 90);
        // 90 / 1.8² = 27.78, shown as 27.8 and classed as overweight.
        assertEquals("27.8", text(activity, R.id.tv_bmi_value));
        assertEquals("超重", text(activity, R.id.tv_bmi_category));
        // 18.5 × 3.24 = 59.9 and 23.9 × 3.24 = 77.4.
        assertEquals("健康体重：59.9 – 77.4 kg", text(activity, R.id.tv_bmi_range));
    }

    @Test
    public void categoriesFollowTheChineseAdultLimits() {
        BMICalculatorActivity activity = LabScreens.start(BMICalculatorActivity.class, 2, "BMI计算");
        // 53 / 1.7² = 18.3, below 18.5.
        pick(activity, 170, 53);
        assertEquals("偏瘦", text(activity, R.id.tv_bmi_category));
        // At 100 cm the BMI equals the weight.
        pick(activity, 100, 23);
        assertEquals("正常", text(activity, R.id.tv_bmi_category));
        pick(activity, 100, 24);
        // 23 is still normal while 24 is overweight, so 24 belongs to the upper class; 28 likewise
        // starts the obese class.
        assertEquals("超重", text(activity, R.id.tv_bmi_category));
        pick(activity, 100, 28);
        assertEquals("28.0", text(activity, R.id.tv_bmi_value));
        assertEquals("肥胖", text(activity, R.id.tv_bmi_category));
    }

    @Test
    public void dragTurnsTheWheelByWholeRowsAndATapScrollsToTheTappedRow() {
        BMICalculatorActivity activity = LabScreens.start(BMICalculatorActivity.class, 2, "BMI计算");
        WheelView height = activity.findViewById(R.id.wheel_height);
        float center = height.getHeight() / 2f;
        // One row is taken as a fifth of the wheel's height.
        float row = height.getHeight() / 5f;

        // Slow drag up by two rows: two items further, no fling.
        touch(height, MotionEvent.ACTION_DOWN, 0, center);
        touch(height, MotionEvent.ACTION_MOVE, 1000, center - row);
        touch(height, MotionEvent.ACTION_MOVE, 2000, center - 2 * row);
        // The 7 s pause before ACTION_UP keeps the release velocity near zero, so the wheel
        // settles on whole rows with no fling.
        touch(height, MotionEvent.ACTION_UP, 9000, center - 2 * row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From index 70 (170 cm), two rows up gives 72, that is 172 cm: 60 / 1.72² = 20.3.
        assertEquals(72, height.getCurrentItem());
        assertEquals("20.3", text(activity, R.id.tv_bmi_value));

        // A tap one row above the middle scrolls back to that row.
        touch(height, MotionEvent.ACTION_DOWN, 10000, center - row);
        // A 50 ms press with no movement counts as a tap; the row above the middle is 71.
        touch(height, MotionEvent.ACTION_UP, 10050, center - row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(71, height.getCurrentItem());

        // Dragging far past the first item stops on it.
        touch(height, MotionEvent.ACTION_DOWN, 20000, 0);
        touch(height, MotionEvent.ACTION_MOVE, 21000, row * 200);
        // A 200-row downward drag from index 71 would go far below zero; the wheel clamps to index
        // 0.
        touch(height, MotionEvent.ACTION_UP, 30000, row * 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, height.getCurrentItem());
    }
}

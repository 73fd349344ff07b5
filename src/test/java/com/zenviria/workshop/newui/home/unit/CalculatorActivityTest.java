/*
 * Types expressions on the standard and scientific calculators by tapping keypad buttons, then
 * reads the result line. press finds each key inside the keypad grid by its visible label through
 * UnitScreens.findText and clicks it. Calls that begin with C clear the previous expression first.
 */
package com.zenviria.workshop.newui.home.unit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    private static String press(Activity calculator, String... keys) {
        View keypad = calculator.findViewById(R.id.gl_calc_keys);
        for (String key : keys) {
            UnitScreens.findText(keypad, key).performClick();
        }
        return ((TextView) calculator.findViewById(R.id.tv_calc_result)).getText().toString();
    }

    @Test
    public void standardCalculatorComputesTypedExpression() {
        BiaoZunCalculatorActivity calculator = UnitScreens.open(BiaoZunCalculatorActivity.class, UnitConstants.JI_SUAN_QI);
        // (1+2)×3÷2 = 9÷2 = 4.5, so brackets and left-to-right multiply and divide both count.
        assertEquals("4.5", press(calculator, "(", "1", "+", "2", ")", "×", "3", "÷", "2", "="));
        assertEquals("错误：除数不能为零", press(calculator, "C", "5", "÷", "0", "="));
        assertEquals("错误：算式有误", press(calculator, "C", "5", "+", "="));
    }

    @Test
    public void scientificCalculatorComputesInDegrees() {
        KexueCalculatorActivity calculator = UnitScreens.open(KexueCalculatorActivity.class, UnitConstants.KEXUE_JI_SUAN_QI);
        // sin 30 gives 0.5 only when angles are read in degrees.
        assertEquals("0.5", press(calculator, "sin", "3", "0", ")", "="));
        assertEquals("122", press(calculator, "C", "2", "^", "1", "0", "÷", "8", "-", "3", "!", "=")); // 1024/8 - 6
        // log is base 10 here: log 1000 = 3.
        assertEquals("3", press(calculator, "C", "log", "1", "0", "0", "0", ")", "="));
        // The zero divisor appears only once the bracket is evaluated, 3 − 3 = 0, and must still
        // give the divide-by-zero error.
        assertEquals("错误：除数不能为零", press(calculator, "C", "1", "÷", "(", "3", "-", "3", ")", "="));
    }
}

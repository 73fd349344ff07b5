/*
 * Checks the number base converter: input is read in the base picked on the radio group and shown
 * in bases 2, 8, 10 and 16. The outputs update on the text change and on the radio check alone,
 * with no button pressed.
 */
package com.zenviria.workshop.newui.home.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JinzhiZhuanhuanrActivityTest {

    private static String text(JinzhiZhuanhuanrActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void twoHundredFiftyFiveIsFFAndEightOnes() {
        JinzhiZhuanhuanrActivity screen = UnitScreens.open(JinzhiZhuanhuanrActivity.class, UnitConstants.jingzhizhuanhuan);
        EditText input = screen.findViewById(R.id.et_base_input);
        input.setText("255");
        // 255 is 15×16 + 15 = FF, 3×64 + 7×8 + 7 = 377 in octal, and eight binary ones.
        assertEquals("FF", text(screen, R.id.tv_base_16));
        assertEquals("11111111", text(screen, R.id.tv_base_2));
        assertEquals("377", text(screen, R.id.tv_base_8));
        assertNull(input.getError());

        // read as hexadecimal instead
        ((RadioGroup) screen.findViewById(R.id.rg_base)).check(R.id.rb_base_16);
        // The same digits read as base 16: 2×256 + 5×16 + 5 = 597.
        assertEquals("597", text(screen, R.id.tv_base_10));
    }

    @Test
    public void aDigitTheBaseLacksIsAnError() {
        JinzhiZhuanhuanrActivity screen = UnitScreens.open(JinzhiZhuanhuanrActivity.class, UnitConstants.jingzhizhuanhuan);
        ((RadioGroup) screen.findViewById(R.id.rg_base)).check(R.id.rb_base_2);
        EditText input = screen.findViewById(R.id.et_base_input);
        // '2' is not a binary digit, so the field shows an error and the decimal output is left
        // empty.
        input.setText("102");
        assertNotNull(input.getError());
        assertEquals("", text(screen, R.id.tv_base_10));
    }
}

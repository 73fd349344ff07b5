/*
 * Drives the relatives' name screen through Robolectric by tapping relation buttons by view id and
 * reading back two labels as strings: the chain built so far and the name it resolves to. start
 * runs before every test, so each test begins on a fresh screen with an empty chain. text and tap
 * are the only ways the tests touch the views.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The relatives' names calculator (lab item 28): a chain of steps gives the name to call them. */
@RunWith(RobolectricTestRunner.class)
public class RelativeConverterActivityTest {

    private RelativeConverterActivity activity;

    @Before
    public void start() {
        // Each test gets a new instance, opened as lab item 28 with its title, so taps from one
        // test never carry into the next.
        activity = LabScreens.start(RelativeConverterActivity.class, 28, "亲戚称呼计算");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int... ids) {
        // Clicks run in the order given and each one runs its listener before the next, so a later
        // id builds on the chain left by the earlier ones.
        for (int id : ids) activity.findViewById(id).performClick();
    }

    @Test
    public void namesTheRelativeAtTheEndOfTheChain() {
        assertEquals("点击下方按钮添加关系", text(R.id.tv_chain));
        tap(R.id.btn_father, R.id.btn_elder_brother, R.id.btn_son);
        assertEquals("我的爸爸的哥哥的儿子", text(R.id.tv_chain));
        assertEquals("堂哥/堂弟", text(R.id.tv_result));
    }

    @Test
    public void singleStepsBranchesUnknownPairsDeleteAndClear() {
        tap(R.id.btn_elder_sister);
        assertEquals("姐姐", text(R.id.tv_result));
        // 哥哥 then 弟弟 may be either brother; both have the same father.
        tap(R.id.btn_clear, R.id.btn_elder_brother, R.id.btn_younger_brother);
        assertEquals("哥哥/弟弟", text(R.id.tv_result));
        tap(R.id.btn_father);
        assertEquals("爸爸", text(R.id.tv_result));
        tap(R.id.btn_clear, R.id.btn_son, R.id.btn_elder_brother);
        // A son's elder brother has no name, so the result falls back to the unknown-relation
        // message instead of a name.
        assertEquals("貌似他/她跟你不是很熟哦!", text(R.id.tv_result));
        // Delete removes only the last step, which leaves a one-step chain that resolves again.
        tap(R.id.btn_delete);
        assertEquals("我的儿子", text(R.id.tv_chain));
        assertEquals("儿子", text(R.id.tv_result));
        tap(R.id.btn_clear);
        assertEquals("点击下方按钮添加关系", text(R.id.tv_chain));
        // Clear resets both labels, the chain to its prompt and the result to an empty string.
        assertEquals("", text(R.id.tv_result));
    }
}

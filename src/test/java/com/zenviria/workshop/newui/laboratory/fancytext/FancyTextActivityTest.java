/*
 * Tests the fancy-text lab both on screen and through FancyTextEngine directly. Screen tests force
 * a measure and a 1000 by 100000 layout so the rows they read have view holders, and they count
 * results from the adapter. A member category is checked while locked, then again after the ad
 * reward flow. Engine tests convert fixed strings with styles chosen by category and index.
 */
package com.zenviria.workshop.newui.laboratory.fancytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Fancy text (lab item 1024): the input in every Unicode style, copied with a tap; four categories for members. */
@RunWith(RobolectricTestRunner.class)
public class FancyTextActivityTest {

    private static FancyTextActivity start() {
        return LabScreens.start(FancyTextActivity.class, 1024, "花式文字");
    }

    private static String row(FancyTextActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_results);
        // The very tall layout is what lets rows far down the list get a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static TextView tab(FancyTextActivity activity, int index) {
        return (TextView) ((ViewGroup) activity.findViewById(R.id.layout_tabs)).getChildAt(index);
    }

    private static int results(FancyTextActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv_results)).getAdapter().getItemCount();
    }

    @Test
    public void convertsTheInputInEveryStyleAndCopiesARow() {
        FancyTextActivity activity = start();
        // The default tab lists every style. The default input has 2 Chinese characters and 5
        // Latin letters, which gives the 7 in 7/30.
        assertEquals(FancyTextEngine.getAllStyles().size(), results(activity));
        assertEquals("粗体", row(activity, 0, R.id.tv_style_name));
        // Bold converts only the Latin letters, so the Chinese characters pass through unchanged.
        assertEquals("你好𝐇𝐞𝐥𝐥𝐨", row(activity, 0, R.id.tv_result));
        assertEquals("7/30", ((TextView) activity.findViewById(R.id.tv_char_count)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.rv_results);
        // Tapping a row copies its converted text and confirms with a toast.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好𝐇𝐞𝐥𝐥𝐨", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // A quick symbol goes in at the cursor; an empty field shows each style's sample.
        EditText input = activity.findViewById(R.id.et_input);
        // The cursor is placed after the two Chinese characters, so the second quick symbol is
        // inserted there and not at the end.
        input.setSelection(2);
        ((ViewGroup) activity.findViewById(R.id.layout_quick_symbols)).getChildAt(1).performClick();
        assertEquals("你好♡Hello", input.getText().toString());
        // With an empty field, each style converts its own sample instead of the input.
        input.setText("");
        assertEquals("𝐇𝐞𝐥𝐥𝐨", row(activity, 0, R.id.tv_result));
    }

    @Test
    public void memberCategoriesOpenTheGateUntilTheAdReward() {
        FancyTextActivity activity = start();
        assertEquals("全部", tab(activity, 0).getText().toString());
        assertEquals("粗体", tab(activity, 1).getText().toString());
        assertEquals("气泡 🔒", tab(activity, 3).getText().toString());
        tab(activity, 1).performClick();
        // The bold tab lists 5 styles.
        assertEquals(5, results(activity));

        tab(activity, 3).performClick();
        // Tapping the locked tab leaves the previous 5 results showing and opens the gate dialog.
        assertEquals(5, results(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(ShadowToast.showedToast("已解锁全部样式"));
        // After the reward, the lock marker is gone and the category lists its 4 styles.
        assertEquals("气泡", tab(activity, 3).getText().toString());
        tab(activity, 3).performClick();
        assertEquals(4, results(activity));
        assertEquals("你好Ⓗⓔⓛⓛⓞ", row(activity, 0, R.id.tv_result));
    }

    @Test
    public void stylesKeepCodePointsSpacesAndLetterlikeExceptions() {
        FancyTextEngine.Style script = FancyTextEngine.getStylesByCategory("花式").get(1);
        assertEquals("手写体", script.name);
        // Script takes some capitals and small letters from separate letterlike symbols (for
        // example ℬ and ℯ), while the space stays a plain space.
        assertEquals("ℬℯ 𝒶", script.convert("Be a"));
        FancyTextEngine.Style brackets = FancyTextEngine.getStylesByCategory("边框包围").get(0);
        // Brackets wrap each code point, Chinese included, and leave spaces unwrapped.
        assertEquals("[你][好] [A]", brackets.convert("你好 A"));
        FancyTextEngine.Style flip = FancyTextEngine.getStylesByCategory("特殊效果").get(9);
        // Flip turns each character and reverses the order.
        assertEquals("ʎɐpoʇ ǝꓭ", flip.convert("Be today"));
        FancyTextEngine.Style circled = FancyTextEngine.getStylesByCategory("气泡").get(0);
        assertEquals("①⓪", circled.convert("10"));
    }

    @Test
    public void flipKeepsAnEmojiWhole() {
        FancyTextEngine.Style flip = FancyTextEngine.getStylesByCategory("特殊效果").get(9);
        // The emoji's surrogate pair is reversed as one code point, so the emoji stays intact.
        assertEquals("😀 ǝ", flip.convert("e 😀"));
    }
}

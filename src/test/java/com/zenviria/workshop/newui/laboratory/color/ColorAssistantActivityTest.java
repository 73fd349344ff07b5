/*
 * Opens the colour assistant, checks the tab count, and checks that each tab refills one
 * RecyclerView with the matching data set. It then reads the first card's name, hex, background
 * colour and description. Copy writes the hex to the clipboard with a toast, and share starts a
 * chooser whose wrapped intent carries text naming the category. Cards are bound only after
 * firstCard forces a measure and layout.
 */
package com.zenviria.workshop.newui.laboratory.color;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The colour assistant (lab item 34): traditional colours by country, each copied or shared by its hex code. */
@RunWith(RobolectricTestRunner.class)
public class ColorAssistantActivityTest {

    /**
     * Measures at a fixed 1000 px width and at most 3000 px height, then lays out, so the
     * RecyclerView binds its first holder; without this, findViewHolderForAdapterPosition returns
     * null in a test that draws no real frame.
     */
    private static View firstCard(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void chineseColoursFirst_cardShowsAndCopiesItsHex() {
        ColorAssistantActivity a = LabScreens.start(ColorAssistantActivity.class, 34, "配色助手");
        // There are seven tabs, and the Chinese colours of tab 0 are shown on start.
        assertEquals(7, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabCount());
        RecyclerView list = a.findViewById(R.id.rv_colors);
        assertEquals(TraditionalColorsData.getAllColors().size(), list.getAdapter().getItemCount());

        View card = firstCard(list);
        assertEquals("粉红", text(card, R.id.tv_name));
        assertEquals("#FFB3A7", text(card, R.id.tv_hex));
        // The card background is the hex code with full alpha: 0xFF placed before the six digits
        // FFB3A7.
        assertEquals(0xFFFFB3A7, ((CardView) card.findViewById(R.id.cv_color_item)).getCardBackgroundColor().getDefaultColor());
        // Chinese colours show no description line.
        assertEquals(View.GONE, card.findViewById(R.id.tv_description).getVisibility());

        card.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#FFB3A7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制: 粉红 #FFB3A7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherTab_refillsTheList_andShareNamesThatCategory() {
        ColorAssistantActivity a = LabScreens.start(ColorAssistantActivity.class, 34, "配色助手");
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView list = a.findViewById(R.id.rv_colors);
        assertEquals(JapaneseColorsData.getAllColors().size(), list.getAdapter().getItemCount());
        View card = firstCard(list);
        assertEquals("桜色", text(card, R.id.tv_name));
        assertEquals("Cherry Blossom Color", text(card, R.id.tv_description));

        card.findViewById(R.id.iv_share).performClick();
        // Share goes through a chooser, so the real send intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("分享日本传统色：\n桜色 (Sakura-iro)\nHex: #FCC9B9", share.getStringExtra(Intent.EXTRA_TEXT));

        tabs.getTabAt(6).select();
        // Tab 6 shows the Argentina set from GlobalColorsData.
        assertEquals(GlobalColorsData.getArgentinaColors().size(), list.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        // Going back to tab 0 refills the same list with the Chinese colours.
        assertEquals("粉红", text(firstCard(list), R.id.tv_name));
    }
}

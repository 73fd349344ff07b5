/*
 * Drives the handwriting screen under Robolectric. Strokes are fed to the pad view as touch
 * events, then the add, delete and done buttons are clicked. Results are checked through three
 * things: the static FieldCharacterShapeActivity.textTip, the image files under
 * FileUtils.getHandPath, and the number of ImageSpans in the shown text. Done is expected to start
 * HandwritingShowActivity, which the first test builds from the captured intent to check its
 * marquee.
 */
package com.zenviria.workshop.newui.home.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FieldCharacterShapeActivityTest {

    private FieldCharacterShapeActivity activity;

    @Before
    public void setUp() {
        // textTip is static, so it is cleared before the activity is built;
        // nothingWrittenStartsNothing expects it to be exactly empty afterwards.
        FieldCharacterShapeActivity.textTip = "";
        // as StartActivityUtils.onHomeClick starts home item 4
        activity = Robolectric.buildActivity(FieldCharacterShapeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FieldCharacterShapeActivity.class)).setup().get();
    }

    private void stroke(View pad) {
        // One stroke goes down at (10,10), moves to (60,80) ten milliseconds later and lifts at
        // (90,40) after twenty, all sharing down time t so the pad sees a single gesture.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 40, 0));
    }

    private static int imageSpans(CharSequence text) {
        // Counts ImageSpans over the whole text; the cast throws ClassCastException if the view
        // holds plain text with no spans.
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
    }

    @Test
    public void drawnCharacterIsSavedAndShownScrolling() {
        stroke(activity.findViewById(R.id.field_pad));
        activity.findViewById(R.id.field_add).performClick();

        String handPath = FileUtils.getHandPath(activity);
        // The tag string in textTip is resolved against the hand path: exactly one saved character
        // is expected, and its image file must not be empty.
        List<WordSandPictures> words = HandViewUtils.findWords(FieldCharacterShapeActivity.textTip, handPath);
        assertEquals(1, words.size());
        assertTrue(new File(words.get(0).allPath).length() > 0);
        assertEquals(1, imageSpans(((TextView) activity.findViewById(R.id.field_line)).getText()));

        activity.findViewById(R.id.field_done).performClick();
        // The intent is captured rather than launched, so the show screen is built by hand from
        // that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandwritingShowActivity.class.getName(), intent.getComponent().getClassName());
        HandwritingShowActivity show = Robolectric.buildActivity(HandwritingShowActivity.class, intent).setup().get();
        HorizontalMarqueeView marquee = show.findViewById(R.id.tvText);
        assertEquals(1, imageSpans(marquee.getText()));
        assertTrue(marquee.isStart());
    }

    @Test
    public void nothingWrittenStartsNothing() {
        activity.findViewById(R.id.field_add).performClick();
        activity.findViewById(R.id.field_done).performClick();
        // Add with no stroke must leave textTip unchanged, and done with nothing written must
        // start no activity.
        assertEquals("", FieldCharacterShapeActivity.textTip);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheLastCharacter() {
        View pad = activity.findViewById(R.id.field_pad);
        stroke(pad);
        activity.findViewById(R.id.field_add).performClick();
        String first = FieldCharacterShapeActivity.textTip;
        stroke(pad);
        activity.findViewById(R.id.field_add).performClick();

        activity.findViewById(R.id.field_delete).performClick();
        // Delete after two characters must bring textTip back to the value it had after the first
        // one.
        assertEquals(first, FieldCharacterShapeActivity.textTip);
    }

    @Test
    public void tagWithoutItsFileStaysText() {
        // Nothing in this test writes hand_1.png, so the tag has no file behind it and must stay
        // plain text with no ImageSpan.
        SpannableStringBuilder text = HandViewUtils.getEditImg(activity,
                new SpannableStringBuilder(HandViewUtils.tagOf("hand_1.png")), FileUtils.getHandPath(activity));
        assertEquals(0, imageSpans(text));
    }
}

/*
 * Checks the five random-text screens against a stub backend that the TestBackend rule provides
 * for each test. shownText waits until the content view no longer shows the loading string, so
 * each read sees a finished request. The table drives one loop over every screen, checking that
 * the first text and a refetched one both come from that screen's list in fun_data.json. A second
 * test stops the server first and expects the error text.
 */
package com.zenviria.workshop.newui.laboratory.other.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;
import com.zenviria.workshop.newui.laboratory.other.api.cheesylovewords.CheesyLoveWordsActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dailymorningpost.DailyMorningPostActivity;
import com.zenviria.workshop.newui.laboratory.other.api.dogdiary.DogDiaryActivity;
import com.zenviria.workshop.newui.laboratory.other.api.randomessays.RandomEssaysActivity;
import com.zenviria.workshop.newui.laboratory.other.api.soul.PoisonousChickenSoupForSoulActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RandomTextActivityTest {

    /**
     * The rule runs around each test and gives access to the stub server, which the error test
     * stops.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    private static String shownText(RandomTextActivity activity) {
        TextView content = activity.findViewById(R.id.tvContent);
        String loading = activity.getString(R.string.fun_loading);
        // The loading text is read from resources so the wait matches whatever the screen shows
        // while it fetches.
        TestBackend.await(() -> !content.getText().toString().equals(loading));
        return content.getText().toString();
    }

    /** Each screen shows a text of its own kind, and a tap on its button fetches another. */
    @Test
    public void eachScreenShowsAnotherTextOnATap() throws Exception {
        // Loads the same fun_data.json that sits next to TestBackend and takes its random object,
        // which holds one array per text kind.
        JsonObject texts = JsonParser.parseReader(new InputStreamReader(
                TestBackend.class.getResourceAsStream("fun_data.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("random");
        // Each row holds the screen class, its lab item number, its key in the random data and the
        // id of the button that fetches the next text.
        Object[][] screens = {
                {DailyMorningPostActivity.class, 14, "morning", R.id.btnNext},
                {PoisonousChickenSoupForSoulActivity.class, 15, "soul", R.id.btnNext},
                {DogDiaryActivity.class, 16, "dog", R.id.btnNext},
                {CheesyLoveWordsActivity.class, 17, "love", R.id.btn_love},
                {RandomEssaysActivity.class, 19, "essay", R.id.btnNext},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            RandomTextActivity activity = LabScreens.start((Class<RandomTextActivity>) s[0], (int) s[1], "");
            String first = shownText(activity);
            // The check is loose: the text only has to appear somewhere in that kind's JSON array,
            // printed as a string.
            assertTrue(first, texts.getAsJsonArray((String) s[2]).toString().contains(first));
            activity.findViewById((int) s[3]).performClick();
            String second = shownText(activity);
            // Relies on the backend giving a different text on the second request.
            assertNotEquals(first, second);
            assertTrue(second, texts.getAsJsonArray((String) s[2]).toString().contains(second));
        }
    }

    @Test
    public void serverDownShowsAnError() {
        // The server is stopped before the screen starts, so its first request fails.
        backend.server().stop();
        RandomTextActivity activity = LabScreens.start(DogDiaryActivity.class, 16, "舔狗日记");
        assertEquals("网络请求失败", shownText(activity));
    }
}

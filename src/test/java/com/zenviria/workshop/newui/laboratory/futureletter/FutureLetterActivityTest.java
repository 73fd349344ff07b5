/*
 * Tests the future-letter list and its WriteLetterActivity: a letter is written, sealed until a
 * chosen date and time, listed as locked or unlocked, opened in a detail dialog, shared and
 * deleted. For a user without VIP, both the list's write button and the writer's seal button go
 * through a reward-video gate, and every new activity instance asks again. LetterStorage holds
 * letters locally. When TestBackend signs a user in, a sealed letter is also sent through
 * AnniversaryApiClient as a FUTURE_LETTER entry and gains an apiId. With local preferences
 * cleared, the list is restored from the server.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Letters to the future (lab item 1044): written, sealed until a date, synced for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FutureLetterActivityTest {

    /**
     * Gives each test a stub server, plus the signIn and await helpers used below.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    private FutureLetterActivity open() {
        return LabScreens.start(FutureLetterActivity.class, 1044, "给未来的信");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Presses watch-ad on the latest dialog and checks that the reward activity was the one
     * started. It then runs that activity through setup with the same intent and drains the main
     * looper once.
     */
    private void watchRewardVideo(Activity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the letter form and picks the one-year quick date. */
    private static void fill(WriteLetterActivity w, String email, String title, String content) {
        ((EditText) w.findViewById(R.id.etEmail)).setText(email);
        ((EditText) w.findViewById(R.id.etTitle)).setText(title);
        ((EditText) w.findViewById(R.id.etContent)).setText(content);
        // The one-year shortcut also fills the time with 09:00, which the first test reads back.
        w.findViewById(R.id.btn365Days).performClick();
    }

    /** Seals the letter; a user who is not VIP passes the gate by watching the reward video first. */
    private void sealPastGate(WriteLetterActivity w) {
        // The first press only opens the gate titled for this feature, so the activity stays open;
        // the press after the reward finishes it.
        w.findViewById(R.id.btnSealLetter).performClick();
        assertFalse(w.isFinishing());
        // The title view is looked up under the dialog's content view.
        assertEquals("解锁「给未来的信」", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content),
                R.id.rewardDialogTitle));
        watchRewardVideo(w);
        w.findViewById(R.id.btnSealLetter).performClick();
        assertTrue(w.isFinishing());
    }

    /**
     * Fetches the server's FUTURE_LETTER list and waits for it. Results collect in out, a
     * one-element array serves as a flag the callback can set, and an error fails the test with
     * the server's message.
     */
    private List<Anniversary> serverLetters() {
        List<Anniversary> out = new ArrayList<>();
        boolean[] done = {false};
        AnniversaryApiClient.getInstance().getList("FUTURE_LETTER", new AnniversaryApiClient.ApiCallback<List<Anniversary>>() {
            @Override public void onSuccess(List<Anniversary> data) { out.addAll(data); done[0] = true; }
            @Override public void onError(String message) { throw new AssertionError(message); }
        });
        TestBackend.await(() -> done[0]);
        return out;
    }

    @Test
    public void nonVip_unlocksByRewardVideo_thenSealsALetterThatStaysLocked() {
        FutureLetterActivity a = open();
        // A fresh start shows zero letters, the empty layout and the VIP tag.
        assertEquals("0 封", text(a, R.id.tv_letter_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_vip_tag).getVisibility());

        a.findViewById(R.id.btnWriteLetter).performClick();
        // Before the reward, the write button starts nothing.
        assertNull(shadowOf(a).peekNextStartedActivity());
        watchRewardVideo(a);
        assertEquals(View.GONE, a.findViewById(R.id.tv_vip_tag).getVisibility());

        a.findViewById(R.id.btnWriteLetter).performClick();
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(WriteLetterActivity.class.getName(), write.getComponent().getClassName());
        WriteLetterActivity w = Robolectric.buildActivity(WriteLetterActivity.class, write).setup().get();
        fill(w, "me@example.com", "一年后的我", "希望你一切都好");
        assertEquals("09:00", text(w, R.id.tvUnlockTime));
        // The writing screen is a new instance: its own gate asks again.
        sealPastGate(w);
        // Sealing finishes with RESULT_OK; the list refreshes only once that result is handed back
        // through receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());

        shadowOf(a).receiveResult(write, Activity.RESULT_OK, null);
        assertEquals("1 封", text(a, R.id.tv_letter_count));
        View item = ((LinearLayout) a.findViewById(R.id.layoutLetterList)).getChildAt(0);
        assertEquals("一年后的我", text(item, R.id.tvLetterTitle));
        assertEquals("锁定中", text(item, R.id.tvLetterStatus));
        // The countdown reads 364 or 365 whole days plus hours, so the pattern accepts both and
        // holds at any time of day.
        assertTrue(text(item, R.id.tvLetterPreview).matches("36[45] 天 \\d+ 小时后解锁"));
        // When not signed in, the recipient shows the fixed future-self label rather than the
        // typed email.
        assertEquals("致: 未来的自己", text(item, R.id.tvLetterRecipient));

        item.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // A locked letter's detail hides the content and shows the locked notice instead.
        assertEquals("信件锁定中", text(detail.findViewById(android.R.id.content), R.id.tvDetailStatus));
        assertEquals(View.GONE, detail.findViewById(R.id.tvDetailContent).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvDetailLocked).getVisibility());
    }

    @Test
    public void signedIn_letterIsKeptOnTheServer_restoredOnANewInstall_andDeletedThere() {
        backend.signIn();
        // Built without the list screen or an intent, yet sealPastGate shows that the writer's own
        // gate still applies.
        WriteLetterActivity w = Robolectric.buildActivity(WriteLetterActivity.class).setup().get();
        fill(w, "me@example.com", "云端的信", "会同步的内容");
        sealPastGate(w);
        LetterStorage storage = new LetterStorage(app);
        // apiId turns positive only after the server has accepted the letter, so the test waits
        // for it before querying.
        TestBackend.await(() -> storage.getAll().get(0).apiId > 0);

        Anniversary onServer = serverLetters().get(0);
        assertEquals("云端的信", onServer.getTitle());
        assertEquals("me@example.com", onServer.getEmail());
        assertEquals("09:00", onServer.getRemindTime());
        // The server gets only the day of unlockAt, formatted yyyy-MM-dd in the default locale;
        // the time travels separately as the remind time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(storage.getAll().get(0).unlockAt),
                onServer.getTargetDate());

        // A new install has no local letters: the list comes back from the server.
        app.getSharedPreferences("future_letter_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // With local letters cleared, the list arrives from the server later, so the count is
        // polled.
        FutureLetterActivity a = open();
        TestBackend.await(() -> text(a, R.id.tv_letter_count).equals("1 封"));
        View item = ((LinearLayout) a.findViewById(R.id.layoutLetterList)).getChildAt(0);
        assertEquals("云端的信", text(item, R.id.tvLetterTitle));
        // A letter restored from the server shows its email as the recipient.
        assertEquals("致: me@example.com", text(item, R.id.tvLetterRecipient));

        item.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteLetter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_delete_letter).performClick();
        // The local count drops at once, but the server deletion lands later; each poll sends a
        // fresh getList.
        assertEquals("0 封", text(a, R.id.tv_letter_count));
        TestBackend.await(() -> serverLetters().isEmpty());
    }

    @Test
    public void unlockedLetter_showsPreviewAndFullText_sharesIt_andIsDeletedLocally() {
        StringBuilder content = new StringBuilder();
        // Builds 100 characters that cycle a to z, longer than the preview.
        for (int i = 0; i < 100; i++) content.append((char) ('a' + i % 26));
        FutureLetter letter = new FutureLetter();
        letter.title = "去年的信";
        letter.content = content.toString();
        letter.recipient = "小明";
        // One second in the past, so the letter is already unlocked when the list opens.
        letter.unlockAt = System.currentTimeMillis() - 1000;
        new LetterStorage(app).save(letter);

        FutureLetterActivity a = open();
        View item = ((LinearLayout) a.findViewById(R.id.layoutLetterList)).getChildAt(0);
        assertEquals("已解锁", text(item, R.id.tvLetterStatus));
        // The preview is the first 60 characters followed by three dots.
        assertEquals(content.substring(0, 60) + "...", text(item, R.id.tvLetterPreview));
        assertEquals("致: 小明", text(item, R.id.tvLetterRecipient));

        item.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(content.toString(), text(detail.findViewById(android.R.id.content), R.id.tvDetailContent));
        assertEquals(View.GONE, detail.findViewById(R.id.tvDetailLocked).getVisibility());
        detail.findViewById(R.id.btnShareLetter).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the recipient line, a blank line, then the full content.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("致: 小明\n\n" + content));

        detail.findViewById(R.id.btnDeleteLetter).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel keeps the letter, so delete must be pressed again to reach the confirmation.
        confirm.findViewById(R.id.btn_cancel_delete_letter).performClick();
        assertEquals("1 封", text(a, R.id.tv_letter_count));
        detail.findViewById(R.id.btnDeleteLetter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_delete_letter).performClick();
        // Confirming closes the detail dialog and removes the letter from storage.
        assertFalse(detail.isShowing());
        assertEquals("0 封", text(a, R.id.tv_letter_count));
        assertTrue(new LetterStorage(app).getAll().isEmpty());
    }

    @Test
    public void seal_checksEachFieldInOrder_andRefusesAPastMoment() {
        // Fields are checked in a fixed order, and each failure toasts and stops. Each step fixes
        // one field to reach the next check: email, its format, title, content, length, then date.
        WriteLetterActivity w = Robolectric.buildActivity(WriteLetterActivity.class).setup().get();
        View seal = w.findViewById(R.id.btnSealLetter);
        seal.performClick();
        assertEquals("请输入收信邮箱", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.etEmail)).setText("not-an-email");
        seal.performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.etEmail)).setText("me@example.com");
        seal.performClick();
        assertEquals("请输入信件标题", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.etTitle)).setText("标题");
        seal.performClick();
        assertEquals("请输入信件内容", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 501; i++) tooLong.append('字');
        ((EditText) w.findViewById(R.id.etContent)).setText(tooLong);
        // The counter shows 501 / 500, and sealing refuses content longer than 500 characters.
        assertEquals("501 / 500", text(w, R.id.tvCharCount));
        seal.performClick();
        assertEquals("信件内容不能超过 500 字", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.etContent)).setText("正文");
        seal.performClick();
        assertEquals("请选择提醒日期", ShadowToast.getTextOfLatestToast());

        // The calendar: confirming needs a picked day; today can be picked.
        w.findViewById(R.id.tvUnlockDate).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // Confirming with no day picked only toasts and leaves the calendar open.
        dates.findViewById(R.id.btn_confirm_date).performClick();
        assertEquals("请选择一个日期", ShadowToast.getTextOfLatestToast());
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        RecyclerView days = dates.findViewById(R.id.rv_dates);
        // Measuring and laying out the RecyclerView at 700 by up to 3000 px creates view holders,
        // so a day cell can be clicked.
        days.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        days.layout(0, 0, 700, 3000);
        // Today's adapter position is the DAY_OF_WEEK of the 1st minus 1 leading cells, plus the
        // day of month minus 1. For example, a month starting on Wednesday (4) with today the 10th
        // gives 3 + 9 = 12.
        int todayCell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        days.findViewHolderForAdapterPosition(todayCell).itemView.performClick();
        dates.findViewById(R.id.btn_confirm_date).performClick();
        assertFalse(dates.isShowing());
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(today.getTime()),
                text(w, R.id.tvUnlockDate));
        seal.performClick();
        assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());

        // The time picker starts at 09:00 and wraps around midnight.
        w.findViewById(R.id.tvUnlockTime).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        // Ten hour-down presses from 09 wrap past 00 to 23, and one up returns to 00. Minute-down
        // from 00 wraps to 59, and up brings it back to 00.
        for (int i = 0; i < 10; i++) time.findViewById(R.id.btn_hour_down).performClick();
        assertEquals("23", text(time.findViewById(android.R.id.content), R.id.tv_hour));
        time.findViewById(R.id.btn_hour_up).performClick();
        time.findViewById(R.id.btn_minute_down).performClick();
        assertEquals("59", text(time.findViewById(android.R.id.content), R.id.tv_minute));
        time.findViewById(R.id.btn_minute_up).performClick();
        time.findViewById(R.id.btn_confirm_time).performClick();
        // Today at 00:00 is already in the past.
        assertEquals("00:00", text(w, R.id.tvUnlockTime));

        seal.performClick();
        assertEquals("提醒时间必须在当前时间之后", ShadowToast.getTextOfLatestToast());
        // The refusal opens no new dialog, so the time picker is still the latest one, and nothing
        // was stored.
        assertTrue(ShadowDialog.getLatestDialog() == time);
        assertTrue(new LetterStorage(w).getAll().isEmpty());
    }
}

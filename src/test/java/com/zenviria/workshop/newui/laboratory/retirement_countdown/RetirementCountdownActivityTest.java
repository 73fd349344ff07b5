/*
 * Drives the retirement countdown lab screen under Robolectric: the first-launch setup dialog, the
 * live countdown, ad-unlocked themes and quote sharing, the membership-only dream plan, and poster
 * rendering off the main thread. Tests either leave the preferences empty to reach the setup
 * dialog, or seed them with setUpAs before start(). The main looper is advanced by hand with idle.
 * await mixes real sleeps with looper idling so that background work and the results it posts back
 * can both finish.
 */
package com.zenviria.workshop.newui.laboratory.retirement_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Retirement countdown (lab item 1047): the statutory retirement day from birth month and type, counted down live. */
@RunWith(RobolectricTestRunner.class)
public class RetirementCountdownActivityTest {

    /**
     * Opens the same preferences file the activity uses, so tests can seed birth data before
     * launch and then read back what the setup dialog and theme picker stored.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("retirement_prefs", Context.MODE_PRIVATE);
    private RetirementCountdownActivity activity;

    private void start() {
        activity = LabScreens.start(RetirementCountdownActivity.class, 1047, "退休倒计时");
    }

    private void idle(long ms) {
        // Advances the main looper in 50 ms slices rather than one jump, so ms is rounded up to a
        // multiple of 50: idle(700) runs 14 slices and idle(300) runs 6.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void setUpAs(int year, int month, int type) {
        // commit writes synchronously, so the values are in place before start() runs; the
        // first-launch test seeds nothing and is the one that meets the setup dialog.
        prefs.edit().putInt("birth_year", year).putInt("birth_month", month).putInt("person_type", type)
                .putBoolean("first_setup", true).commit();
    }

    private void unlockByAd() {
        // Expects the latest dialog to be the unlock prompt; its click must launch the reward
        // activity, which is then built from that same intent, and 500 ms of idling lets the lab
        // screen handle the reward.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        idle(500);
    }

    /** Waits for the poster renderer's background work and what it posts back. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time for the background thread, then runs what it posted
        // to the main looper; after 500 rounds, about five seconds, the final assertTrue fails the
        // test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void firstLaunchAsksForTheBirthMonthAndCountsDownToThePolicyDay() {
        start();
        idle(700);
        Dialog setup = ShadowDialog.getLatestDialog();
        ((NumberPicker) setup.findViewById(R.id.np_birth_year)).setValue(1980);
        ((NumberPicker) setup.findViewById(R.id.np_birth_month)).setValue(6);
        // The preview updates as soon as the type chip is clicked, before confirming: 55 years
        // plus the 32-month delay is 57 years 8 months, and June 1980 plus that lands on February
        // 2038.
        setup.findViewById(R.id.chip_type_female_55).performClick();
        // Born June 1980, first 55: 126 months after January 2025, one month later per four.
        assertTrue(text(setup, R.id.tv_preview_result).startsWith("退休日：2038年2月1日\n退休年龄：57周岁8个月（延迟 32 个月）"));
        setup.findViewById(R.id.btn_confirm).performClick();

        assertEquals(1980, prefs.getInt("birth_year", 0));
        assertEquals(ChinaRetirementPolicy.TYPE_FEMALE_55, prefs.getInt("person_type", -1));
        assertEquals("1980年6月 · 女职工（原55周岁）", text(R.id.tv_birth_display));
        assertEquals("57周岁8个月退休", text(R.id.tv_retire_age_display));
        assertEquals("退休日：2038年2月1日", text(R.id.tv_retire_date));
        // Days are recomputed from the policy date and compared with a tolerance of one, since the
        // clock moves between the render and this line and the division truncates to whole days.
        long left = (ChinaRetirementPolicy.calculate(1980, 6, 1).retireDate.getTimeInMillis()
                - System.currentTimeMillis()) / 86_400_000L;
        assertEquals(left, Long.parseLong(text(R.id.tv_days)), 1);
        assertTrue(text(R.id.tv_time_label).matches("\\d{2} 小时 \\d{2} 分 \\d{2} 秒"));
        // More than ten thousand is shown in 万.
        assertEquals(String.format("%.1f万", Long.parseLong(text(R.id.tv_days)) * 3 / 10000f), text(R.id.tv_meals));
    }

    @Test
    public void pastTheDayItShowsRetiredAndFullProgress() {
        // A January 1960 male retires at 60, so the day has already passed and the screen shows an
        // emoji instead of a count.
        setUpAs(1960, 1, ChinaRetirementPolicy.TYPE_MALE);
        start();
        idle(300);
        assertEquals("🎉", text(R.id.tv_days));
        assertEquals("100%", text(R.id.tv_progress_percent));
        assertEquals("0", text(R.id.tv_meals));
        assertEquals("60周岁退休", text(R.id.tv_retire_age_display));
    }

    @Test
    public void themesAndQuoteSharingWaitForTheAdRewardButDreamsForMembership() {
        setUpAs(1990, 1, ChinaRetirementPolicy.TYPE_MALE);
        start();
        assertEquals("黎明 🔒", text(R.id.tv_theme_name));
        activity.findViewById(R.id.btn_theme_next).performClick();
        assertEquals("黎明 🔒", text(R.id.tv_theme_name));
        assertEquals("🔒 分享这句话", text(R.id.btn_share_quote));
        unlockByAd();

        assertTrue(ShadowToast.showedToast("已解锁主题与分享"));
        activity.findViewById(R.id.btn_theme_next).performClick();
        assertEquals("日落", text(R.id.tv_theme_name));
        assertEquals(1, prefs.getInt("theme_index", 0));
        activity.findViewById(R.id.btn_share_quote).performClick();
        // The started activity is a chooser; the send intent it wraps carries the quote at the
        // start of its text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(R.id.tv_quote)));

        // The dream plan wants a real membership; the ad does not open it.
        activity.findViewById(R.id.btn_edit_dream_plan).performClick();
        assertEquals("退休梦想规划为会员专属", ShadowToast.getTextOfLatestToast());
        assertEquals(MembershipBenefitsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void posterIsRenderedInTheChosenStyleAndShared() throws Exception {
        setUpAs(1990, 1, ChinaRetirementPolicy.TYPE_MALE);
        start();
        // The confirm button stays disabled until the poster in the chosen style has been rendered
        // in the background, and sharing also finishes off the main thread, hence the two awaits.
        activity.findViewById(R.id.btn_share_card).performClick();
        Dialog poster = ShadowDialog.getLatestDialog();
        poster.findViewById(R.id.chip_style_cyber).performClick();
        await(() -> poster.findViewById(R.id.btn_share_confirm).isEnabled());
        poster.findViewById(R.id.btn_share_confirm).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("退休日：2053年1月1日"));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().matches(".*/images/retirement_share_\\d+\\.png"));
    }
}

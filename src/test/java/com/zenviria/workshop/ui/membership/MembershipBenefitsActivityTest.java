/*
 * Covers WeChat payment for a membership plan against TestBackend. Each test signs in, opens
 * MembershipBenefitsActivity, taps subscribe, picks the first plan and hands the resulting pay
 * answer to WXPayEntryActivity. The tests then compare the local UserManager and PaymentManager
 * state with the server's vip flag. Without payNextOrder the user stays non-VIP; with it the order
 * is confirmed and the VIP view shows. With expired access tokens, both tokens end up renewed.
 */
package com.zenviria.workshop.ui.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.model.PaymentManager;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MembershipBenefitsActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private long userId;
    private Activity benefits;

    @Before
    public void signInAndOpenBenefits() {
        // The signed-in user's id is kept so that user's vip flag can be read from the server
        // later.
        userId = backend.signIn();
        benefits = Robolectric.buildActivity(MembershipBenefitsActivity.class).setup().get();
    }

    /** Taps subscribe, waits for the plan list and picks the first plan; returns the plan dialog. */
    private Dialog pickFirstPlan() {
        // Keeps the current dialog, so the wait below can tell when a new dialog holding the plan
        // list has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        benefits.findViewById(R.id.btn_subscribe).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_plans) != null);
        Dialog plans = ShadowDialog.getLatestDialog();
        RecyclerView list = plans.findViewById(R.id.rv_plans);
        // A RecyclerView builds its view holders only during layout; without measure and layout,
        // findViewHolderForAdapterPosition(0) returns null. The width is exactly 1000 px and the
        // height at most 2000.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return plans;
    }

    /** Waits for the WeChat stand-in's pay answer and hands it to WXPayEntryActivity. */
    private Activity deliverPayAnswer() {
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    private boolean vipOnServer() {
        // The server returns user info as a map. The vip value is cast to Boolean and unboxed, so
        // a missing key would throw a NullPointerException.
        return (Boolean) backend.server().accounts().userInfo(userId).get("vip");
    }

    @Test
    public void unpaidOrder_userStaysNonVip() {
        // Unlike the paid test, payNextOrder is not called before the plan is picked, and the
        // checks expect no VIP on either side.
        backend.server().accounts().setWeChatPayPaid(true);
        pickFirstPlan();
        Activity payEntry = deliverPayAnswer();
        TestBackend.await(payEntry::isFinishing);

        assertFalse(UserManager.getInstance().isVip());
        assertFalse(vipOnServer());
        assertEquals("", PaymentManager.getInstance().getPendingOrderNo());
        assertEquals(View.VISIBLE, benefits.findViewById(R.id.ll_subscribe_cta).getVisibility());
    }

    @Test
    public void paidOrder_isConfirmedAndOpensVipGates() {
        WXAPIFactory.payNextOrder();
        backend.server().accounts().setWeChatPayPaid(true);
        pickFirstPlan();
        deliverPayAnswer();

        // An empty pending order number is the sign the test waits for before reading the VIP
        // state.
        TestBackend.await(() -> PaymentManager.getInstance().getPendingOrderNo().isEmpty());
        assertTrue(UserManager.getInstance().isVip());
        assertTrue(vipOnServer());
        TestBackend.await(() -> benefits.findViewById(R.id.ll_already_vip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, benefits.findViewById(R.id.ll_subscribe_cta).getVisibility());
    }

    @Test
    public void expiredToken_isRefreshedAndThePlansRequestRetried() {
        String oldToken = UserManager.getInstance().getToken();
        String oldRefresh = UserManager.getInstance().getRefreshToken();
        // Both tokens were saved above; after the flow they must both differ, showing that a
        // refresh ran and its new tokens were stored.
        backend.server().accounts().expireAccessTokens();
        pickFirstPlan();
        deliverPayAnswer();

        assertNotEquals(oldToken, UserManager.getInstance().getToken());
        assertNotEquals(oldRefresh, UserManager.getInstance().getRefreshToken());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}

/*
 * Runs the sign-in path from the membership page. A signed-out user taps subscribe, lands on
 * LoginGuideActivity and confirms WeChat login, and the started intent is fed to WXEntryActivity.
 * The test then waits for the guide to finish. It expects a logged-in user and a return to
 * MembershipBenefitsActivity with the subscribe tip extra set.
 */
package com.zenviria.workshop.ui.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginGuideActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSignedOutSubscriberSignsInThroughTheGuide_andComesBackToMembership() {
        // UserManager is a process-wide singleton, so the session is cleared here and again at the
        // end to keep other tests from seeing it.
        UserManager.getInstance().logout();
        Activity benefits = Robolectric.buildActivity(MembershipBenefitsActivity.class).setup().get();
        benefits.findViewById(R.id.btn_subscribe).performClick();
        Intent guideIntent = shadowOf(benefits).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btn_wechat_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_dialog_confirm).performClick();
        // The started activity is not queued at once after the confirm click, so the test waits
        // until one is queued before reading it.
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        TestBackend.await(guide::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        Intent back = shadowOf(guide).getNextStartedActivity();
        assertEquals(MembershipBenefitsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(MembershipBenefitsActivity.EXTRA_SHOW_SUBSCRIBE_TIP, false));
        UserManager.getInstance().logout();
    }
}

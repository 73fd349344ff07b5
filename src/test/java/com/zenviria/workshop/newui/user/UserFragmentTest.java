/*
 * Tests the user tab and profile page against a stub backend installed by a JUnit rule.
 * showUserTab hosts UserFragment in a plain FragmentActivity and drains the looper. startNext
 * takes the next activity the application saw started, checks its class and runs it, which lets a
 * sign-in flow through the WeChat entry activity. The tests cover signing in from the header,
 * local logout and account deletion on the server.
 */
package com.zenviria.workshop.newui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.UserProfileDetailActivity;
import com.zenviria.workshop.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * Stub backend, active for each test.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    private FragmentActivity showUserTab() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously; the idle afterwards runs work it posted.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new UserFragment()).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host.get();
    }

    private Activity startNext(Class<? extends Activity> type) {
        // Reads starts from the application shadow, so starts from the fragment, a dialog or an
        // activity are all seen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Running the started activity is what lets it act, such as WXEntryActivity completing
        // sign-in.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void signInFromHeader_profileShowsServersNickname() {
        FragmentActivity host = showUserTab();
        // While signed out, tapping the header shows a confirm dialog instead of the profile.
        host.findViewById(R.id.profileWrapper).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_wechat_dialog_confirm).performClick();
        startNext(WXEntryActivity.class);
        // Sign-in finishes asynchronously, so the test waits for it.
        TestBackend.await(() -> UserManager.getInstance().isLoggedIn());

        Map<String, Object> onServer = backend.server().accounts()
                .userInfo(UserManager.getInstance().getUserInfo().getUserId());
        // The header updates only after the nickname is fetched, so the test waits until it equals
        // the server's.
        TestBackend.await(() -> onServer.get("nickname").equals(
                ((TextView) host.findViewById(R.id.profileName)).getText().toString()));

        // Once signed in, the same tap opens the profile page.
        host.findViewById(R.id.profileWrapper).performClick();
        Activity profile = startNext(UserProfileDetailActivity.class);
        assertEquals(onServer.get("nickname"),
                ((TextView) profile.findViewById(R.id.tv_detail_nickname)).getText().toString());
        assertEquals(String.valueOf(onServer.get("userId")),
                ((TextView) profile.findViewById(R.id.tv_user_id_value)).getText().toString());
    }

    @Test
    public void profileLogout_isLocal() {
        // Signs a user in directly and returns that user's id.
        long userId = backend.signIn();
        Activity profile = Robolectric.buildActivity(UserProfileDetailActivity.class).setup().get();
        profile.findViewById(R.id.row_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(profile.isFinishing());
        // Logout clears only local state; the account remains on the server.
        assertTrue(backend.server().accounts().hasUser(userId));
    }

    @Test
    public void profileDeleteAccount_removesUserOnServer() {
        long userId = backend.signIn();
        Activity profile = Robolectric.buildActivity(UserProfileDetailActivity.class).setup().get();
        profile.findViewById(R.id.row_delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // Deletion waits for the server call, so the test waits for the local logout.
        TestBackend.await(() -> !UserManager.getInstance().isLoggedIn());
        assertTrue(profile.isFinishing());
        // The account is gone from the server.
        assertFalse(backend.server().accounts().hasUser(userId));
    }
}

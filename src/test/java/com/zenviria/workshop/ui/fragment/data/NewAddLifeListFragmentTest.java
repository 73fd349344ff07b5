/*
 * Checks how text recognition in NewAddLifeListFragment spends a use counter kept in SPUtils for a
 * user who is not VIP. With the counter at 0, a tap shows a reward dialog instead of the picker.
 * Confirming the dialog starts MediationRewardActivity, and a status notification from
 * ObserverManager raises the counter. A later tap then opens the picker and spends one use.
 */
package com.zenviria.workshop.ui.fragment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.ad.ObserverManager;
import com.zenviria.workshop.dao.SqlEnu;
import com.zenviria.workshop.newui.home.memo.MemoHomeFragment;
import com.zenviria.workshop.newui.home.memo.MemoMainActivity;
import com.zenviria.workshop.utils.SPUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewAddLifeListFragmentTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /** SqlEnu and ObserverManager are process-wide; pages left open by other tests stay listening. */
    @Before
    public void freshProcess() throws Exception {
        // The observer list is cleared as well as the helper, so only this test's page reacts to
        // notifyStatusObserver.
        Field helper = SqlEnu.class.getDeclaredField("helper_local");
        helper.setAccessible(true);
        helper.set(null, null);
        Field observers = ObserverManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(ObserverManager.getInstance())).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads the remaining uses, or 0 when nothing has been stored yet, which is the case at the
     * start of the test.
     */
    private static int uses() {
        return SPUtils.getInt(SPUtils.fileName, SPUtils.wenzishibiedechishu, 0);
    }

    @Test
    public void nonVipTextRecognitionSpendsUsesAndOffersTheRewardWhenNoneAreLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage and media permissions, so permission handling does not stand between
        // the tap and the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        MemoMainActivity activity = Robolectric.buildActivity(MemoMainActivity.class,
                new Intent(app, MemoMainActivity.class)).setup().get();
        idle();
        activity.getSupportFragmentManager().findFragmentByTag(MemoHomeFragment.class.getName())
                .requireView().findViewById(R.id.mFloatingActionButtonText).performClick();
        idle();
        View recognize = activity.getSupportFragmentManager()
                .findFragmentByTag(NewAddLifeListFragment.class.getName()).requireView()
                .findViewById(R.id.tupinashibieCardView);

        // No uses left: the reward dialog, not the picker.
        recognize.performClick();
        // null here means no picker activity was started from the activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.mSureCardView).performClick();
        // The reward activity is started from the application context, so it shows up in the
        // application's queue rather than the activity's.
        assertEquals(MediationRewardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, uses());
        // Fires the status notification by hand; the counter goes from 2 to 5, that is, three more
        // uses.
        ObserverManager.getInstance().notifyStatusObserver();
        assertEquals(5, uses());

        // With uses left, the picker opens and one use is spent.
        recognize.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The picker tap spends one use, so 5 becomes 4.
        assertEquals(4, uses());
    }
}

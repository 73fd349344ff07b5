/*
 * Drives the user tab and the about screen under Robolectric. UserFragment is hosted in a bare
 * FragmentActivity and the main looper is drained. Views are then found either by id or by their
 * visible text through findText. One test seeds preferences and a stored list, then confirms the
 * delete-data row empties both. The other follows the about row into AboutAppActivity and on to
 * the agreement and privacy pages.
 */
package com.zenviria.workshop.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListBean;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.newui.user.UserFragment;
import com.zenviria.workshop.ui.PrivacyActivity;
import com.zenviria.workshop.ui.UserXIEYIActivity;
import com.zenviria.workshop.utils.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search from view. It returns the first TextView whose text equals the given
     * string exactly, or null when nothing in the tree matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void userTabBuildsItsItems_deleteDataItemClearsStoredData() {
        // Seeds one preferences entry and one list row, so the later emptiness checks can only
        // pass if the delete action really cleared them.
        app.getSharedPreferences(SPUtils.SP_FILE_NAME, Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        LifeListBean list = new LifeListBean();
        list.setUniqueTime("t1");
        list.setTodoIdentifier(UUID.randomUUID().toString());
        LifeListBeanDaoUtils.insert(list);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; idling the main looper then runs anything it
        // posted before the views are read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View page = host.findViewById(android.R.id.content);

        assertEquals(app.getString(R.string.member_benefits),
                ((TextView) page.findViewById(R.id.membershipItemTitle)).getText().toString());
        // The signed-out state shows no logout row and a placeholder profile name.
        assertEquals(View.GONE, page.findViewById(R.id.logoutItemWrapper).getVisibility());
        assertEquals("未登录", ((TextView) page.findViewById(R.id.profileName)).getText().toString());
        for (int title : new int[]{R.string.app_lib_about_us, R.string.about_app_title, R.string.niyouidea,
                R.string.about_gexinghua_title, R.string.qqguangfangqun1, R.string.hzsound, R.string.gongjuxiang}) {
            // The title is passed as the assertion message, so a failure names the missing item.
            assertNotNull(app.getString(title), findText(page, app.getString(title)));
        }

        // The tappable row sits two levels above its title text, so the click goes to the
        // grandparent of the found TextView.
        View deleteRow = (View) findText(page, app.getString(R.string.item_delete)).getParent().getParent();
        deleteRow.performClick();
        // Confirms the dialog that the row opened, through its tv_goto_door button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_door).performClick();

        assertTrue(app.getSharedPreferences(SPUtils.SP_FILE_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(LifeListBeanDaoUtils.findAllData().isEmpty());
    }

    @Test
    public void aboutItemOpensTheAboutScreen_withVersionAgreementAndPrivacy() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(host.findViewById(android.R.id.content), app.getString(R.string.about_app_title)).getParent().getParent()).performClick();
        // The about row was tapped the same way, through the grandparent of its title text; the
        // started intent must target AboutAppActivity.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), open.getComponent().getClassName());

        // The captured intent is replayed into a real AboutAppActivity, so its own clicks can be
        // checked.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, open).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals(UserXIEYIActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}

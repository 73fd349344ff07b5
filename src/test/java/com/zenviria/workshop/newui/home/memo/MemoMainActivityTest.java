package com.zenviria.workshop.newui.home.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.dao.SqlEnu;
import com.zenviria.workshop.ui.fragment.data.NewAddLifeListFragment;
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData;
import com.zenviria.workshop.ui.fragment.data.ToDoItem;
import com.zenviria.workshop.ui.fragment.main.HomePageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoMainActivityTest {

    /** SqlEnu keeps its session in statics; each test opens its own database. */
    @Before
    public void freshDatabase() throws Exception {
        Field helper = SqlEnu.class.getDeclaredField("helper_local");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Home item 1, as StartActivityUtils.onHomeClick starts it. */
    private static MemoMainActivity start() {
        MemoMainActivity activity = Robolectric.buildActivity(MemoMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemoMainActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static <T extends Fragment> T page(MemoMainActivity activity, Class<T> cls) {
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    private static List<ToDoItem> listed(MemoMainActivity activity) {
        RecyclerView list = page(activity, MemoHomeFragment.class).requireView().findViewById(R.id.toDoRecyclerView);
        return ((HomePageAdapter) list.getAdapter()).getData();
    }

    @Test
    public void memoWithTwoRowsIsSavedAndListed() {
        MemoMainActivity activity = start();
        page(activity, MemoHomeFragment.class).requireView().findViewById(R.id.mFloatingActionButtonText).performClick();
        idle();
        View editor = page(activity, NewAddLifeListFragment.class).requireView();
        ((EditText) editor.findViewById(R.id.userToDoDescription)).setText("周末");
        EditText row = editor.findViewById(R.id.et_show_msg);
        row.setText("买牛奶");
        editor.findViewById(R.id.mSureCardView).performClick();
        row.setText("买面包");
        editor.findViewById(R.id.mSureCardView).performClick();

        activity.onBackPressed();
        idle();

        List<ToDoItem> items = listed(activity);
        assertEquals(1, items.size());
        assertEquals("周末", items.get(0).getmTitleName());
        List<LifeListItemBean> rows = new LifeListItemBeanDaoDt().findByName(items.get(0).getmUniqueTime());
        assertEquals(2, rows.size());
        assertEquals("买牛奶", rows.get(0).getTitle());
        assertEquals("买面包", rows.get(1).getTitle());
        assertEquals(1, listed(start()).size());
    }

    @Test
    public void reorderIsKept() {
        StoreRetrieveData.updateToNewFile(new ToDoItem(0xFF336699, "甲", "2026-01-01 08:00:00:000"));
        StoreRetrieveData.updateToNewFile(new ToDoItem(0xFF336699, "乙", "2026-01-02 08:00:00:000"));
        MemoMainActivity activity = start();
        assertEquals("乙", listed(activity).get(0).getmTitleName());

        shadowOf(activity).clickMenuItem(R.id.mBattery);
        idle();
        RecyclerView list = page(activity, MemoHomeFragment.class).requireView().findViewById(R.id.toDoRecyclerView);
        ((HomePageAdapter) list.getAdapter()).onItemMoved(0, 1);
        activity.onBackPressed();
        idle();

        List<ToDoItem> reopened = listed(start());
        assertEquals("甲", reopened.get(0).getmTitleName());
        assertEquals("乙", reopened.get(1).getmTitleName());
    }
}

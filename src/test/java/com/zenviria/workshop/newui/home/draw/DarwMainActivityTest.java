package com.zenviria.workshop.newui.home.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.pendemo.views.doodleview.DoodleView;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.dao.SqlEnu;
import com.zenviria.workshop.ui.fragment.data.ToDoItem;
import com.zenviria.workshop.ui.fragment.handle_write.HandleWriteFragment;
import com.zenviria.workshop.ui.fragment.main.HomePageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DarwMainActivityTest {

    private DarwMainActivity activity;

    @Before
    public void openDrawingEditor() throws Exception {
        Field helper = SqlEnu.class.getDeclaredField("helper_local");
        helper.setAccessible(true);
        helper.set(null, null);
        // Home item 2, as StartActivityUtils.onHomeClick starts it.
        activity = Robolectric.buildActivity(DarwMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DarwMainActivity.class)).setup().get();
        idle();
        home().requireView().findViewById(R.id.mFloatingActionButtonHandleWrite).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private DrawHomeFragment home() {
        return (DrawHomeFragment) activity.getSupportFragmentManager().findFragmentByTag(DrawHomeFragment.class.getName());
    }

    private View editor() {
        return activity.getSupportFragmentManager().findFragmentByTag(HandleWriteFragment.class.getName()).requireView();
    }

    private List<ToDoItem> listed() {
        RecyclerView list = home().requireView().findViewById(R.id.toDoRecyclerView);
        return ((HomePageAdapter) list.getAdapter()).getData();
    }

    private static void stroke(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void drawingWithStrokesIsSavedAsPngAndListed() {
        DoodleView doodle = editor().findViewById(R.id.mDoodleView);
        stroke(doodle, 10, 10, 80, 60);
        stroke(doodle, 20, 90, 100, 40);

        activity.onBackPressed();
        idle();

        List<ToDoItem> items = listed();
        assertEquals(1, items.size());
        assertEquals(ToDoItem.ItemType_IMAGE, items.get(0).getItemType());
        assertEquals("手写笔记", items.get(0).getmTitleName());
        File png = new File(items.get(0).getImageUrl());
        assertTrue(png.getName().endsWith(".png"));
        assertTrue(png.length() > 0);
        assertEquals(1, LifeListBeanDaoUtils.findAllData().size());
    }

    @Test
    public void undoRemovesTheLastStroke() {
        DoodleView doodle = editor().findViewById(R.id.mDoodleView);
        stroke(doodle, 10, 10, 80, 60);
        editor().findViewById(R.id.shangyibu).performClick();
        assertFalse(doodle.getHasDraw());
        editor().findViewById(R.id.xiayibu).performClick();
        assertTrue(doodle.getHasDraw());
        editor().findViewById(R.id.shangyibu).performClick();

        activity.onBackPressed();
        idle();

        assertEquals(0, listed().size());
        assertEquals(0, LifeListBeanDaoUtils.findAllData().size());
    }
}

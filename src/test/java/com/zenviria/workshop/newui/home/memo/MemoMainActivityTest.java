/*
 * Covers the memo screen: the list page, the new-memo editor, drag reordering and reminder alarms.
 * The list is read from HomePageAdapter and the rows of a memo from LifeListItemBeanDaoDt. Each
 * test first clears the static SqlEnu helper. The activity is started through start, which idles a
 * second of looper time before any fragment is looked up by its class name. Calling start again
 * reads back what was stored rather than what the old instance holds. Reminders are set through
 * date and time picker fragments found on the platform fragment manager.
 */
package com.zenviria.workshop.newui.home.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoMainActivityTest {

    /** SqlEnu keeps its session in statics; each test opens its own database. */
    @Before
    public void freshDatabase() throws Exception {
        Field helper = SqlEnu.class.getDeclaredField("helper_local");
        helper.setAccessible(true);
        // The field is static, so set takes null as its target and clears it before the test
        // touches the database.
        helper.set(null, null);
    }

    private static void idle() {
        // Advances the main looper by one second and runs everything due in that time.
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
        // Returns null if no fragment carries that tag, and the requireView calls that follow then
        // fail with NullPointerException.
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    private static List<ToDoItem> listed(MemoMainActivity activity) {
        RecyclerView list = page(activity, MemoHomeFragment.class).requireView().findViewById(R.id.toDoRecyclerView);
        return ((HomePageAdapter) list.getAdapter()).getData();
    }

    /** The list's "+" opens the editor of a new memo. */
    private static View newMemo(MemoMainActivity activity) {
        page(activity, MemoHomeFragment.class).requireView().findViewById(R.id.mFloatingActionButtonText).performClick();
        idle();
        return page(activity, NewAddLifeListFragment.class).requireView();
    }

    @Test
    public void memoWithTwoRowsIsSavedAndListed() {
        MemoMainActivity activity = start();
        View editor = newMemo(activity);
        ((EditText) editor.findViewById(R.id.userToDoDescription)).setText("周末");
        EditText row = editor.findViewById(R.id.et_show_msg);
        // The same row field is reused: typed, confirmed, typed again and confirmed, giving two
        // rows.
        row.setText("买牛奶");
        editor.findViewById(R.id.mSureCardView).performClick();
        row.setText("买面包");
        editor.findViewById(R.id.mSureCardView).performClick();

        // Back leaves the editor, and the memo is expected to be saved at that point.
        activity.onBackPressed();
        idle();

        List<ToDoItem> items = listed(activity);
        assertEquals(1, items.size());
        assertEquals("周末", items.get(0).getmTitleName());
        // Rows are found by the memo's unique time and must come back in the order they were
        // entered.
        List<LifeListItemBean> rows = new LifeListItemBeanDaoDt().findByName(items.get(0).getmUniqueTime());
        assertEquals(2, rows.size());
        assertEquals("买牛奶", rows.get(0).getTitle());
        assertEquals("买面包", rows.get(1).getTitle());
        // A fresh activity must still list exactly one memo: the save is stored and not
        // duplicated.
        assertEquals(1, listed(start()).size());
    }

    @Test
    public void reorderIsKept() {
        // Two memos are stored directly; the second one stored is expected at the top of the list.
        StoreRetrieveData.updateToNewFile(new ToDoItem(0xFF336699, "甲", "2026-01-01 08:00:00:000"));
        StoreRetrieveData.updateToNewFile(new ToDoItem(0xFF336699, "乙", "2026-01-02 08:00:00:000"));
        MemoMainActivity activity = start();
        assertEquals("乙", listed(activity).get(0).getmTitleName());

        // After the mBattery menu item, the adapter swaps the first two entries, and back leaves
        // that screen.
        shadowOf(activity).clickMenuItem(R.id.mBattery);
        idle();
        RecyclerView list = page(activity, MemoHomeFragment.class).requireView().findViewById(R.id.toDoRecyclerView);
        ((HomePageAdapter) list.getAdapter()).onItemMoved(0, 1);
        activity.onBackPressed();
        idle();

        List<ToDoItem> reopened = listed(start());
        // The reopened list must keep the swapped order.
        assertEquals("甲", reopened.get(0).getmTitleName());
        assertEquals("乙", reopened.get(1).getmTitleName());
    }

    /** In the row's reminder dialog: taps the day in the date picker, then types the time into the time picker. */
    private static void pick(MemoMainActivity activity, Dialog reminder, Calendar day, int... keys) {
        reminder.findViewById(R.id.newTodoDateEditText).performClick();
        idle();
        // The picker lives on the platform fragment manager under the tag DateFragment;
        // onDayOfMonthSelected picks the day without touching the calendar grid, and ok confirms
        // it.
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DateFragment");
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getView().findViewById(R.id.ok).performClick();
        reminder.findViewById(R.id.newTodoTimeEditText).performClick();
        idle();
        Dialog time = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("TimeFragment")).getDialog();
        for (int key : keys) {
            // Each key is sent as down and then up to the time dialog; 1, 0, 3, 0, A, Enter types
            // 10:30 AM.
            time.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            time.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idle();
    }

    @Test
    public void reminderTakesThePickedDateAndTimeAndRefusesAPastOne() {
        MemoMainActivity activity = start();
        View editor = newMemo(activity);
        ((EditText) editor.findViewById(R.id.et_show_msg)).setText("买牛奶");
        editor.findViewById(R.id.mSureCardView).performClick();
        idle();
        View row = ((RecyclerView) editor.findViewById(R.id.mRecyclerView)).findViewHolderForAdapterPosition(0).itemView;

        // Two days ahead at 10:30 AM (the test locale, en-US, keeps a 12-hour clock: times are typed with A for AM)
        Calendar when = Calendar.getInstance();
        // Milliseconds keep their current value, so trigger times are compared in whole seconds
        // below.
        when.add(Calendar.DAY_OF_MONTH, 2);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        row.findViewById(R.id.mTip).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        pick(activity, reminder, when, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER);
        reminder.findViewById(R.id.mSureCardView).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm must be scheduled, at the picked moment.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(when.getTimeInMillis() / 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs() / 1000);

        // Today at 12:00 AM has passed: a warning, and the alarm stays as it was.
        row.findViewById(R.id.mTip).performClick();
        reminder = ShadowDialog.getLatestDialog();
        // Typing 1, 2, 0, 0, A gives 12:00 AM, the start of today, which is always earlier than
        // now.
        pick(activity, reminder, Calendar.getInstance(), KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER);
        reminder.findViewById(R.id.mSureCardView).performClick();
        // The toast must show the shezhicuowu string, and the earlier alarm must remain the only
        // one, unchanged.
        assertEquals(activity.getString(R.string.shezhicuowu), ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(when.getTimeInMillis() / 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs() / 1000);
    }
}

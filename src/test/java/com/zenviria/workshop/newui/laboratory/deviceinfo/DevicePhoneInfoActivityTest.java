/*
 * Checks the three pages of the device information screen by rendering each page's RecyclerView
 * and flattening its rows to "title=value" strings, or to the bare title for rows whose value is
 * hidden. Memory figures are fixed before every test through the ActivityManager shadow. Battery
 * and camera facts come from a sticky broadcast and the camera shadows. Each open() starts a fresh
 * activity and idles the looper, so a state set up between two opens is only seen by the second
 * one.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main.DevicePhoneInfoFragment;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicePhoneInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so every page reads the same memory: 8L << 30 bytes is 8192 MB total,
     * 2L << 30 is 2048 MB free (25% of the total), and 256L << 20 is a 256 MB threshold.
     */
    @Before
    public void memory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        memory.availMem = 2L << 30;
        memory.threshold = 256L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    private DevicePhoneInfoActivity open() {
        DevicePhoneInfoActivity a = LabScreens.start(DevicePhoneInfoActivity.class, 1001, "设备信息");
        // Idling the main looper lets work posted by the fragments finish, so the lists are filled
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The page fragment for tab 1..3. */
    private static View page(DevicePhoneInfoActivity a, int index) {
        // Pages are matched by their section_number argument rather than their position in the
        // fragment list. A page that is not found fails the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DevicePhoneInfoFragment && f.requireArguments().getInt("section_number") == index) {
                return f.requireView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Row texts of a page as "title=value" ("● title" for headers). */
    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // A RecyclerView binds only the rows that fit its layout, so it is measured 1000 wide and
        // up to 20000 tall and then laid out at that size. Otherwise
        // findViewHolderForAdapterPosition would return null past the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView value = row.findViewById(R.id.value_tv);
            String title = ((TextView) row.findViewById(R.id.title_tv)).getText().toString();
            // Header rows hide their value view, so they come out as the title alone, e.g. "●
            // 摄像头".
            out.add(value.getVisibility() == View.VISIBLE ? title + "=" + value.getText() : title);
        }
        return out;
    }

    @Test
    public void systemPage_listsBuildFactsAndScoresThem() {
        DevicePhoneInfoActivity a = open();
        List<String> rows = rows(page(a, 1));
        assertTrue(rows.toString(), rows.contains("系统版本=" + Build.VERSION.RELEASE));
        assertTrue(rows.contains("品牌=" + Build.BRAND));
        assertTrue(rows.toString(), rows.contains("总内存=8192 MB"));
        assertTrue(rows.contains("可用内存=2048 MB(25%)"));
        assertTrue(rows.contains("低内存阈值=256.0 MB"));
        String summary = ((TextView) page(a, 1).findViewById(R.id.tv_summary)).getText().toString();
        // A readable row is one whose value is visible, i.e. one that contains "=".
        long readable = rows.stream().filter(r -> r.contains("=")).count();
        assertEquals("数据条目 " + rows.size() + " | 可读值 " + readable, summary);
        // The score is 35 plus 3 per readable row minus 1 per row without a value, capped at 100.
        // For example, 20 rows with 17 readable give 35 + 51 - 3 = 83.
        assertEquals("设备战力: " + Math.min(100, 35 + readable * 3 - (rows.size() - readable)) + " 分",
                ((TextView) page(a, 1).findViewById(R.id.tv_score)).getText().toString());
    }

    @Test
    public void hardwarePage_readsBatteryAndListsCamerasOnlyWhenTheDeviceHasOne() {
        // Battery facts come from the sticky ACTION_BATTERY_CHANGED broadcast. Temperature is
        // given in tenths of a degree, so 315 shows as 31.5 °C, and level 42 over scale 100 shows
        // as 42%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The camera feature is not declared yet, so the camera section header must be absent.
        List<String> noCamera = rows(page(open(), 2));
        assertTrue(noCamera.toString(), noCamera.contains("电量=42%"));
        assertTrue(noCamera.contains("温度=31.5 °C"));
        assertTrue(noCamera.contains("状态=充电中"));
        assertFalse(noCamera.contains("● 摄像头"));

        // 4000 × 3000 pixels is 12,000,000, shown as 12.0 MP after the back-facing label in the
        // row right under the camera header.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        List<String> withCamera = rows(page(open(), 2));
        int header = withCamera.indexOf("● 摄像头");
        assertTrue(withCamera.toString(), header >= 0);
        assertEquals("摄像头 0=后置 12.0 MP", withCamera.get(header + 1));
    }

    @Test
    public void copyButtonsAndFacts_workOnTheShownPage() {
        DevicePhoneInfoActivity a = open();
        View screen = page(a, 3);
        List<String> rows = rows(screen);
        // The third page begins with the screen size class row.
        assertTrue(rows.toString(), rows.get(0).startsWith("屏幕尺寸类别="));

        screen.findViewById(R.id.btn_copy_all).performClick();
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // Copy-all writes each row as a "title: value" line, so the clip starts with the first row
        // in that form followed by a newline.
        assertTrue(copied, copied.startsWith(rows.get(0).replace("=", ": ") + "\n"));

        TextView fact = screen.findViewById(R.id.tv_fact);
        screen.findViewById(R.id.btn_random_fact).performClick();
        String first = fact.getText().toString();
        assertTrue(first, first.startsWith("分辨率更高"));
        screen.findViewById(R.id.btn_random_fact).performClick();
        screen.findViewById(R.id.btn_random_fact).performClick();
        screen.findViewById(R.id.btn_random_fact).performClick();
        // Four presses end on the same fact as the first, so the facts follow a fixed repeating
        // order; a random pick could fail this check.
        assertEquals(first, fact.getText().toString());
    }
}

/*
 * Builds the label and value rows for a three-page device information screen. A caller sets a page
 * index, and the mapped LiveData rebuilds the list for that index. Index 1 gives system build,
 * memory and storage rows. Index 2 gives battery, camera, sound card, wireless and USB rows, index
 * 3 gives screen and display rows, and any other value gives an empty list. Pages 2 and 3 read the
 * activity passed to setActivity, so it must be set before setIndex selects those pages.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public class PageViewModel extends ViewModel {

    /**
     * Source of the page index; the mapping below reruns whenever this value changes while the
     * mapped LiveData has an active observer.
     */
    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    /**
     * Derived list for the current index, computed by the private getLiveData(Integer) overload on
     * each index change.
     */
    private LiveData<ArrayList<Pair<String, String>>> mText = Transformations.map(mIndex,
            (Function1<Integer, ArrayList<Pair<String, String>>>) this::getLiveData);

    /**
     * Stays null until setActivity is called; used by hasCamera and by the Utils calls that build
     * pages 2 and 3.
     */
    private FragmentActivity activity;

    private boolean hasCamera() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private String getVmVersion() {
        String vmVersion = System.getProperty("java.vm.version");
        // A version starting with "2" is reported as ART, anything else, including a missing
        // property, as Dalvik; for example "2.1.0" gives ART and "1.6.0" gives Dalvik.
        if (vmVersion != null && vmVersion.startsWith("2")) {
            return "ART";
        } else {
            return "Dalvik";
        }
    }

    public void setIndex(int index) {
        // LiveData.setValue must run on the main thread, so callers on other threads cannot use
        // this directly.
        mIndex.setValue(index);
    }

    public LiveData<ArrayList<Pair<String, String>>> getLiveData() {
        return mText;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Mapping function for mText; the Integer parameter keeps it apart from the public no-argument
     * getter of the same name.
     */
    private ArrayList<Pair<String, String>> getLiveData(Integer input) {
        Resources resources = MyApplication.instance.getResources();
        ContentResolver cr = MyApplication.instance.getContentResolver();
        ActivityManager manager = (ActivityManager) MyApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        // Logs each rebuild so the index that triggered it can be traced.
        LogUtils.Sming("getLiveData  input " + input);

        ArrayList<Pair<String, String>> items;
        // The boxed input is unboxed for each comparison, so only the values 1, 2 and 3 select a
        // populated page.
        if (input == 1) {
            items = new ArrayList<>();
            items.add(new Pair<>(MyApplication.instance.getString(R.string.version), Build.VERSION.RELEASE));
            // Concatenating with an empty string turns the int level into text, for example 33
            // becomes "33".
            items.add(new Pair<>("SDK", Build.VERSION.SDK_INT + ""));
            items.add(new Pair<>(resources.getString(R.string.codename), Build.VERSION.CODENAME));
            items.add(new Pair<>("Bootloader", Build.BOOTLOADER));
            items.add(new Pair<>(resources.getString(R.string.brand), Build.BRAND));
            items.add(new Pair<>(resources.getString(R.string.model), Build.MODEL));
            items.add(new Pair<>(resources.getString(R.string.manufacturer), Build.MANUFACTURER));
            items.add(new Pair<>(resources.getString(R.string.board), Build.BOARD));
            items.add(new Pair<>("VM", this.getVmVersion()));
            items.add(new Pair<>("Kernel", System.getProperty("os.version")));
            items.add(new Pair<>(resources.getString(R.string.serial), Build.SERIAL));
            items.add(new Pair<>("Android ID", Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID)));

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();//ram
            // getMemoryInfo fills the passed object in place; the rows below read its totalMem,
            // availMem and threshold fields.
            manager.getMemoryInfo(memoryInfo);
            long memoryPercent = memoryInfo.availMem / memoryInfo.totalMem;
            items.add(new Pair<>(resources.getString(R.string.total_memory), Utils.convertBytesToMega(memoryInfo.totalMem)));
            // The available-memory value joins the megabyte figure with a percentage in
            // parentheses from Utils.getMemoryInfo.
            items.add(new Pair<>(resources.getString(R.string.available_memory), Utils.convertBytesToMega(memoryInfo.availMem) + "(" + Utils.getMemoryInfo(memoryInfo) + "%" + ")"));
            items.add(new Pair<>(resources.getString(R.string.threshold), Utils.humanReadableByteCount(memoryInfo.threshold)));

            File dataDir = Environment.getDataDirectory();
            File innerDir = Environment.getExternalStorageDirectory();
            long totalSize = dataDir.getUsableSpace();
            String inner_storage_total = Utils.humanReadableByteCount(innerDir.getTotalSpace() - totalSize);
            String inner_storage_avail = Utils.humanReadableByteCount(innerDir.getTotalSpace());
            items.add(new Pair<>(resources.getString(R.string.internal_inner_storage), inner_storage_total + "/" + inner_storage_avail));
            Environment.getExternalStorageState();
            return items;
        } else if (input == 2) {
            items = new ArrayList<>();
            // A row with an empty value serves as a section header; the battery, cameras and sound
            // card sections each start with one.
            items.add(new Pair<>(resources.getString(R.string.battery), ""));
            // Utils returns Kotlin pairs, which are copied field by field into android.util.Pair
            // because the list holds that type.
            for (kotlin.Pair<String, String> item : Utils.getBatteryStatus()) {
                items.add(new Pair<>(item.getFirst(), item.getSecond()));
            }

            // The camera header and rows are added only when the package manager reports the
            // camera feature; otherwise the section is left out entirely.
            if (hasCamera()) {
                items.add(new Pair<>(resources.getString(R.string.cameras), ""));
                for (kotlin.Pair<String, String> item : Utils.getCameraInfo()) {
                    items.add(new Pair<>(item.getFirst(), item.getSecond()));
                }
            }
            items.add(new Pair<>(resources.getString(R.string.sound_card), ""));
            for (kotlin.Pair<String, String> item : Utils.getSoundCardInfo()) {
                items.add(new Pair<>(item.getFirst(), item.getSecond()));
            }
            //===WIRELESS
            for (kotlin.Pair<String, String> item : Utils.getWirelessInfo(activity)) {
                // Wireless and USB rows are appended without a header row of their own, and both
                // calls need the activity.
                items.add(new Pair<>(item.getFirst(), item.getSecond()));
            }
            //===USB
            for (kotlin.Pair<String, String> item : Utils.getUsbInfo(activity)) {
                items.add(new Pair<>(item.getFirst(), item.getSecond()));
            }
            return items;
        } else if (input == 3) {
            //===SCREEN
            items = new ArrayList<>();
            // getScreenClass and getDensityClass are each called twice, once for the label and
            // once for the value.
            items.add(new Pair<>(Utils.getScreenClass().getFirst(), Utils.getScreenClass().getSecond()));
            items.add(new Pair<>(Utils.getDensityClass().getFirst(), Utils.getDensityClass().getSecond()));
            for (kotlin.Pair<String, String> item : Utils.getInfoFromDisplayMetrics(activity)) {
                items.add(new Pair<>(item.getFirst(), item.getSecond()));
            }
            return items;
        } else {
            // Any index outside 1 to 3 yields an empty list.
            return new ArrayList<>();
        }
    }



}

/*
 * Shows a fixed list of time zones and saves the one the user picks as a clock. The adapter
 * receives zones() and addClock as its pick callback. addClock reads the saved list through
 * StoreDataManager, turns away a name that is already there, appends the pick, writes the whole
 * list back and closes the screen only after the save succeeds.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the time zones a clock can show; picking one adds it to the saved clocks (once) and goes
 * back to WorldClockActivity.
 */
public class TimeZoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        needToolbar(getString(R.string.wc_pick_title));
        RecyclerView recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // zones() builds a fresh list on each call, and its order is the order shown on screen.
        recyclerView.setAdapter(new TimeZoneAdapter(this, zones(), this::addClock));
    }

    private void addClock(TimeZoneEntry picked) {
        try {
            ArrayList<TimeZoneEntry> saved = StoreDataManager.getInstance().loadTimeZoneEntryFromFile();
            for (TimeZoneEntry entry : saved) {
                // Entries match by getName alone, so an entry with the same name but another flag
                // or label counts as the same clock.
                if (entry.getName().equals(picked.getName())) {
                    Toast.makeText(this, getString(R.string.wc_exists, picked.getChineseNameName()), Toast.LENGTH_SHORT).show();
                    // A duplicate leaves the screen open so another zone can be picked.
                    return;
                }
            }
            saved.add(picked);
            // The whole list is written back with the new entry last, so saved clocks keep the
            // order in which they were added.
            StoreDataManager.getInstance().saveTimeZoneEntryToFile(this, saved);
            Toast.makeText(this, getString(R.string.wc_added, picked.getChineseNameName()), Toast.LENGTH_SHORT).show();
            finish();
        } catch (IOException | JSONException e) {
            // A read or write failure shows one error text and leaves the screen open; finish is
            // reached only after a successful write.
            Toast.makeText(this, R.string.wc_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static ArrayList<TimeZoneEntry> zones() {
        ArrayList<TimeZoneEntry> list = new ArrayList<>();
        // The ids are IANA zone names; several below (Asia/Kathmandu, Asia/Kolkata, Asia/Tehran,
        // America/St_Johns) have offsets that are not whole hours, so code that shows them can't
        // assume whole-hour offsets.
        list.add(new TimeZoneEntry("Asia/Shanghai", R.drawable.flag_cn, "北京"));
        list.add(new TimeZoneEntry("Asia/Hong_Kong", R.drawable.flag_hk, "香港"));
        list.add(new TimeZoneEntry("Asia/Taipei", R.drawable.flag_tw, "台北"));
        list.add(new TimeZoneEntry("Asia/Tokyo", R.drawable.flag_jp, "东京"));
        list.add(new TimeZoneEntry("Asia/Seoul", R.drawable.flag_kr, "首尔"));
        list.add(new TimeZoneEntry("Asia/Singapore", R.drawable.flag_sg, "新加坡"));
        list.add(new TimeZoneEntry("Asia/Bangkok", R.drawable.flag_th, "曼谷"));
        list.add(new TimeZoneEntry("Asia/Kathmandu", R.drawable.flag_np, "加德满都"));
        list.add(new TimeZoneEntry("Asia/Kolkata", R.drawable.flag_in, "新德里"));
        list.add(new TimeZoneEntry("Asia/Tehran", R.drawable.flag_ir, "德黑兰"));
        list.add(new TimeZoneEntry("Asia/Dubai", R.drawable.flag_ae, "迪拜"));
        list.add(new TimeZoneEntry("Europe/Moscow", R.drawable.flag_ru, "莫斯科"));
        list.add(new TimeZoneEntry("Africa/Cairo", R.drawable.flag_eg, "开罗"));
        list.add(new TimeZoneEntry("Africa/Johannesburg", R.drawable.flag_za, "约翰内斯堡"));
        list.add(new TimeZoneEntry("Europe/Berlin", R.drawable.flag_de, "柏林"));
        list.add(new TimeZoneEntry("Europe/Paris", R.drawable.flag_fr, "巴黎"));
        list.add(new TimeZoneEntry("Europe/London", R.drawable.flag_gb, "伦敦"));
        list.add(new TimeZoneEntry("America/Sao_Paulo", R.drawable.flag_br, "圣保罗"));
        // flag_ca and flag_us each serve more than one zone, so a flag doesn't identify an entry;
        // the name does.
        list.add(new TimeZoneEntry("America/St_Johns", R.drawable.flag_ca, "圣约翰斯"));
        list.add(new TimeZoneEntry("America/New_York", R.drawable.flag_us, "纽约"));
        list.add(new TimeZoneEntry("America/Toronto", R.drawable.flag_ca, "多伦多"));
        list.add(new TimeZoneEntry("America/Chicago", R.drawable.flag_us, "芝加哥"));
        list.add(new TimeZoneEntry("America/Mexico_City", R.drawable.flag_mx, "墨西哥城"));
        list.add(new TimeZoneEntry("America/Los_Angeles", R.drawable.flag_us, "洛杉矶"));
        list.add(new TimeZoneEntry("Australia/Sydney", R.drawable.flag_au, "悉尼"));
        list.add(new TimeZoneEntry("Pacific/Auckland", R.drawable.flag_nz, "奥克兰"));
        return list;
    }
}

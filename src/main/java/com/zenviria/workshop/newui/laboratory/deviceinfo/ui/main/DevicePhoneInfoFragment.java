/*
 * Shows one tab of device information: a list of title and value pairs, a top panel with a score
 * and counts, a fact line and a copy-all button. The tab number from newInstance is passed to a
 * PageViewModel, whose live data feeds this fragment through an observer tied to the view
 * lifecycle. Each emission replaces latestData, the adapter contents and the top panel, so
 * copy-all and the panel always reflect the last list received.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import java.util.ArrayList;

public class DevicePhoneInfoFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab number read back in onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Fact pools chosen by tab number in showRandomFact: system for tab 1 or any other number,
     * hardware for 2, screen for 3.
     */
    private static final String[] FACTS_SYSTEM = new String[]{
            "Android 的 Linux 内核经过深度裁剪，但进程调度逻辑仍然非常强大。",
            "应用启动速度除了 CPU，也受到存储随机读取性能影响。",
            "同一系统版本下，不同厂商 ROM 的后台策略差异很大。"
    };
    private static final String[] FACTS_HARDWARE = new String[]{
            "电池温度每升高 10°C，老化速度通常会明显提升。",
            "陀螺仪和加速度计常配合工作，提升姿态感知精度。",
            "现代手机的天线系统通常会动态切换工作路径。"
    };
    private static final String[] FACTS_SCREEN = new String[]{
            "分辨率更高不等于一定更清晰，还受子像素排列影响。",
            "刷新率提升会让滚动更顺滑，但也可能增加功耗。",
            "屏幕亮度感知并非线性，低亮度段更容易察觉变化。"
    };

    private PageViewModel pageViewModel;
    private RecyclerView recyclerView;
    private TextView tvScore;
    private TextView tvSummary;
    private TextView tvFact;
    /**
     * Tab number, defaulting to 1 when no arguments were set.
     */
    private int sectionIndex = 1;
    /**
     * Counts button presses so successive facts cycle through the pool.
     */
    private int factIndex = 0;
    /**
     * Copy of the last emitted list, kept for copyAllData.
     */
    private ArrayList<Pair<String, String>> latestData = new ArrayList<>();

    public static DevicePhoneInfoFragment newInstance(int index) {
        DevicePhoneInfoFragment fragment = new DevicePhoneInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Arguments present without the key yield 0, which showRandomFact treats like tab 1.
        sectionIndex = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 1;
        pageViewModel.setIndex(sectionIndex);
        pageViewModel.setActivity(getActivity());
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_main_device_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvScore = view.findViewById(R.id.tv_score);
        tvSummary = view.findViewById(R.id.tv_summary);
        tvFact = view.findViewById(R.id.tv_fact);
        TextView tvCopyAll = view.findViewById(R.id.btn_copy_all);
        TextView tvRandomFact = view.findViewById(R.id.btn_random_fact);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DevicePhoneInfoAdapter adapter = new DevicePhoneInfoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        tvCopyAll.setOnClickListener(v -> copyAllData());
        tvRandomFact.setOnClickListener(v -> showRandomFact());
        // Observing with the view lifecycle owner stops updates once the view is destroyed and
        // resumes them for a recreated view.
        pageViewModel.getLiveData().observe(getViewLifecycleOwner(), dataList -> {
            LogUtils.Sming("onCreateView ");
            // A null emission leaves the previous list and panel on screen.
            if (dataList == null) {
                return;
            }
            latestData.clear();
            latestData.addAll(dataList);
            adapter.setData(dataList);
            updateTopPanel(dataList);
        });
    }

    private void updateTopPanel(ArrayList<Pair<String, String>> data) {
        int total = data.size();
        int readable = 0;
        int empty = 0;
        for (Pair<String, String> item : data) {
            if (item.second == null || item.second.isEmpty()) {
                empty++;
            } else {
                readable++;
            }
        }
        // Each readable value adds 3 and each heading or empty value subtracts 1 from a base of
        // 35, capped at 100: 20 readable and 4 empty give 91, while 30 readable and none empty
        // would give 125 and are capped to 100.
        int score = Math.min(100, 35 + readable * 3 - empty);
        tvScore.setText("设备战力: " + score + " 分");
        tvSummary.setText("数据条目 " + total + " | 可读值 " + readable);
    }

    private void showRandomFact() {
        String[] pool = FACTS_SYSTEM;
        // Tab 2 uses the hardware pool and tab 3 the screen pool; any other number keeps the
        // system pool.
        if (sectionIndex == 2) {
            pool = FACTS_HARDWARE;
        } else if (sectionIndex == 3) {
            pool = FACTS_SCREEN;
        }
        // Facts are shown in order rather than at random: with three facts, presses 0, 1, 2, 3
        // show indices 0, 1, 2, 0.
        int index = factIndex % pool.length;
        factIndex++;
        tvFact.setText(pool[index]);
    }

    private void copyAllData() {
        // Nothing is copied before the first data arrives or when the fragment is not attached to
        // a context.
        if (latestData.isEmpty() || getContext() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Value rows become "title: value" lines and headings become "[title]" lines, one per
        // entry.
        for (Pair<String, String> item : latestData) {
            if (item.second != null && !item.second.isEmpty()) {
                sb.append(item.first).append(": ").append(item.second).append('\n');
            } else {
                sb.append("[").append(item.first).append("]\n");
            }
        }
        ClipboardManager clipboardManager = (ClipboardManager) requireContext()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("device-page-info", sb.toString()));
            Toast.makeText(getContext(), "已复制本页信息", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter lets the list release its row views when the fragment's view goes
        // away while the fragment itself may live on.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}

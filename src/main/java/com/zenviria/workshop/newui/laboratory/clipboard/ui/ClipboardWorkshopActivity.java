/*
 * Lists the clipboard history that a ClipboardMonitor keeps, and offers search, a favourites
 * filter, pinning, actions and templates for each item. The monitor runs between onResume and
 * onPause. When it reports an updated history, refresh asks it again with the search text and
 * rebuilds the shown list that HistoryAdapter reads. A tap on a row opens showActions, which leads
 * to runAction, showTemplates or a delete on the monitor. Actions and templates both end in
 * showResult, which can copy the result back.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.clipboard.action.ClipboardActionFactory;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardAction;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardItem;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardTemplate;
import com.zenviria.workshop.newui.laboratory.clipboard.monitor.ClipboardMonitor;
import com.zenviria.workshop.newui.laboratory.clipboard.template.ClipboardTemplateEngine;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 剪贴板工坊：记录复制过的文字并识别类型，支持搜索、收藏、置顶，按类型提供操作和整理模板。
 */
public class ClipboardWorkshopActivity extends BaseTooBarUIActivity implements ClipboardMonitor.OnClipboardChangeListener {

    /**
     * Made in onCreate and used for every history read and change; the screen itself keeps only
     * the filtered view.
     */
    private ClipboardMonitor monitor;
    /**
     * The list the adapter binds; only refresh rebuilds it.
     */
    private final List<ClipboardItem> shown = new ArrayList<>();
    private final HistoryAdapter adapter = new HistoryAdapter();
    /**
     * Used both for row times and for the template "time" field, so both show the same month-day
     * hour:minute form.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    /**
     * Set after a reward-video callback. It is a plain field, so it starts false again whenever
     * the activity is created anew.
     */
    private boolean adUnlocked = false;

    private EditText etSearch;
    private CheckBox cbFavorites;
    private TextView tvEmpty;
    private TextView tvLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipboard_workshop);
        // The toolbar takes the launcher's title when the intent carries one, else the default
        // string.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.lab_clipboard_title));

        etSearch = findViewById(R.id.et_clipboard_search);
        cbFavorites = findViewById(R.id.cb_clipboard_favorites);
        tvEmpty = findViewById(R.id.tv_clipboard_empty);
        tvLimit = findViewById(R.id.tv_clipboard_limit);
        RecyclerView rvHistory = findViewById(R.id.rv_clipboard_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(adapter);

        monitor = new ClipboardMonitor(this);
        // The listener is set before any start, so history updates reach refresh.
        monitor.setListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Each edit runs a new search on the monitor.
            @Override public void afterTextChanged(Editable s) { refresh(); }
        });
        cbFavorites.setOnCheckedChangeListener((b, checked) -> refresh());
        findViewById(R.id.btn_clipboard_paste).setOnClickListener(v -> {
            // A null result means nothing was pasted, and only a toast is shown.
            if (monitor.pasteFromClipboardManual() == null) {
                Toast.makeText(this, R.string.clipboard_empty_clip, Toast.LENGTH_SHORT).show();
            }
        });
        // Clearing asks for confirmation first; the null negative listener just closes the dialog.
        findViewById(R.id.btn_clipboard_clear).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.clipboard_clear_confirm)
                .setPositiveButton(R.string.clipboard_clear, (d, w) -> monitor.clearHistory())
                .setNegativeButton(R.string.clipboard_cancel, null)
                .show());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the limit hint hides as soon as the user is a VIP on return.
        tvLimit.setVisibility(UserManager.getInstance().isVip() ? View.GONE : View.VISIBLE);
        monitor.startMonitoring();
        // Runs after monitoring has started; refresh then shows the list even when no update
        // callback arrives.
        monitor.seedHistoryFromClipboardIfEmpty();
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means no clipboard monitoring goes on while the screen is not in front.
        monitor.stopMonitoring();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clipboard_workshop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clipboard_help) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.clipboard_help_title)
                    .setMessage(R.string.clipboard_help_text)
                    .setPositiveButton(R.string.clipboard_ok, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClipboardChanged(ClipboardItem item) {
    }

    @Override
    public void onClipboardHistoryUpdated(List<ClipboardItem> items) {
        refresh();
    }

    /** Search, then the favourites filter; pinned items first, otherwise newest first. */
    private void refresh() {
        List<ClipboardItem> result = monitor.search(etSearch.getText().toString());
        List<ClipboardItem> pinned = new ArrayList<>();
        List<ClipboardItem> others = new ArrayList<>();
        for (ClipboardItem item : result) {
            // The favourites filter runs after the search, so both narrow the result.
            if (cbFavorites.isChecked() && !item.isFavorite()) continue;
            (item.isPinned() ? pinned : others).add(item);
        }
        // Within each group, items keep the order that search returned them in.
        shown.clear();
        shown.addAll(pinned);
        shown.addAll(others);
        adapter.notifyDataSetChanged();
        // The empty text shows when search and filter leave nothing, not only when the history is
        // empty.
        tvEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // ---- actions ----

    private void showActions(ClipboardItem item) {
        List<ClipboardAction> actions = ClipboardActionFactory.getActions(item);
        // Two fixed entries follow the actions: with 3 actions, index 3 opens templates and index
        // 4 deletes.
        String[] labels = new String[actions.size() + 2];
        for (int i = 0; i < actions.size(); i++) labels[i] = actions.get(i).getLabel();
        labels[actions.size()] = getString(R.string.clipboard_templates);
        labels[actions.size() + 1] = getString(R.string.clipboard_delete);
        new AlertDialog.Builder(this)
                .setTitle(item.getPrimaryType().getLabel())
                .setItems(labels, (d, which) -> {
                    if (which < actions.size()) {
                        runAction(item, actions.get(which));
                    } else if (which == actions.size()) {
                        showTemplates(item);
                    } else {
                        // Deletes by id through the monitor; the list changes when refresh runs
                        // again.
                        monitor.deleteItem(item.getId());
                    }
                })
                .show();
    }

    private void runAction(ClipboardItem item, ClipboardAction action) {
        String content = item.getContent();
        Map<String, String> fields = item.getFields();
        // Known ids use the fields the detector extracted; any other id goes to the action's
        // transform.
        switch (action.getId()) {
            case "copy":
                // A detected code wins, so a verification message copies only its digits.
                String code = fields.get("code");
                copy(code != null ? code : content);
                return;
            case "share":
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(send, action.getLabel()));
                return;
            case "open_url":
                // Opens the extracted url field, not the whole content, so a link inside text
                // opens on its own.
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(fields.get("url"))));
                return;
            case "call_phone":
                // ACTION_DIAL only fills in the dialer; the phone field already has separators and
                // the 86 prefix removed.
                open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fields.get("phone"))));
                return;
            case "send_sms":
                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + fields.get("phone"))));
                return;
            case "send_email":
                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + fields.get("email"))));
                return;
            default:
                // Without a transform, the result dialog shows the content unchanged.
                showResult(action.getLabel(), action.apply(content));
        }
    }

    private void showTemplates(ClipboardItem item) {
        List<ClipboardTemplate> templates = ClipboardTemplateEngine.getTemplatesForType(item.getPrimaryType());
        String[] names = new String[templates.size()];
        for (int i = 0; i < names.length; i++) {
            ClipboardTemplate t = templates.get(i);
            // VIP-only templates get a marker appended to their name; the lock itself is checked
            // in applyTemplate.
            names[i] = t.isVipOnly() ? t.getName() + getString(R.string.clipboard_vip_mark) : t.getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.clipboard_templates)
                .setItems(names, (d, which) -> applyTemplate(item, templates.get(which)))
                .show();
    }

    private void applyTemplate(ClipboardItem item, ClipboardTemplate template) {
        // The template opens if it is free, or the user is a VIP, or an ad unlocked this screen;
        // otherwise the reward dialog shows instead.
        if (template.isVipOnly() && !UserManager.getInstance().isVip() && !adUnlocked) {
            DialogUtils.showRewardVideoDialog(this,
                    getString(R.string.clipboard_vip_title),
                    getString(R.string.clipboard_vip_message),
                    v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                    () -> {
                        // The unlock lasts for this screen only.
                        adUnlocked = true;
                        // The call runs again after the unlock and now passes the gate.
                        applyTemplate(item, template);
                    },
                    () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
            return;
        }
        // A copy is made, so adding "time" does not change the item's own field map.
        Map<String, String> fields = new HashMap<>(item.getFields());
        // Uses when the item was captured, not when the template is applied.
        fields.put("time", timeFormat.format(new Date(item.getTimestamp())));
        showResult(template.getName(), template.render(fields));
    }

    /**
     * Shared by transforms and templates; the positive button copies exactly the text shown.
     */
    private void showResult(String title, String result) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(result)
                .setPositiveButton(R.string.clipboard_copy_result, (d, w) -> copy(result))
                .setNegativeButton(R.string.clipboard_cancel, null)
                .show();
    }

    private void copy(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The whole primary clip is replaced with a plain-text clip.
        cm.setPrimaryClip(ClipData.newPlainText("clipboard_workshop", text));
        Toast.makeText(this, R.string.clipboard_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Avoids a crash when no app can handle the intent, and shows a toast instead.
     */
    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.clipboard_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- list ----

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_clipboard_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The row's listeners close over this item and act by its id.
            ClipboardItem item = shown.get(position);
            holder.tvType.setText(item.getPrimaryType().getLabel());
            holder.tvContent.setText(item.getContent());
            holder.tvTime.setText(timeFormat.format(new Date(item.getTimestamp())));
            holder.tvFavorite.setText(item.isFavorite() ? "★" : "☆");
            holder.tvPin.setText(item.isPinned() ? R.string.clipboard_unpin : R.string.clipboard_pin);
            // The star and pin texts change only when refresh rebinds the list.
            holder.tvFavorite.setOnClickListener(v -> monitor.toggleFavorite(item.getId()));
            holder.tvPin.setOnClickListener(v -> monitor.togglePinned(item.getId()));
            holder.itemView.setOnClickListener(v -> showActions(item));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        /**
         * Looks up the row views once per holder, so rebinding only sets texts and listeners.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView tvType;
            final TextView tvContent;
            final TextView tvTime;
            final TextView tvFavorite;
            final TextView tvPin;

            Holder(View v) {
                super(v);
                tvType = v.findViewById(R.id.tv_clip_type);
                tvContent = v.findViewById(R.id.tv_clip_content);
                tvTime = v.findViewById(R.id.tv_clip_time);
                tvFavorite = v.findViewById(R.id.tv_clip_favorite);
                tvPin = v.findViewById(R.id.tv_clip_pin);
            }
        }
    }
}

/*
 * Screen that shows the typed text converted into each fancy-text style so the user can copy any
 * result. Typing, or tapping a quick symbol, edits the input, and the input's watcher updates the
 * counter and rebuilds the result list from FancyTextEngine for the selected category tab. Tabs
 * named in VIP_CATEGORIES stay locked unless the user is VIP or unlocked them through the reward
 * dialog. The tabs are rebuilt on every resume and after unlocking, so their lock marks follow the
 * current state.
 */
package com.zenviria.workshop.newui.laboratory.fancytext;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class FancyTextActivity extends AppCompatActivity {

    /**
     * Compared by exact string equality with the engine's category names to decide which tabs are
     * locked.
     */
    private static final String[] VIP_CATEGORIES = { "气泡", "可爱", "边框包围", "特殊效果" };

    private static final String[] QUICK_SYMBOLS = { "✦", "♡", "★", "⚡", "☾", "❀", "♬", "✿", "◆", "❤", "☀", "♔", "☽", "✈", "♕", "☁",
            "⊹", "⟡", "⁂", "❁", "☆", "♡", "✧", "♫", "❖", "✮", "♠", "♣", "♥", "♦", "∞", "☆", "✺", "❂", "♻", "☯", "⚔", "⚖", "⚓", "✪" };

    private EditText etInput;
    private TextView tvCharCount;
    private LinearLayout layoutTabs;
    private FlexboxLayout layoutQuickSymbols;
    private RecyclerView rvResults;

    private FancyTextResultAdapter adapter;
    private String selectedCategory;
    /**
     * Lives only in this activity instance, so an ad unlock lasts while the screen exists and a
     * new instance starts locked.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fancy_text);

        etInput = findViewById(R.id.et_input);
        tvCharCount = findViewById(R.id.tv_char_count);
        layoutTabs = findViewById(R.id.layout_tabs);
        layoutQuickSymbols = findViewById(R.id.layout_quick_symbols);
        rvResults = findViewById(R.id.rv_results);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_fancy_help).setOnClickListener(v -> showHelpDialog());

        adapter = new FancyTextResultAdapter(this);
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        rvResults.setAdapter(adapter);

        // Order matters: setupTabs sets selectedCategory before any refresh, and setupInput
        // registers the watcher before setText, so the initial text triggers the first counter
        // update and the first result list.
        setupQuickSymbols();
        setupTabs();
        setupInput();
        etInput.setText("你好Hello");
        etInput.setSelection(etInput.length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLockState();
    }

    private void setupQuickSymbols() {
        int hPad = dp(10);
        int vPad = dp(6);
        int margin = dp(5);
        for (String sym : QUICK_SYMBOLS) {
            TextView tv = new TextView(this);
            tv.setText(sym);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setPadding(hPad, vPad, hPad, vPad);
            tv.setBackgroundResource(R.drawable.fancy_text_symbol_bg);
            FlexboxLayout.LayoutParams lp =
                    new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            tv.setLayoutParams(lp);
            tv.setOnClickListener(v -> {
                // Selection getters return −1 when there is no selection, hence the clamp to 0;
                // min/max handles a backward selection, so start 5 and end 2 replaces 2..5 with
                // the symbol, and equal ends simply insert at the cursor.
                int start = Math.max(etInput.getSelectionStart(), 0);
                int end = Math.max(etInput.getSelectionEnd(), 0);
                etInput.getText().replace(Math.min(start, end), Math.max(start, end), sym);
            });
            layoutQuickSymbols.addView(tv);
        }
    }

    private void setupTabs() {
        List<String> categories = FancyTextEngine.getCategories();
        // "全部" becomes the first tab and is selected again each time the tabs are built, including
        // every rebuild from refreshLockState.
        categories.add(0, "全部");
        selectedCategory = "全部";
        int hPad = dp(16);
        int vPad = dp(8);
        int margin = dp(4);
        for (String cat : categories) {
            TextView tab = new TextView(this);
            String label = isVipCategory(cat) && !isFeatureUnlocked() ? cat + " 🔒" : cat;
            tab.setText(label);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(hPad, vPad, hPad, vPad);
            tab.setBackgroundResource(R.drawable.fancy_text_tab_bg);
            tab.setTypeface(null, android.graphics.Typeface.BOLD);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            tab.setLayoutParams(lp);
            // A locked tab opens the unlock dialog instead of changing the selection.
            tab.setOnClickListener(v -> {
                if (isVipCategory(cat) && !isFeatureUnlocked()) {
                    showVipOrAdDialog();
                    return;
                }
                selectedCategory = cat;
                refreshTabs();
                refreshResults();
            });
            layoutTabs.addView(tab);
        }
        refreshTabs();
    }

    private void refreshTabs() {
        for (int i = 0; i < layoutTabs.getChildCount(); i++) {
            View v = layoutTabs.getChildAt(i);
            if (!(v instanceof TextView)) {
                continue;
            }
            TextView tab = (TextView) v;
            // Matches on the visible label, so a tab whose label carries the lock suffix never
            // shows as selected.
            boolean selected = tab.getText().toString().equals(selectedCategory);
            tab.setSelected(selected);
            tab.setTextColor(selected ? 0xFFFFFFFF : 0xFF7C4DFF);
        }
    }

    private void setupInput() {
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 30; nothing here caps the input.
                tvCharCount.setText(s.length() + "/30");
                refreshResults();
            }
        });
    }

    private void refreshResults() {
        String input = etInput.getText().toString();
        List<FancyTextEngine.Style> styles = "全部".equals(selectedCategory)
                ? FancyTextEngine.getAllStyles()
                : FancyTextEngine.getStylesByCategory(selectedCategory);
        List<FancyTextResultAdapter.Item> items = new ArrayList<>();
        for (FancyTextEngine.Style s : styles) {
            // Empty input shows each style's own sample rather than converting an empty string.
            String result = input.isEmpty() ? s.sample : s.convert(input);
            items.add(new FancyTextResultAdapter.Item(s.name, result));
        }
        adapter.setData(items);
    }

    private int dp(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private boolean isFeatureUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private boolean isVipCategory(String category) {
        for (String vipCategory : VIP_CATEGORIES) {
            if (vipCategory.equals(category)) {
                return true;
            }
        }
        return false;
    }

    private void refreshLockState() {
        // Old tabs must be removed first because setupTabs appends a fresh set.
        layoutTabs.removeAllViews();
        setupTabs();
    }

    private void showHelpDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_fancy_text_help, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Both close controls dismiss the same dialog.
        dialogView.findViewById(R.id.btn_close_fancy_help).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.btn_close_fancy_help_dialog).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showVipOrAdDialog() {
        DialogUtils.showRewardVideoDialog(this, getString(R.string.fancy_vip_title),
                getString(R.string.fancy_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // Sets the flag, confirms with a toast, then rebuilds the tabs without lock
                    // marks; refreshResults follows because the rebuild resets the selection to
                    // "全部" without reloading the list.
                    adUnlocked = true;
                    Toast.makeText(this, R.string.fancy_unlocked_toast, Toast.LENGTH_SHORT).show();
                    refreshLockState();
                    refreshResults();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }
}

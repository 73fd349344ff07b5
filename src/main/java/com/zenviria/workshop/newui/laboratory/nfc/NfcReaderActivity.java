/*
 * Reads NFC tags while this screen is in front, shows each tag's UID, technologies and content,
 * and keeps a newest-first history that is saved as a JSON array in app-private storage.
 * Foreground dispatch is built in onCreate, enabled in onResume and disabled in onPause; tag
 * intents arrive through onCreate or onNewIntent and go to handleNfcIntent, which reads the tag,
 * shows the result and prepends a record. historyList is the shared state: the adapter mirrors it,
 * and the file is rewritten after each change. Writing, sector analysis and CSV export all act on
 * lastTag and are available only when isUnlocked is true.
 */
package com.zenviria.workshop.newui.laboratory.nfc;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.nfc.model.NfcRecord;
import com.zenviria.workshop.newui.laboratory.nfc.view.NfcAnimView;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NFC 读取增强版：
 * - 历史：基于 LinearLayoutManager 的 RecyclerView 列表
 * - 数据解析：多技术扫描（Mifare Classic, Ultralight, NDEF, IsoDep, NfcA/B/F/V）
 * - 持久化：JSON 文件缓存（上限 100 条）
 * - 写入：NDEF 纯文本写入（仅 NDEF 标签）
 */
public class NfcReaderActivity extends BaseActivity {

    /**
     * App-private file opened with openFileInput/openFileOutput; it holds one JSON array of
     * objects with the keys ts, uid, tech, content and writable, and clearing the history deletes
     * it.
     */
    private static final String HISTORY_FILE = "nfc_history.json";
    /**
     * Enforced only in saveToHistory: when the 101st record is prepended, the last (oldest) entry
     * is dropped. Records loaded from the file are not trimmed.
     */
    private static final int MAX_HISTORY = 100;

    /**
     * Null on devices without NFC hardware, which is why onResume and onPause test it before
     * touching dispatch.
     */
    private NfcAdapter nfcAdapter;
    /**
     * These three fields are built once by setupForegroundDispatch and passed together to
     * enableForegroundDispatch on every resume.
     */
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;

    // UI
    private NfcAnimView animView;
    private TextView tvStatus;
    private View cardResult;
    private TextView tvResultTime;
    private TextView tvUid, tvTechType, tvContent;
    private View btnCopy, btnWrite;
    private TextView tvWriteVip;
    private TextView tvHistoryCount;
    private RecyclerView rvHistory;

    private NfcHistoryAdapter historyAdapter;
    private final List<NfcRecord> historyList = new ArrayList<>();
    /**
     * Most recently scanned tag, set by handleNfcIntent. Writing and sector analysis talk to this
     * tag again, so it must still be in range, and their exceptions are caught.
     */
    private Tag lastTag;
    /**
     * Set only by the reward callback in showVipDialog and never stored, so a new instance of the
     * activity starts locked again.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is visible, so the display does not sleep while
        // a tag is held near the phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_nfc_reader);

        needToolbar(getString(R.string.nfc_lab_title));
        bindViews();
        // setupHistoryList must run before loadHistory, because loadHistory passes the records to
        // historyAdapter and would fail on a null adapter.
        setupHistoryList();
        loadHistory();
        updateHistoryCount();
        updateVipTags();

        btnCopy.setOnClickListener(v -> copyContent());
        btnWrite.setOnClickListener(v -> {
            // A locked user gets the unlock dialog instead of the write dialog.
            if (!isUnlocked()) {
                showVipDialog("NFC \u5199\u5165");
                return;
            }
            showWriteDialog();
        });

        // With no NFC hardware only the status line changes; no dispatch is prepared, no animation
        // starts and a launching intent is not handled.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            tvStatus.setText(R.string.nfc_not_supported);
            tvStatus.setTextColor(0xFFF44336);
            return;
        }
        // When NFC is present but off, a dialog offers the system settings. Dispatch is still
        // prepared, so onResume can enable it once the user comes back with NFC turned on.
        if (!nfcAdapter.isEnabled()) {
            tvStatus.setText(R.string.nfc_disabled);
            showNfcEnableDialog();
        }
        setupForegroundDispatch();
        animView.startAnim();
        // Handles a tag intent that started the activity. On a normal launch the action is not an
        // NFC action, so handleNfcIntent returns at once.
        if (getIntent() != null) {
            handleNfcIntent(getIntent());
        }
    }

    private void bindViews() {
        animView = findViewById(R.id.nfcAnimView);
        tvStatus = findViewById(R.id.tvNfcStatus);
        cardResult = findViewById(R.id.cardResult);
        tvResultTime = findViewById(R.id.tvResultTime);
        tvUid = findViewById(R.id.tvUid);
        tvTechType = findViewById(R.id.tvTechType);
        tvContent = findViewById(R.id.tvContent);
        btnCopy = findViewById(R.id.btnCopy);
        btnWrite = findViewById(R.id.btnWrite);
        tvWriteVip = findViewById(R.id.tvWriteVip);
        tvHistoryCount = findViewById(R.id.tvHistoryCount);
        rvHistory = findViewById(R.id.rvHistory);
    }

    private void setupHistoryList() {
        historyAdapter = new NfcHistoryAdapter();
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(historyAdapter);
        // The delete callback removes the record from the backing list by object and from the
        // adapter by position, then refreshes the count and rewrites the file.
        historyAdapter.setOnRecordActionListener((record, position) -> {
            historyList.remove(record);
            historyAdapter.removeRecord(position);
            updateHistoryCount();
            persistHistory();
            Toast.makeText(this, "\u5df2\u5220\u9664\u8be5\u8bb0\u5f55", Toast.LENGTH_SHORT).show();
        });
    }

    private void setupForegroundDispatch() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability, and it must be mutable here
        // so the system can add the tag extras to the intent it delivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // SINGLE_TOP sends each scan to onNewIntent of the running instance rather than starting
        // another copy of the activity.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        // A tag matches when its tech list contains every class in any one inner array. Each inner
        // array holds a single class, so a tag that supports any one of the nine technologies is
        // delivered.
        intentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
        techLists = new String[][]{
                {MifareClassic.class.getName()},
                {MifareUltralight.class.getName()},
                {NdefFormatable.class.getName()},
                {Ndef.class.getName()},
                {IsoDep.class.getName()},
                {NfcA.class.getName()},
                {NfcB.class.getName()},
                {NfcF.class.getName()},
                {NfcV.class.getName()}
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch can be enabled only while the activity is resumed, so it is done here and
        // undone in onPause. Any exception is swallowed. If NFC is off, the status text set in
        // onCreate stays.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            try {
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
            } catch (Exception ignored) {
            }
            tvStatus.setText(R.string.nfc_ready);
        }
    }

    @Override
    protected void onPause() {
        // Dispatch must be released before the activity leaves the foreground. It is only disabled
        // when an adapter exists.
        super.onPause();
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this tag intent instead of the launching
        // one.
        setIntent(intent);
        handleNfcIntent(intent);
    }

    /**
     * Ignores intents that are not NFC discoveries or that carry no tag. Otherwise it stores the
     * tag, gives haptic and visual feedback, works out the content, shows it and records it.
     */
    private void handleNfcIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        if (!(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))) {
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return;
        lastTag = tag;
        vibrate();
        animView.setStateSuccess();

        String uidStr = NdefParser.bytesToHex(tag.getId());
        String techStr = TagTechResolver.resolve(tag);
        // Writability is checked once here and stored in the record. displayResult checks it again
        // for the button.
        boolean canWrite = TagTechResolver.isNdefWritable(tag);
        String content = "";
        // NDEF parsing is tried only for the tech and NDEF actions; a TAG_DISCOVERED intent goes
        // straight to the raw read. Ndef.get returns null when the tag has no NDEF support.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                content = NdefParser.parse(ndef);
            }
        }
        // The raw technology read is the fallback when there is no NDEF support or the parsed
        // message is empty.
        if (TextUtils.isEmpty(content)) {
            content = TagTechResolver.readRaw(tag);
        }
        // A fixed placeholder ensures that the result card and the history never hold an empty
        // content string.
        if (TextUtils.isEmpty(content)) content = "(\u65e0\u53ef\u8bfb\u5185\u5bb9)";

        displayResult(uidStr, techStr, content);
        saveToHistory(uidStr, techStr, content, canWrite);
    }

    private void displayResult(String uid, String tech, String content) {
        cardResult.setVisibility(View.VISIBLE);
        tvUid.setText("UID: " + uid);
        tvTechType.setText(tech);
        tvContent.setText(content);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // The time shown comes from the clock when the result is displayed, not from the record's
        // timestamp, though both are taken during the same scan.
        tvResultTime.setText(sdf.format(new Date()));
        // lastTag was just set by handleNfcIntent, so the write button appears only for tags that
        // TagTechResolver reports as NDEF-writable.
        if (lastTag != null) {
            btnWrite.setVisibility(TagTechResolver.isNdefWritable(lastTag) ? View.VISIBLE : View.GONE);
        }
    }

    private void saveToHistory(String uid, String tech, String content, boolean writable) {
        NfcRecord record = new NfcRecord(System.currentTimeMillis(), uid, tech, content, writable);
        // Inserting at index 0 keeps the list newest-first. For example, with 100 records a new
        // scan makes 101, and index 100, the oldest, is removed.
        historyList.add(0, record);
        if (historyList.size() > MAX_HISTORY) {
            historyList.remove(historyList.size() - 1);
        }
        historyAdapter.addRecord(record);
        updateHistoryCount();
        persistHistory();
    }

    /**
     * Reads the whole file into one string. Lines are joined without separators, which is harmless
     * because persistHistory writes a single JSON line. On the first run the file is missing; the
     * exception is caught and the list stays empty.
     */
    private void loadHistory() {
        try (FileInputStream fis = openFileInput(HISTORY_FILE);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            JSONArray arr = new JSONArray(sb.toString());
            // The list is cleared only after the JSON parses, so a corrupt file leaves the
            // in-memory history unchanged.
            historyList.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // The opt* getters supply defaults, so an entry with missing keys still loads, for
                // example with timestamp 0 and empty strings.
                NfcRecord record = new NfcRecord(
                        obj.optLong("ts", 0L),
                        obj.optString("uid", ""),
                        obj.optString("tech", ""),
                        obj.optString("content", ""),
                        obj.optBoolean("writable", false)
                );
                historyList.add(record);
            }
            // Sorting by descending timestamp restores newest-first order. Timestamps 1000, 3000
            // and 2000 become 3000, 2000, 1000, which matches the index-0 inserts in
            // saveToHistory.
            Collections.sort(historyList, (a, b) -> Long.compare(b.timestampMs, a.timestampMs));
            historyAdapter.setRecords(historyList);
        } catch (Exception ignored) {
            // 文件不存在或解析失败时忽略
        }
    }

    /**
     * Serializes the full list in its current order and overwrites the file. Errors are ignored,
     * so the file can fall behind the list without notice.
     */
    private void persistHistory() {
        try {
            JSONArray arr = new JSONArray();
            for (NfcRecord record : historyList) {
                JSONObject obj = new JSONObject();
                obj.put("ts", record.timestampMs);
                obj.put("uid", record.uid);
                obj.put("tech", record.techType);
                obj.put("content", record.content);
                obj.put("writable", record.writable);
                arr.put(obj);
            }
            try (FileOutputStream fos = openFileOutput(HISTORY_FILE, MODE_PRIVATE)) {
                fos.write(arr.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        }
    }

    private void updateHistoryCount() {
        if (tvHistoryCount != null) {
            // The count string resource is formatted with the current list size.
            tvHistoryCount.setText(getString(R.string.nfc_history_count, historyList.size()));
        }
    }

    /**
     * The write goes to lastTag, so a tag must have been scanned in this session and must still be
     * near the device.
     */
    private void showWriteDialog() {
        if (lastTag == null) {
            Toast.makeText(this, R.string.nfc_no_tag, Toast.LENGTH_SHORT).show();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_nfc_write, null);
        EditText et = view.findViewById(R.id.etNfcWriteContent);
        new AlertDialog.Builder(this)
                .setTitle(R.string.nfc_write_title)
                .setView(view)
                .setPositiveButton(R.string.nfc_write_confirm, (d, w) -> {
                    // The input is trimmed, so text that is only whitespace is rejected as empty.
                    String text = et.getText().toString().trim();
                    if (text.isEmpty()) {
                        Toast.makeText(this, R.string.nfc_write_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // A false result from NfcWriter.writeText shows nothing. A thrown
                        // exception shows its message in a long toast.
                        if (NfcWriter.writeText(lastTag, text)) {
                            Toast.makeText(this, R.string.nfc_write_ok, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.nfc_write_fail, e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void copyContent() {
        // Copies exactly what the result card shows. If the content view is empty, nothing is
        // copied and no toast appears.
        String text = tvContent != null ? tvContent.getText().toString() : "";
        if (text.isEmpty()) return;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("NFC", text));
            Toast.makeText(this, R.string.nfc_copied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nfc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_nfc_clear_history) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.nfc_clear_confirm_title)
                    .setMessage(R.string.nfc_clear_confirm_msg)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        // Clearing empties the list, the adapter and the count, then deletes the
                        // file instead of rewriting an empty array.
                        historyList.clear();
                        historyAdapter.setRecords(historyList);
                        updateHistoryCount();
                        deleteFile(HISTORY_FILE);
                        Toast.makeText(this, R.string.nfc_history_cleared, Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        } else if (id == R.id.action_nfc_help) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.nfc_help_title)
                    .setMessage(R.string.nfc_help_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        } else if (id == R.id.action_nfc_sector_analysis) {
            // Sector analysis uses the same gate as writing and export: a locked user sees the
            // unlock dialog and the menu event is still consumed.
            if (!isUnlocked()) { showVipDialog("\u6247\u533a\u5206\u6790"); return true; }
            showSectorAnalysis();
            return true;
        } else if (id == R.id.action_nfc_export) {
            if (!isUnlocked()) { showVipDialog("\u5bfc\u51fa\u8bb0\u5f55"); return true; }
            exportHistory();
            return true;
        }
        // Menu items not listed above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v == null) return;
        // Gives a single 80 ms vibration at the default amplitude after each tag is read.
        v.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    private void showNfcEnableDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.nfc_enable_title)
                .setMessage(R.string.nfc_enable_msg)
                .setPositiveButton(R.string.nfc_go_settings, (d, w) ->
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private int getColorCompat(int resId) {
        return getColor(resId);
    }

    // ==================== VIP / 奖励 ====================

    private boolean isUnlocked() {
        // True for VIP users, or after a rewarded unlock in this activity instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * There are three callbacks: one opens the rewarded-ad screen, one grants the temporary
     * unlock, and one opens the membership page. Only the unlock callback changes state in this
     * class.
     */
    private void showVipDialog(String featureName) {
        DialogUtils.showRewardVideoDialog(this,
                "\u89e3\u9501\u300c" + featureName + "\u300d",
                "\u5f00\u901a\u4f1a\u5458\u5373\u53ef\u4f7f\u7528 NFC \u5168\u90e8\u9ad8\u7ea7\u529f\u80fd\n\u5199\u5165\u6807\u7b7e\u3001\u6247\u533a\u5206\u6790\u3001\u5bfc\u51fa\u8bb0\u5f55\u7b49",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    // The write button labels are refreshed right away, so the VIP markers
                    // disappear without rescanning.
                    updateVipTags();
                    Toasty.success(this, "\u5df2\u4e34\u65f6\u89e3\u9501\u5168\u90e8\u529f\u80fd").show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    private void updateVipTags() {
        boolean unlocked = isUnlocked();
        // When locked, the VIP tag is shown and " VIP" is added to the write label. The label
        // changes only if btnWrite is a TextView, which a Button is.
        if (tvWriteVip != null) tvWriteVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (btnWrite instanceof TextView) {
            ((TextView) btnWrite).setText(unlocked ? getString(R.string.nfc_btn_write) : getString(R.string.nfc_btn_write) + " VIP");
        }
    }

    /**
     * Builds a text report from lastTag: the UID, the tech list, then details for each technology.
     * Each technology section is wrapped separately, so a failure in one still shows the others.
     */
    private void showSectorAnalysis() {
        if (lastTag == null) {
            Toast.makeText(this, "\u8bf7\u5148\u8bfb\u53d6\u4e00\u5f20 NFC \u6807\u7b7e", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder sb = new StringBuilder();
        android.nfc.Tag tag = lastTag;
        String[] techList = tag.getTechList();
        sb.append("UID: ").append(NdefParser.bytesToHex(tag.getId())).append("\n\n");
        sb.append("\u652f\u6301\u6280\u672f:\n");
        for (String t : techList) {
            // Keeps only the simple class name, so android.nfc.tech.NfcA becomes NfcA.
            sb.append("  \u2022 ").append(t.substring(t.lastIndexOf('.') + 1)).append("\n");
        }

        try {
            // MifareClassic.get returns null when the tag or the device does not support this
            // technology, and the whole section is then skipped.
            MifareClassic mc = MifareClassic.get(tag);
            if (mc != null) {
                sb.append("\nMifare Classic \u8be6\u60c5:\n");
                int size = mc.getSize();
                // Turns the byte capacity into a label: 320 gives Mini, 1024 gives 1K, 2048 gives
                // 2K, 4096 gives 4K, and any other size shows as bytes, for example 512B.
                String sizeType = size == 320 ? "Mini" : size == 1024 ? "1K" : size == 2048 ? "2K" : size == 4096 ? "4K" : mc.getSize() + "B";
                sb.append("  \u5bb9\u91cf: ").append(sizeType).append("\n");
                sb.append("  \u6247\u533a\u6570: ").append(mc.getSectorCount()).append("\n");
                sb.append("  \u5757\u6570: ").append(mc.getBlockCount()).append("\n");

                // Block 0 of sector 0 (manufacturer data), read with the default key A
                sb.append("\n\u6247\u533a\u6982\u89c8:\n");
                sb.append("  \u6247\u533a 0 (\u5236\u9020\u5546\u6570\u636e): ");
                try {
                    // The connection must be open before sector 0 can be authenticated with the
                    // platform's KEY_DEFAULT; block 0 is then read as hex. A failed authentication
                    // gives a fixed message instead of the data.
                    mc.connect();
                    if (mc.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT)) {
                        sb.append(NdefParser.bytesToHex(mc.readBlock(0)));
                    } else {
                        sb.append("\u9700\u8981\u5bc6\u94a5");
                    }
                    mc.close();
                } catch (Exception e) {
                    sb.append("\u8bfb\u53d6\u5931\u8d25 (").append(e.getMessage()).append(")");
                }
            }
        } catch (Exception ignored) {
        }

        try {
            MifareUltralight mu = MifareUltralight.get(tag);
            if (mu != null) {
                sb.append("\n\nMifare Ultralight \u8be6\u60c5:\n");
                // Types other than Ultralight C and plain Ultralight, including an unknown type,
                // are all labeled NTAG.
                sb.append("  \u7c7b\u578b: ").append(mu.getType() == MifareUltralight.TYPE_ULTRALIGHT_C ? "Ultralight C" : mu.getType() == MifareUltralight.TYPE_ULTRALIGHT ? "Ultralight" : "NTAG").append("\n");
                // The value reported is getMaxTransceiveLength, the largest single transceive
                // payload the platform accepts.
                sb.append("  \u6700\u5927\u53ef\u5199\u5b57\u8282: ").append(mu.getMaxTransceiveLength()).append("\n");
            }
        } catch (Exception ignored) {
        }

        try {
            android.nfc.tech.Ndef ndef = android.nfc.tech.Ndef.get(tag);
            if (ndef != null) {
                sb.append("\n\nNDEF \u8be6\u60c5:\n");
                sb.append("  \u6700\u5927 NDEF \u6d88\u606f: ").append(ndef.getMaxSize()).append(" bytes\n");
                sb.append("  \u53ef\u5199: ").append(ndef.isWritable() ? "\u662f" : "\u5426").append("\n");
                sb.append("  \u7c7b\u578b: ").append(ndef.getType()).append("\n");
            }
        } catch (Exception ignored) {
        }

        if (sb.length() == 0) sb.append("\u65e0\u6cd5\u8bfb\u53d6\u8be6\u7ec6\u4fe1\u606f");

        // Reuse the write dialog layout as a read-only text view
        android.view.View detailView = LayoutInflater.from(this).inflate(R.layout.dialog_nfc_write, null);
        // setKeyListener(null) stops typing into the field, so the write layout serves only to
        // display the report.
        android.widget.EditText et = detailView.findViewById(R.id.etNfcWriteContent);
        et.setText(sb.toString());
        et.setKeyListener(null);
        et.setTextColor(0xFFE0E8FF);
        new AlertDialog.Builder(this)
                .setTitle("\u6247\u533a\u5206\u6790")
                .setView(detailView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Exports every in-memory record, newest first, as a CSV file and opens a share chooser. An
     * empty history stops here with a toast.
     */
    private void exportHistory() {
        if (historyList.isEmpty()) {
            Toast.makeText(this, "\u6682\u65e0\u8bb0\u5f55\u53ef\u5bfc\u51fa", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder csv = new StringBuilder();
        csv.append("\u65f6\u95f4,UID,\u7c7b\u578b,\u5185\u5bb9,\u53ef\u5199\n");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (NfcRecord r : historyList) {
            // Only the content is escaped: quotes are doubled and newlines become a literal
            // backslash-n, so He said "hi" becomes He said ""hi"". The UID and tech values go
            // inside the quotes unchanged.
            String content = r.content != null ? r.content.replace("\"", "\"\"").replace("\n", "\\n") : "";
            csv.append(String.format(Locale.getDefault(), "\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"\n",
                    sdf.format(new Date(r.timestampMs)), r.uid, r.techType, content,
                    r.writable ? "\u662f" : "\u5426"));
        }

        // The file name carries a timestamp to the second, so each export creates a new file in
        // the files directory. Earlier exports are not removed.
        String fileName = "nfc_history_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".csv";
        try (FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE)) {
            fos.write(csv.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Toast.makeText(this, "\u5bfc\u51fa\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority is the package name plus ".fileprovider" and must match the FileProvider
        // declared for the app, and the files directory must be one of its shared paths.
        Uri uri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", new File(getFilesDir(), fileName));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/csv");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the app chosen from the chooser open the content URI without storage
        // permissions.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "\u5bfc\u51fa NFC \u8bb0\u5f55"));
        // The reported count is the size of the history at export time, which equals the number of
        // CSV data rows written.
        Toast.makeText(this, "\u5df2\u5bfc\u51fa " + historyList.size() + " \u6761\u8bb0\u5f55", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Drives the NFC reader screen through hand-built tags delivered as intents under Robolectric. The
 * open helper fakes whether NFC hardware exists and whether it is switched on, then starts the
 * screen. The tag helper builds an NFC-A tag, optionally with an NDEF text message, and scan
 * passes it in through onNewIntent. The tests check the decoded fields, the history kept in
 * nfc_history.json across screen instances, prompts for missing or disabled NFC, and write and CSV
 * export unlocked by the reward video. ShadowNfcAdapter is static, so it is reset after each test.
 */
package com.zenviria.workshop.newui.laboratory.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NfcReaderActivityTest {

    /**
     * These are the technology ids handed to Tag.createMockTag; each one pairs by position with a
     * Bundle in the extras array.
     */
    private static final int NFC_A = 1, NDEF = 6; // TagTechnology ids

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        ShadowNfcAdapter.reset();
    }

    /**
     * The hardware flag sets both the adapter shadow and the package manager feature, because the
     * screen may check either. The main looper is idled so that work posted during startup, such
     * as the status text or a dialog, has run before the caller asserts.
     */
    private NfcReaderActivity open(boolean hardware, boolean enabled) {
        ShadowNfcAdapter.setNfcHardwareExists(hardware);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, hardware);
        // The enabled state is only set when hardware exists, because it is applied through the
        // default adapter.
        if (hardware) shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
        NfcReaderActivity a = LabScreens.start(NfcReaderActivity.class, 1035, "NFC 读卡器");
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** An NFC-A tag; with text it also carries a writable NDEF message holding that text. */
    private static Tag tag(String text) {
        // The "sak" and "atqa" extras are what the no-NDEF test later expects as the fallback text
        // "ATQA: 4400  SAK: 08".
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        // With text the tag lists NFC-A and NDEF and carries two extras Bundles in the same order;
        // without text it is NFC-A only.
        int[] techs = text == null ? new int[]{NFC_A} : new int[]{NFC_A, NDEF};
        Bundle[] extras;
        if (text == null) {
            extras = new Bundle[]{nfcA};
        } else {
            Bundle ndef = new Bundle();
            ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createTextRecord("zh", text)));
            ndef.putInt("ndefmaxlength", 144);
            ndef.putInt("ndefcardstate", 2); // read-write
            ndef.putInt("ndeftype", 2);
            extras = new Bundle[]{nfcA, ndef};
        }
        // Tag.createMockTag is not public API, so it is called by reflection. Its four id bytes
        // appear on screen as the hex string "UID: 04A1B2C3".
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}),
                ClassParameter.from(int[].class, techs),
                ClassParameter.from(Bundle[].class, extras),
                ClassParameter.from(long.class, 0L));
    }

    private static void scan(NfcReaderActivity a, Tag tag) {
        // The tag reaches the screen the way the system dispatches a discovered tag:
        // ACTION_TECH_DISCOVERED with the tag in EXTRA_TAG. Idling afterwards lets the screen
        // finish any posted updates.
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(NfcReaderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedNdefTag_showsItsTextAndIsKeptInHistory() {
        NfcReaderActivity a = open(true, true);
        // Before any scan, the status line shows the waiting prompt; this only holds when NFC is
        // present and on.
        assertEquals("请将标签贴近手机背面", text(a, R.id.tvNfcStatus));
        scan(a, tag("你好 NFC"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.cardResult).getVisibility());
        assertEquals("UID: 04A1B2C3", text(a, R.id.tvUid));
        assertEquals("NFC-A (ISO 14443-3A)", text(a, R.id.tvTechType));
        assertEquals("你好 NFC", text(a, R.id.tvContent));
        assertEquals("历史记录（1）", text(a, R.id.tvHistoryCount));

        // A fresh screen instance still counts one entry, so the history must come back from
        // storage rather than from the first instance's memory.
        NfcReaderActivity again = open(true, true);
        assertEquals("历史记录（1）", text(again, R.id.tvHistoryCount));
    }

    @Test
    public void tagWithoutNdef_fallsBackToRawBytes() {
        NfcReaderActivity a = open(true, true);
        scan(a, tag(null));
        assertEquals("ATQA: 4400  SAK: 08", text(a, R.id.tvContent));
    }

    @Test
    public void missingOrSwitchedOffNfc_isReported() {
        assertEquals("此设备不支持 NFC", text(open(false, false), R.id.tvNfcStatus));

        NfcReaderActivity off = open(true, false);
        assertEquals("NFC 未开启", text(off, R.id.tvNfcStatus));
        // When NFC is off, the screen opens a dialog; its positive button has to start the system
        // NFC settings screen.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_NFC_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
    }

    @Test
    public void writeAndExport_areForVipOrAfterTheRewardVideo() throws Exception {
        NfcReaderActivity a = open(true, true);
        scan(a, tag("卡片一"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvWriteVip).getVisibility());
        // Before the reward, export leaves the history JSON in place but writes no CSV.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_nfc_export));
        assertTrue(new File(a.getFilesDir(), "nfc_history.json").exists());
        // csvExported looks for any .csv file in the files directory, so a leftover CSV from the
        // same run would also count.
        assertFalse(csvExported(a));

        // Tapping write while locked opens a dialog whose watch-ad button starts
        // MediationRewardActivity. Running that activity to setup and idling is what unlocks write
        // and export.
        a.findViewById(R.id.btnWrite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, a.findViewById(R.id.tvWriteVip).getVisibility());
        assertEquals("写入标签", text(a, R.id.btnWrite));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_nfc_export));
        assertTrue(csvExported(a));
        // Only the first CSV found is read, which relies on a single export having been made.
        File csv = a.getFilesDir().listFiles((d, n) -> n.endsWith(".csv"))[0];
        String body = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // Rows use the header shown here, with quoted fields in UID, type and content order taken
        // from the scanned tag.
        assertTrue(body, body.startsWith("时间,UID,类型,内容,可写\n"));
        assertTrue(body, body.contains("\"04A1B2C3\",\"NFC-A (ISO 14443-3A)\",\"卡片一\""));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * listFiles returns null when the directory cannot be listed, and that case is treated as no
     * export.
     */
    private static boolean csvExported(NfcReaderActivity a) {
        File[] files = a.getFilesDir().listFiles((d, n) -> n.endsWith(".csv"));
        return files != null && files.length > 0;
    }

    @Test
    public void clearingHistory_deletesTheSavedFile() {
        NfcReaderActivity a = open(true, true);
        scan(a, tag("卡片二"));
        // Clearing asks for confirmation first. Only after the positive button and an idle do the
        // count drop to zero and nfc_history.json get deleted.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_nfc_clear_history));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("历史记录（0）", text(a, R.id.tvHistoryCount));
        assertFalse(new File(a.getFilesDir(), "nfc_history.json").exists());
    }
}

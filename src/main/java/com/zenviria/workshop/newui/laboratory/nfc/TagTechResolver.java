/*
 * Classifies an Android NFC Tag from its technology list and, for some technologies, reads a few
 * identifying bytes. resolve and shortName test the same technologies in the same priority order:
 * Mifare Classic, Mifare Ultralight, ISO-DEP, then NFC-A, B, F and V, so a tag that lists several
 * takes the first match. resolve adds size or type detail, while shortName returns a bare name.
 * readRaw and isNdefWritable connect to the tag and catch exceptions from that I/O, returning an
 * empty string or false instead of throwing.
 */
package com.zenviria.workshop.newui.laboratory.nfc;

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

import java.util.Arrays;
import java.util.List;

/**
 * NFC 标签技术类型解析器（纯静态方法，不持有 Context）。
 *
 * <p>每种 {@code android.nfc.tech.*} 技术类都需要用对应的 {@code Xxx.get(tag)}
 * 获取技术实例才能读取扩展信息（如 Mifare 大小、类型等）。
 * {@link #readRaw} 与 {@link #isNdefWritable} 会连接标签进行 I/O，需要在子线程中调用。</p>
 */
public final class TagTechResolver {

    /**
     * Private so that this static-only class cannot be instantiated.
     */
    private TagTechResolver() {}

    // ──────────────────────────────────────────────────────────────
    // 公共入口
    // ──────────────────────────────────────────────────────────────

    /**
     * 解析标签，返回包含协议类型、大小等信息的描述字符串。
     *
     * @param tag 系统回调传入的 Tag 对象
     * @return 格式化描述，例如 {@code "Mifare Classic 1K (16 扇区)"}
     */
    public static String resolve(Tag tag) {
        // getTechList gives fully qualified class names, so each check compares against
        // Xxx.class.getName().
        List<String> techList = Arrays.asList(tag.getTechList());

        // ① Mifare Classic：区分 Mini / 1K / 2K / 4K
        if (techList.contains(MifareClassic.class.getName())) {
            try {
                MifareClassic mc = MifareClassic.get(tag);
                int size = mc.getSize();
                String sizeLabel;
                // Known size constants map to labels; any other size falls back to its byte count,
                // so a size of 320 yields "320B".
                if      (size == MifareClassic.SIZE_MINI)  sizeLabel = "Mini";
                else if (size == MifareClassic.SIZE_1K)    sizeLabel = "1K";
                else if (size == MifareClassic.SIZE_2K)    sizeLabel = "2K";
                else if (size == MifareClassic.SIZE_4K)    sizeLabel = "4K";
                else                                       sizeLabel = size + "B";
                return "Mifare Classic " + sizeLabel
                        + " (" + mc.getSectorCount() + " 扇区)";
            } catch (Exception e) {
                // Any failure while querying the card still yields the family name, so this branch
                // always returns a non-empty label.
                return "Mifare Classic";
            }
        }

        // ② Mifare Ultralight / NTAG：区分 Ultralight / Ultralight C / NTAG
        if (techList.contains(MifareUltralight.class.getName())) {
            try {
                MifareUltralight mu = MifareUltralight.get(tag);
                // Every type other than Ultralight and Ultralight C, including unrecognised ones,
                // is reported under the combined NTAG label.
                switch (mu.getType()) {
                    case MifareUltralight.TYPE_ULTRALIGHT:   return "Mifare Ultralight";
                    case MifareUltralight.TYPE_ULTRALIGHT_C: return "Mifare Ultralight C";
                    default:                                  return "NTAG / Mifare Ultralight";
                }
            } catch (Exception e) {
                return "Mifare Ultralight";
            }
        }

        // ③ ISO-DEP
        if (techList.contains(IsoDep.class.getName())) {
            // Checked before NFC-A, so a tag that lists both ISO-DEP and NFC-A is reported as
            // ISO-DEP.
            return "ISO-DEP (ISO 14443-4)";
        }

        // ④ NFC-A / B / F / V
        if (techList.contains(NfcA.class.getName()))  return "NFC-A (ISO 14443-3A)";
        if (techList.contains(NfcB.class.getName()))  return "NFC-B (ISO 14443-3B)";
        if (techList.contains(NfcF.class.getName()))  return "NFC-F (FeliCa)";
        if (techList.contains(NfcV.class.getName()))  return "NFC-V (ISO 15693)";

        // Reached only when none of the seven checked technologies is listed.
        return "未知 NFC 标签";
    }

    /**
     * 返回简短协议名称。
     */
    public static String shortName(Tag tag) {
        List<String> t = Arrays.asList(tag.getTechList());
        // Same order as resolve, so both methods pick the same technology for any tag.
        if (t.contains(MifareClassic.class.getName()))     return "Mifare Classic";
        if (t.contains(MifareUltralight.class.getName()))  return "Ultralight";
        if (t.contains(IsoDep.class.getName()))            return "ISO-DEP";
        if (t.contains(NfcA.class.getName()))              return "NFC-A";
        if (t.contains(NfcB.class.getName()))              return "NFC-B";
        if (t.contains(NfcF.class.getName()))              return "NFC-F";
        if (t.contains(NfcV.class.getName()))              return "NFC-V";
        return "Unknown";
    }

    /**
     * 读取标签原始字节数据（十六进制字符串）。
     * 目前支持 Ultralight / NFC-A，其他协议返回空字符串。
     *
     * <p><b>必须在子线程中调用。</b></p>
     */
    public static String readRaw(Tag tag) {
        List<String> t = Arrays.asList(tag.getTechList());

        // Mifare Ultralight：读取前 4 页（16 bytes）
        if (t.contains(MifareUltralight.class.getName())) {
            // Ultralight is checked before NFC-A, so a tag that lists both takes this branch and
            // never reports ATQA/SAK.
            MifareUltralight mu = MifareUltralight.get(tag);
            try {
                mu.connect();
                // readPages(0) returns pages 0 to 3 in a single read, 4 bytes each, 16 bytes in
                // all.
                byte[] data = mu.readPages(0);
                mu.close();
                return "原始数据(页 0-3): " + NdefParser.bytesToHex(data);
            } catch (Exception e) {
                // Any I/O failure, such as the tag leaving the field, yields an empty string, the
                // same value an unsupported tag gets.
                return "";
            } finally {
                // Runs on both the success and the failure path. After a successful read it
                // repeats the close from the try block, and any error from it is ignored.
                try { mu.close(); } catch (Exception ignored) {}
            }
        }

        // NFC-A：读取 ATQA + SAK
        if (t.contains(NfcA.class.getName())) {
            NfcA a = NfcA.get(tag);
            try {
                a.connect();
                byte[] atqa = a.getAtqa();
                // getSak returns a short; it is narrowed to one byte so it can go through the same
                // byte-array hex helper as ATQA.
                byte[] sak  = {(byte) a.getSak()};
                a.close();
                return "ATQA: " + NdefParser.bytesToHex(atqa)
                        + "  SAK: " + NdefParser.bytesToHex(sak);
            } catch (Exception e) {
                return "";
            } finally {
                try { a.close(); } catch (Exception ignored) {}
            }
        }

        // Tags with neither Ultralight nor NFC-A get an empty string without the tag being
        // connected.
        return "";
    }

    /**
     * 判断该标签是否支持 NDEF 写入。
     */
    public static boolean isNdefWritable(Tag tag) {
        List<String> t = Arrays.asList(tag.getTechList());
        // 标签已有 NDEF 技术：检查 connect → isWritable
        if (t.contains(Ndef.class.getName())) {
            // A failed connect or query counts as not writable, and this branch does not fall
            // through to the NdefFormatable check.
            try {
                Ndef n = Ndef.get(tag);
                n.connect();
                boolean w = n.isWritable();
                n.close();
                return w;
            } catch (Exception e) {
                return false;
            }
        }
        // 未格式化标签：支持 NdefFormatable 即可写
        return t.contains(NdefFormatable.class.getName());
    }
}

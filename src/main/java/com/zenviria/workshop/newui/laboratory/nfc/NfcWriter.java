package com.zenviria.workshop.newui.laboratory.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

/**
 * NFC 标签写入工具类（纯静态方法，不持有 Context）。
 *
 * <p>调用方必须在子线程中调用以下方法，因为 I/O 操作会阻塞。</p>
 */
public final class NfcWriter {

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private NfcWriter() {}

    // ──────────────────────────────────────────────────────────────
    // 公共写入入口
    // ──────────────────────────────────────────────────────────────

    /**
     * 写入纯文本内容。
     * 使用语言码 "zh"（中文）。
     *
     * @param tag  目标标签
     * @param text 要写入的文本内容
     * @return true 写入成功
     * @throws Exception 写入失败时抛出，包含失败原因供 UI 显示
     */
    public static boolean writeText(Tag tag, String text) throws Exception {
        // The language code "zh" is stored in the record, whatever language the text is in.
        NdefRecord textRecord = NdefRecord.createTextRecord("zh", text);
        NdefMessage  message  = new NdefMessage(textRecord);
        // This returns true only on success. Every failure is reported as an exception message
        // meant for the UI.
        return writeNdef(tag, message);
    }

    /**
     * 写入 URL 链接。
     *
     * @param tag Tag
     * @param url 例如 https://example.com
     * @return true 写入成功
     * @throws Exception 失败时抛出异常
     */
    public static boolean writeUrl(Tag tag, String url) throws Exception {
        NdefRecord urlRecord = NdefRecord.createUri(Uri.parse(url));
        NdefMessage  message = new NdefMessage(urlRecord);
        return writeNdef(tag, message);
    }

    // ──────────────────────────────────────────────────────────────
    // 核心写入逻辑
    // ──────────────────────────────────────────────────────────────

    /**
     * 将 NDEF 消息写入标签。
     *
     * <p>写入策略：</p>
     * <ol>
     *   <li>如果标签已格式化为 NDEF（Ndef.get 非空）：直接 connect → writeNdefMessage → close。</li>
     *   <li>如果标签支持 NDEF 格式化但尚未格式化（NdefFormatable.get 非空）：
     *       调用 format(ndef) 写入并格式化，一步完成。</li>
     *   <li>都不支持：抛出异常。</li>
     * </ol>
     *
     * @param tag     目标标签
     * @param message 要写入的 NDEF 消息
     * @return true 写入成功
     * @throws Exception 各种错误，包含可读的错误描述
     */
    private static boolean writeNdef(Tag tag, NdefMessage message) throws Exception {
        // ① 已经是 NDEF 格式化标签
        Ndef ndef = Ndef.get(tag);
        // Ndef is tried before NdefFormatable, so a tag that already holds NDEF is overwritten,
        // never reformatted.
        if (ndef != null) {
            ndef.connect();
            // 检查标签是否可写
            if (!ndef.isWritable()) {
                // The connection is closed before each throw so the tag is released for the next
                // attempt.
                ndef.close();
                throw new Exception("标签只读，无法写入");
            }
            // 检查标签容量是否足够
            int maxSize = ndef.getMaxSize();
            int msgSize = message.toByteArray().length;
            // The full serialized message must fit. For example, a 60-byte message on a tag with a
            // 48-byte maximum is rejected here.
            if (maxSize < msgSize) {
                ndef.close();
                throw new Exception("标签容量不足（需要 "
                        + msgSize + "B，仅 " + maxSize + "B）");
            }
            ndef.writeNdefMessage(message);
            ndef.close();
            return true;
        }

        // ② 未格式化标签，使用 NdefFormatable 格式化并写入
        NdefFormatable formatable = NdefFormatable.get(tag);
        if (formatable != null) {
            formatable.connect();
            // No capacity or read-only check runs on this path. Any failure surfaces as the
            // exception from format().
            formatable.format(message);   // format() = 格式化 + 写入
            formatable.close();
            return true;
        }

        throw new Exception("该标签不支持 NDEF 写入");
    }
}

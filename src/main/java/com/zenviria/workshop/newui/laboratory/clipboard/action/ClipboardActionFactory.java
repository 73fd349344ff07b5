/*
 * Builds the list of actions offered for a clipboard item, chosen by the item's primary detected
 * type. For any item with a type, getActions puts copy and share first and then appends
 * type-specific actions; many carry a String-to-String function that turns the clipboard text into
 * a result, written inline or as one of the private helpers below. The helpers do plain string
 * work with no parser library: JSON is re-indented character by character and compressed by regex,
 * and phone numbers, emails and card numbers are masked by regex or digit slicing. Transforms that
 * wrap their work in try/catch return the input or a fixed message on failure.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.action;

import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardAction;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardDetectedType;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardItem;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 剪贴板项目操作工厂 — 根据内容类型生成可用操作列表
 */
public class ClipboardActionFactory {

    /**
     * Returns an empty list, not null, when the item or its primary type is null; a new list is
     * built on every call.
     */
    public static List<ClipboardAction> getActions(ClipboardItem item) {
        List<ClipboardAction> actions = new ArrayList<>();
        ClipboardDetectedType type = item != null ? item.getPrimaryType() : null;

        if (type == null) return actions;

        // 通用操作
        actions.add(new ClipboardAction("copy", "复制", null, false,
                input -> input.toString()));
        // Both generic actions pass text through unchanged and, unlike the type-specific ones,
        // pass null as the type argument.
        actions.add(new ClipboardAction("share", "分享", null, false,
                input -> input.toString()));

        // A type not listed falls to default and gets only copy and share.
        switch (type) {
            case TEXT:
            case MULTI_LINE:
                actions.add(new ClipboardAction("trim", "去首尾空格", type, false,
                        input -> input.trim()));
                // \n becomes a space and \r is dropped, so "a\nb" and "a\r\nb" both become "a b".
                actions.add(new ClipboardAction("remove_newlines", "去换行", type, false,
                        input -> input.replace("\n", " ").replace("\r", "")));
                // Case changes use the default locale.
                actions.add(new ClipboardAction("uppercase", "转大写", type, false,
                        input -> input.toUpperCase()));
                actions.add(new ClipboardAction("lowercase", "转小写", type, false,
                        input -> input.toLowerCase()));
                // Counts UTF-16 chars and removes only ' ' for the second figure, so "a b\nc"
                // reports 5 and 4.
                actions.add(new ClipboardAction("char_count", "字数统计", type, false,
                        input -> "字符数: " + input.length() + "\n不含空格: " +
                                input.replace(" ", "").length()));
                actions.add(new ClipboardAction("desensitize", "脱敏处理", type, false,
                        ClipboardActionFactory::desensitizeGeneralText));
                actions.add(new ClipboardAction("apply_template", "模板整理", type, false,
                        ClipboardActionFactory::applySimpleTemplate));
                break;

            case URL:
                // Created without a transform function.
                actions.add(new ClipboardAction("open_url", "打开链接", type, false));
                actions.add(new ClipboardAction("extract_domain", "提取域名", type, false,
                        input -> {
                            try {
                                String domain = input.trim();
                                int start = domain.indexOf("://") + 3;
                                int end = domain.indexOf("/", start);
                                if (end > 0) {
                                    return domain.substring(start, end);
                                }
                                return domain.substring(start);
                            } catch (Exception e) {
                                // Any exception leaves the text as it was.
                                return input;
                            }
                        }));
                actions.add(new ClipboardAction("url_decode", "URL解码", type, false,
                        input -> {
                            try {
                                // Decodes %XX escapes and turns '+' into a space; a malformed
                                // escape throws and the input comes back unchanged.
                                return URLDecoder.decode(input, "UTF-8");
                            } catch (Exception e) {
                                return input;
                            }
                        }));
                actions.add(new ClipboardAction("url_encode", "URL编码", type, false,
                        input -> {
                            try {
                                // Encodes the whole text, so "://" becomes "%3A%2F%2F" and spaces
                                // become '+'.
                                return URLEncoder.encode(input, "UTF-8");
                            } catch (Exception e) {
                                return input;
                            }
                        }));
                // Only prefixes an instruction line; no image is produced here.
                actions.add(new ClipboardAction("generate_qr", "生成二维码", type, false,
                        ClipboardActionFactory::textForQrGeneration));
                break;

            case PHONE:
                actions.add(new ClipboardAction("call_phone", "拨号", type, false));
                actions.add(new ClipboardAction("send_sms", "发短信", type, false));
                actions.add(new ClipboardAction("desensitize", "脱敏", type, false,
                        input -> {
                            // 手机号脱敏：中间四位用*代替
                            String digits = input.replaceAll("\\D", "");
                            // Non-digits are stripped first; with 11 or more digits the fourth to
                            // seventh are masked, "138-1234-5678" → "138****5678", while shorter
                            // input comes back as bare digits with nothing masked.
                            if (digits.length() >= 11) {
                                return digits.substring(0, 3) + "****" + digits.substring(7);
                            }
                            return digits;
                        }));
                break;

            case EMAIL:
                actions.add(new ClipboardAction("send_email", "发邮件", type, false));
                break;

            case JSON:
                actions.add(new ClipboardAction("json_format", "格式化", type, false,
                        ClipboardActionFactory::formatJSON));
                actions.add(new ClipboardAction("json_compress", "压缩", type, false,
                        ClipboardActionFactory::compressJSON));
                actions.add(new ClipboardAction("json_validate", "校验", type, false,
                        input -> {
                            // Only a bracket check; see isJSONValid.
                            boolean valid = isJSONValid(input);
                            return valid ? "✓ JSON格式正确" : "✗ JSON格式错误";
                        }));
                break;

            case IP_ADDRESS:
                actions.add(new ClipboardAction("ip_validate", "校验IP", type, false,
                        ClipboardActionFactory::validateIpText));
                break;

            case DATE_TIME:
                actions.add(new ClipboardAction("timestamp_convert", "时间戳转换", type, false,
                        input -> {
                            try {
                                // Values below 10^12 are taken as seconds and scaled to
                                // milliseconds, so 1700000000 and 1700000000000 give the same
                                // time; output uses the default locale and time zone, and
                                // non-numeric text yields the fixed message.
                                long ts = Long.parseLong(input.trim());
                                // 判断是秒还是毫秒
                                if (ts < 1_000_000_000_000L) ts *= 1000;
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                return sdf.format(new Date(ts));
                            } catch (Exception e) {
                                return "无法识别时间戳";
                            }
                        }));
                break;

            case BANK_CARD:
                actions.add(new ClipboardAction("desensitize", "脱敏", type, false,
                        input -> {
                            String digits = input.replaceAll("\\D", "");
                            // With 10 or more digits only the first and last four stay, "6222 0212
                            // 3456 7890" → "6222 **** **** 7890"; fewer digits come back unmasked.
                            if (digits.length() >= 10) {
                                return digits.substring(0, 4) + " **** **** " +
                                        digits.substring(digits.length() - 4);
                            }
                            return digits;
                        }));
                break;

            case VERIFY_CODE:
                // The list then holds a second action with id "copy", carrying this label and the
                // type; the CODE case does the same.
                actions.add(new ClipboardAction("copy", "复制验证码", type, false));
                break;

            case PRODUCT:
                actions.add(new ClipboardAction("apply_template", "商品模板整理", type, false,
                        ClipboardActionFactory::applyProductTemplate));
                break;

            case CODE:
                actions.add(new ClipboardAction("copy", "复制代码", type, false));
                actions.add(new ClipboardAction("apply_template", "代码模板", type, false,
                        ClipboardActionFactory::applyCodeTemplate));
                break;

            default:
                break;
        }

        return actions;
    }

    // ========== JSON工具方法 ==========

    private static String formatJSON(String input) {
        try {
            // Re-indents by scanning characters outside string literals: after { or [ it breaks
            // the line and indents two more spaces, before } or ] it breaks and dedents, after a
            // comma it breaks, after a colon it adds a space, and other whitespace is dropped;
            // {"a":[1,2]} becomes six lines with "1," and "2" indented four spaces.
            if (input == null) return "";
            // 简单的JSON格式化（不依赖外部库）
            input = input.trim();
            StringBuilder sb = new StringBuilder();
            int indent = 0;
            boolean inString = false;

            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);

                // A quote toggles string mode unless the previous char is a backslash, so \"
                // inside a string does not end it; characters inside strings are copied as they
                // are.
                if (c == '"' && (i == 0 || input.charAt(i - 1) != '\\')) {
                    inString = !inString;
                }

                if (!inString) {
                    switch (c) {
                        case '{':
                        case '[':
                            sb.append(c).append('\n');
                            // An empty pair such as {} comes out as three lines with an indented
                            // blank middle line.
                            indent++;
                            sb.append(getIndent(indent));
                            break;
                        case '}':
                        case ']':
                            sb.append('\n');
                            // Unbalanced input can drive the depth below zero; getIndent then
                            // returns no spaces.
                            indent--;
                            sb.append(getIndent(indent)).append(c);
                            break;
                        case ',':
                            sb.append(c).append('\n').append(getIndent(indent));
                            break;
                        case ':':
                            sb.append(c).append(' ');
                            break;
                        default:
                            if (!Character.isWhitespace(c)) {
                                sb.append(c);
                            }
                            break;
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            // input was already reassigned to its trimmed form, so this fallback is the trimmed
            // text.
            return input; // 格式化失败返回原文
        }
    }

    private static String compressJSON(String input) {
        if (input == null) return "";
        // String literals are matched first and kept whole; whitespace outside them is removed.
        // `{ "a" : "b, c" }` becomes `{"a":"b, c"}`.
        return input.replaceAll("(\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")|\\s+", "$1");
    }

    private static boolean isJSONValid(String input) {
        if (input == null) return false;
        String trimmed = input.trim();
        // Contents are not parsed: only the first and last non-whitespace characters are checked,
        // so "{ a }" counts as valid while text not wrapped in matching {} or [] fails.
        return (trimmed.startsWith("{") && trimmed.endsWith("}"))
                || (trimmed.startsWith("[") && trimmed.endsWith("]"));
    }

    private static String getIndent(int level) {
        StringBuilder sb = new StringBuilder();
        // Two spaces per level; zero or a negative level gives an empty string.
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }

    /** 对文本中的手机号、邮箱做轻量脱敏 */
    private static String desensitizeGeneralText(String input) {
        if (input == null) return "";
        // Any run of 11 digits starting with 1 then 3–9 keeps its first three and last four
        // digits, "13812345678" → "138****5678"; no word boundary is required, so such a run
        // inside a longer number is masked too.
        String out = input.replaceAll("(1[3-9]\\d)(\\d{4})(\\d{4})", "$1****$3");
        out = out.replaceAll("([a-zA-Z0-9._%+-]{1,3})[a-zA-Z0-9._%+-]*@", "$1***@");
        return out;
    }

    private static String applySimpleTemplate(String input) {
        // Trims, then wraps between a header and a footer line; null gives an empty body between
        // them.
        return "———— 剪贴整理 ————\n" + (input != null ? input.trim() : "")
                + "\n———— 完 ————";
    }

    private static String applyProductTemplate(String input) {
        return "【商品信息】\n" + (input != null ? input.trim() : "") + "\n————";
    }

    private static String applyCodeTemplate(String input) {
        // Unlike the other templates the text is not trimmed, keeping indentation and blank lines
        // inside the fence.
        return "```\n" + (input != null ? input : "") + "\n```";
    }

    private static String textForQrGeneration(String input) {
        return "可将下方内容复制后，使用支持「文本生成二维码」的应用或网页工具：\n\n"
                + (input != null ? input.trim() : "");
    }

    private static String validateIpText(String input) {
        if (input == null) return "无效IP";
        String trimmed = input.trim();
        // Any colon is taken as IPv6 and reported without checking.
        if (trimmed.contains(":")) {
            return "IPv6 地址（未做严格校验）";
        }
        String[] parts = trimmed.split("\\.");
        if (parts.length != 4) {
            return "无效IP";
        }
        for (String part : parts) {
            try {
                int val = Integer.parseInt(part.trim());
                if (val < 0 || val > 255) return "无效IP";
            } catch (NumberFormatException e) {
                return "无效IP";
            }
        }
        return "✓ 有效IPv4地址";
    }
}

/*
 * Sorts a piece of clipboard text into one ClipboardDetectedType and collects the values that
 * actions and templates later read from the item's field map. detect trims the text and asks
 * typeOf for the type. typeOf tries its rules in a fixed order, and the first hit wins. detect
 * then builds the ClipboardItem from the untrimmed content, and fillFields adds the url, email,
 * phone and price values it finds, plus fields for some types. The patterns are static and shared,
 * and every call makes its own Matcher, so nothing is kept between calls.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.detector;

import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardDetectedType;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises what a clipboard text is and picks out the values templates use.
 * The first rule that matches decides the type.
 */
public final class ClipboardDetector {

    /**
     * The link stops at whitespace and at the full-width comma and full stop, so a URL followed by
     * Chinese punctuation is cut before the punctuation.
     */
    private static final Pattern URL = Pattern.compile("https?://[^\\s，。]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * Eleven digits starting with 1 and then 3 to 9; the lookarounds refuse a match inside a
     * longer run of digits, so "213812345678" gives no phone.
     */
    private static final Pattern PHONE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
    /**
     * Group 1 is the amount without the currency sign: "¥ 12.50" yields "12.50".
     */
    private static final Pattern PRICE = Pattern.compile("[¥￥]\\s*(\\d+(\\.\\d{1,2})?)");
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
    /**
     * Groups may be empty, so "::1" fits; typeOf adds a colon-count check before trusting this
     * pattern.
     */
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}");
    private static final Pattern DATE = Pattern.compile(
            "\\d{4}[-/年]\\d{1,2}[-/月]\\d{1,2}日?(\\s+\\d{1,2}:\\d{2}(:\\d{2})?)?");
    /**
     * The keyword, then up to ten non-digits, then a 4 to 6 digit code that no further digit
     * follows; group 1 is the code.
     */
    private static final Pattern CODE_IN_TEXT = Pattern.compile("验证码\\D{0,10}(\\d{4,6})(?!\\d)");
    /**
     * Up to three capital letters and 10 to 15 digits, with no letter or digit touching either
     * end; group 1 is the whole number.
     */
    private static final Pattern EXPRESS_NUMBER = Pattern.compile("(?<![A-Za-z0-9])([A-Z]{0,3}\\d{10,15})(?![A-Za-z0-9])");
    /**
     * fillFields takes the first name in this order that the text contains, so the order decides
     * ties.
     */
    private static final String[] EXPRESS_COMPANIES = {"顺丰", "圆通", "中通", "申通", "韵达", "极兔", "京东", "邮政", "EMS", "德邦"};
    /**
     * A hint alone is not enough: typeOf also needs a URL or a price before it calls the text a
     * product.
     */
    private static final Pattern PRODUCT_HINT = Pattern.compile("[¥￥]|价格|券后|包邮|taobao|tmall|jd\\.com|yangkeduo|pinduoduo");
    private static final Pattern ADDRESS_AREA = Pattern.compile("[省市区县]");
    private static final Pattern ADDRESS_PLACE = Pattern.compile("[路街道巷号镇村室栋]|小区");
    /**
     * MULTILINE makes ^ and $ work per line: either a line starts with one of the keywords, or a
     * line ends with ;, { or }.
     */
    private static final Pattern CODE_HINT = Pattern.compile(
            "(^|\\n)\\s*(public |private |class |def |function |import |package |#include|return |const |let |var )|[;{}]\\s*$",
            Pattern.MULTILINE);

    private ClipboardDetector() {
    }

    public static ClipboardItem detect(String content) {
        // A null content throws here; the trimmed text drives detection and fields, while the item
        // keeps the original.
        String text = content.trim();
        ClipboardItem item = new ClipboardItem(content, typeOf(text));
        fillFields(item, text);
        return item;
    }

    private static ClipboardDetectedType typeOf(String text) {
        // Spaces and hyphens are removed only for the phone and bank-card rules, so "6222 0200
        // 1234 5678" counts as 16 digits.
        String digits = text.replaceAll("[\\s-]", "");
        // JSON is checked first so that a JSON body holding a link and a price is not taken for a
        // product.
        if (isJson(text)) return ClipboardDetectedType.JSON;
        // This comes before the URL rule, so a shopping link with a hint word becomes PRODUCT
        // rather than URL.
        if (PRODUCT_HINT.matcher(text).find() && (URL.matcher(text).find() || PRICE.matcher(text).find())) {
            return ClipboardDetectedType.PRODUCT;
        }
        // matches() needs the whole text to be the link; a link inside a sentence falls through to
        // later rules.
        if (URL.matcher(text).matches()) return ClipboardDetectedType.URL;
        if (EMAIL.matcher(text).matches()) return ClipboardDetectedType.EMAIL;
        // An optional 86 or +86 prefix is allowed: "+86 138-1234-5678" becomes "+8613812345678"
        // and matches.
        if (digits.matches("(\\+?86)?1[3-9]\\d{9}")) return ClipboardDetectedType.PHONE;
        // && binds tighter than ||, so an IPv4 shape alone is enough. IPv6 also needs "::" or more
        // than three colon-separated parts, which keeps "12:30:45" (three parts, no "::") out even
        // though the IPV6 pattern would accept it.
        if (IPV4.matcher(text).matches() || (text.contains("::") || text.split(":").length > 3) && IPV6.matcher(text).matches()) {
            return ClipboardDetectedType.IP_ADDRESS;
        }
        // A bare run of exactly 10 or 13 digits counts as a date/time. An 11-digit mobile number
        // has already been taken by the phone rule.
        if (text.matches("\\d{10}|\\d{13}") || DATE.matcher(text).matches()) return ClipboardDetectedType.DATE_TIME;
        // Any bare 4 to 6 digit text, such as "1234", is a code, as is longer text containing the
        // code keyword.
        if (text.matches("\\d{4,6}") || CODE_IN_TEXT.matcher(text).find()) return ClipboardDetectedType.VERIFY_CODE;
        // Sixteen to nineteen digits after stripping separators; a 13-digit run was already
        // claimed as a date/time above.
        if (digits.matches("\\d{16,19}")) return ClipboardDetectedType.BANK_CARD;
        // Needs both a keyword and a number shape, so a bare long number is not taken as a
        // tracking number.
        if ((text.contains("快递") || text.contains("单号") || text.contains("运单")) && EXPRESS_NUMBER.matcher(text).find()) {
            return ClipboardDetectedType.EXPRESS;
        }
        // Needs an area character and a place character, and at most 120 characters, so long prose
        // with those characters is not taken as an address.
        if (ADDRESS_AREA.matcher(text).find() && ADDRESS_PLACE.matcher(text).find() && text.length() <= 120) {
            return ClipboardDetectedType.ADDRESS;
        }
        if (CODE_HINT.matcher(text).find()) return ClipboardDetectedType.CODE;
        // Only reached when no earlier rule fits, including the code hints.
        if (text.contains("\n")) return ClipboardDetectedType.MULTI_LINE;
        return ClipboardDetectedType.TEXT;
    }

    /**
     * Parsing is tried only when the brackets enclose the whole text; a parse error such as "{not
     * json}" is caught and gives false.
     */
    private static boolean isJson(String text) {
        try {
            if (text.startsWith("{") && text.endsWith("}")) {
                new JSONObject(text);
                return true;
            }
            if (text.startsWith("[") && text.endsWith("]")) {
                new JSONArray(text);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static void fillFields(ClipboardItem item, String text) {
        // "content" holds the trimmed text, and the four keys below are tried for every type. A
        // key is absent when nothing matched, and the template then keeps its placeholder.
        item.getFields().put("content", text);
        put(item, "url", URL.matcher(text), 0);
        put(item, "email", EMAIL.matcher(text), 0);
        // First one space or hyphen between digits is dropped, then a leading 86 or +86 before a
        // mobile number: "+86 138-1234-5678" ends as "13812345678".
        put(item, "phone", PHONE.matcher(text.replaceAll("(?<=\\d)[\\s-](?=\\d)", "")
                .replaceAll("(?<!\\d)\\+?86(?=1[3-9]\\d{9}(?!\\d))", "")), 0);
        // Group 1, so the price field holds the number without the currency sign.
        put(item, "price", PRICE.matcher(text), 1);
        switch (item.getPrimaryType()) {
            case VERIFY_CODE:
                Matcher code = CODE_IN_TEXT.matcher(text);
                // Without the keyword the type came from a bare 4 to 6 digit text, so the whole
                // text is the code.
                item.getFields().put("code", code.find() ? code.group(1) : text);
                break;
            case EXPRESS:
                put(item, "number", EXPRESS_NUMBER.matcher(text), 1);
                // Only the first contained company is stored; with none, "company" stays unset.
                for (String company : EXPRESS_COMPANIES) {
                    if (text.contains(company)) {
                        item.getFields().put("company", company);
                        break;
                    }
                }
                break;
            case ADDRESS:
                // Any mobile number is cut out of the address, so "王五 13812345678 某某路1号" keeps
                // only the name and place.
                item.getFields().put("address", PHONE.matcher(text).replaceAll("").trim());
                break;
            default:
                break;
        }
    }

    /**
     * Only the first match is used, and nothing is stored when there is none.
     */
    private static void put(ClipboardItem item, String key, Matcher matcher, int group) {
        if (matcher.find()) item.getFields().put(key, matcher.group(group));
    }
}

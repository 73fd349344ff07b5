/*
 * Builds a fixed list of named text styles once, when the class loads, and converts plain text
 * into each style's Unicode look. A static block calls the add methods in a fixed order. Each add
 * method creates a Style holding a display name, a category label, a hand-written sample and a
 * Converter, then appends it to the shared list. The converters come from five factory helpers
 * (per-character map lookup, whole-string wrap, a combining mark after each non-whitespace code
 * point, a per-character bracket wrap, and a separator between code points), plus one inline
 * reverse-and-flip lambda. Callers read the list whole or filtered by category, then call
 * Style.convert on their input.
 */
package com.zenviria.workshop.newui.laboratory.fancytext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 花式文字引擎：将普通文字转换为各种 Unicode 变体样式。
 */
public class FancyTextEngine {

    // 样式分类名称
    public static final String CAT_FANCY = "花式";
    /**
     * Category labels are matched with equals in getStylesByCategory, so a style is listed only
     * under the exact string it was registered with.
     */
    public static final String CAT_BOLD = "粗体";
    public static final String CAT_SYMBOL = "符号";
    public static final String CAT_BUBBLE = "气泡";
    public static final String CAT_CUTE = "可爱";
    public static final String CAT_FRAME = "边框包围";
    public static final String CAT_SPECIAL = "特殊效果";

    /**
     * 转换器接口
     */
    public interface Converter {
        /**
         * Most converters here call methods on the input, so a null text throws
         * NullPointerException. wrapConverter instead concatenates it, and so inserts the word
         * null between prefix and suffix.
         */
        String convert(String text);
    }

    /**
     * 样式定义
     */
    public static class Style {
        /**
         * name is not unique: 书名号 is registered once under the symbol category and once under the
         * frame category, so a name alone does not identify a style.
         */
        public final String name;
        public final String category;
        /**
         * sample is a preview typed by hand for the word Hello. The converter does not produce it,
         * so changing a converter leaves the preview as it was.
         */
        public final String sample;
        /**
         * Private, so callers reach the conversion only through convert.
         */
        private final Converter converter;

        /**
         * Package-private, so in this file Style instances are made only by the add methods during
         * static initialisation.
         */
        Style(String name, String category, String sample, Converter converter) {
            this.name = name;
            this.category = category;
            this.sample = sample;
            this.converter = converter;
        }

        /**
         * The output length can differ from the input: mapped letters may take two chars, and wrap
         * styles add prefixes and suffixes.
         */
        public String convert(String input) {
            return converter.convert(input);
        }
    }

    // 所有样式列表
    private static final List<Style> ALL_STYLES = new ArrayList<>();

    static {
        // ─── 花式文字（数学变体） ───────────────────────────────
        addMathBoldStyle(); // 粗体数学
        // Each call appends to ALL_STYLES, which is already set because its field initializer sits
        // above this static block and static initializers run in source order. The order of these
        // calls is the order getAllStyles returns, and it also fixes the order of getCategories.
        addMathBoldItalicStyle(); // 粗斜体
        addMathItalicStyle(); // 斜体
        addScriptStyle(); // 手写体
        addScriptBoldStyle(); // 粗手写体
        addFrakturStyle(); // 哥特体/花体
        addFrakturBoldStyle(); // 粗哥特体
        addDoubleStruckStyle(); // 空心体/双线体
        addMonospaceStyle(); // 等宽数学

        // ─── Unicode 样式 ────────────────────────────────────
        addSansSerifStyle(); // 无衬线
        addSansSerifBoldStyle(); // 无衬线粗体
        addSansSerifItalicStyle(); // 无衬线斜体
        addCircledStyle(); // 圈字母
        addNegativeCircledStyle(); // 负圈字母
        addSquaredStyle(); // 方框字母
        addNegativeSquaredStyle(); // 负方框字母
        addFullwidthStyle(); // 全角

        // ─── 装饰文字 ────────────────────────────────────
        addUnderlineStyle(); // 下划线
        addStrikethroughStyle(); // 删除线
        addDoubleUnderlineStyle(); // 双下划线
        addOverlineStyle(); // 上划线
        addDecoratedWrapStyles(); // 修饰线两侧

        // ─── 可爱文字 ──────────────────────────────────────
        addCuteStyles();

        // ─── 边框文字 ──────────────────────────────────────
        addFrameStyles();

        // ─── 特殊效果 ────────────────────────────────────
        addSpecialEffects();

        // ─── 上标文字 ────────────────────────────────────
        addSuperscriptStyle();

        // ─── 小型大写字母 ────────────────────────────────────
        addSmallCapsStyle();
    }

    /**
     * Returns the shared list itself rather than a copy, so a change made by one caller is seen by
     * every other caller and by both category queries.
     */
    public static List<Style> getAllStyles() {
        return ALL_STYLES;
    }

    /**
     * Keeps each category the first time it appears in list order. With the present add order the
     * result is 粗体, 花式, 气泡, 符号, 可爱, 边框包围, 特殊效果, because the first style added is bold and the
     * third is the first fancy one.
     */
    public static List<String> getCategories() {
        List<String> cats = new ArrayList<>();
        for (Style s : ALL_STYLES) {
            if (!cats.contains(s.category)) {
                cats.add(s.category);
            }
        }
        return cats;
    }

    /**
     * Returns a new list in registration order. An unknown or misspelled category gives an empty
     * list, and so does a null cat, since equals on a non-null category returns false for null.
     */
    public static List<Style> getStylesByCategory(String cat) {
        List<Style> result = new ArrayList<>();
        for (Style s : ALL_STYLES) {
            if (s.category.equals(cat)) {
                result.add(s);
            }
        }
        return result;
    }

    // ─── 辅助方法 ────────────────────────────────────────────

    /**
     * 构建字母映射：A-Z → startUpper+i, a-z → startLower+i, 0-9 → startDigit+i
     */
    private static Map<Character, String> buildAlphaMap(int startUpper, int startLower, int startDigit) {
        // LinkedHashMap keeps insertion order, but mapConverter only does lookups and never
        // depends on that order.
        Map<Character, String> map = new LinkedHashMap<>();
        for (int i = 0; i < 26; i++) {
            // Character.toChars returns a surrogate pair for values above 0xFFFF, so each mapped
            // value may be two chars long. Example: with startUpper 0x1D400, 'C' is i = 2 and maps
            // to code point 0x1D402.
            map.put((char) ('A' + i), new String(Character.toChars(startUpper + i)));
            map.put((char) ('a' + i), new String(Character.toChars(startLower + i)));
        }
        // A negative startDigit means no digit run is mapped. Digits then have no entry and pass
        // through mapConverter unchanged.
        if (startDigit >= 0) {
            for (int i = 0; i < 10; i++) {
                map.put((char) ('0' + i), new String(Character.toChars(startDigit + i)));
            }
        }
        return map;
    }

    /**
     * 字符映射转换
     */
    private static Converter mapConverter(Map<Character, String> mapping) {
        // Walks UTF-16 chars, not code points, so only single-char keys can match. Any char
        // without an entry is copied as it is, including each half of an input surrogate pair, so
        // such pairs come out intact and in order.
        return input -> {
            StringBuilder sb = new StringBuilder();
            for (char c : input.toCharArray()) {
                String m = mapping.get(c);
                sb.append(m != null ? m : String.valueOf(c));
            }
            return sb.toString();
        };
    }

    /**
     * 包裹前后缀（整串）
     */
    private static Converter wrapConverter(String prefix, String suffix) {
        // Wraps the whole input once; an empty input yields just prefix followed by suffix.
        return input -> prefix + input + suffix;
    }

    /**
     * 组合字符叠加（对每个非空白字符追加组合字符）
     */
    private static Converter combiningConverter(String combiningChar) {
        // Advances by code point, so an input surrogate pair gets one mark after the whole pair
        // instead of a mark between its halves.
        return input -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < input.length(); ) {
                int cp = input.codePointAt(i);
                sb.appendCodePoint(cp);
                // Whitespace, including line breaks, gets no mark, so the gaps between words stay
                // plain. Example: "a b" becomes a, mark, space, b, mark.
                if (!Character.isWhitespace(cp)) {
                    sb.append(combiningChar);
                }
                i += Character.charCount(cp);
            }
            return sb.toString();
        };
    }

    /**
     * 每个非空白字符独立包裹前后缀
     */
    private static Converter perCharWrapConverter(String prefix, String suffix, String sep) {
        // Each non-whitespace code point becomes prefix + character + suffix. Each whitespace code
        // point is replaced by one plain space, so tabs and newlines also become spaces.
        return input -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < input.length(); ) {
                int cp = input.codePointAt(i);
                if (Character.isWhitespace(cp)) {
                    sb.append(' ');
                } else {
                    // sep is added only between two wrapped characters: it is skipped at the start
                    // and right after a space. The check reads the builder's last char, so a
                    // suffix ending in a space would also suppress sep. Example: "ab c" with [, ],
                    // - gives [a]-[b] [c].
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                        sb.append(sep);
                    }
                    sb.append(prefix).appendCodePoint(cp).append(suffix);
                }
                i += Character.charCount(cp);
            }
            return sb.toString();
        };
    }

    /**
     * 字符间插入分隔符
     */
    private static Converter spacedConverter(String sep) {
        // sep goes before every code point except the first. i is a char index and is zero only
        // for the first code point, so surrogate pairs stay whole. Whitespace counts like any
        // character: "a b" with ♡ gives a♡ ♡b. Empty input returns an empty string.
        return input -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < input.length(); ) {
                int cp = input.codePointAt(i);
                if (i > 0)
                    sb.append(sep);
                sb.appendCodePoint(cp);
                i += Character.charCount(cp);
            }
            return sb.toString();
        };
    }

    // ─── 花式文字（数学变体） ──────────────────────────────────

    private static void addMathBoldStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D400, 0x1D41A, 0x1D7CE);
        // Registered under CAT_BOLD even though the static block groups it with the fancy calls.
        // The category argument, not the grouping of calls, decides where a style is listed.
        ALL_STYLES.add(new Style("粗体", CAT_BOLD, "𝐇𝐞𝐥𝐥𝐨", mapConverter(m)));
    }

    private static void addMathBoldItalicStyle() {
        // -1 leaves digits unmapped, so they appear unstyled in the output.
        Map<Character, String> m = buildAlphaMap(0x1D468, 0x1D482, -1);
        ALL_STYLES.add(new Style("粗斜体", CAT_BOLD, "𝑯𝒆𝒍𝒍𝒐", mapConverter(m)));
    }

    private static void addMathItalicStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D434, 0x1D44E, -1);
        // This put runs after buildAlphaMap, so it overwrites the offset-computed entry for h.
        // Building the map after the override would bring the offset value back.
        m.put('h', "ℎ"); // h 的斜体有特殊码位
        ALL_STYLES.add(new Style("斜体", CAT_FANCY, "𝐻𝑒𝑙𝑙𝑜", mapConverter(m)));
    }

    private static void addScriptStyle() {
        // The same pattern follows: the map is built by offset first, and each put below then
        // replaces one computed entry.
        Map<Character, String> m = buildAlphaMap(0x1D49C, 0x1D4B6, -1);
        // 覆盖部分不存在于 U+1D49C 块的字符
        m.put('B', "ℬ");
        m.put('E', "ℰ");
        m.put('F', "ℱ");
        m.put('H', "ℋ");
        m.put('I', "ℐ");
        m.put('L', "ℒ");
        m.put('M', "ℳ");
        m.put('R', "ℛ");
        m.put('e', "ℯ");
        m.put('g', "ℊ");
        m.put('o', "ℴ");
        // The sample uses the override values for H, e and o, which matches what this converter
        // produces for Hello.
        ALL_STYLES.add(new Style("手写体", CAT_FANCY, "ℋℯ𝓁𝓁ℴ", mapConverter(m)));
    }

    private static void addScriptBoldStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D4D0, 0x1D4EA, -1);
        ALL_STYLES.add(new Style("粗手写体", CAT_BOLD, "𝓗𝓮𝓵𝓵𝓸", mapConverter(m)));
    }

    private static void addFrakturStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D504, 0x1D51E, -1);
        // Fraktur 部分字符在 Letterlike 块
        m.put('C', "ℭ");
        m.put('H', "ℌ");
        m.put('I', "ℑ");
        m.put('R', "ℜ");
        m.put('Z', "ℨ");
        ALL_STYLES.add(new Style("哥特体", CAT_FANCY, "ℌ𝔢𝔩𝔩𝔬", mapConverter(m)));
    }

    private static void addFrakturBoldStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D56C, 0x1D586, -1);
        ALL_STYLES.add(new Style("粗哥特体", CAT_BOLD, "𝕳𝖊𝖑𝖑𝖔", mapConverter(m)));
    }

    private static void addDoubleStruckStyle() {
        // The third argument maps digits as well; the seven capital overrides below then replace
        // offset values.
        Map<Character, String> m = buildAlphaMap(0x1D538, 0x1D552, 0x1D7D8);
        // Double-struck 部分字符在 Letterlike 块
        m.put('C', "ℂ");
        m.put('H', "ℍ");
        m.put('N', "ℕ");
        m.put('P', "ℙ");
        m.put('Q', "ℚ");
        m.put('R', "ℝ");
        m.put('Z', "ℤ");
        ALL_STYLES.add(new Style("空心体", CAT_FANCY, "ℍ𝕖𝕝𝕝𝕠", mapConverter(m)));
    }

    private static void addMonospaceStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D670, 0x1D68A, 0x1D7F6);
        ALL_STYLES.add(new Style("等宽体", CAT_FANCY, "𝙷𝚎𝚕𝚕𝚘", mapConverter(m)));
    }

    // ─── Unicode 样式 ────────────────────────────────────────

    private static void addSansSerifStyle() {
        // Sans-serif and sans-serif bold map digits. Sans-serif italic passes -1 and leaves digits
        // plain.
        Map<Character, String> m = buildAlphaMap(0x1D5A0, 0x1D5BA, 0x1D7E2);
        ALL_STYLES.add(new Style("无衬线", CAT_FANCY, "𝖧𝖾𝗅𝗅𝗈", mapConverter(m)));
    }

    private static void addSansSerifBoldStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D5D4, 0x1D5EE, 0x1D7EC);
        ALL_STYLES.add(new Style("无衬线粗体", CAT_BOLD, "𝗛𝗲𝗹𝗹𝗼", mapConverter(m)));
    }

    private static void addSansSerifItalicStyle() {
        Map<Character, String> m = buildAlphaMap(0x1D608, 0x1D622, -1);
        ALL_STYLES.add(new Style("无衬线斜体", CAT_FANCY, "𝘏𝘦𝘭𝘭𝘰", mapConverter(m)));
    }

    private static void addCircledStyle() {
        // Built by hand rather than with buildAlphaMap because the digit run starts at 1, not at
        // 0.
        Map<Character, String> m = new LinkedHashMap<>();
        for (int i = 0; i < 26; i++) {
            m.put((char) ('A' + i), new String(Character.toChars(0x24B6 + i)));
            m.put((char) ('a' + i), new String(Character.toChars(0x24D0 + i)));
        }
        // Digits 1 to 9 are offsets from one base: '1' (i = 1) gives 0x2460 and '9' gives 0x2460 +
        // 8 = 0x2468. '0' lies outside that run and is set separately below.
        for (int i = 1; i <= 9; i++)
            m.put((char) ('0' + i), new String(Character.toChars(0x2460 + i - 1)));
        m.put('0', "⓪");
        ALL_STYLES.add(new Style("圆圈字母", CAT_BUBBLE, "Ⓗⓔⓛⓛⓞ", mapConverter(m)));
    }

    private static void addNegativeCircledStyle() {
        Map<Character, String> m = new LinkedHashMap<>();
        for (int i = 0; i < 26; i++) {
            m.put((char) ('A' + i), new String(Character.toChars(0x1F150 + i)));
            // Small letters reuse the capital offsets, so case is lost: "hi" and "HI" give the
            // same output. No digits are mapped, so they pass through.
            m.put((char) ('a' + i), new String(Character.toChars(0x1F150 + i))); // 小写也转大写负圈
        }
        ALL_STYLES.add(new Style("黑底圆圈", CAT_BUBBLE, "🅗🅔🅛🅛🅞", mapConverter(m)));
    }

    private static void addSquaredStyle() {
        Map<Character, String> m = new LinkedHashMap<>();
        for (int i = 0; i < 26; i++) {
            m.put((char) ('A' + i), new String(Character.toChars(0x1F130 + i)));
            // As in the negative circled style, both cases share one run and digits are left
            // unmapped.
            m.put((char) ('a' + i), new String(Character.toChars(0x1F130 + i))); // 小写也转大写方框
        }
        ALL_STYLES.add(new Style("方框字母", CAT_BUBBLE, "🄷🄴🄻🄻🄾", mapConverter(m)));
    }

    private static void addNegativeSquaredStyle() {
        Map<Character, String> m = new LinkedHashMap<>();
        for (int i = 0; i < 26; i++) {
            m.put((char) ('A' + i), new String(Character.toChars(0x1F170 + i)));
            // Same shape as the two styles above: both cases share one run, and there are no
            // digits.
            m.put((char) ('a' + i), new String(Character.toChars(0x1F170 + i)));
        }
        ALL_STYLES.add(new Style("黑底方框", CAT_BUBBLE, "🅷🅴🅻🅻🅾", mapConverter(m)));
    }

    private static void addFullwidthStyle() {
        Map<Character, String> m = new LinkedHashMap<>();
        for (int i = 0; i < 26; i++) {
            // Capitals and small letters have separate runs, so case is kept, unlike the bubble
            // styles; digits come from a third run.
            m.put((char) ('A' + i), new String(Character.toChars(0xFF21 + i)));
            m.put((char) ('a' + i), new String(Character.toChars(0xFF41 + i)));
        }
        for (int i = 0; i < 10; i++)
            m.put((char) ('0' + i), new String(Character.toChars(0xFF10 + i)));
        ALL_STYLES.add(new Style("全角", CAT_FANCY, "Ｈｅｌｌｏ", mapConverter(m)));
    }

    // ─── 装饰文字 ────────────────────────────────────────────

    private static void addUnderlineStyle() {
        // The four line styles differ only in the combining mark passed to combiningConverter.
        ALL_STYLES.add(new Style("下划线", CAT_SYMBOL, "H̲e̲l̲l̲o̲", combiningConverter("\u0332")));
    }

    private static void addStrikethroughStyle() {
        ALL_STYLES.add(new Style("删除线", CAT_SYMBOL, "H̶e̶l̶l̶o̶", combiningConverter("\u0336")));
    }

    private static void addDoubleUnderlineStyle() {
        ALL_STYLES.add(new Style("双下划线", CAT_SYMBOL, "H̳e̳l̳l̳o̳", combiningConverter("\u0333")));
    }

    private static void addOverlineStyle() {
        ALL_STYLES.add(new Style("上划线", CAT_SYMBOL, "H̅e̅l̅l̅o̅", combiningConverter("\u0305")));
    }

    /**
     * Each style wraps the whole string once. The spaces inside a prefix or suffix are part of the
     * decoration, so input that already has leading or trailing spaces ends up with two.
     */
    private static void addDecoratedWrapStyles() {
        // 装饰线两侧包裹
        ALL_STYLES.add(new Style("星彡", CAT_SYMBOL, "★彡 Hello 彡★", wrapConverter("★彡 ", " 彡★")));
        ALL_STYLES.add(new Style("书名号", CAT_SYMBOL, "『Hello』", wrapConverter("『", "』")));
        ALL_STYLES.add(new Style("方头括号", CAT_SYMBOL, "【Hello】", wrapConverter("【", "】")));
        ALL_STYLES.add(new Style("白方头括号", CAT_SYMBOL, "〖Hello〗", wrapConverter("〖", "〗")));
        ALL_STYLES.add(new Style("花边", CAT_SYMBOL, "꧁Hello꧂", wrapConverter("꧁", "꧂")));
        ALL_STYLES.add(new Style("藤蔓", CAT_SYMBOL, "༺Hello༻", wrapConverter("༺", "༻")));
        ALL_STYLES.add(new Style("波浪线", CAT_SYMBOL, "•°¯`•• Hello ••´¯°•", wrapConverter("•°¯`•• ", " ••´¯°•")));
        ALL_STYLES.add(new Style("音柱", CAT_SYMBOL, "▁▂▃▅▆▇█ Hello █▇▆▅▃▂▁", wrapConverter("▁▂▃▅▆▇█ ", " █▇▆▅▃▂▁")));
        ALL_STYLES.add(new Style("小花", CAT_SYMBOL, "✿ Hello ✿", wrapConverter("✿ ", " ✿")));
        ALL_STYLES.add(new Style("星星", CAT_SYMBOL, "☆ Hello ☆", wrapConverter("☆ ", " ☆")));
        ALL_STYLES.add(new Style("音符", CAT_SYMBOL, "♪ Hello ♪", wrapConverter("♪ ", " ♪")));
        ALL_STYLES.add(new Style("旋律", CAT_SYMBOL, "·.¸¸.·♩♪♫ Hello ♫♪♩·.¸¸.·", wrapConverter("·.¸¸.·♩♪♫ ", " ♫♪♩·.¸¸.·")));
        ALL_STYLES.add(new Style("闪电", CAT_SYMBOL, "⚡ Hello ⚡", wrapConverter("⚡ ", " ⚡")));
        ALL_STYLES.add(new Style("星光书名号", CAT_SYMBOL, "『✦ Hello ✦』", wrapConverter("『✦ ", " ✦』")));
        ALL_STYLES.add(new Style("闪闪", CAT_SYMBOL, "✧･ﾟ Hello ﾟ･✧", wrapConverter("✧･ﾟ ", " ﾟ･✧")));
        ALL_STYLES.add(new Style("斜角", CAT_SYMBOL, "◤ Hello ◢", wrapConverter("◤ ", " ◢")));
    }

    // ─── 可爱文字 ────────────────────────────────────────────

    private static void addCuteStyles() {
        // 字符间插入分隔
        ALL_STYLES.add(new Style("爱心间", CAT_CUTE, "H♡e♡l♡l♡o", spacedConverter("♡")));
        // 两侧装饰
        ALL_STYLES.add(new Style("花痴脸", CAT_CUTE, "(｡♥‿♥｡) Hello", wrapConverter("(｡♥‿♥｡) ", "")));
        // Face styles pass an empty suffix: the text follows the face after one space, and nothing
        // is added after the text.
        ALL_STYLES.add(new Style("小熊", CAT_CUTE, "ʕ•ᴥ•ʔ Hello", wrapConverter("ʕ•ᴥ•ʔ ", "")));
        ALL_STYLES.add(new Style("笑脸", CAT_CUTE, "(◕‿◕) Hello", wrapConverter("(◕‿◕) ", "")));
        ALL_STYLES.add(new Style("欢呼", CAT_CUTE, "٩(◕‿◕)۶ Hello", wrapConverter("٩(◕‿◕)۶ ", "")));
        ALL_STYLES.add(new Style("小猫", CAT_CUTE, "(=^･ω･^=) Hello", wrapConverter("(=^･ω･^=) ", "")));
        ALL_STYLES.add(new Style("猫爪", CAT_CUTE, "ฅ^•ﻌ•^ฅ Hello", wrapConverter("ฅ^•ﻌ•^ฅ ", "")));
        ALL_STYLES.add(new Style("害羞", CAT_CUTE, "(*´∀`*) Hello", wrapConverter("(*´∀`*) ", "")));
        ALL_STYLES.add(new Style("抱抱", CAT_CUTE, "(づ｡◕‿‿◕｡)づ Hello", wrapConverter("(づ｡◕‿‿◕｡)づ ", "")));
        // 字符间插入分隔
        ALL_STYLES.add(new Style("花间", CAT_CUTE, "H✿e✿l✿l✿o", spacedConverter("✿")));
        ALL_STYLES.add(new Style("星间", CAT_CUTE, "H☆e☆l☆l☆o", spacedConverter("☆")));
        ALL_STYLES.add(new Style("樱花间", CAT_CUTE, "H🌸e🌸l🌸l🌸o", spacedConverter("🌸")));
        // 两侧装饰
        ALL_STYLES.add(new Style("爱心", CAT_CUTE, "💕 Hello 💕", wrapConverter("💕 ", " 💕")));
        ALL_STYLES.add(new Style("彩虹", CAT_CUTE, "🌈 Hello 🌈", wrapConverter("🌈 ", " 🌈")));
        ALL_STYLES.add(new Style("脚印", CAT_CUTE, "🐾 Hello 🐾", wrapConverter("🐾 ", " 🐾")));
    }

    // ─── 边框文字 ────────────────────────────────────────────

    private static void addFrameStyles() {
        // 每个字符独立装饰
        ALL_STYLES.add(new Style("方括号", CAT_FRAME, "[H][e][l][l][o]", perCharWrapConverter("[", "]", "")));
        // Each character is wrapped separately, and the input's spaces stay between groups, so "hi
        // you" becomes [h][i] [y][o][u].
        ALL_STYLES.add(new Style("粗括号", CAT_FRAME, "【H】【e】【l】【l】【o】", perCharWrapConverter("【", "】", "")));
        ALL_STYLES.add(new Style("圆括号", CAT_FRAME, "(H)(e)(l)(l)(o)", perCharWrapConverter("(", ")", "")));
        ALL_STYLES.add(new Style("龟甲括号", CAT_FRAME, "〔H〕〔e〕〔l〕〔l〕〔o〕", perCharWrapConverter("〔", "〕", "")));
        ALL_STYLES.add(new Style("直角引号", CAT_FRAME, "「H」「e」「l」「l」「o」", perCharWrapConverter("「", "」", "")));
        ALL_STYLES.add(new Style("双直角引号", CAT_FRAME, "『H』『e』『l』『l』『o』", perCharWrapConverter("『", "』", "")));
        // Shares its name with the symbol-category 书名号 style but uses other brackets and wraps
        // each character instead of the whole string.
        ALL_STYLES.add(new Style("书名号", CAT_FRAME, "《H》《e》《l》《l》《o》", perCharWrapConverter("《", "》", "")));
        // 字符间插入分隔
        ALL_STYLES.add(new Style("竖线分隔", CAT_FRAME, "H┃e┃l┃l┃o", spacedConverter("┃")));
        ALL_STYLES.add(new Style("圆点分隔", CAT_FRAME, "H·e·l·l·o", spacedConverter("·")));
        ALL_STYLES.add(new Style("方块分隔", CAT_FRAME, "H♦e♦l♦l♦o", spacedConverter("♦")));
    }

    // ─── 特殊效果 ────────────────────────────────────────────

    private static void addSpecialEffects() {
        // 字符间插入空格
        ALL_STYLES.add(new Style("宽松间距", CAT_SPECIAL, "H e l l o",
                spacedConverter(" ")));
        // 组合字符叠加
        ALL_STYLES.add(new Style("波浪穿过", CAT_SPECIAL, "H̴e̴l̴l̴o̴", combiningConverter("\u0334")));
        // A mark is added after each non-whitespace code point, including combining marks already
        // in the input, since those are not whitespace.
        ALL_STYLES.add(new Style("短斜线", CAT_SPECIAL, "H̷e̷l̷l̷o̷", combiningConverter("\u0337")));
        ALL_STYLES.add(new Style("斜杠划掉", CAT_SPECIAL, "H̸e̸l̸l̸o̸", combiningConverter("\u0338")));
        ALL_STYLES.add(new Style("圆圈包围", CAT_SPECIAL, "H⃝e⃝l⃝l⃝o⃝", combiningConverter("\u20DD")));
        ALL_STYLES.add(new Style("禁止符", CAT_SPECIAL, "H⃠e⃠l⃠l⃠o⃠", combiningConverter("\u20E0")));
        ALL_STYLES.add(new Style("乱码光环", CAT_SPECIAL, "H҉e҉l҉l҉o҉", combiningConverter("\u0489")));
        ALL_STYLES.add(new Style("下方叉号", CAT_SPECIAL, "H͓e͓l͓l͓o͓", combiningConverter("\u0353")));
        ALL_STYLES.add(new Style("下方两点", CAT_SPECIAL, "H̤e̤l̤l̤o̤", combiningConverter("\u0324")));
        // 翻转文字
        ALL_STYLES.add(new Style("翻转", CAT_SPECIAL, "ollǝH", text -> {
            // 镜像映射
            Map<Character, String> mirror = new LinkedHashMap<>();
            // The lookup map is rebuilt on every call. Each of the 26 positions in both flip
            // strings must be a single char for charAt(i) to line up with the letter at i.
            String lower = "abcdefghijklmnopqrstuvwxyz";
            String mirrored = "ɐqɔpǝɟƃɥᴉɾʞlɯuodbɹsʇnʌʍxʎz";
            for (int i = 0; i < 26; i++) {
                mirror.put(lower.charAt(i), String.valueOf(mirrored.charAt(i)));
            }
            // A-Z 大写
            String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String upperMirror = "∀ꓭƆᗡƎℲ⅁HIſꓘ˥WNOԀΌᴚS⊥∩ΛMX⅄Z";
            for (int i = 0; i < 26; i++) {
                mirror.put(upper.charAt(i), String.valueOf(upperMirror.charAt(i)));
            }
            StringBuilder sb = new StringBuilder();
            // Walking from the last char reverses the text: "Hi" visits i, then H, and yields
            // flipped i followed by flipped H.
            for (int i = text.length() - 1; i >= 0; i--) {
                char c = text.charAt(i);
                // 倒序 + 镜像替换
                String r = mirror.get(c);
                // Characters with no mirror entry, such as digits and punctuation, are copied
                // unchanged.
                if (r == null)
                    r = String.valueOf(c);
                // 代理对（如 emoji）整体保留原顺序
                if (Character.isLowSurrogate(c) && i > 0 && Character.isHighSurrogate(text.charAt(i - 1)))
                    r = text.substring(--i, i + 2);
                // When c ends a surrogate pair, r becomes the pair in its original order, and the
                // extra decrement skips the high half so the pair is neither split nor reversed. A
                // low surrogate with no high surrogate before it is copied on its own.
                sb.append(r);
            }
            return sb.toString();
        }));
    }

    // ─── 上标文字 ────────────────────────────────────────────

    private static void addSuperscriptStyle() {
        Map<Character, String> m = new LinkedHashMap<>();
        // Small and capital letters share one superscript set, so case is lost. Each of the 26
        // positions must be a single char for charAt(i) to line up.
        String superChars = "ᵃᵇᶜᵈᵉᶠᵍʰⁱʲᵏˡᵐⁿᵒᵖᵠʳˢᵗᵘᵛʷˣʸᶻ";
        for (int i = 0; i < 26; i++) {
            String s = String.valueOf(superChars.charAt(i));
            m.put((char) ('a' + i), s);
            m.put((char) ('A' + i), s);
        }
        // Digits are mapped from literal values rather than offsets. Other characters, such as
        // punctuation, have no entry and pass through.
        m.put('0', "⁰");
        m.put('1', "¹");
        m.put('2', "²");
        m.put('3', "³");
        m.put('4', "⁴");
        m.put('5', "⁵");
        m.put('6', "⁶");
        m.put('7', "⁷");
        m.put('8', "⁸");
        m.put('9', "⁹");
        // The sample is all lower case because H and h map to the same entry.
        ALL_STYLES.add(new Style("上标", CAT_FANCY, "ʰᵉˡˡᵒ", mapConverter(m)));
    }

    // ─── 小型大写字母 ────────────────────────────────────────

    private static void addSmallCapsStyle() {
        Map<Character, String> m = new LinkedHashMap<>();
        // Capitals map to themselves through smallCapsUpper, so only small letters change: Hello
        // becomes H followed by four small-capital letters, as the sample shows.
        String smallCaps = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";
        String smallCapsUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 26; i++) {
            // The key comes from a literal alphabet, and at each i it equals (char) ('a' + i).
            m.put("abcdefghijklmnopqrstuvwxyz".charAt(i), String.valueOf(smallCaps.charAt(i)));
            m.put((char) ('A' + i), String.valueOf(smallCapsUpper.charAt(i)));
        }
        ALL_STYLES.add(new Style("小型大写", CAT_FANCY, "Hᴇʟʟᴏ", mapConverter(m)));
    }
}

package com.zenviria.workshop.newui.laboratory.other;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 国际摩斯码：字母之间一个空格，单词之间 " / "。字符集与 DialogUtils.isValidMorseInput 一致。
 */
public final class MorseCode {

    private static final String[] TABLE = {
            "A", ".-", "B", "-...", "C", "-.-.", "D", "-..", "E", ".", "F", "..-.", "G", "--.",
            "H", "....", "I", "..", "J", ".---", "K", "-.-", "L", ".-..", "M", "--", "N", "-.",
            "O", "---", "P", ".--.", "Q", "--.-", "R", ".-.", "S", "...", "T", "-", "U", "..-",
            "V", "...-", "W", ".--", "X", "-..-", "Y", "-.--", "Z", "--..",
            "0", "-----", "1", ".----", "2", "..---", "3", "...--", "4", "....-", "5", ".....",
            "6", "-....", "7", "--...", "8", "---..", "9", "----.",
            ",", "--..--", ".", ".-.-.-", "?", "..--..", "!", "-.-.--", "'", ".----.",
            "\"", ".-..-.", "=", "-...-", "(", "-.--.", ")", "-.--.-", ":", "---...", ";", "-.-.-.",
    };

    private static final Map<Character, String> TO_MORSE = new HashMap<>();
    private static final Map<String, Character> TO_TEXT = new HashMap<>();

    static {
        for (int i = 0; i < TABLE.length; i += 2) {
            TO_MORSE.put(TABLE[i].charAt(0), TABLE[i + 1]);
            TO_TEXT.put(TABLE[i + 1], TABLE[i].charAt(0));
        }
    }

    private MorseCode() {
    }

    /** 文字转摩斯码；text 须先经 isValidMorseInput 检查。 */
    public static String encode(String text) {
        StringBuilder sb = new StringBuilder();
        for (String word : text.trim().toUpperCase(Locale.ROOT).split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" / ");
            }
            for (int i = 0; i < word.length(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(TO_MORSE.get(word.charAt(i)));
            }
        }
        return sb.toString();
    }

    /** 摩斯码转文字；不认识的码记作 "#"。 */
    public static String decode(String morse) {
        StringBuilder sb = new StringBuilder();
        for (String word : morse.trim().split("\\s*/\\s*")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            for (String code : word.trim().split("\\s+")) {
                Character c = TO_TEXT.get(code);
                sb.append(c == null ? '#' : c);
            }
        }
        return sb.toString();
    }
}

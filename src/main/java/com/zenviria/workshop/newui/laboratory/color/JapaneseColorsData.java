/*
 * Builds a new mutable list of Japanese traditional colors on every call. Each entry is a
 * ColorItem made from four strings: the name in Japanese script, a romanized reading, a
 * six-character hex string with no leading '#', and an English gloss. Entries are added in a fixed
 * order, grouped by hue under section comments, and callers receive them in that order. Because
 * nothing is cached or shared, a caller can reorder or edit its copy without affecting later
 * calls.
 */
package com.zenviria.workshop.newui.laboratory.color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields and no state, so nothing needs to be created or set up before calling its one
 * static method.
 */
public class JapaneseColorsData {
    /**
     * Returns 68 entries. Nothing is cached, so each call allocates all 68 ColorItem objects
     * again, and a caller that calls repeatedly pays that cost every time.
     */
    public static List<ColorItem> getAllColors() {
        // ArrayList keeps insertion order, which is how the hue grouping below reaches callers. It
        // also lets each caller add or remove entries in its own copy.
        List<ColorItem> colors = new ArrayList<>();

        // Reds & Pinks
        colors.add(new ColorItem("桜色", "Sakura-iro", "FCC9B9", "Cherry Blossom Color"));
        colors.add(new ColorItem("薄紅", "Usubeni", "F2666C", "Pale Crimson"));
        colors.add(new ColorItem("一斤染", "Ikkonzome", "F08F90", "One PC Dye"));
        colors.add(new ColorItem("桃色", "Momo-iro", "F596AA", "Peach Color"));
        // Readings keep macrons such as ō and ū, so the second string is not plain ASCII. Any code
        // that sorts, matches or renders it has to handle non-ASCII characters.
        colors.add(new ColorItem("紅梅色", "Kōbai-iro", "DB5A6B", "Red Plum Color"));
        colors.add(new ColorItem("撫子色", "Nadeshiko-iro", "DC9FB4", "Pink Carnation"));
        colors.add(new ColorItem("灰桜", "Haizakura", "D7C4BB", "Gray Cherry Blossom"));

        // No section comment separates this group, so these six entries still sit inside the Reds
        // & Pinks block in the returned order.
        colors.add(new ColorItem("臙脂", "Enji", "9D2933", "Dark Red / Rouge"));
        colors.add(new ColorItem("茜色", "Akane-iro", "B92946", "Madder Red"));
        colors.add(new ColorItem("紅緋", "Benihi", "EF4644", "Scarlet"));
        colors.add(new ColorItem("朱色", "Shu-iro", "EF454A", "Vermilion"));
        colors.add(new ColorItem("長春色", "Chōshun-iro", "B95754", "Long Spring Color"));
        colors.add(new ColorItem("唐紅", "Karakurenai", "D0104C", "Crimson"));

        // Reds -> Yellows -> Oranges (Warm)
        colors.add(new ColorItem("山吹色", "Yamabuki-iro", "F8B400", "Golden Yellow"));
        colors.add(new ColorItem("黄丹", "Ōtan", "FF4E20", "Reddish Yellow"));
        colors.add(new ColorItem("赤香色", "Akakō-iro", "F07F5E", "Reddish Incense"));
        colors.add(new ColorItem("洗朱", "Araishu", "FB9966", "Washed Vermilion"));
        colors.add(new ColorItem("柿色", "Kaki-iro", "ED6D3D", "Persimmon Color"));
        colors.add(new ColorItem("杏色", "Anzu-iro", "F7B977", "Apricot Color"));
        colors.add(new ColorItem("蜜柑色", "Mikan-iro", "F6AD49", "Mandarin Orange"));
        colors.add(new ColorItem("金茶", "Kincha", "C66B27", "Golden Brown"));

        // Yellows
        colors.add(new ColorItem("卵色", "Tamago-iro", "FBC27B", "Egg Color"));
        colors.add(new ColorItem("女郎花", "Ominaeshi", "F2D963", "Patrinia Scabiosaefolia"));
        colors.add(new ColorItem("刈安色", "Kariyasu-iro", "F0DC70", "Miscanthus Color"));

        // Greens (Yellow-green to Blue-green)
        colors.add(new ColorItem("若草色", "Wakakusa-iro", "C3D825", "Young Grass Color"));
        colors.add(new ColorItem("萌黄", "Moegi", "98D98E", "Light Green / Sprouting Onion"));
        colors.add(new ColorItem("若竹色", "Wakatake-iro", "6B9362", "Young Bamboo Color"));
        colors.add(new ColorItem("柳染", "Yanagizome", "91B493", "Willow Dye"));
        colors.add(new ColorItem("松葉色", "Matsuba-iro", "42602D", "Pine Needle Color"));
        colors.add(new ColorItem("鶯色", "Uguisu-iro", "6C6A2D", "Olive Green / Bush Warbler"));
        colors.add(new ColorItem("千歳緑", "Chitosemidori", "36563C", "Eternal Green"));
        colors.add(new ColorItem("青磁色", "Seiji-iro", "69821B", "Celadon Green"));
        colors.add(new ColorItem("常磐色", "Tokiwa-iro", "1B4732", "Evergreen Color"));
        colors.add(new ColorItem("緑青", "Rokushō", "24936E", "Verdigris"));
        colors.add(new ColorItem("裏葉色", "Urabairo", "BADCAD", "Underside of Leaf Color"));

        // Blues
        colors.add(new ColorItem("瑠璃色", "Ruri-iro", "005CAF", "Lapis Lazuli Color"));
        colors.add(new ColorItem("群青色", "Gunjō-iro", "5178C3", "Ultramarine"));
        colors.add(new ColorItem("紺色", "Kon-iro", "223A70", "Navy Blue"));
        colors.add(new ColorItem("藍色", "Ai-iro", "0F2540", "Indigo"));
        colors.add(new ColorItem("浅葱色", "Asagi-iro", "33A6B8", "Pale Blue-Green"));
        // The English gloss is free text that can contain parentheses and slashes, for example
        // "Dark Red / Rouge" above. Code should not split or parse it as a single word.
        colors.add(new ColorItem("御納戸色", "Onando-iro", "255359", "Storage Room Color (Dark Greenish Blue)"));
        // Uses the same hex string, 255359, as Onando-iro just above, so the hex value does not
        // uniquely identify an entry. A lookup keyed by hex would collide here, and only the names
        // tell the two apart.
        colors.add(new ColorItem("鉄御納戸", "Tetsuonando", "255359", "Iron Storage Room Color"));
        colors.add(new ColorItem("水色", "Mizu-iro", "86C7D4", "Water Color (Light Blue)"));
        colors.add(new ColorItem("空色", "Sora-iro", "58B2DC", "Sky Blue"));
        colors.add(new ColorItem("露草色", "Tsuyukusa-iro", "2EA9DF", "Dayflower Color"));
        colors.add(new ColorItem("勿忘草色", "Wasurenagusa-iro", "7DB9DE", "Forget-me-not Color"));
        colors.add(new ColorItem("花浅葱", "Hana-asagi", "1E88A8", "Flower Asagi"));
        colors.add(new ColorItem("新橋色", "Shimbashi-iro", "0089A7", "Shimbashi Color"));

        // Purples
        colors.add(new ColorItem("藤色", "Fuji-iro", "89729E", "Wisteria Color"));
        colors.add(new ColorItem("紫苑色", "Shion-iro", "8F77B5", "Aster Color"));
        colors.add(new ColorItem("江戸紫", "Edo-murasaki", "77428D", "Edo Purple"));
        // Several purples in this block use hex values that differ only slightly. Ordering follows
        // the list as written, not any sort by value.
        colors.add(new ColorItem("京紫", "Kyō-murasaki", "9D5B8B", "Kyoto Purple"));
        colors.add(new ColorItem("古代紫", "Kodai-murasaki", "7D5484", "Ancient Purple"));
        colors.add(new ColorItem("桔梗色", "Kikyō-iro", "6A4C9C", "Chinese Bellflower Color"));
        colors.add(new ColorItem("菖蒲色", "Ayame-iro", "6F3381", "Iris Color"));
        // Repeats 6A4C9C from Kikyō-iro above. This is a second case in this list where two
        // differently named entries carry the same hex string.
        colors.add(new ColorItem("紅芋色", "Beniimo-iro", "6A4C9C", "Red Potato Color"));

        // Browns & Neutrals
        colors.add(new ColorItem("利休茶", "Rikyūcha", "897D55", "Rikyu Tea Color"));
        colors.add(new ColorItem("鳶色", "Tobi-iro", "6E4A37", "Kite (Bird) Color"));
        colors.add(new ColorItem("海老茶", "Ebicha", "734338", "Maroon / Shrimp Brown"));
        colors.add(new ColorItem("栗色", "Kuri-iro", "553526", "Chestnut Color"));
        colors.add(new ColorItem("茶色", "Cha-iro", "824819", "Tea Color (Brown)"));
        colors.add(new ColorItem("焦茶", "Kogecha", "563F2E", "Dark Brown / Scorched Tea"));
        colors.add(new ColorItem("黄土色", "Ōdo-iro", "C18A26", "Ocher"));
        colors.add(new ColorItem("白茶", "Shiracha", "D4C9AA", "White Tea"));
        colors.add(new ColorItem("生成色", "Kinari-iro", "E7D7AD", "Ecru / Unbleached"));
        // The neutrals, including the grays, sit at the end of the Browns & Neutrals block, so
        // they are the last entries a caller iterates over.
        colors.add(new ColorItem("鈍色", "Nibi-iro", "5F5F5F", "Dark Gray / Dull Color"));
        colors.add(new ColorItem("鼠色", "Nezumi-iro", "848484", "Mouse Color (Gray)"));
        colors.add(new ColorItem("利休鼠", "Rikyūnezumi", "707C74", "Rikyu Gray"));

        // Returns the list built in this call directly, with no copy or unmodifiable wrapper.
        // Changes a caller makes land in this list, but no other call ever receives it.
        return colors;
    }
}

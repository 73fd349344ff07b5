/*
 * Builds a new mutable list of 122 Chinese traditional colors as ColorItem objects on every call.
 * Entries are added in a fixed order, grouped by hue under section comments. Each entry passes the
 * name in Chinese characters, a pinyin reading without tone marks, a six-character hex string and,
 * for every entry, an empty fourth string. The method has the same shape and argument order as the
 * Japanese palette's, so either list fits wherever a List<ColorItem> is expected.
 */
package com.zenviria.workshop.newui.laboratory.color;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and no state. The static method is the only entry point, and nothing must be
 * initialized before it is called.
 */
public class TraditionalColorsData {
    /**
     * Nothing is cached, so each call allocates all 122 entries again. Callers that need the
     * palette more than once can keep the returned list rather than rebuild it.
     */
    public static List<ColorItem> getAllColors() {
        // ArrayList preserves insertion order, so the section grouping below is the order callers
        // see. The list also stays open to additions and removals by the caller.
        List<ColorItem> colors = new ArrayList<>();

        // Reds
        colors.add(new ColorItem("粉红", "fenhong", "FFB3A7", ""));
        // Every entry in this list passes "" as the fourth argument, unlike the Japanese list,
        // which passes an English gloss there. Display code that shows that field gets nothing for
        // these items.
        colors.add(new ColorItem("妃色", "feise", "ED5736", ""));
        colors.add(new ColorItem("品红", "pinhong", "F00056", ""));
        colors.add(new ColorItem("桃红", "taohong", "F47983", ""));
        colors.add(new ColorItem("海棠红", "haitanghong", "DB5A6B", ""));
        colors.add(new ColorItem("石榴红", "shiliuhong", "F20C00", ""));
        colors.add(new ColorItem("樱桃色", "yingtaose", "C93756", ""));
        // The pinyin "yinhong" appears again for 殷红 further down. Readings therefore do not
        // uniquely key entries, and only the Chinese names differ.
        colors.add(new ColorItem("银红", "yinhong", "F05654", ""));
        colors.add(new ColorItem("大红", "dahong", "FF2121", ""));
        colors.add(new ColorItem("绛紫", "jiangzi", "8C4356", ""));
        colors.add(new ColorItem("绯红", "feihong", "C83C23", ""));
        // Uses 9D2933, the same hex string as Enji in the Japanese list, so merging the two lists
        // produces the same hex value under different names and readings.
        colors.add(new ColorItem("胭脂", "yanzhi", "9D2933", ""));
        colors.add(new ColorItem("朱红", "zhuhong", "FF4C00", ""));
        // Names range from one character (丹, 彤, 炎, 赤, 绾) up to three, so layout code cannot rely
        // on a fixed name width.
        colors.add(new ColorItem("丹", "dan", "FF4E20", ""));
        colors.add(new ColorItem("彤", "tong", "F35336", ""));
        colors.add(new ColorItem("茜色", "qianse", "CB3A56", ""));
        colors.add(new ColorItem("火红", "huohong", "FF2D51", ""));
        colors.add(new ColorItem("赫赤", "hechi", "C91F37", ""));
        colors.add(new ColorItem("嫣红", "yanhong", "EF7A82", ""));
        colors.add(new ColorItem("洋红", "yanghong", "FF0097", ""));
        colors.add(new ColorItem("炎", "yan", "FF3300", ""));
        colors.add(new ColorItem("赤", "chi", "C3272B", ""));
        colors.add(new ColorItem("绾", "wan", "A98175", ""));
        colors.add(new ColorItem("枣红", "zaohong", "C32136", ""));
        // Same reading as 银红 above. A map keyed by the pinyin string would keep only one of the
        // two.
        colors.add(new ColorItem("殷红", "yinhong", "BE002F", ""));
        colors.add(new ColorItem("酡颜", "tuoyan", "F9906F", ""));

        // Yellows
        colors.add(new ColorItem("鹅黄", "ehuang", "FFF143", ""));
        colors.add(new ColorItem("鸭黄", "yahuang", "FAFF72", ""));
        colors.add(new ColorItem("樱草色", "yingcaose", "EAFF56", ""));
        colors.add(new ColorItem("杏黄", "xinghuang", "FFA631", ""));
        colors.add(new ColorItem("杏红", "xinghong", "FF8C31", ""));
        // Shares FF8C31 with 杏红 just above, so hex strings repeat within this list as well as
        // across the two palettes.
        colors.add(new ColorItem("橘黄", "juhuang", "FF8C31", ""));
        colors.add(new ColorItem("橙黄", "chenghuang", "FFA400", ""));
        colors.add(new ColorItem("橘红", "juhong", "FF7500", ""));
        colors.add(new ColorItem("姜黄", "jianghuang", "FFC773", ""));
        colors.add(new ColorItem("黅", "jin", "FFD700", ""));
        colors.add(new ColorItem("枯黄", "kuhuang", "D3B17D", ""));
        colors.add(new ColorItem("黄栌", "huanglu", "E29C45", ""));
        colors.add(new ColorItem("秋色", "qiuse", "896C39", ""));
        colors.add(new ColorItem("秋香色", "qiuxiangse", "D9B611", ""));
        colors.add(new ColorItem("琥珀", "hupo", "CA6924", ""));
        colors.add(new ColorItem("榴花黄", "liuhuahuang", "F9A633", ""));
        colors.add(new ColorItem("淡橘橙", "danjucheng", "FBA414", ""));
        colors.add(new ColorItem("枇杷黄", "pipahuang", "FCA106", ""));
        colors.add(new ColorItem("橙皮黄", "chengpihuang", "FCA104", ""));
        colors.add(new ColorItem("北瓜黄", "beiguahuang", "FC8C23", ""));
        colors.add(new ColorItem("苍黄", "canghuang", "514619", ""));

        // Greens
        colors.add(new ColorItem("柳绿", "liulv", "AFDD22", ""));
        colors.add(new ColorItem("柳黄", "liuhuang", "C9DD22", ""));
        colors.add(new ColorItem("竹青", "zhuqing", "789262", ""));
        colors.add(new ColorItem("葱黄", "conghuang", "85D021", ""));
        colors.add(new ColorItem("葱绿", "conglv", "9ED048", ""));
        colors.add(new ColorItem("葱青", "congqing", "0EB83A", ""));
        colors.add(new ColorItem("青葱", "qingcong", "0AA344", ""));
        colors.add(new ColorItem("油绿", "youlv", "00BC12", ""));
        colors.add(new ColorItem("绿沉", "lvchen", "0C8918", ""));
        colors.add(new ColorItem("碧色", "bise", "1BD1A5", ""));
        colors.add(new ColorItem("碧绿", "bilv", "2ADD9C", ""));
        colors.add(new ColorItem("青翠", "qingcui", "00E079", ""));
        colors.add(new ColorItem("草绿", "caolv", "40DE5A", ""));
        colors.add(new ColorItem("艾绿", "ailv", "A4E2C6", ""));
        colors.add(new ColorItem("松花绿", "songhualv", "057748", ""));
        colors.add(new ColorItem("翡翠绿", "feicuilv", "1EC085", ""));
        colors.add(new ColorItem("豆绿", "doulv", "9EA838", ""));

        // Blues & Greens (Blue-ish)
        colors.add(new ColorItem("豆青", "douqing", "96C24E", ""));
        // This hex string is lowercase, as are the ones for 群青, 苍色 and 水色. They are passed exactly
        // as written, and String comparison is case-sensitive, so "1685a9" and "1685A9" would not
        // compare equal unless case is normalized first.
        colors.add(new ColorItem("石青", "shiqing", "1685a9", ""));
        colors.add(new ColorItem("蓝", "lan", "448ACA", ""));
        colors.add(new ColorItem("天蓝", "tianlan", "81D8D0", ""));
        colors.add(new ColorItem("蔚蓝", "weilan", "29B7CB", ""));
        colors.add(new ColorItem("宝蓝", "baolan", "4B5CC4", ""));
        colors.add(new ColorItem("蓝灰", "lanhui", "A1AFC9", ""));
        colors.add(new ColorItem("藏蓝", "zanglan", "3B2E7E", ""));
        colors.add(new ColorItem("黛蓝", "dailan", "425066", ""));
        colors.add(new ColorItem("孔雀蓝", "kongquelan", "0EB0C9", ""));
        colors.add(new ColorItem("碧蓝", "bilan", "3EEDE7", ""));
        colors.add(new ColorItem("靛蓝", "dianlan", "065279", ""));
        colors.add(new ColorItem("靛青", "dianqing", "177CB0", ""));
        colors.add(new ColorItem("青色", "qingse", "00E09E", ""));
        // Another lowercase hex string. Mixed case appears only in these few entries; all others
        // use uppercase letters.
        colors.add(new ColorItem("群青", "qunqing", "1772b4", ""));
        colors.add(new ColorItem("雪山蓝", "xueshanlan", "8FB2C9", ""));

        // Purples
        colors.add(new ColorItem("紫色", "zise", "8D4BBB", ""));
        colors.add(new ColorItem("紫藤", "ziteng", "806D9E", ""));
        colors.add(new ColorItem("丁香", "dingxiang", "CCA4E3", ""));
        // The Purples block holds only four entries. More purple-named colors follow under the
        // next heading, so the hue sections differ widely in size.
        colors.add(new ColorItem("雪青", "xueqing", "7A7374", ""));

        // Pale & Dark Purples
        colors.add(new ColorItem("藕色", "ouse", "EDD1D8", ""));
        colors.add(new ColorItem("藕荷色", "ouhese", "E4C6D0", ""));
        colors.add(new ColorItem("黛紫", "daizi", "574266", ""));
        colors.add(new ColorItem("紫檀", "zitan", "4C221B", ""));
        colors.add(new ColorItem("青莲", "qinglian", "801DAE", ""));
        // The reading "daise" is close to "daizi" a few entries above. Callers searching by pinyin
        // prefix will match both.
        colors.add(new ColorItem("黛色", "daise", "4A4266", ""));

        // Whites & Neutrals
        colors.add(new ColorItem("精白", "jingbai", "FFFFFF", ""));
        colors.add(new ColorItem("象牙白", "xiangyabai", "FFFBF0", ""));
        colors.add(new ColorItem("雪白", "xuebai", "F2FDFF", ""));
        colors.add(new ColorItem("月白", "yuebai", "D6ECF0", ""));
        colors.add(new ColorItem("缟", "gao", "F2ECDE", ""));
        colors.add(new ColorItem("素", "su", "E0F0E9", ""));
        colors.add(new ColorItem("荼白", "tubai", "F3F9F1", ""));
        colors.add(new ColorItem("霜色", "shuangse", "E9F1F6", ""));
        colors.add(new ColorItem("花白", "huabai", "C2CCD0", ""));
        colors.add(new ColorItem("鱼肚白", "yudubai", "FCEFE8", ""));
        colors.add(new ColorItem("莹白", "yingbai", "E3F9FD", ""));
        colors.add(new ColorItem("灰色", "huise", "808080", ""));
        colors.add(new ColorItem("牙色", "yase", "EEDEB0", ""));
        // The whites, from pure white onward, are adjacent here. Consecutive entries can look
        // nearly identical when rendered side by side.
        colors.add(new ColorItem("铅白", "qianbai", "F0F0F4", ""));

        // Darks & Blacks
        colors.add(new ColorItem("玄色", "xuanse", "622A1D", ""));
        colors.add(new ColorItem("玄青", "xuanqing", "3D3B4F", ""));
        colors.add(new ColorItem("乌色", "wuse", "725E82", ""));
        colors.add(new ColorItem("漆黑", "qihei", "161823", ""));
        colors.add(new ColorItem("墨色", "mose", "50616D", ""));
        colors.add(new ColorItem("苍色", "cangse", "75878a", ""));
        // 水色 also names an entry in the Japanese list but with a different hex string. The same
        // name therefore does not mean the same color across the two sources.
        colors.add(new ColorItem("水色", "shuise", "88ada6", ""));

        // Earth Tones
        colors.add(new ColorItem("茶色", "chase", "B35C44", ""));
        colors.add(new ColorItem("驼色", "tuose", "A88462", ""));
        colors.add(new ColorItem("昏黄", "hunhuang", "C89B40", ""));
        colors.add(new ColorItem("栗色", "lise", "60281E", ""));
        colors.add(new ColorItem("棕色", "zongse", "B25D25", ""));
        colors.add(new ColorItem("褐色", "hese", "6E511E", ""));
        colors.add(new ColorItem("檀", "tan", "B36D61", ""));
        colors.add(new ColorItem("赭", "zhe", "955539", ""));
        colors.add(new ColorItem("棕黑", "zonghei", "7C4B00", ""));
        colors.add(new ColorItem("棕红", "zonghong", "9E2A2B", ""));
        // The final entry. The list ends with the Earth Tones block, so iteration over the
        // returned list finishes here.
        colors.add(new ColorItem("赭石", "zheshi", "843900", ""));

        // Hands the caller the list built in this call without copying or wrapping it. Changes the
        // caller makes stay in that one list, because each call builds a separate one.
        return colors;
    }
}

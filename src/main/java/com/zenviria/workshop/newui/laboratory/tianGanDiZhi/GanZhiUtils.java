/*
 * Works out the four stem-branch pillars of a moment and the derived readings for display. The
 * year and month pillars come from solarMonth, which places the sun's longitude in 30° steps from
 * 315°. The day pillar comes from counting days from 1970 in the sixty-cycle, and the hour pillar
 * from the double-hour and the day stem. The other methods map stem and branch indices through
 * parallel tables that share the index order of GAN, ZHI and ELEMENTS.
 */
package com.zenviria.workshop.newui.laboratory.tianGanDiZhi;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * 干支历：年、月、日、时四柱及其五行、生肖、节气、纳音等。
 * Stems (干) are 0..9 from 甲, branches (支) 0..11 from 子. The year turns at 立春 and the month at
 * each 节, found from the sun's apparent longitude at the calendar's moment; the day follows the
 * civil date and the hour its double-hour (23:00 starts 子).
 */
public final class GanZhiUtils {

    private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
    private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    /**
     * Same order as ZODIAC, one emoji per branch.
     */
    private static final String[] ZODIAC_EMOJI = {"🐭", "🐮", "🐯", "🐰", "🐲", "🐍", "🐴", "🐑", "🐵", "🐔", "🐶", "🐷"};
    /** Element of each stem, in 金木水火土 order indices: 甲乙木 丙丁火 戊己土 庚辛金 壬癸水. */
    private static final int[] GAN_ELEMENT = {1, 1, 3, 3, 4, 4, 0, 0, 2, 2};
    /** Element of each branch: 子水 丑土 寅卯木 辰土 巳午火 未土 申酉金 戌土 亥水. */
    private static final int[] ZHI_ELEMENT = {2, 4, 1, 1, 4, 3, 3, 4, 0, 0, 4, 2};
    /**
     * Indices into this array are the element numbers used by GAN_ELEMENT, ZHI_ELEMENT,
     * GENERATED_BY and ELEMENT_COLORS.
     */
    private static final String[] ELEMENTS = {"金", "木", "水", "火", "土"};
    /** The element that generates each element (生我者): 土生金 水生木 金生水 木生火 火生土. */
    private static final int[] GENERATED_BY = {4, 2, 0, 1, 3};
    /**
     * Colours by element number, in the same order as ELEMENTS.
     */
    private static final String[] ELEMENT_COLORS = {"白色、金色", "绿色、青色", "黑色、蓝色", "红色、紫色", "黄色、棕色"};
    /** The two solar terms of each branch's month, from 子 (大雪) on. */
    private static final String[] SOLAR_TERMS = {"大雪 · 冬至", "小寒 · 大寒", "立春 · 雨水", "惊蛰 · 春分",
            "清明 · 谷雨", "立夏 · 小满", "芒种 · 夏至", "小暑 · 大暑", "立秋 · 处暑", "白露 · 秋分", "寒露 · 霜降",
            "立冬 · 小雪"};
    /**
     * Direction of each branch, indexed like ZHI.
     */
    private static final String[] DIRECTIONS = {"北", "东北", "东北", "东", "东南", "东南", "南", "西南", "西南", "西",
            "西北", "西北"};
    /** 纳音 of each pair of the sixty 甲子, in order. */
    private static final String[] NAYIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土",
            "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "砂中金", "山下火", "平地木", "壁上土",
            "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水"};
    /** 1970-01-01 was a 辛巳 day, number 17 of the sixty. */
    private static final int EPOCH_DAY_CYCLE = 17;

    private GanZhiUtils() {
    }

    /** Year pillar; before 立春 the date belongs to the previous year. */
    public static int[] getYearGanZhi(Calendar c) {
        int year = c.get(Calendar.YEAR);
        // Only January and February can fall before 立春, and solar months 10 and 11 are the ones
        // before 315°. For 20 January 2024 the month is 11, so the year is 2023, giving 癸卯.
        if (c.get(Calendar.MONTH) <= Calendar.FEBRUARY && solarMonth(c) >= 10) {
            year--;
        }
        // Offset so that 1984 gives 0, 0 (甲子); floorMod keeps early years in range.
        return new int[]{Math.floorMod(year - 4, 10), Math.floorMod(year - 4, 12)};
    }

    /** Month pillar: the branch from the solar term, the stem from the year's stem (五虎遁). */
    public static int[] getMonthGanZhi(Calendar c, int yearGan) {
        int m = solarMonth(c);
        // Solar month 0 gives branch 2 (寅), and a 甲 year (stem 0) gives stem 2, 丙寅.
        return new int[]{(yearGan % 5 * 2 + 2 + m) % 10, (m + 2) % 12};
    }

    /** Day pillar of the civil date. */
    public static int[] getDayGanZhi(Calendar c) {
        // Uses the Calendar's date fields in its own time zone and ignores the time, so the day
        // pillar changes at midnight, not at 23:00. Calendar months are 0-based, hence +1.
        long epochDay = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
        // For 1970-01-01 the count is 17, giving stem 7 (辛) and branch 5 (巳); floorMod keeps
        // earlier dates in 0..59.
        int n = (int) Math.floorMod(EPOCH_DAY_CYCLE + epochDay, 60L);
        return new int[]{n % 10, n % 12};
    }

    /** Hour pillar: the double-hour's branch, the stem from the day's stem (五鼠遁). */
    public static int[] getHourGanZhi(Calendar c, int dayGan) {
        // Hour 23 gives 24 / 2 % 12 = 0 (子), hour 0 also gives 0, hour 1 gives 丑, and hour 22
        // gives 亥.
        int zhi = (c.get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12;
        // A 甲 day starts at 甲子 and an 乙 day at 丙子.
        return new int[]{(dayGan % 5 * 2 + zhi) % 10, zhi};
    }

    public static String getGanZhi(int gan, int zhi) {
        // The empty string makes this a string join; adding two chars alone would give an int.
        return "" + GAN.charAt(gan) + ZHI.charAt(zhi);
    }

    public static String getGanElement(int gan) {
        return ELEMENTS[GAN_ELEMENT[gan]];
    }

    public static String getZodiac(int zhi) {
        return String.valueOf(ZODIAC.charAt(zhi));
    }

    public static String getZodiacWithEmoji(int zhi) {
        return ZODIAC_EMOJI[zhi] + " " + getZodiac(zhi);
    }

    /** The solar terms of the month whose branch is given. */
    public static String getSolarTerm(int monthZhi) {
        return SOLAR_TERMS[monthZhi] + "（" + ZHI.charAt(monthZhi) + "月）";
    }

    public static String getNaYin(int gan, int zhi) {
        // Each 纳音 covers two neighbours of the sixty, so 甲子 (0) and 乙丑 (1) both give 海中金.
        return NAYIN[cycleIndex(gan, zhi) / 2];
    }

    public static String getDirection(int zhi) {
        return DIRECTIONS[zhi];
    }

    /** The element that generates the day master's. */
    public static String getLuckyElement(int dayGan) {
        // A 甲 day master is 木, which is generated by 水, giving "水（生扶日主木）".
        return ELEMENTS[GENERATED_BY[GAN_ELEMENT[dayGan]]] + "（生扶日主" + getGanElement(dayGan) + "）";
    }

    public static String getLuckyColor(int dayGan) {
        return ELEMENT_COLORS[GENERATED_BY[GAN_ELEMENT[dayGan]]];
    }

    public static boolean isYangGan(int gan) {
        // Even stem indices count as yang.
        return gan % 2 == 0;
    }

    /** Elements of all stems and branches, counted in 金木水火土 order. */
    public static int[] countFiveElements(int[]... pillars) {
        int[] count = new int[5];
        for (int[] p : pillars) {
            // One count per stem and one per branch, so four pillars add up to 8.
            count[GAN_ELEMENT[p[0]]]++;
            count[ZHI_ELEMENT[p[1]]]++;
        }
        return count;
    }

    /** {yang, yin} over all stems and branches. */
    public static int[] countYinYang(int[]... pillars) {
        int[] count = new int[2];
        for (int[] p : pillars) {
            // Index 0 collects even (yang) values and index 1 odd (yin) values, for stems and
            // branches alike.
            count[p[0] % 2]++;
            count[p[1] % 2]++;
        }
        return count;
    }

    /** Place of a stem-branch pair in the sixty (甲子 = 0). */
    private static int cycleIndex(int gan, int zhi) {
        // Solves index ≡ gan mod 10 and index ≡ zhi mod 12; for 甲戌 (0, 10) that is -50 mod 60 =
        // 10. gan and zhi must share parity, as in every pair these methods produce.
        return Math.floorMod(6 * gan - 5 * zhi, 60);
    }

    /** Months since 立春 by the sun: 0 is 寅 month (from 315°), 10 is 子, 11 is 丑. */
    private static int solarMonth(Calendar c) {
        double lon = sunLongitude(c.getTimeInMillis());
        // A longitude of 315° gives 0 (寅), 0° gives (45 / 30) = 1 (卯), and 300° gives 345 / 30 =
        // 11 (丑).
        return (int) (Math.floorMod((long) Math.floor(lon - 315.0 + 360.0), 360L) / 30);
    }

    /** The sun's apparent ecliptic longitude in degrees (low-precision solar theory, about 0.01°). */
    static double sunLongitude(long millis) {
        // Time in Julian centuries from J2000, starting from the Unix epoch's Julian date.
        double t = (millis / 86_400_000.0 + 2440587.5 - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lon = l0 + center - 0.00569 - 0.00478 * Math.sin(omega);
        // Brings negative results into 0..360 as well.
        return ((lon % 360) + 360) % 360;
    }
}

/*
 * Holds fixed size tables for a handful of garment ids and builds one on request through of. Each
 * row is a '|'-joined string whose cells line up with columns, and SizeAssistantActivity reads the
 * rows in order. A chart with a null female array and a zero female icon has a single table, which
 * the activity shows without a gender switch.
 */
package com.zenviria.workshop.newui.laboratory.size_assistant;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;

/**
 * Size table of one garment: a column per country (or measure) and a row per size, the cells of a
 * row separated by '|'. Garments sized apart for men and women have a female table too.
 */
final class SizeChart {

    /**
     * String resource set as the note text.
     */
    final int noteRes;
    /**
     * String resources for the header row, in cell order.
     */
    final int[] columns;
    final String[] male;
    final String[] female;
    final int iconMale;
    final int iconFemale;

    /**
     * Arguments come as icon then rows for each gender, not in field order; callers must keep each
     * icon next to its table.
     */
    private SizeChart(int noteRes, int[] columns, int iconMale, String[] male, int iconFemale, String[] female) {
        this.noteRes = noteRes;
        this.columns = columns;
        this.iconMale = iconMale;
        this.male = male;
        this.iconFemale = iconFemale;
        this.female = female;
    }

    /** The chart of a size id from AllDataUtils.getSizeAssistant (-111..-117), or null. */
    static SizeChart of(int id) {
        switch (id) {
            case UnitConstants.maozi:
                // Five columns and five cells per row; the two gender tables share the rows from
                // 55 to 59.
                return new SizeChart(R.string.unit_size_note_hat,
                        new int[]{R.string.unit_size_cn, R.string.unit_size_us, R.string.unit_size_uk, R.string.unit_size_inch, R.string.unit_size_intl},
                        R.drawable.size_setting_hat_man, new String[]{
                        "55|6 7/8|6 3/4|21 5/8|S", "56|7|6 7/8|22|M", "57|7 1/8|7|22 3/8|M", "58|7 1/4|7 1/8|22 7/8|L",
                        "59|7 3/8|7 1/4|23 1/4|L", "60|7 1/2|7 3/8|23 5/8|XL", "61|7 5/8|7 1/2|24|XL", "62|7 3/4|7 5/8|24 3/8|XXL"},
                        R.drawable.size_setting_hat_woman, new String[]{
                        "53|6 5/8|6 1/2|20 7/8|XS", "54|6 3/4|6 5/8|21 1/4|S", "55|6 7/8|6 3/4|21 5/8|S", "56|7|6 7/8|22|M",
                        "57|7 1/8|7|22 3/8|M", "58|7 1/4|7 1/8|22 7/8|L", "59|7 3/8|7 1/4|23 1/4|L"});
            case UnitConstants.waiyi:
                // One table only: female icon 0 and female rows null.
                return new SizeChart(R.string.unit_size_note_coat,
                        new int[]{R.string.unit_size_cn, R.string.unit_size_intl, R.string.unit_size_us, R.string.unit_size_uk, R.string.unit_size_eu},
                        R.drawable.size_setting_coat, new String[]{
                        "160/80A|XS|34|34|44", "165/84A|S|36|36|46", "170/88A|M|38|38|48", "175/92A|L|40|40|50",
                        "180/96A|XL|42|42|52", "185/100A|XXL|44|44|54", "190/104A|XXXL|46|46|56"},
                        0, null);
            case UnitConstants.chengshan:
                // Men's table has eight rows and women's five, each row with five cells to match
                // the columns.
                return new SizeChart(R.string.unit_size_note_shirt,
                        new int[]{R.string.unit_size_cn, R.string.unit_size_intl, R.string.unit_size_us, R.string.unit_size_uk, R.string.unit_size_eu},
                        R.drawable.size_setting_shirt_man, new String[]{
                        "38|S|15|15|38", "39|M|15.5|15.5|39", "40|M|15.75|15.75|40", "41|L|16|16|41",
                        "42|L|16.5|16.5|42", "43|XL|17|17|43", "44|XL|17.5|17.5|44", "45|XXL|18|18|45"},
                        R.drawable.size_setting_shirt_woman, new String[]{
                        "155/80A|XS|2|6|34", "160/84A|S|4|8|36", "165/88A|M|6|10|38", "170/92A|L|8|12|40", "175/96A|XL|10|14|42"});
            case UnitConstants.kuzi:
                // Four columns here, so each row has four cells, such as 76.2|2.29|30|M.
                return new SizeChart(R.string.unit_size_note_trousers,
                        new int[]{R.string.unit_size_cm, R.string.unit_size_chi, R.string.unit_size_inch, R.string.unit_size_intl},
                        R.drawable.size_setting_trousers, new String[]{
                        "66|1.98|26|XS", "68.6|2.06|27|S", "71.1|2.13|28|S", "73.7|2.21|29|M", "76.2|2.29|30|M",
                        "78.7|2.36|31|L", "81.3|2.44|32|L", "83.8|2.51|33|XL", "86.4|2.59|34|XL", "91.4|2.74|36|XXL"},
                        0, null);
            case UnitConstants.neiku:
                // Some cells hold ranges such as 28-30; they are shown as plain text and never
                // parsed.
                return new SizeChart(R.string.unit_size_note_underpants,
                        new int[]{R.string.unit_size_cn, R.string.unit_size_intl, R.string.unit_size_us, R.string.unit_size_uk, R.string.unit_size_eu},
                        R.drawable.size_setting_underpants_man, new String[]{
                        "165/85|S|28-30|28-30|4", "170/90|M|32-34|32-34|5", "175/95|L|36-38|36-38|6",
                        "180/100|XL|40-42|40-42|7", "185/105|XXL|44-46|44-46|8"},
                        R.drawable.size_setting_underpants_woman, new String[]{
                        "155/80|XS|4|8|34", "160/85|S|6|10|36", "165/90|M|8|12|38", "170/95|L|10|14|40", "175/100|XL|12|16|42"});
            case UnitConstants.xiezi:
                // Four columns; men's rows run from 240 to 280 and women's from 220 to 250,
                // overlapping from 240 to 250.
                return new SizeChart(R.string.unit_size_note_shoes,
                        new int[]{R.string.unit_size_cn, R.string.unit_size_eu, R.string.unit_size_us, R.string.unit_size_uk},
                        R.drawable.size_setting_shoes_man, new String[]{
                        "240|38|5.5|5", "245|39|6.5|6", "250|40|7|6.5", "255|41|8|7.5", "260|42|8.5|8",
                        "265|43|9.5|9", "270|44|10|9.5", "275|45|11|10.5", "280|46|12|11"},
                        R.drawable.size_setting_shoes_woman, new String[]{
                        "220|35|5|2.5", "225|36|5.5|3.5", "230|37|6.5|4", "235|38|7|5", "240|39|8|5.5",
                        "245|40|8.5|6.5", "250|41|9.5|7"});
            case UnitConstants.shoutao:
                // Three columns with the letter size first, one table only.
                return new SizeChart(R.string.unit_size_note_gloves,
                        new int[]{R.string.unit_size_intl, R.string.unit_size_cm, R.string.unit_size_inch},
                        R.drawable.size_setting_glove, new String[]{
                        "XS|15|6", "S|18|7", "M|20|8", "L|23|9", "XL|25|10", "XXL|28|11"},
                        0, null);
            default:
                // The activity finishes when it gets null.
                return null;
        }
    }
}

/*
 * Builds and caches, per quantity id, a Conversion whose units each carry a factor into the
 * quantity's base unit, and converts a value between two units by passing it into the base and
 * back out. get is the entry point: it returns a cached Conversion or asks build, whose switch
 * creates that id's unit list. Most units come from u, which pairs a factor with its reciprocal;
 * fuel has one reciprocal unit, and temperature uses TemperatureUnit objects. Unit ids run 0, 1, 2
 * in list order, and list order is the order rows and spinner entries appear in.
 */
package com.zenviria.workshop.newui.home.unit.models;

import android.util.SparseArray;

import com.zenviria.workshop.R;

import java.util.Arrays;

/**
 * The units of every quantity that {@link Conversion} names, each as its factor to the quantity's
 * base unit. Currency uses fixed reference rates (base: euro) kept here; they are not live rates.
 */
public final class ConversionTable {

    /**
     * Built Conversions keyed by quantity id, so each list is built once per process and then
     * shared; SparseArray is not thread-safe, so every access goes through the synchronized get.
     */
    private static final SparseArray<Conversion> CACHE = new SparseArray<>();

    /**
     * Only static members; never instantiated.
     */
    private ConversionTable() {
    }

    /** The conversion of a quantity id, or null for an id that names no quantity. */
    public static synchronized Conversion get(int id) {
        // A miss builds the list. A null build result is not cached, so an unknown id goes through
        // build again on every call and keeps returning null; the first get(LENGTH) builds 18
        // units, and later calls return that same object.
        Conversion conversion = CACHE.get(id);
        if (conversion == null) {
            conversion = build(id);
            if (conversion != null) {
                CACHE.put(id, conversion);
            }
        }
        return conversion;
    }

    /** Converts value from one unit of a quantity to another through the base unit. */
    public static double convert(Unit from, Unit to, double value) {
        // Goes into the base with the source unit and out with the target unit. With u units, 250
        // of a factor-1000 unit becomes 250000 in the base, and a factor-0.01 unit gives 25000000;
        // a unit converted to itself gives back the value, up to rounding.
        return to.fromBase(from.toBase(value));
    }

    private static Unit u(int id, int labelResource, double toBase) {
        // Passes the factor for the way into the base and its reciprocal for the way out, so two u
        // units relate by the ratio of their factors; a factor of 0 would make the reciprocal
        // infinite.
        return new Unit(id, labelResource, toBase, 1 / toBase);
    }

    /** A unit inverse to the base unit: base = factor / value (e.g. L/100km against km/L). */
    private static Unit reciprocal(int id, int labelResource, final double factor) {
        // Both conversions are overridden, so toBase and fromBase of this unit depend only on
        // factor, not on the two numbers passed up to Unit.
        return new Unit(id, labelResource, factor, factor) {
            @Override
            public double toBase(double value) {
                // The map is its own inverse: with factor 100, 8 becomes 12.5 and 100/12.5 gives 8
                // again, so a round trip restores the input. 0 gives infinity, and larger inputs
                // give smaller base values.
                return factor / value;
            }

            @Override
            public double fromBase(double value) {
                // Same formula as toBase; with factor 100, a base value of 12.5 comes back as 8.
                return factor / value;
            }
        };
    }

    private static Conversion build(int id) {
        // Each case returns a new Conversion with the given id, a title resource and the unit list
        // in display order; Arrays.asList gives a fixed-size list, so units cannot be added or
        // removed later.
        switch (id) {
            // Unit 3 has factor 1 and is the base. 2 acre is 2 × 4046.8564224 = 8093.7128448 in
            // the base, which formatNumber prints as 0.8093712845 in unit 1 (10000).
            case Conversion.AREA:
                return new Conversion(id, R.string.mianji, Arrays.asList(
                        u(0, R.string.mianji_1, 1000000),
                        u(1, R.string.mianji_2, 10000),
                        u(2, R.string.mianji_3, 666.6666666666666),
                        u(3, R.string.mianji_4, 1),
                        u(4, R.string.mianji_5, 0.01),
                        u(5, R.string.mianji_6, 0.0001),
                        u(6, R.string.mianji_7, 1e-06),
                        u(7, R.string.acre, 4046.8564224),
                        u(8, R.string.mianji_9, 2589988.110336),
                        u(9, R.string.mianji_10, 0.83612736),
                        u(10, R.string.mianji_11, 0.09290304),
                        u(11, R.string.mianji_12, 0.00064516)));
            // COOKING and recipe share this case, so both get the same units and title, while the
            // Conversion keeps whichever id was passed. 1 of unit 3 (250) is 250 / 236.5882365 ≈
            // 1.056688 of unit 2.
            case Conversion.COOKING:
            case Conversion.recipe:
                return new Conversion(id, R.string.recipe, Arrays.asList(
                        u(0, R.string.recipe_1, 1),
                        u(1, R.string.recipe_2, 1000),
                        u(2, R.string.recipe_3, 236.5882365),
                        u(3, R.string.recipe_4, 250),
                        u(4, R.string.recipe_5, 14.78676478125),
                        u(5, R.string.recipe_6, 4.92892159375),
                        u(6, R.string.recipe_7, 29.5735295625),
                        u(7, R.string.recipe_8, 473.176473),
                        u(8, R.string.recipe_9, 946.352946),
                        u(9, R.string.recipe_10, 3785.411784)));
            // byte_1 is the base with factor 1; bit has 0.125, so 8 bits make one base unit, and
            // from unit 3 on each unit is 1024 times the one before. Unit 7's 1125899906842624 is
            // past formatNumber's 1e15 limit and prints as 1.1259E+15.
            case Conversion.STORAGE:
                return new Conversion(id, R.string.jingzhi, Arrays.asList(
                        u(0, R.string.bit, 0.125),
                        u(1, R.string.jingzhi_2, 0.5),
                        u(2, R.string.byte_1, 1),
                        u(3, R.string.jingzhi_4, 1024),
                        u(4, R.string.jingzhi_5, 1048576),
                        u(5, R.string.jingzhi_6, 1073741824),
                        u(6, R.string.jingzhi_7, 1099511627776d),
                        u(7, R.string.jingzhi_8, 1125899906842624d)));
            // Unit 0 is the base. 1 of unit 6 (3600000) shows 3600 in unit 1 (1000), and 1000
            // calorie units make one unit 4, since 1000 × 4.184 = 4184.
            case Conversion.ENERGY:
                return new Conversion(id, R.string.nengliang, Arrays.asList(
                        u(0, R.string.nengliang_1, 1),
                        u(1, R.string.nengliang_2, 1000),
                        u(2, R.string.nengliang_3, 1000000),
                        u(3, R.string.calorie, 4.184),
                        u(4, R.string.nengliang_5, 4184),
                        u(5, R.string.nengliang_6, 3600),
                        u(6, R.string.nengliang_7, 3600000),
                        u(7, R.string.btu, 1055.05585262),
                        u(8, R.string.nengliang_9, 1.602176634e-19),
                        u(9, R.string.nengliang_10, 1e-07),
                        u(10, R.string.nengliang_11, 1.3558179483314003)));
            // FUEL and youhao share this case. Unit 1 is the base and unit 0 is the reciprocal
            // one: 8 of unit 0 becomes 100/8 = 12.5 in the base and about 7.767 in unit 4. Typing
            // 0 in unit 0 makes the base infinite, so the linear rows show a dash while unit 0's
            // own row shows 0.
            case Conversion.FUEL:
            case Conversion.youhao:
                return new Conversion(id, R.string.ranyouxiaohao, Arrays.asList(
                        reciprocal(0, R.string.ranyouxiaohao_1, 100),
                        u(1, R.string.ranyouxiaohao_2, 1),
                        u(2, R.string.ranyouxiaohao_3, 0.425143707430272),
                        u(3, R.string.ranyouxiaohao_4, 0.3540061899346471),
                        u(4, R.string.ranyouxiaohao_5, 1.609344)));
            // Unit 1 is the base; centimetre's 0.01 makes 250 centimetre 2.5 in the base. Units 13
            // to 15 are each a tenth of the one before, and 1 of unit 17 is about 63241.08 of unit
            // 16.
            case Conversion.LENGTH:
                return new Conversion(id, R.string.changdu, Arrays.asList(
                        u(0, R.string.changdu_1, 1000),
                        u(1, R.string.changdu_2, 1),
                        u(2, R.string.changdu_3, 0.1),
                        u(3, R.string.centimetre, 0.01),
                        u(4, R.string.changdu_5, 0.001),
                        u(5, R.string.changdu_6, 1e-06),
                        u(6, R.string.changdu_7, 1e-09),
                        u(7, R.string.changdu_8, 1609.344),
                        u(8, R.string.changdu_9, 0.9144),
                        u(9, R.string.changdu_10, 0.3048),
                        u(10, R.string.changdu_11, 0.0254),
                        u(11, R.string.changdu_12, 1852),
                        u(12, R.string.changdu_13, 500),
                        u(13, R.string.changdu_14, 3.3333333333333335),
                        u(14, R.string.changdu_15, 0.3333333333333333),
                        u(15, R.string.changdu_16, 0.03333333333333333),
                        u(16, R.string.changdu_17, 149597870700d),
                        u(17, R.string.changdu_18, 9460730472580800d)));
            // Unit 1 is the base, and unit 0 is 1000 of it. 1 of unit 12 shows exactly 1.12 in
            // unit 11, because 907.18474 × 1.12 = 1016.0469088.
            case Conversion.MASS:
                return new Conversion(id, R.string.zhongliang, Arrays.asList(
                        u(0, R.string.zhongliang_1, 1000),
                        u(1, R.string.zhongliang_2, 1),
                        u(2, R.string.zhongliang_3, 0.001),
                        u(3, R.string.zhongliang_4, 1e-06),
                        u(4, R.string.zhongliang_5, 1e-09),
                        u(5, R.string.zhongliang_6, 0.5),
                        u(6, R.string.zhongliang_7, 0.05),
                        u(7, R.string.zhongliang_8, 0.45359237),
                        u(8, R.string.zhongliang_9, 0.028349523125),
                        u(9, R.string.zhongliang_10, 0.0002),
                        u(10, R.string.zhongliang_11, 6.35029318),
                        u(11, R.string.zhongliang_12, 907.18474),
                        u(12, R.string.zhongliang_13, 1016.0469088)));
            // Unit 0 is the base; btu_s and calorie_s reuse the factors of btu and calorie in the
            // energy list. 1 of unit 5 is about 1.01387 of unit 4 (745.69987158227 / 735.49875).
            case Conversion.POWER:
                return new Conversion(id, R.string.power, Arrays.asList(
                        u(0, R.string.power_1, 1),
                        u(1, R.string.power_2, 1000),
                        u(2, R.string.power_3, 1000000),
                        u(3, R.string.power_4, 0.001),
                        u(4, R.string.power_5, 735.49875),
                        u(5, R.string.power_6, 745.69987158227),
                        u(6, R.string.btu_s, 1055.05585262),
                        u(7, R.string.calorie_s, 4.184),
                        u(8, R.string.power_9, 1.1622222222222223),
                        u(9, R.string.power_10, 1.3558179483314003)));
            // Unit 0 is the base. 1 atmosphere (101325) shows 1.01325 in bar (100000); units 1 and
            // 5 both have factor 100, so their rows always match.
            case Conversion.PRESSURE:
                return new Conversion(id, R.string.yanli, Arrays.asList(
                        u(0, R.string.yanli_1, 1),
                        u(1, R.string.yanli_2, 100),
                        u(2, R.string.yanli_3, 1000),
                        u(3, R.string.yanli_4, 1000000),
                        u(4, R.string.bar, 100000),
                        u(5, R.string.yanli_6, 100),
                        u(6, R.string.atmosphere, 101325),
                        u(7, R.string.yanli_8, 133.322387415),
                        u(8, R.string.yanli_9, 3386.389),
                        u(9, R.string.yanli_10, 133.32236842105263),
                        u(10, R.string.yanli_11, 6894.757293168),
                        u(11, R.string.yanli_12, 98066.5)));
            // Unit 0 is the base. 100 of unit 1 is 27.777… in the base and about 53.9957 in unit
            // 3; unit 6's 340.3 and unit 7's factor appear again in sudu2.
            case Conversion.SPEED:
                return new Conversion(id, R.string.shudu, Arrays.asList(
                        u(0, R.string.shudu_1, 1),
                        u(1, R.string.shudu_2, 0.2777777777777778),
                        u(2, R.string.shudu_3, 0.44704),
                        u(3, R.string.shudu_4, 0.5144444444444445),
                        u(4, R.string.shudu_5, 0.3048),
                        u(5, R.string.shudu_6, 0.01),
                        u(6, R.string.shudu_7, 340.3),
                        u(7, R.string.shudu_8, 299792458)));
            // No factors here: each TemperatureUnit gets a TemperatureUnit constant and a label,
            // and convert still goes through its toBase and fromBase, so the scale mapping comes
            // from that class.
            case Conversion.TEMPERATURE:
                return new Conversion(id, R.string.wendu, Arrays.asList(
                        new TemperatureUnit(TemperatureUnit.CELSIUS, R.string.celsius),
                        new TemperatureUnit(TemperatureUnit.FAHRENHEIT, R.string.wendu_2),
                        new TemperatureUnit(TemperatureUnit.KELVIN, R.string.wendu_3),
                        new TemperatureUnit(TemperatureUnit.RANKINE, R.string.wendu_4),
                        new TemperatureUnit(TemperatureUnit.REAUMUR, R.string.wendu_5)));
            // Unit 3 is the base. Units 8 and 9 are 30 and 365 times unit 6 (86400), and unit 10
            // is 100 times unit 9; 1 of unit 9 is 52.14285714 of unit 7.
            case Conversion.TIME:
                return new Conversion(id, R.string.shijian, Arrays.asList(
                        u(0, R.string.shijian_1, 1e-09),
                        u(1, R.string.shijian_2, 1e-06),
                        u(2, R.string.shijian_3, 0.001),
                        u(3, R.string.shijian_4, 1),
                        u(4, R.string.shijian_5, 60),
                        u(5, R.string.shijian_6, 3600),
                        u(6, R.string.shijian_7, 86400),
                        u(7, R.string.shijian_8, 604800),
                        u(8, R.string.shijian_9, 2592000),
                        u(9, R.string.shijian_10, 31536000),
                        u(10, R.string.shijian_11, 3153600000d)));
            // Unit 0 is the base. 1 of unit 3 shows 980.665 in unit 2 (9.80665 / 0.01), and 12 of
            // unit 5 equal 1 of unit 4, since 12 × 0.1129848290276167 gives 1.3558179483314.
            case Conversion.TORQUE:
                return new Conversion(id, R.string.niuju, Arrays.asList(
                        u(0, R.string.niuju_1, 1),
                        u(1, R.string.niuju_2, 1000),
                        u(2, R.string.niuju_3, 0.01),
                        u(3, R.string.niuju_4, 9.80665),
                        u(4, R.string.niuju_5, 1.3558179483314003),
                        u(5, R.string.niuju_6, 0.1129848290276167),
                        u(6, R.string.niuju_7, 0.00706155181422604),
                        u(7, R.string.niuju_8, 1e-07)));
            // Unit 0 is the base. Units 2 and 3 share 1e-06 and always agree; 1 barrel
            // (0.158987294928) is exactly 42 of unit 5 (0.003785411784).
            case Conversion.VOLUME:
                return new Conversion(id, R.string.volume, Arrays.asList(
                        u(0, R.string.volume_1, 1),
                        u(1, R.string.volume_2, 0.001),
                        u(2, R.string.volume_3, 1e-06),
                        u(3, R.string.volume_4, 1e-06),
                        u(4, R.string.volume_5, 1e-09),
                        u(5, R.string.volume_6, 0.003785411784),
                        u(6, R.string.volume_7, 0.00454609),
                        u(7, R.string.volume_8, 0.028316846592),
                        u(8, R.string.volume_9, 1.6387064e-05),
                        u(9, R.string.volume_10, 0.764554857984),
                        u(10, R.string.barrel, 0.158987294928),
                        u(11, R.string.barrel_uk, 0.16365924)));
            // Unit 2 is the base with factor 1, and every other rate is stated against it; the
            // rates change only when this list is edited. 100 aud is 61.34969… in the base and
            // about 58.8957 chf. ItemDetailActivity shows its rate note only for this id.
            case Conversion.CURRENCY:
                return new Conversion(id, R.string.huobi, Arrays.asList(
                        u(0, R.string.huobi_1, 0.12820512820512822),
                        u(1, R.string.huobi_2, 0.9259259259259258),
                        u(2, R.string.huobi_3, 1),
                        u(3, R.string.huobi_4, 1.1764705882352942),
                        u(4, R.string.huobi_5, 0.006060606060606061),
                        u(5, R.string.huobi_6, 0.1183431952662722),
                        u(6, R.string.huobi_7, 0.02873563218390805),
                        u(7, R.string.huobi_8, 0.0006756756756756757),
                        u(8, R.string.aud, 0.6134969325153374),
                        u(9, R.string.cdn, 0.6756756756756757),
                        u(10, R.string.chf, 1.0416666666666667),
                        u(11, R.string.huobi_12, 0.6896551724137931),
                        u(12, R.string.huobi_13, 0.5586592178770949),
                        u(13, R.string.huobi_14, 0.08771929824561403),
                        u(14, R.string.huobi_15, 0.08620689655172414),
                        u(15, R.string.huobi_16, 0.13404825737265416),
                        u(16, R.string.huobi_17, 0.23255813953488372),
                        u(17, R.string.huobi_18, 0.04),
                        u(18, R.string.huobi_19, 0.002531645569620253),
                        u(19, R.string.bgn, 0.5112997238981491),
                        u(20, R.string.huobi_21, 0.2012072434607646),
                        u(21, R.string.huobi_22, 0.006666666666666667),
                        u(22, R.string.huobi_23, 0.028169014084507043),
                        u(23, R.string.huobi_24, 0.25),
                        u(24, R.string.huobi_25, 0.011049723756906077),
                        u(25, R.string.brl, 0.1694915254237288),
                        u(26, R.string.huobi_27, 0.050505050505050504),
                        u(27, R.string.huobi_28, 0.05),
                        u(28, R.string.huobi_29, 0.02564102564102564),
                        u(29, R.string.huobi_30, 0.19801980198019803),
                        u(30, R.string.huobi_31, 5.714285714285714e-05),
                        u(31, R.string.huobi_32, 0.016)));
            // Unit 0 is the base. 1 of unit 2 equals 1000 of unit 0 and 1000000 of unit 1.
            case Conversion.guangzhaoqiangdu:
                return new Conversion(id, R.string.guangzhaoqiangdu, Arrays.asList(
                        u(0, R.string.guangzhaoqiangdu_1, 1),
                        u(1, R.string.guangzhaoqiangdu_2, 0.001),
                        u(2, R.string.guangzhaoqiangdu_3, 1000),
                        u(3, R.string.guangzhaoqiangdu_4, 1.019),
                        u(4, R.string.guangzhaoqiangdu_5, 0.903)));
            // Unit 1 is the base. 360 of unit 0 give 360 × 0.017453292519943295 ≈
            // 6.283185307179586 in the base, which shows as 1 in unit 5.
            case Conversion.jiaodu:
                return new Conversion(id, R.string.jiaodu, Arrays.asList(
                        u(0, R.string.jiaodu_1, 0.017453292519943295),
                        u(1, R.string.jiaodu_2, 1),
                        u(2, R.string.jiaodu_3, 0.015707963267948967),
                        u(3, R.string.jiaodu_4, 0.0002908882086657216),
                        u(4, R.string.jiaodu_5, 4.84813681109536e-06),
                        u(5, R.string.jiaodu_6, 6.283185307179586),
                        u(6, R.string.jiaodu_7, 0.0009817477042468104)));
            // Unit 0 is the base. Units 1, 3 and 4 all use 1000, and units 5 and 6 both use 4184,
            // so each group shows one number; 1 of unit 7 is about 1.000669 of unit 5.
            case Conversion.birerong:
                return new Conversion(id, R.string.birerong, Arrays.asList(
                        u(0, R.string.birerong_j, 1),
                        u(1, R.string.birerong_kj, 1000),
                        u(2, R.string.birerong_m, 1000000),
                        u(3, R.string.birerong_kj_kg, 1000),
                        u(4, R.string.birerong_j_g, 1000),
                        u(5, R.string.birerong_cal, 4184),
                        u(6, R.string.birerong_kcal, 4184),
                        u(7, R.string.birerong_btu, 4186.8)));
            // Units 0, 1 and 3 share factor 1 and always show the base value. 1 of unit 2 is 0.01
            // of them, and 1 of unit 5 is about 1.48816 of unit 4.
            case Conversion.birezhu:
                return new Conversion(id, R.string.birezhu, Arrays.asList(
                        u(0, R.string.birezhu_m_k_w, 1),
                        u(1, R.string.birezhu_m_cw, 1),
                        u(2, R.string.birezhu_cm, 0.01),
                        u(3, R.string.birezhu_m_s_k, 1),
                        u(4, R.string.birezhu_h_ft, 0.5777893166669835),
                        u(5, R.string.birezhu_h_m_c, 0.8598452278589853)));
            // Unit 0 is the base. 1 of unit 3 is 28.316846592 of unit 1 (0.028316846592 / 0.001).
            case Conversion.birong:
                return new Conversion(id, R.string.birong, Arrays.asList(
                        u(0, R.string.birong_m, 1),
                        u(1, R.string.birong_cm, 0.001),
                        u(2, R.string.birong_lg, 0.001),
                        u(3, R.string.birong_ft, 0.028316846592),
                        u(4, R.string.birong_ft_lb, 0.06242796057614461),
                        u(5, R.string.birong_ft_oz, 0.9988473692183137),
                        u(6, R.string.birong_gal_oz, 0.16035860567936802),
                        u(7, R.string.birong_gal_oz_us, 0.13352647123230932)));
            // Unit 0 is the base, unit 1 is 1000 of it, and units 2 and 4 share 0.001; 1 of unit 1
            // is 1000000 of unit 2.
            case Conversion.biaomiannengliang:
                return new Conversion(id, R.string.biaomiannengliang, Arrays.asList(
                        u(0, R.string.biaomiannengliang_j_m, 1),
                        u(1, R.string.biaomiannengliang_kj_m, 1000),
                        u(2, R.string.biaomiannengliang_mj_m, 0.001),
                        u(3, R.string.biaomiannengliang_uj_m, 1e-06),
                        u(4, R.string.biaomiannengliang_5, 0.001)));
            // Unit 0 is the base. Units 1, 3, 4 and 5 share 0.001, and unit 7 is ten times unit 6;
            // 1 of unit 8 shows as 12 of unit 9 (175.12683524647636 / 14.593902937206362).
            case Conversion.biaomianzhangli:
                return new Conversion(id, R.string.biaomianzhangli, Arrays.asList(
                        u(0, R.string.biaomianzhangli_1, 1),
                        u(1, R.string.biaomianzhangli_2, 0.001),
                        u(2, R.string.biaomianzhangli_3, 1e-06),
                        u(3, R.string.biaomianzhangli_4, 0.001),
                        u(4, R.string.biaomianzhangli_5, 0.001),
                        u(5, R.string.biaomianzhangli_6, 0.001),
                        u(6, R.string.biaomianzhangli_7, 0.980665),
                        u(7, R.string.biaomianzhangli_8, 9.80665),
                        u(8, R.string.biaomianzhangli_9, 175.12683524647636),
                        u(9, R.string.biaomianzhangli_10, 14.593902937206362)));
            // Units 0 and 2 share factor 1, and unit 4 is 1000 times unit 3. 1 of unit 1 (1000) is
            // about 12.56637 of unit 3.
            case Conversion.cichangqiangdu:
                return new Conversion(id, R.string.cichangqiangdu, Arrays.asList(
                        u(0, R.string.cichangqiangdu_1, 1),
                        u(1, R.string.cichangqiangdu_2, 1000),
                        u(2, R.string.cichangqiangdu_3, 1),
                        u(3, R.string.cichangqiangdu_4, 79.57747154594767),
                        u(4, R.string.cichangqiangdu_5, 79577.47154594767)));
            // Units 0 and 1 share the base factor 1. 1 of unit 5 is 1.2566370614359173e-06 in the
            // base, just above formatNumber's 1e-6 limit, so it prints plainly as
            // 0.000001256637061.
            case Conversion.chidaolv:
                return new Conversion(id, R.string.chidaolv, Arrays.asList(
                        u(0, R.string.chidaolv_1, 1),
                        u(1, R.string.chidaolv_2, 1),
                        u(2, R.string.chidaolv_3, 0.001),
                        u(3, R.string.chidaolv_4, 1e-06),
                        u(4, R.string.chidaolv_5, 1e-09),
                        u(5, R.string.chidaolv_6, 1.2566370614359173e-06)));
            // Unit 0 is the base. 1 of unit 1 is 1000 in the base and about 1256.637 of unit 2
            // (1000 / 0.7957747154594768).
            case Conversion.chidongsi:
                return new Conversion(id, R.string.chidongsi, Arrays.asList(
                        u(0, R.string.chidongsi_1, 1),
                        u(1, R.string.chidongsi_2, 1000),
                        u(2, R.string.chidongsi_3, 0.7957747154594768)));
            // Units 0 and 1 share 1, and units 2 and 3 share 0.001. 1 in the base is about
            // 1.0783E+23 of unit 4, which formatNumber prints in exponent form.
            case Conversion.chiju:
                return new Conversion(id, R.string.chiju, Arrays.asList(
                        u(0, R.string.chiju_1, 1),
                        u(1, R.string.chiju_2, 1),
                        u(2, R.string.chiju_3, 0.001),
                        u(3, R.string.chiju_4, 0.001),
                        u(4, R.string.chiju_5, 9.2740100783e-24),
                        u(5, R.string.chiju_6, 5.0507837461e-27)));
            // Units 0, 3 and 4 share factor 1, and units 5 and 6 share 1e-08. 1 in the base is
            // 100000000 of unit 5 and 1000000 of unit 2.
            case Conversion.citonglinag:
                return new Conversion(id, R.string.citonglinag, Arrays.asList(
                        u(0, R.string.citonglinag_1, 1),
                        u(1, R.string.citonglinag_2, 0.001),
                        u(2, R.string.citonglinag_3, 1e-06),
                        u(3, R.string.citonglinag_4, 1),
                        u(4, R.string.citonglinag_5, 1),
                        u(5, R.string.citonglinag_6, 1e-08),
                        u(6, R.string.citonglinag_7, 1e-08)));
            // Units 0 and 5 share 1, units 4 and 6 share 0.0001, and units 3 and 7 share 1e-09; 1
            // of unit 4 is 100 of unit 2.
            case Conversion.chitonglangmidu:
                return new Conversion(id, R.string.chitonglangmidu, Arrays.asList(
                        u(0, R.string.chitonglangmidu_1, 1),
                        u(1, R.string.chitonglangmidu_2, 0.001),
                        u(2, R.string.chitonglangmidu_3, 1e-06),
                        u(3, R.string.chitonglangmidu_4, 1e-09),
                        u(4, R.string.chitonglangmidu_5, 0.0001),
                        u(5, R.string.chitonglangmidu_6, 1),
                        u(6, R.string.chitonglangmidu_7, 0.0001),
                        u(7, R.string.chitonglangmidu_8, 1e-09)));
            // Unit 0 is the base and agrees with unit 4, and unit 6 is a millionth of unit 5. 1 in
            // the base shows as 60 in unit 5 (1 / 0.016666…).
            case Conversion.cuihuahuodu:
                return new Conversion(id, R.string.cuihuahuodu, Arrays.asList(
                        u(0, R.string.cuihuahuodu_1, 1),
                        u(1, R.string.cuihuahuodu_2, 0.001),
                        u(2, R.string.cuihuahuodu_3, 1e-06),
                        u(3, R.string.cuihuahuodu_4, 1e-09),
                        u(4, R.string.cuihuahuodu_5, 1),
                        u(5, R.string.cuihuahuodu_6, 0.016666666666666666),
                        u(6, R.string.cuihuahuodu_7, 1.6666666666666667e-08)));
            // Units 0 and 5 share 1. 1 of unit 3 is 0.01 in the base, 10 of unit 1 and 1000 of
            // unit 4.
            case Conversion.dengxiaojiliang:
                return new Conversion(id, R.string.dengxiaojiliang, Arrays.asList(
                        u(0, R.string.dengxiaojiliang_1, 1),
                        u(1, R.string.dengxiaojiliang_2, 0.001),
                        u(2, R.string.dengxiaojiliang_3, 1e-06),
                        u(3, R.string.dengxiaojiliang_4, 0.01),
                        u(4, R.string.dengxiaojiliang_5, 1e-05),
                        u(5, R.string.dengxiaojiliang_6, 1)));
            // Unit 0 is the base; units 3 and 4 are a thousandth and a millionth of unit 2. 1 of
            // unit 2 is 0.258 of unit 1 (0.000258 / 0.001).
            case Conversion.dianlihushe:
                return new Conversion(id, R.string.dianlihushe, Arrays.asList(
                        u(0, R.string.dianlihushe_1, 1),
                        u(1, R.string.dianlihushe_2, 0.001),
                        u(2, R.string.dianlihushe_3, 0.000258),
                        u(3, R.string.dianlihushe_4, 2.58e-07),
                        u(4, R.string.dianlihushe_5, 2.58e-10)));
            // Unit 0 is the base. 1 of unit 2 (1000000) is 100 of unit 1 (10000), and 1 of unit 1
            // is about 6.4516 of unit 4.
            case Conversion.dianliumidu:
                return new Conversion(id, R.string.dianliumidu, Arrays.asList(
                        u(0, R.string.dianliumidu_1, 1),
                        u(1, R.string.dianliumidu_2, 10000),
                        u(2, R.string.dianliumidu_3, 1000000),
                        u(3, R.string.dianliumidu_4, 10),
                        u(4, R.string.dianliumidu_5, 1550.0031000062002)));
            // Each unit is 1000 times the one before, from 1 up to 1e15. 1 of unit 5 reaches
            // formatNumber's 1e15 limit and prints as 1E+15, while unit 4's 1e12 still prints in
            // plain digits.
            case Conversion.diannaoxingneng:
                return new Conversion(id, R.string.diannaoxingneng, Arrays.asList(
                        u(0, R.string.diannaoxingneng_1, 1),
                        u(1, R.string.diannaoxingneng_2, 1000),
                        u(2, R.string.diannaoxingneng_3, 1000000),
                        u(3, R.string.diannaoxingneng_4, 1000000000),
                        u(4, R.string.diannaoxingneng_5, 1000000000000d),
                        u(5, R.string.diannaoxingneng_6, 1000000000000000d)));
            // Unit 0 is the base, and the rest are tiny. 1 of unit 2 is about 4.80321 of unit 1,
            // and 1 in the base is about 6.241509E+28 of unit 2, in exponent form.
            case Conversion.dianoujiju:
                return new Conversion(id, R.string.dianoujiju, Arrays.asList(
                        u(0, R.string.dianoujiju_1, 1),
                        u(1, R.string.dianoujiju_2, 3.33564e-30),
                        u(2, R.string.dianoujiju_3, 1.602176634e-29),
                        u(3, R.string.dianoujiju_4, 8.478353e-30)));
            // Units 0, 4 and 5 share 1. 1 of unit 7 is 1000000 of unit 3 (1000) and 1e9 in the
            // base, printed plainly since it is under 1e15.
            case Conversion.diandao:
                return new Conversion(id, R.string.diandao, Arrays.asList(
                        u(0, R.string.diandao_1, 1),
                        u(1, R.string.diandao_2, 0.001),
                        u(2, R.string.diandao_3, 1e-06),
                        u(3, R.string.diandao_4, 1000),
                        u(4, R.string.diandao_5, 1),
                        u(5, R.string.diandao_6, 1),
                        u(6, R.string.diandao_7, 1.11265e-12),
                        u(7, R.string.diandao_8, 1000000000)));
            // Units 0 and 4 share 1. 1 of unit 1 is 100 in the base and 1000 of unit 2.
            case Conversion.diandaolv:
                return new Conversion(id, R.string.diandaolv, Arrays.asList(
                        u(0, R.string.diandaolv_1, 1),
                        u(1, R.string.diandaolv_2, 100),
                        u(2, R.string.diandaolv_3, 0.1),
                        u(3, R.string.diandaolv_4, 0.0001),
                        u(4, R.string.diandaolv_5, 1)));
            // Unit 0 is the base, and unit 5 is a thousandth of unit 4. 1 of unit 4 (3600) is
            // 3600000 of unit 1, and 1 of unit 8 is 10 in the base.
            case Conversion.dianhe:
                return new Conversion(id, R.string.dianhe, Arrays.asList(
                        u(0, R.string.dianhe_1, 1),
                        u(1, R.string.dianhe_2, 0.001),
                        u(2, R.string.dianhe_3, 1e-06),
                        u(3, R.string.dianhe_4, 1e-09),
                        u(4, R.string.dianhe_5, 3600),
                        u(5, R.string.dianhe_6, 3.6),
                        u(6, R.string.dianhe_7, 1.602176634e-19),
                        u(7, R.string.dianhe_8, 3.33564e-10),
                        u(8, R.string.dianhe_9, 10)));
            // Unit 0 is the base. 1 of unit 4 is 10 in the base and 10000 of unit 2; 1 in the base
            // is about 2.9979e9 of unit 5, printed in plain digits because it is under 1e15.
            case Conversion.dianliu:
                return new Conversion(id, R.string.dianliu, Arrays.asList(
                        u(0, R.string.dianliu_1, 1),
                        u(1, R.string.dianliu_2, 1000),
                        u(2, R.string.dianliu_3, 0.001),
                        u(3, R.string.dianliu_4, 1e-06),
                        u(4, R.string.dianliu_5, 10),
                        u(5, R.string.dianliu_6, 3.33564e-10)));
            // Unit 0 is the base, and unit 5 is 1e9. 1 of unit 4 is 1e-12 in the base, below
            // formatNumber's 1e-6 limit, so that row prints 1E-12.
            case Conversion.dianrong:
                return new Conversion(id, R.string.dianrong, Arrays.asList(
                        u(0, R.string.dianrong_1, 1),
                        u(1, R.string.dianrong_2, 0.001),
                        u(2, R.string.dianrong_3, 1e-06),
                        u(3, R.string.dianrong_4, 1e-09),
                        u(4, R.string.dianrong_5, 1e-12),
                        u(5, R.string.dianrong_6, 1000000000),
                        u(6, R.string.dianrong_7, 1.11265e-12)));
            // Unit 0 is the base. 1 of unit 6 (299.792458) is 0.299792458 of unit 1 (1000), and 1
            // of unit 3 is 1000 of unit 4.
            case Conversion.dianya:
                return new Conversion(id, R.string.dianya, Arrays.asList(
                        u(0, R.string.dianya_1, 1),
                        u(1, R.string.dianya_2, 1000),
                        u(2, R.string.dianya_3, 1000000),
                        u(3, R.string.dianya_4, 0.001),
                        u(4, R.string.dianya_5, 1e-06),
                        u(5, R.string.dianya_6, 1e-08),
                        u(6, R.string.dianya_7, 299.792458)));
            // Unit 0 is the base. 1 of unit 6 (898755178700) is 898.7551787 of unit 4
            // (1000000000).
            case Conversion.dianzu:
                return new Conversion(id, R.string.dianzu, Arrays.asList(
                        u(0, R.string.dianzu_1, 1),
                        u(1, R.string.dianzu_2, 0.001),
                        u(2, R.string.dianzu_3, 1000),
                        u(3, R.string.dianzu_4, 1000000),
                        u(4, R.string.dianzu_5, 1000000000),
                        u(5, R.string.dianzu_6, 1e-09),
                        u(6, R.string.dianzu_7, 898755178700d)));
            // Units 0 and 1 share 1. 1 of unit 4 is about 32.174 of unit 3 and 444822.1615 of unit
            // 2 after rounding to 10 digits.
            case Conversion.dongliangchongliang:
                return new Conversion(id, R.string.dongliangchongliang, Arrays.asList(
                        u(0, R.string.dongliangchongliang_1, 1),
                        u(1, R.string.dongliangchongliang_2, 1),
                        u(2, R.string.dongliangchongliang_3, 1e-05),
                        u(3, R.string.dongliangchongliang_4, 0.13825495437600002),
                        u(4, R.string.dongliangchongliang_5, 4.4482216152605)));
            // Units 1 and 3 share 0.001. 1 of unit 4 (9.80665) is 98.0665 of unit 2 (0.1).
            case Conversion.dongtainiandu:
                return new Conversion(id, R.string.dongtainiandu, Arrays.asList(
                        u(0, R.string.dongtainiandu_1, 1),
                        u(1, R.string.dongtainiandu_2, 0.001),
                        u(2, R.string.dongtainiandu_3, 0.1),
                        u(3, R.string.dongtainiandu_4, 0.001),
                        u(4, R.string.dongtainiandu_5, 9.80665),
                        u(5, R.string.dongtainiandu_6, 47.88025898033584),
                        u(6, R.string.dongtainiandu_7, 1.4881639435695537)));
            // Unit 0 is the base. 1 of unit 1 (1000) is 100 of unit 2 (10), and 1 of unit 3 is
            // about 0.6214 in the base.
            case Conversion.eryanghuantanpaifang:
                return new Conversion(id, R.string.eryanghuantanpaifang, Arrays.asList(
                        u(0, R.string.eryanghuantanpaifang_1, 1),
                        u(1, R.string.eryanghuantanpaifang_2, 1000),
                        u(2, R.string.eryanghuantanpaifang_3, 10),
                        u(3, R.string.eryanghuantanpaifang_4, 0.621371192237334),
                        u(4, R.string.eryanghuantanpaifang_5, 281.8492317366579)));
            // Unit 4 is 1000 times unit 5 and a million times unit 6; unit 7 has the same factor
            // as unit 2, and unit 8 is 1/60. 1 of unit 5 is 37 of unit 2.
            case Conversion.fangsexinghuodu:
                return new Conversion(id, R.string.fangsexinghuodu, Arrays.asList(
                        u(0, R.string.fangsexinghuodu_1, 1),
                        u(1, R.string.fangsexinghuodu_2, 1000),
                        u(2, R.string.fangsexinghuodu_3, 1000000),
                        u(3, R.string.fangsexinghuodu_4, 1000000000),
                        u(4, R.string.fangsexinghuodu_5, 37000000000d),
                        u(5, R.string.fangsexinghuodu_6, 37000000),
                        u(6, R.string.fangsexinghuodu_7, 37000),
                        u(7, R.string.fangsexinghuodu_8, 1000000),
                        u(8, R.string.fangsexinghuodu_9, 0.016666666666666666)));
            // Unit 0 is the base. 1 of unit 5 (41840) is 4.184 of unit 2 (10000) and 41840000 of
            // unit 4 (0.001).
            case Conversion.fusejiliang:
                return new Conversion(id, R.string.fusejiliang, Arrays.asList(
                        u(0, R.string.fusejiliang_1, 1),
                        u(1, R.string.fusejiliang_2, 1000),
                        u(2, R.string.fusejiliang_3, 10000),
                        u(3, R.string.fusejiliang_4, 10),
                        u(4, R.string.fusejiliang_5, 0.001),
                        u(5, R.string.fusejiliang_6, 41840)));
            // Unit 0 is the base. 1 of unit 1 (1000) is 1000000000 of unit 3 (1e-06), and 1 of
            // unit 3 is 10 of unit 4.
            case Conversion.fusheqiangdu:
                return new Conversion(id, R.string.fusheqiangdu, Arrays.asList(
                        u(0, R.string.fusheqiangdu_1, 1),
                        u(1, R.string.fusheqiangdu_2, 1000),
                        u(2, R.string.fusheqiangdu_3, 0.001),
                        u(3, R.string.fusheqiangdu_4, 1e-06),
                        u(4, R.string.fusheqiangdu_5, 1e-07)));
            // Unit 0 is the base. 1 of unit 1 (10000) is 929.0304 of unit 4 (10000 /
            // 10.763910416709722), and 1 of unit 2 is 1000 of unit 3.
            case Conversion.fuselv:
                return new Conversion(id, R.string.fuselv, Arrays.asList(
                        u(0, R.string.fuselv_1, 1),
                        u(1, R.string.fuselv_2, 10000),
                        u(2, R.string.fuselv_3, 10),
                        u(3, R.string.fuselv_4, 0.01),
                        u(4, R.string.fuselv_5, 10.763910416709722)));
            // Units 0 and 1 share 1. 1 of unit 3 is 36000 of unit 2, since 41868 / 1.163 = 36000.
            case Conversion.geirexishu:
                return new Conversion(id, R.string.geirexishu, Arrays.asList(
                        u(0, R.string.geirexishu_1, 1),
                        u(1, R.string.geirexishu_2, 1),
                        u(2, R.string.geirexishu_3, 1.163),
                        u(3, R.string.geirexishu_4, 41868),
                        u(4, R.string.geirexishu_5, 5.678263337)));
            // Unit 0 is the base. 1 of unit 1 (0.0001) is 1000 of unit 2 (1e-07), and 1 of unit 5
            // is about 32.174 of unit 3.
            case Conversion.guanxingju:
                return new Conversion(id, R.string.guanxingju, Arrays.asList(
                        u(0, R.string.guanxingju_1, 1),
                        u(1, R.string.guanxingju_2, 0.0001),
                        u(2, R.string.guanxingju_3, 1e-07),
                        u(3, R.string.guanxingju_4, 0.042140110093804806),
                        u(4, R.string.guanxingju_5, 0.0002926396534292),
                        u(5, R.string.guanxingju_6, 1.3558179483122286)));
            // Units 0 and 4 share 1. 1 of unit 3 (3600000) is 1000 of unit 2 (3600) and 60000 of
            // unit 1.
            case Conversion.guangneng:
                return new Conversion(id, R.string.guangneng, Arrays.asList(
                        u(0, R.string.guangneng_1, 1),
                        u(1, R.string.guangneng_2, 60),
                        u(2, R.string.guangneng_3, 3600),
                        u(3, R.string.guangneng_4, 3600000),
                        u(4, R.string.guangneng_5, 1)));
            // Units 0 and 3 share 1. 1 of unit 2 (1000000) is 277.7777778 of unit 1 (3600) once
            // formatNumber keeps 10 significant digits.
            case Conversion.guangnengmidu:
                return new Conversion(id, R.string.guangnengmidu, Arrays.asList(
                        u(0, R.string.guangnengmidu_1, 1),
                        u(1, R.string.guangnengmidu_2, 3600),
                        u(2, R.string.guangnengmidu_3, 1000000),
                        u(3, R.string.guangnengmidu_4, 1)));
            // Unit 0 is the base, with the same factors as the next case. 1 of unit 3 (1e13) is
            // 1000000 of unit 4 (1e7) and 10000 of unit 1.
            case Conversion.guangpuguangpuliangmidu:
                return new Conversion(id, R.string.guangpuguangpuliangmidu, Arrays.asList(
                        u(0, R.string.guangpuguangpuliangmidu_1, 1),
                        u(1, R.string.guangpuguangpuliangmidu_2, 1000000000),
                        u(2, R.string.guangpuguangpuliangmidu_3, 1000000),
                        u(3, R.string.guangpuguangpuliangmidu_4, 10000000000000d),
                        u(4, R.string.guangpuguangpuliangmidu_5, 10000000)));
            // Same factors as the case above, built as a separate Conversion with its own title. 1
            // of unit 1 is 1000 of unit 2 and 100 of unit 4.
            case Conversion.guangpufuselv:
                return new Conversion(id, R.string.guangpufuselv, Arrays.asList(
                        u(0, R.string.guangpufuselv_1, 1),
                        u(1, R.string.guangpufuselv_2, 1000000000),
                        u(2, R.string.guangpufuselv_3, 1000000),
                        u(3, R.string.guangpufuselv_4, 10000000000000d),
                        u(4, R.string.guangpufuselv_5, 10000000)));
            // Three units around base unit 0. 1 of unit 2 (1000) is 1000000 of unit 1 (0.001).
            case Conversion.guangshixiaoleng:
                return new Conversion(id, R.string.guangshixiaoleng, Arrays.asList(
                        u(0, R.string.guangshixiaoleng_1, 1),
                        u(1, R.string.guangshixiaoleng_2, 0.001),
                        u(2, R.string.guangshixiaoleng_3, 1000)));
            // Units 0 and 3 share 1. 1 of unit 4 (683) is 0.683 of unit 1 (1000) and 683000 of
            // unit 2.
            case Conversion.guangtongliang:
                return new Conversion(id, R.string.guangtongliang, Arrays.asList(
                        u(0, R.string.guangtongliang_1, 1),
                        u(1, R.string.guangtongliang_2, 1000),
                        u(2, R.string.guangtongliang_3, 0.001),
                        u(3, R.string.guangtongliang_4, 1),
                        u(4, R.string.guangtongliang_5, 683)));
            // Units 3 and 5 share 1e-06. 1 of unit 1 (0.0001) is 10 of unit 2 (1e-05) and 1000 of
            // unit 4 (1e-07).
            case Conversion.jiliangmianjiji:
                return new Conversion(id, R.string.jiliangmianjiji, Arrays.asList(
                        u(0, R.string.jiliangmianjiji_1, 1),
                        u(1, R.string.jiliangmianjiji_2, 0.0001),
                        u(2, R.string.jiliangmianjiji_3, 1e-05),
                        u(3, R.string.jiliangmianjiji_4, 1e-06),
                        u(4, R.string.jiliangmianjiji_5, 1e-07),
                        u(5, R.string.jiliangmianjiji_6, 1e-06)));
            // Unit 0 is the base. 1 of unit 6 (9.80665) is 32.17404856 of unit 3 (0.3048) and
            // 980.665 of unit 1.
            case Conversion.jiasudu:
                return new Conversion(id, R.string.jiasudu, Arrays.asList(
                        u(0, R.string.jiasudu_1, 1),
                        u(1, R.string.jiasudu_2, 0.01),
                        u(2, R.string.jiasudu_3, 1e-05),
                        u(3, R.string.jiasudu_4, 0.3048),
                        u(4, R.string.jiasudu_5, 0.0254),
                        u(5, R.string.jiasudu_6, 0.2777777777777778),
                        u(6, R.string.jiasudu_7, 9.80665)));
            // Units 0 and 1 share 1. 1 in the base is about 9.4825E+33 of unit 4, in exponent form
            // because it exceeds 1e15.
            case Conversion.jiaodongliang:
                return new Conversion(id, R.string.jiaodongliang, Arrays.asList(
                        u(0, R.string.jiaodongliang_1, 1),
                        u(1, R.string.jiaodongliang_2, 1),
                        u(2, R.string.jiaodongliang_3, 1e-07),
                        u(3, R.string.jiaodongliang_4, 0.042140110093804806),
                        u(4, R.string.jiaodongliang_5, 1.054571817e-34)));
            // Unit 0 is the base. 360 of unit 1 give 6.283185307179586, the factor of unit 2, and
            // unit 3 is unit 2 divided by 60, so 1 of unit 2 is 60 of unit 3.
            case Conversion.jiaojiashudu:
                return new Conversion(id, R.string.jiaojiashudu, Arrays.asList(
                        u(0, R.string.jiaojiashudu_1, 1),
                        u(1, R.string.jiaojiashudu_2, 0.017453292519943295),
                        u(2, R.string.jiaojiashudu_3, 6.283185307179586),
                        u(3, R.string.jiaojiashudu_4, 0.10471975511965977),
                        u(4, R.string.jiaojiashudu_5, 0.0017453292519943296)));
            // Units 0 and 1 share 1. 1 of unit 2 (1000) is about 1163 of unit 3
            // (0.8598452278589853).
            case Conversion.jueduirezu:
                return new Conversion(id, R.string.jueduirezu, Arrays.asList(
                        u(0, R.string.jueduirezu_1, 1),
                        u(1, R.string.jueduirezu_2, 1),
                        u(2, R.string.jueduirezu_3, 1000),
                        u(3, R.string.jueduirezu_4, 0.8598452278589853),
                        u(4, R.string.jueduirezu_5, 1.8956392689613502)));
            // Unit 0 is the base; unit 6 is 1000 times unit 4, which is 1000 times unit 5. 1 of
            // unit 7 is 0.004448221615 of unit 1 after rounding to 10 digits.
            case Conversion.li:
                return new Conversion(id, R.string.li, Arrays.asList(
                        u(0, R.string.li_1, 1),
                        u(1, R.string.li_2, 1000),
                        u(2, R.string.li_3, 0.001),
                        u(3, R.string.li_4, 1e-05),
                        u(4, R.string.li_5, 9.80665),
                        u(5, R.string.li_6, 0.00980665),
                        u(6, R.string.li_7, 9806.65),
                        u(7, R.string.li_8, 4.4482216152605),
                        u(8, R.string.li_9, 0.27801385095378),
                        u(9, R.string.li_10, 0.138254954376)));
            // Unit 0 is the base; unit 6 is 12 times unit 7, and unit 4 is unit 3 × 1e-05. 1 of
            // unit 3 is 980.665 of unit 2 (0.01).
            case Conversion.liju:
                return new Conversion(id, R.string.liju, Arrays.asList(
                        u(0, R.string.liju_1, 1),
                        u(1, R.string.liju_2, 1000),
                        u(2, R.string.liju_3, 0.01),
                        u(3, R.string.liju_4, 9.80665),
                        u(4, R.string.liju_5, 9.80665e-05),
                        u(5, R.string.liju_6, 1e-07),
                        u(6, R.string.liju_7, 1.3558179483314003),
                        u(7, R.string.liju_8, 0.1129848290276167)));
            // Unit 0 is the base, and unit 3 is twice unit 2. 1 of unit 2 is about 20626.48 of
            // unit 1 (6.283185307179586 / 0.00030461741978670857).
            case Conversion.litijiao:
                return new Conversion(id, R.string.litijiao, Arrays.asList(
                        u(0, R.string.litijiao_1, 1),
                        u(1, R.string.litijiao_2, 0.00030461741978670857),
                        u(2, R.string.litijiao_3, 6.283185307179586),
                        u(3, R.string.litijiao_4, 12.566370614359172)));
            // Units 0 and 1 share 1, and unit 5 is unit 3 divided by 10000. 1 of unit 2 (10000) is
            // about 929.0304 of unit 6.
            case Conversion.liangdu:
                return new Conversion(id, R.string.liangdu, Arrays.asList(
                        u(0, R.string.liangdu_1, 1),
                        u(1, R.string.liangdu_2, 1),
                        u(2, R.string.liangdu_3, 10000),
                        u(3, R.string.liangdu_4, 3183.098861837907),
                        u(4, R.string.liangdu_5, 3.4262590996),
                        u(5, R.string.liangdu_6, 0.3183098861837907),
                        u(6, R.string.liangdu_7, 10.763910416709722),
                        u(7, R.string.liangdu_8, 1550.0031000062002)));
            // Units 0 and 2 share 1, and units 1, 3 and 5 share 1000. 1 of unit 7 is 27.67990471
            // of unit 1.
            case Conversion.midu:
                return new Conversion(id, R.string.midu, Arrays.asList(
                        u(0, R.string.midu_1, 1),
                        u(1, R.string.midu_2, 1000),
                        u(2, R.string.midu_3, 1),
                        u(3, R.string.midu_4, 1000),
                        u(4, R.string.midu_5, 0.001),
                        u(5, R.string.midu_6, 1000),
                        u(6, R.string.midu_7, 16.01846337396014),
                        u(7, R.string.midu_8, 27679.904710203125),
                        u(8, R.string.midu_9, 119.82642731689663),
                        u(9, R.string.midu_10, 1729.9940443876953)));
            // Unit 0 is the base. 1 of unit 1 (10000) is 1000000 of unit 4 (0.01) and 10000000 of
            // unit 3.
            case Conversion.miandianhemidu:
                return new Conversion(id, R.string.miandianhemidu, Arrays.asList(
                        u(0, R.string.miandianhemidu_1, 1),
                        u(1, R.string.miandianhemidu_2, 10000),
                        u(2, R.string.miandianhemidu_3, 1550.0031000062002),
                        u(3, R.string.miandianhemidu_4, 0.001),
                        u(4, R.string.miandianhemidu_5, 0.01),
                        u(5, R.string.miandianhemidu_6, 100000),
                        u(6, R.string.miandianhemidu_7, 3.33564e-06)));
            // Unit 0 is the base. 1 of unit 1 (10000) is 10000000 of unit 2 (0.001), and 1 of unit
            // 4 is 10 of unit 3.
            case Conversion.moerbiaomiannongdu:
                return new Conversion(id, R.string.moerbiaomiannongdu, Arrays.asList(
                        u(0, R.string.moerbiaomiannongdu_1, 1),
                        u(1, R.string.moerbiaomiannongdu_2, 10000),
                        u(2, R.string.moerbiaomiannongdu_3, 0.001),
                        u(3, R.string.moerbiaomiannongdu_4, 1e-06),
                        u(4, R.string.moerbiaomiannongdu_5, 1e-05)));
            // Unit 0 is the base, and unit 3 is 1000 times unit 2. 1 of unit 4 (96485.33212) is
            // 96.48533212 of unit 1 (1000).
            case Conversion.moernengliang:
                return new Conversion(id, R.string.moernengliang, Arrays.asList(
                        u(0, R.string.moernengliang_1, 1),
                        u(1, R.string.moernengliang_2, 1000),
                        u(2, R.string.moernengliang_3, 4.184),
                        u(3, R.string.moernengliang_4, 4184),
                        u(4, R.string.moernengliang_5, 96485.33212),
                        u(5, R.string.moernengliang_6, 2.326)));
            // Units 0 and 2 share 1, and units 1 and 6 share 1000. 1 of unit 5 is 1000000000000 of
            // unit 4, printed plainly since it is under 1e15.
            case Conversion.moernongdu:
                return new Conversion(id, R.string.moernongdu, Arrays.asList(
                        u(0, R.string.moernongdu_1, 1),
                        u(1, R.string.moernongdu_2, 1000),
                        u(2, R.string.moernongdu_3, 1),
                        u(3, R.string.moernongdu_4, 0.001),
                        u(4, R.string.moernongdu_5, 1e-06),
                        u(5, R.string.moernongdu_6, 1000000),
                        u(6, R.string.moernongdu_7, 1000)));
            // Unit 0 is the base, and unit 3 is 1000 times unit 2. 1 of unit 4 (4186.8) is about
            // 1.000669216 of unit 3 (4184).
            case Conversion.rerong:
                return new Conversion(id, R.string.rerong, Arrays.asList(
                        u(0, R.string.rerong_1, 1),
                        u(1, R.string.rerong_2, 1000),
                        u(2, R.string.rerong_3, 4.184),
                        u(3, R.string.rerong_4, 4184),
                        u(4, R.string.rerong_5, 4186.8)));
            // Units 2 and 3 share 1e-06. 1 of unit 0 is 1000 of unit 1 and about 16018.46 of unit
            // 4.
            case Conversion.moertijii:
                return new Conversion(id, R.string.moertijii, Arrays.asList(
                        u(0, R.string.moertijii_1, 1),
                        u(1, R.string.moertijii_2, 0.001),
                        u(2, R.string.moertijii_3, 1e-06),
                        u(3, R.string.moertijii_4, 1e-06),
                        u(4, R.string.moertijii_5, 6.242796057614462e-05)));
            // Units 1 and 4 share 0.001. 1 of unit 3 (0.45359237) is 453.59237 of unit 1.
            case Conversion.moerzhiliang:
                return new Conversion(id, R.string.moerzhiliang, Arrays.asList(
                        u(0, R.string.moerzhiliang_1, 1),
                        u(1, R.string.moerzhiliang_2, 0.001),
                        u(2, R.string.moerzhiliang_3, 1e-06),
                        u(3, R.string.moerzhiliang_4, 0.45359237),
                        u(4, R.string.moerzhiliang_5, 0.001)));
            // Units 0 and 5 share 1. 1 of unit 0 is 6.283185307 of unit 7 (1 /
            // 0.15915494309189535) and 60 of unit 6.
            case Conversion.pinglv:
                return new Conversion(id, R.string.pinglv, Arrays.asList(
                        u(0, R.string.pinglv_1, 1),
                        u(1, R.string.pinglv_2, 1000),
                        u(2, R.string.pinglv_3, 1000000),
                        u(3, R.string.pinglv_4, 1000000000),
                        u(4, R.string.pinglv_5, 1000000000000d),
                        u(5, R.string.pinglv_6, 1),
                        u(6, R.string.pinglv_7, 0.016666666666666666),
                        u(7, R.string.pinglv_8, 0.15915494309189535)));
            // Units 0 and 1 share 1. 1 of unit 3 (10000) is about 929.0304 of unit 4, and 1 of
            // unit 2 is 3600 in the base.
            case Conversion.paoguangliang:
                return new Conversion(id, R.string.paoguangliang, Arrays.asList(
                        u(0, R.string.paoguangliang_1, 1),
                        u(1, R.string.paoguangliang_2, 1),
                        u(2, R.string.paoguangliang_3, 3600),
                        u(3, R.string.paoguangliang_4, 10000),
                        u(4, R.string.paoguangliang_5, 10.763910416709722)));
            // Unit 0 is the base. 1 of unit 3 is 360 of unit 2, since 418.68 / 1.163 = 360.
            case Conversion.redaolv:
                return new Conversion(id, R.string.redaolv, Arrays.asList(
                        u(0, R.string.redaolv_1, 1),
                        u(1, R.string.redaolv_2, 100),
                        u(2, R.string.redaolv_3, 1.163),
                        u(3, R.string.redaolv_4, 418.68),
                        u(4, R.string.redaolv_5, 1.730734666)));
            // Units 0 and 1 share 1. 1 of unit 4 (4.1868) is 3.6 of unit 3 (1.163).
            case Conversion.rediandao:
                return new Conversion(id, R.string.rediandao, Arrays.asList(
                        u(0, R.string.rediandao_1, 1),
                        u(1, R.string.rediandao_2, 1),
                        u(2, R.string.rediandao_3, 1000),
                        u(3, R.string.rediandao_4, 1.163),
                        u(4, R.string.rediandao_5, 4.1868),
                        u(5, R.string.rediandao_6, 0.527526527)));
            // Units 0 and 1 share 1. 1 in the base is 10 of unit 5 (0.1) and about 6.4516 of unit
            // 4 (0.155).
            case Conversion.rejuyuanxishur:
                return new Conversion(id, R.string.rejuyuanxishur, Arrays.asList(
                        u(0, R.string.rejuyuanxishur_1, 1),
                        u(1, R.string.rejuyuanxishur_2, 1),
                        u(2, R.string.rejuyuanxishur_3, 0.8598452278589853),
                        u(3, R.string.rejuyuanxishur_4, 0.17611018380988483),
                        u(4, R.string.rejuyuanxishur_5, 0.155),
                        u(5, R.string.rejuyuanxishur_6, 0.1)));
            // Unit 0 is the base. 1 of unit 4 is 1.899100535 of unit 1, and 1 of unit 3 is 1000 of
            // unit 2.
            case Conversion.rerongliang:
                return new Conversion(id, R.string.rerongliang, Arrays.asList(
                        u(0, R.string.rerongliang_1, 1),
                        u(1, R.string.rerongliang_2, 1000),
                        u(2, R.string.rerongliang_3, 4.184),
                        u(3, R.string.rerongliang_4, 4184),
                        u(4, R.string.rerongliang_5, 1899.100535)));
            // Unit 0 is the base. 1 of unit 4 is 36000 of unit 3 (41868 / 1.163), and 1 of unit 2
            // is 10 of unit 1.
            case Conversion.retongliang:
                return new Conversion(id, R.string.retongliang, Arrays.asList(
                        u(0, R.string.retongliang_1, 1),
                        u(1, R.string.retongliang_2, 1000),
                        u(2, R.string.retongliang_3, 10000),
                        u(3, R.string.retongliang_4, 1.163),
                        u(4, R.string.retongliang_5, 41868),
                        u(5, R.string.retongliang_6, 3.1545907)));
            // Units 1 and 3 share 1000, and unit 5 is 1000 times unit 6. 1 of unit 4 (3600000) is
            // 3.6 of unit 2 (1000000).
            case Conversion.rongjinengliangmidu:
                return new Conversion(id, R.string.rongjinengliangmidu, Arrays.asList(
                        u(0, R.string.rongjinengliangmidu_1, 1),
                        u(1, R.string.rongjinengliangmidu_2, 1000),
                        u(2, R.string.rongjinengliangmidu_3, 1000000),
                        u(3, R.string.rongjinengliangmidu_4, 1000),
                        u(4, R.string.rongjinengliangmidu_5, 3600000),
                        u(5, R.string.rongjinengliangmidu_6, 4184000),
                        u(6, R.string.rongjinengliangmidu_7, 4184),
                        u(7, R.string.rongjinengliangmidu_8, 37258.94580783128)));
            // Unit 0 is the base; units 2 and 7 repeat the factors of units 6 and 7 in SPEED. 1 of
            // unit 7 is 299792.458 of unit 1 (1000).
            case Conversion.sudu2:
                return new Conversion(id, R.string.sudu2, Arrays.asList(
                        u(0, R.string.sudu2_1, 1),
                        u(1, R.string.sudu2_2, 1000),
                        u(2, R.string.sudu2_3, 340.3),
                        u(3, R.string.sudu2_4, 1482),
                        u(4, R.string.sudu2_5, 7900),
                        u(5, R.string.sudu2_6, 11200),
                        u(6, R.string.sudu2_7, 16700),
                        u(7, R.string.sudu2_8, 299792458)));
            // Unit 0 is the base. 1 of unit 3 (4184000) is 4.184 of unit 2 (1000000) and 4184 of
            // unit 1.
            case Conversion.tijirerong:
                return new Conversion(id, R.string.tijirerong, Arrays.asList(
                        u(0, R.string.tijirerong_1, 1),
                        u(1, R.string.tijirerong_2, 1000),
                        u(2, R.string.tijirerong_3, 1000000),
                        u(3, R.string.tijirerong_4, 4184000),
                        u(4, R.string.tijirerong_5, 67066.1)));
            // Unit 0 is the base. 1 of unit 4 (4186800) is 4.1868 of unit 2 (1000000) and 4186.8
            // of unit 1.
            case Conversion.tijiretongliang:
                return new Conversion(id, R.string.tijiretongliang, Arrays.asList(
                        u(0, R.string.tijiretongliang_1, 1),
                        u(1, R.string.tijiretongliang_2, 1000),
                        u(2, R.string.tijiretongliang_3, 1000000),
                        u(3, R.string.tijiretongliang_4, 1.163),
                        u(4, R.string.tijiretongliang_5, 4186800),
                        u(5, R.string.tijiretongliang_6, 10.349675)));
            // Units 0 and 4 share 1. 1 of unit 5 (10000000) is 10 of unit 1 (1000000) and
            // 10000000000 of unit 3 (0.001).
            case Conversion.tidianhemidu:
                return new Conversion(id, R.string.tidianhemidu, Arrays.asList(
                        u(0, R.string.tidianhemidu_1, 1),
                        u(1, R.string.tidianhemidu_2, 1000000),
                        u(2, R.string.tidianhemidu_3, 61023.74409473229),
                        u(3, R.string.tidianhemidu_4, 0.001),
                        u(4, R.string.tidianhemidu_5, 1),
                        u(5, R.string.tidianhemidu_6, 10000000),
                        u(6, R.string.tidianhemidu_7, 0.000333564)));
            // Unit 0 is the base, and the rest are small fractions of it. 1 of unit 0 is 3600 of
            // unit 1 and 1000 of unit 2; 1 of unit 5 is 28.316846592 of unit 2.
            case Conversion.tijiliuliang:
                return new Conversion(id, R.string.tijiliuliang, Arrays.asList(
                        u(0, R.string.tijiliuliang_1, 1),
                        u(1, R.string.tijiliuliang_2, 0.0002777777777777778),
                        u(2, R.string.tijiliuliang_3, 0.001),
                        u(3, R.string.tijiliuliang_4, 1.6666666666666667e-05),
                        u(4, R.string.tijiliuliang_5, 1e-06),
                        u(5, R.string.tijiliuliang_6, 0.028316846592),
                        u(6, R.string.tijiliuliang_7, 0.0004719474432),
                        u(7, R.string.tijiliuliang_8, 6.30901964e-05),
                        u(8, R.string.tijiliuliang_9, 7.576816666666667e-05)));
            // Units 0 and 1 share 1, and unit 5 is 12 times unit 4. 1 of unit 2 (100) is 100000 of
            // unit 3 (0.001).
            case Conversion.wendutidu:
                return new Conversion(id, R.string.wendutidu, Arrays.asList(
                        u(0, R.string.wendutidu_1, 1),
                        u(1, R.string.wendutidu_2, 1),
                        u(2, R.string.wendutidu_3, 100),
                        u(3, R.string.wendutidu_4, 0.001),
                        u(4, R.string.wendutidu_5, 1.8226888305628464),
                        u(5, R.string.wendutidu_6, 21.872265966754156)));
            // Unit 0 is the base. 1 of unit 4 (453.59237) is 0.45359237 of unit 3 (1000), and 1 of
            // unit 0 is about 6.022141E+23 of unit 5, in exponent form.
            case Conversion.wuzhideliang:
                return new Conversion(id, R.string.wuzhideliang, Arrays.asList(
                        u(0, R.string.wuzhideliang_1, 1),
                        u(1, R.string.wuzhideliang_2, 0.001),
                        u(2, R.string.wuzhideliang_3, 1e-06),
                        u(3, R.string.wuzhideliang_4, 1000),
                        u(4, R.string.wuzhideliang_5, 453.59237),
                        u(5, R.string.wuzhideliang_6, 1.6605390671738466e-24)));
            // Units 0 and 5 share 1. 1 of unit 3 (0.01) is 10 of unit 1, 100 of unit 6 (0.0001)
            // and 1000 of unit 4.
            case Conversion.xishoujiliang:
                return new Conversion(id, R.string.xishoujiliang, Arrays.asList(
                        u(0, R.string.xishoujiliang_1, 1),
                        u(1, R.string.xishoujiliang_2, 0.001),
                        u(2, R.string.xishoujiliang_3, 1e-06),
                        u(3, R.string.xishoujiliang_4, 0.01),
                        u(4, R.string.xishoujiliang_5, 1e-05),
                        u(5, R.string.xishoujiliang_6, 1),
                        u(6, R.string.xishoujiliang_7, 0.0001)));
            // Unit 0 is the base. 1 of unit 0 is 60 of unit 1 and 1000 of unit 2, and 1 of unit 1
            // is 1000 of unit 3.
            case Conversion.xishuixishu:
                return new Conversion(id, R.string.xishuixishu, Arrays.asList(
                        u(0, R.string.xishuixishu_1, 1),
                        u(1, R.string.xishuixishu_2, 0.016666666666666666),
                        u(2, R.string.xishuixishu_3, 0.001),
                        u(3, R.string.xishuixishu_4, 1.6666666666666667e-05),
                        u(4, R.string.xishuixishu_5, 0.0813737939397175)));
            // Unit 0 is the base. 1 of unit 1 (100) is 2.54 of unit 2 (39.37007874015748), and 1
            // of unit 5 is 1000000 of unit 3.
            case Conversion.xiandianhemidu:
                return new Conversion(id, R.string.xiandianhemidu, Arrays.asList(
                        u(0, R.string.xiandianhemidu_1, 1),
                        u(1, R.string.xiandianhemidu_2, 100),
                        u(2, R.string.xiandianhemidu_3, 39.37007874015748),
                        u(3, R.string.xiandianhemidu_4, 0.001),
                        u(4, R.string.xiandianhemidu_5, 1e-06),
                        u(5, R.string.xiandianhemidu_6, 1000),
                        u(6, R.string.xiandianhemidu_7, 3.33564e-08)));
            // Unit 0 is the base. 1 of unit 3 (0.101325) is 1.01325 of unit 1 (0.1).
            case Conversion.xiuloulv:
                return new Conversion(id, R.string.xiuloulv, Arrays.asList(
                        u(0, R.string.xiuloulv_1, 1),
                        u(1, R.string.xiuloulv_2, 0.1),
                        u(2, R.string.xiuloulv_3, 0.13332236842105263),
                        u(3, R.string.xiuloulv_4, 0.101325),
                        u(4, R.string.xiuloulv_5, 0.00168875)));
            // Unit 0 is the base. 1 of unit 6 (98066.5) is 1000 of unit 3 (98.0665) and 10000 of
            // unit 2.
            case Conversion.yaqiang:
                return new Conversion(id, R.string.yaqiang, Arrays.asList(
                        u(0, R.string.yaqiang_1, 1),
                        u(1, R.string.yaqiang_2, 1000),
                        u(2, R.string.yaqiang_3, 9.80665),
                        u(3, R.string.yaqiang_4, 98.0665),
                        u(4, R.string.yaqiang_5, 249.08891),
                        u(5, R.string.yaqiang_6, 133.32236842105263),
                        u(6, R.string.yaqiang_7, 98066.5),
                        u(7, R.string.yaqiang_8, 6894757.293168),
                        u(8, R.string.yaqiang_9, 0.1)));
            // Unit 0 is the base, and unit 2 is twice unit 1. 1 of unit 3 (1200) is 12 of unit 1
            // (100) and 1000 of unit 5 (1.2).
            case Conversion.yincheng:
                return new Conversion(id, R.string.yincheng, Arrays.asList(
                        u(0, R.string.yincheng_1, 1),
                        u(1, R.string.yincheng_2, 100),
                        u(2, R.string.yincheng_3, 200),
                        u(3, R.string.yincheng_4, 1200),
                        u(4, R.string.yincheng_5, 3.986313713864835),
                        u(5, R.string.yincheng_6, 1.2)));
            // Unit 4, with factor 1, is the base; unit 0 is 1000 times unit 1. 1 of unit 0
            // (41868000000) is 11630 of unit 6 (3600000).
            case Conversion.youdangliang:
                return new Conversion(id, R.string.youdangliang, Arrays.asList(
                        u(0, R.string.youdangliang_1, 41868000000d),
                        u(1, R.string.youdangliang_2, 41868000),
                        u(2, R.string.youdangliang_3, 6117863200d),
                        u(3, R.string.youdangliang_4, 29307600000d),
                        u(4, R.string.youdangliang_5, 1),
                        u(5, R.string.youdangliang_6, 1000000000),
                        u(6, R.string.youdangliang_7, 3600000),
                        u(7, R.string.youdangliang_8, 1055055852.62)));
            // Unit 0 is the base. 1 of unit 0 is 3600 of unit 1 and 10000 of unit 2; 1 of unit 4
            // is 144 of unit 5 (0.09290304 / 0.00064516).
            case Conversion.yundongniandu:
                return new Conversion(id, R.string.yundongniandu, Arrays.asList(
                        u(0, R.string.yundongniandu_1, 1),
                        u(1, R.string.yundongniandu_2, 0.0002777777777777778),
                        u(2, R.string.yundongniandu_3, 0.0001),
                        u(3, R.string.yundongniandu_4, 1e-06),
                        u(4, R.string.yundongniandu_5, 0.09290304),
                        u(5, R.string.yundongniandu_6, 0.00064516)));
            // Three units, with unit 0 as the base. 1 of unit 1 is 10 of unit 0, and 1 of unit 2
            // is 8.685889638 of unit 0.
            case Conversion.zaoshengji:
                return new Conversion(id, R.string.zaoshengji, Arrays.asList(
                        u(0, R.string.zaoshengji_1, 1),
                        u(1, R.string.zaoshengji_2, 10),
                        u(2, R.string.zaoshengji_3, 8.685889638065035)));
            // Factors come in equal pairs, units 0/1, 2/3 and 4/5, whose rows always agree. 1 of
            // unit 2 (10000) is 929.0304 of unit 4, and 1 of unit 0 is 1000 of unit 6.
            case Conversion.zhaodu:
                return new Conversion(id, R.string.zhaodu, Arrays.asList(
                        u(0, R.string.zhaodu_1, 1),
                        u(1, R.string.zhaodu_2, 1),
                        u(2, R.string.zhaodu_3, 10000),
                        u(3, R.string.zhaodu_4, 10000),
                        u(4, R.string.zhaodu_5, 10.763910416709722),
                        u(5, R.string.zhaodu_6, 10.763910416709722),
                        u(6, R.string.zhaodu_7, 0.001)));
            // Unit 0 is the base. 1 of unit 3 shows as 9 of unit 2, since 33.9057474748823 × 9 ≈
            // 305.15172727394065.
            case Conversion.zhiwuzhongliang:
                return new Conversion(id, R.string.zhiwuzhongliang, Arrays.asList(
                        u(0, R.string.zhiwuzhongliang_1, 1),
                        u(1, R.string.zhiwuzhongliang_2, 1000),
                        u(2, R.string.zhiwuzhongliang_3, 33.9057474748823),
                        u(3, R.string.zhiwuzhongliang_4, 305.15172727394065),
                        u(4, R.string.zhiwuzhongliang_5, 4.3056)));
            // Unit 0 is the base; the other factors run from about 1e-31 to 1e+30, so most rows
            // print in exponent form. 1 of unit 5 is about 332954.4 of unit 4, printed plainly.
            case Conversion.zhilaingzhonglaing2:
                return new Conversion(id, R.string.zhilaingzhonglaing2, Arrays.asList(
                        u(0, R.string.zhilaingzhonglaing2_1, 1),
                        u(1, R.string.zhilaingzhonglaing2_2, 1.6605390666e-27),
                        u(2, R.string.zhilaingzhonglaing2_3, 9.1093837015e-31),
                        u(3, R.string.zhilaingzhonglaing2_4, 1.67262192369e-27),
                        u(4, R.string.zhilaingzhonglaing2_5, 5.9722e+24),
                        u(5, R.string.zhilaingzhonglaing2_6, 1.98847e+30)));
            // Units 5 and 6 share 4184. 1 of unit 4 (3600000) is 1000 of unit 3 (3600), and 1 of
            // unit 7 is 2.326 of unit 1.
            case Conversion.zhiliangnengliangmidu:
                return new Conversion(id, R.string.zhiliangnengliangmidu, Arrays.asList(
                        u(0, R.string.zhiliangnengliangmidu_1, 1),
                        u(1, R.string.zhiliangnengliangmidu_2, 1000),
                        u(2, R.string.zhiliangnengliangmidu_3, 1000000),
                        u(3, R.string.zhiliangnengliangmidu_4, 3600),
                        u(4, R.string.zhiliangnengliangmidu_5, 3600000),
                        u(5, R.string.zhiliangnengliangmidu_6, 4184),
                        u(6, R.string.zhiliangnengliangmidu_7, 4184),
                        u(7, R.string.zhiliangnengliangmidu_8, 2326)));
            // Unit 0 is the base. 1 of unit 4 (0.2777…) is 277.7777778 of unit 3 (0.001), and 1 of
            // unit 0 is 86.4 of unit 5.
            case Conversion.zhiliangliuliang:
                return new Conversion(id, R.string.zhiliangliuliang, Arrays.asList(
                        u(0, R.string.zhiliangliuliang_1, 1),
                        u(1, R.string.zhiliangliuliang_2, 0.016666666666666666),
                        u(2, R.string.zhiliangliuliang_3, 0.0002777777777777778),
                        u(3, R.string.zhiliangliuliang_4, 0.001),
                        u(4, R.string.zhiliangliuliang_5, 0.2777777777777778),
                        u(5, R.string.zhiliangliuliang_6, 0.011574074074074073),
                        u(6, R.string.zhiliangliuliang_7, 0.45359237),
                        u(7, R.string.zhiliangliuliang_8, 0.00012599788055555556)));
            // Unit 0 is the base. 1 of unit 1 (60) is 3600 of unit 2 (1/60), and 1 of unit 4 is 10
            // of unit 2.
            case Conversion.zhuansu:
                return new Conversion(id, R.string.zhuansu, Arrays.asList(
                        u(0, R.string.zhuansu_1, 1),
                        u(1, R.string.zhuansu_2, 60),
                        u(2, R.string.zhuansu_3, 0.016666666666666666),
                        u(3, R.string.zhuansu_4, 9.549296585513721),
                        u(4, R.string.zhuansu_5, 0.16666666666666666)));
            // Unit 0 is the base; units 2, 3 and 4 share 16, and unit 8 is a tenth of unit 7. 1 of
            // unit 6 (96) is 6 of unit 2 and 72 of unit 1 (96 / 1.3333…).
            case Conversion.zitidaxiaocss:
                return new Conversion(id, R.string.zitidaxiaocss, Arrays.asList(
                        u(0, R.string.zitidaxiaocss_1, 1),
                        u(1, R.string.zitidaxiaocss_2, 1.3333333333333333),
                        u(2, R.string.zitidaxiaocss_3, 16),
                        u(3, R.string.zitidaxiaocss_4, 16),
                        u(4, R.string.zitidaxiaocss_5, 16),
                        u(5, R.string.zitidaxiaocss_6, 0.16),
                        u(6, R.string.zitidaxiaocss_7, 96),
                        u(7, R.string.zitidaxiaocss_8, 37.79527559055118),
                        u(8, R.string.zitidaxiaocss_9, 3.7795275590551185)));
            // An id without a case gets null, which get leaves out of the cache and
            // ItemDetailActivity answers by finishing.
            default:
                return null;
        }
    }
}

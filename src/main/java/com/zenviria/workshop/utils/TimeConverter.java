/*
 * Turns timestamps written in the TIME_ZONE pattern into display strings. convertTime chooses a
 * relative or shortened form by comparing the date with the device's current local date.
 * convertTimeYear gives the full date followed by hour and minute. Labels and separators come from
 * string resources of the application context, and any exception during parsing or formatting
 * returns the input unchanged.
 */
package com.zenviria.workshop.utils;

import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TimeConverter {
    /**
     * The pattern needs exactly three millisecond digits after a colon, so a string shaped like
     * TIME_ZONE1 fails to parse in both converters.
     */
    public static final String TIME_ZONE="yyyy-MM-dd HH:mm:ss:SSS";
    public static final String TIME_ZONE1="yyyy-MM-dd HH:mm:ss";
    public static String convertTime(String timeString) {
        try {
            // 定义输入时间字符串的格式
            String inputPattern = TIME_ZONE;

            // 解析输入时间字符串为LocalDateTime对象
            LocalDateTime dateTime = LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern(inputPattern));

            // 获取当前日期和时间
            LocalDateTime currentDateTime = LocalDateTime.now();

            // Today and yesterday are checked before the same-year branch because both also share
            // the year. On the first of January, yesterday falls in the previous year and still
            // gets the yesterday label through minusDays(1).
            if (dateTime.toLocalDate().equals(currentDateTime.toLocalDate())) {
                // 如果是今天
                return MyApplication.Companion.getContext().getString(R.string.jintian) +" "+dateTime.format(DateTimeFormatter.ofPattern("HH:mm"));
            } else if (dateTime.toLocalDate().equals(currentDateTime.toLocalDate().minusDays(1))) {
                // 如果是昨天
                return MyApplication.Companion.getContext().getString(R.string.zuotian)+" "+dateTime.format(DateTimeFormatter.ofPattern("HH:mm"));
             } else if (dateTime.toLocalDate().getYear() == currentDateTime.toLocalDate().getYear()) {
                // 如果是同一年，仅显示月和日
                return dateTime.format(DateTimeFormatter.ofPattern(String.format("MM%sdd%s",MyApplication.Companion.getContext().getString(R.string.yue),MyApplication.Companion.getContext().getString(R.string.ri))));
            } else {
                // 不在同一年，显示年、月、日
                return dateTime.format(DateTimeFormatter.ofPattern(String.format("yyyy%sMM%sdd%s",MyApplication.Companion.getContext().getString(R.string.nian),MyApplication.Companion.getContext().getString(R.string.yue),MyApplication.Companion.getContext().getString(R.string.ri))));
            }

        } catch (Exception exception) {
            // 解析失败时返回原字符串

        }
        // Reached only after an exception. A null input, or a value without milliseconds, comes
        // back exactly as given.
        return timeString;
    }

    /**
     * Skips the relative checks and returns the localized full date, a space, then HH:mm.
     */
    public static String convertTimeYear(String timeString) {
        try {
            // 定义输入时间字符串的格式
            String inputPattern = TIME_ZONE;

            // 解析输入时间字符串为LocalDateTime对象
            LocalDateTime dateTime = LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern(inputPattern));

            // 获取当前日期和时间
            LocalDateTime currentDateTime = LocalDateTime.now();


            // 显示年、月、日和时间
            return dateTime.format(DateTimeFormatter.ofPattern(String.format("yyyy%sMM%sdd%s",MyApplication.Companion.getContext().getString(R.string.nian),MyApplication.Companion.getContext().getString(R.string.yue),MyApplication.Companion.getContext().getString(R.string.ri))))+" "+dateTime.format(DateTimeFormatter.ofPattern("HH:mm"));

        } catch (Exception exception) {
            // 解析失败时返回原字符串

        }
        return timeString;
    }
}

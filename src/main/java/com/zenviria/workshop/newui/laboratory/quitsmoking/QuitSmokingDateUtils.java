/*
 * Converts between LocalDate values, epoch milliseconds and an int date key built as year * 10000
 * + month * 100 + day, the key under which daily records are stored and sorted.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import androidx.annotation.NonNull;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * 戒烟功能日期工具
 */
public final class QuitSmokingDateUtils {

    private QuitSmokingDateUtils() {
    }

    /**
     * Keys compare in the same order as the dates, so numeric range and sort queries on them
     * follow the calendar.
     */
    public static int toDateKey(@NonNull LocalDate date) {
        return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
    }

    @NonNull
    public static LocalDate fromDateKey(int dateKey) {
        // Splits the decimal digits back apart; an impossible month or day makes LocalDate.of
        // throw.
        int y = dateKey / 10000;
        int m = (dateKey / 100) % 100;
        int d = dateKey % 100;
        return LocalDate.of(y, m, d);
    }

    @NonNull
    public static LocalDate toLocalDate(long epochMillis, @NonNull ZoneId zone) {
        return Instant.ofEpochMilli(epochMillis).atZone(zone).toLocalDate();
    }
}

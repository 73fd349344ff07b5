/*
 * Computes the countdown to the stored retirement date: remaining whole seconds, minutes, hours
 * and days, career progress from birth to retirement, and several estimates from days and
 * weekdays. calculate refreshes every public field from the clock, so it must run before those
 * fields or isRetired are read.
 */
package com.zenviria.workshop.newui.laboratory.retirement_countdown;

import java.util.Calendar;

public class RetirementEngine {

    private final RetirementData data;
    private final Calendar now;

    // 精确倒计时
    public long totalDays;
    public long totalHours;
    public long totalMinutes;
    public long totalSeconds;

    // 进度 0~100
    public double progressPercent;

    // 趣味数字
    public long workDays;
    public long mealsLeft;
    public long weekendsLeft;
    public long paychecksLeft;
    public long coffeesLeft;
    public long sunsetsLeft;
    public long tvShowsLeft;

    public RetirementEngine(RetirementData data) {
        this.data = data;
        this.now = Calendar.getInstance();
    }

    public void calculate() {
        now.setTimeInMillis(System.currentTimeMillis());

        Calendar retire = data.getRetirementDate();
        Calendar birth = data.getBirthDate();

        long diffMillis = retire.getTimeInMillis() - now.getTimeInMillis();

        if (diffMillis <= 0) {
            totalDays = 0;
            workDays = 0;
            totalHours = 0;
            totalMinutes = 0;
            totalSeconds = 0;
            progressPercent = 100;
            mealsLeft = 0;
            weekendsLeft = 0;
            paychecksLeft = 0;
            coffeesLeft = 0;
            sunsetsLeft = 0;
            tvShowsLeft = 0;
            return;
        }

        totalSeconds = diffMillis / 1000;
        totalMinutes = totalSeconds / 60;
        totalHours = totalMinutes / 60;
        // totalDays must be set before countWorkdays runs, because that method reads it for the
        // holiday deduction.
        totalDays = totalHours / 24;

        workDays = countWorkdays(now, retire);

        long totalLifeMillis = retire.getTimeInMillis() - birth.getTimeInMillis();
        long elapsedMillis = now.getTimeInMillis() - birth.getTimeInMillis();
        // Someone born January 1990 and retiring January 2050, with 30 of the 60 years elapsed,
        // gets 50.
        progressPercent = Math.min(100, Math.max(0, (double) elapsedMillis / totalLifeMillis * 100));

        mealsLeft = totalDays * 3;
        weekendsLeft = workDays / 5;
        paychecksLeft = totalDays / 30;
        coffeesLeft = workDays;
        sunsetsLeft = totalDays;
        tvShowsLeft = weekendsLeft * 2;
    }

    private long countWorkdays(Calendar from, Calendar to) {
        Calendar c = (Calendar) from.clone();
        long count = 0;
        // Steps one day at a time from the current time of day, so the loop runs once per
        // remaining day.
        while (c.before(to)) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                count++;
            }
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // 粗略扣除法定节假日（每年按11天计）
        long years = Math.max(1, totalDays / 365);
        // At least one year's worth is deducted. With 800 days left, years is 2 and 22 days come
        // off. With 100 days left, 11 still come off. The count is floored at 0.
        count = Math.max(0, count - (years * 11));
        return count;
    }

    public boolean isRetired() {
        // Also true while less than one whole day remains, because totalDays is truncated.
        return totalDays <= 0;
    }
}

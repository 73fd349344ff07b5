/*
 * Fills MortgageCalculatorActivity's amount, rate and year fields and presses calculate. The tests
 * check the summary text and the schedule in the RecyclerView for equal-payment, equal-principal
 * and zero-rate loans. The clear menu item must empty both the schedule and the inputs, and bad
 * input is refused with one toast.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 房贷计算器 (lab item 23): monthly payment, totals and the month-by-month schedule. */
@RunWith(RobolectricTestRunner.class)
public class MortgageCalculatorActivityTest {

    private static MortgageCalculatorActivity open() {
        return LabScreens.start(MortgageCalculatorActivity.class, 23, "房贷计算器");
    }

    /**
     * The amount is in units of 10,000 yuan, so "100" means a loan of 1,000,000.
     */
    private static String calculate(MortgageCalculatorActivity screen, String wan, String rate, String years) {
        ((EditText) screen.findViewById(R.id.et_loan_amount)).setText(wan);
        ((EditText) screen.findViewById(R.id.et_annual_rate)).setText(rate);
        ((EditText) screen.findViewById(R.id.et_loan_years)).setText(years);
        screen.findViewById(R.id.btn_calculate).performClick();
        return ((TextView) screen.findViewById(R.id.tv_mortgage_summary)).getText().toString();
    }

    /**
     * A RecyclerView creates child views only after measure and layout. The row argument is a
     * child index, so it is valid only for rows that fit in the 1000 × 2000 area.
     */
    private static String cell(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void equalPaymentLoanGivesOneMonthlySumAndTheSchedule() {
        MortgageCalculatorActivity screen = open();
        // With r = 4.9% / 12 ≈ 0.0040833 over 360 months, the first month's interest is 1,000,000
        // × r = 4,083.33. The principal, 1,223.93, is the unrounded payment minus that interest,
        // which is why it is not 5,307.27 − 4,083.33.
        assertEquals("每月月供：5,307.27 元\n总利息：910,616.19 元\n还款总额：1,910,616.19 元",
                calculate(screen, "100", "4.9", "30"));
        RecyclerView list = screen.findViewById(R.id.rv_schedule);
        assertEquals(360, list.getAdapter().getItemCount());
        Calendar next = Calendar.getInstance();
        // The first instalment falls one month after today, formatted as yyyy-MM.
        next.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(next.getTime()),
                cell(list, 0, R.id.tv_date));
        assertEquals("1,223.93", cell(list, 0, R.id.tv_principal));
        assertEquals("4,083.33", cell(list, 0, R.id.tv_interest));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", ((TextView) screen.findViewById(R.id.et_loan_amount)).getText().toString());
    }

    @Test
    public void equalPrincipalFallsEachMonthAndAZeroRateCostsNothing() {
        MortgageCalculatorActivity screen = open();
        screen.findViewById(R.id.rb_equal_principal).performClick();
        // Equal principal repays 1,000,000 / 360 ≈ 2,777.78 a month. The first payment is 2,777.78
        // + 4,083.33 = 6,861.11, and it drops by 2,777.78 × r ≈ 11.34 each month. Total interest
        // is 4,083.33 × 361 / 2 = 737,041.67.
        assertEquals("首月月供：6,861.11 元（每月递减 11.34 元）\n总利息：737,041.67 元\n还款总额：1,737,041.67 元",
                calculate(screen, "100", "4.9", "30"));

        screen.findViewById(R.id.rb_equal_payment).performClick();
        // At a 0% rate, 120,000 over 12 months is exactly 10,000 a month with no interest.
        assertEquals("每月月供：10,000.00 元\n总利息：0.00 元\n还款总额：120,000.00 元",
                calculate(screen, "12", "0", "1"));
        assertEquals(12, ((RecyclerView) screen.findViewById(R.id.rv_schedule)).getAdapter().getItemCount());
    }

    @Test
    public void refusesAMissingAmountAndAFractionOfAYear() {
        MortgageCalculatorActivity screen = open();
        // Covers an empty amount, a fractional number of years and a negative rate. All three get
        // the same toast, and the summary stays empty.
        for (String[] input : new String[][]{{"", "4.9", "30"}, {"100", "4.9", "2.5"}, {"100", "-1", "30"}}) {
            // Clearing toasts first ensures each check reads the toast from its own attempt.
            ShadowToast.reset();
            assertEquals("", calculate(screen, input[0], input[1], input[2]));
            assertEquals("请输入正确的贷款金额、年利率和整数年限", ShadowToast.getTextOfLatestToast());
        }
    }
}

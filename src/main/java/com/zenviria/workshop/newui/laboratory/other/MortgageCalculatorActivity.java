package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 房贷计算器：等额本息（每月还款相同）与等额本金（每月本金相同，利息逐月减少），逐月还款明细与合计。
 */
public class MortgageCalculatorActivity extends BaseTooBarUIActivity {

    private EditText mEtAmount;
    private EditText mEtRate;
    private EditText mEtYears;
    private RadioGroup mRgType;
    private TextView mTvSummary;
    private RepaymentScheduleAdapter mAdapter;
    private final DecimalFormat mMoney = new DecimalFormat("#,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mortgage_calculator);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.mortgage_calculator));

        mEtAmount = findViewById(R.id.et_loan_amount);
        mEtRate = findViewById(R.id.et_annual_rate);
        mEtYears = findViewById(R.id.et_loan_years);
        mRgType = findViewById(R.id.rg_repayment_type);
        mTvSummary = findViewById(R.id.tv_mortgage_summary);
        RecyclerView rvSchedule = findViewById(R.id.rv_schedule);
        rvSchedule.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RepaymentScheduleAdapter(new ArrayList<>());
        rvSchedule.setAdapter(mAdapter);

        findViewById(R.id.btn_calculate).setOnClickListener(v -> calculate());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mortgage_calculator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            mEtAmount.setText("");
            mEtRate.setText("");
            mEtYears.setText("");
            mTvSummary.setText("");
            mAdapter.updateData(new ArrayList<>());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void calculate() {
        double amountWan = parse(mEtAmount);
        double rate = parse(mEtRate);
        double years = parse(mEtYears);
        if (!(amountWan > 0) || !(rate >= 0) || !(years > 0) || years != Math.floor(years)) {
            Toast.makeText(this, R.string.mortgage_input_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean equalPrincipal = mRgType.getCheckedRadioButtonId() == R.id.rb_equal_principal;
        Calendar firstMonth = Calendar.getInstance();
        firstMonth.add(Calendar.MONTH, 1);
        List<RepaymentScheduleAdapter.RepaymentItem> items =
                schedule(amountWan * 10000, rate, (int) years * 12, equalPrincipal, firstMonth);

        double total = 0;
        for (RepaymentScheduleAdapter.RepaymentItem item : items) {
            total += item.monthlyPayment;
        }
        double first = items.get(0).monthlyPayment;
        String monthly = equalPrincipal
                ? getString(R.string.mortgage_first_month, mMoney.format(first),
                        mMoney.format(items.size() > 1 ? first - items.get(1).monthlyPayment : 0))
                : getString(R.string.mortgage_every_month, mMoney.format(first));
        mTvSummary.setText(getString(R.string.mortgage_summary, monthly,
                mMoney.format(total - amountWan * 10000), mMoney.format(total)));
        mAdapter.updateData(items);
    }

    private static double parse(EditText et) {
        try {
            return Double.parseDouble(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * 逐月还款明细。月利率 = 年利率 / 12。
     * 等额本息：月供 = P·r·(1+r)^n / ((1+r)^n − 1)，利率为 0 时为 P / n；每月利息 = 剩余本金·r。
     * 等额本金：每月本金 P / n，利息 = 剩余本金·r。
     */
    static List<RepaymentScheduleAdapter.RepaymentItem> schedule(double principal, double annualRatePercent,
            int months, boolean equalPrincipal, Calendar firstMonth) {
        double r = annualRatePercent / 100 / 12;
        double payment = r == 0 ? principal / months
                : principal * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Calendar month = (Calendar) firstMonth.clone();
        List<RepaymentScheduleAdapter.RepaymentItem> items = new ArrayList<>();
        double balance = principal;
        for (int i = 1; i <= months; i++) {
            double interest = balance * r;
            double principalPart = equalPrincipal ? principal / months : payment - interest;
            items.add(new RepaymentScheduleAdapter.RepaymentItem(i, format.format(month.getTime()),
                    principalPart + interest, principalPart, interest));
            balance -= principalPart;
            month.add(Calendar.MONTH, 1);
        }
        return items;
    }
}

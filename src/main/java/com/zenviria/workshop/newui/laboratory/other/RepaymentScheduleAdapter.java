/*
 * Shows a repayment schedule in a RecyclerView, one row per RepaymentItem. The list passed to the
 * constructor or to updateData is held by reference and read at bind time. Each row shows the
 * period, the date and three amounts formatted by one shared DecimalFormat, with alternating row
 * shading.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * RecyclerView适配器 - 用于显示还款明细列表
 */
public class RepaymentScheduleAdapter extends RecyclerView.Adapter<RepaymentScheduleAdapter.ViewHolder> {

    private List<RepaymentItem> items;
    /**
     * Grouped thousands and two fixed decimals, e.g. 1234.5 becomes "1,234.50" and 0 becomes
     * "0.00".
     */
    private DecimalFormat df = new DecimalFormat("#,##0.00");

    public RepaymentScheduleAdapter(List<RepaymentItem> items) {
        this.items = items;
    }

    /**
     * Replaces the list reference and refreshes every row, because no per-item change information
     * is given.
     */
    public void updateData(List<RepaymentItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_repayment_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RepaymentItem item = items.get(position);
        
        holder.tvPeriod.setText(String.valueOf(item.period));
        holder.tvDate.setText(item.date);
        holder.tvMonthlyPayment.setText(df.format(item.monthlyPayment));
        holder.tvPrincipal.setText(df.format(item.principal));
        holder.tvInterest.setText(df.format(item.interest));

        // 交错背景色
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached for it.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPeriod;
        TextView tvDate;
        TextView tvMonthlyPayment;
        TextView tvPrincipal;
        TextView tvInterest;

        ViewHolder(View itemView) {
            super(itemView);
            tvPeriod = itemView.findViewById(R.id.tv_period);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvMonthlyPayment = itemView.findViewById(R.id.tv_monthly_payment);
            tvPrincipal = itemView.findViewById(R.id.tv_principal);
            tvInterest = itemView.findViewById(R.id.tv_interest);
        }
    }

    /**
     * 还款明细数据类
     */
    public static class RepaymentItem {
        public int period;              // 期数
        public String date;             // 日期
        public double monthlyPayment;   // 每期还款额
        public double principal;        // 本金
        public double interest;         // 利息

        public RepaymentItem(int period, String date, double monthlyPayment, double principal, double interest) {
            this.period = period;
            this.date = date;
            this.monthlyPayment = monthlyPayment;
            this.principal = principal;
            this.interest = interest;
        }
    }
}

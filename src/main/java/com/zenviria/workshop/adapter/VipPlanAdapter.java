/*
 * Binds a list of VipPlan items to RecyclerView rows. Each row shows the name, price,
 * struck-through original price, duration and description, and hides the parts a plan lacks. The
 * list is kept by reference, so the caller owns it and must notify the adapter after changing it.
 * Clicks go to the listener given to setOnPlanClickListener; it is read at click time, so it can
 * be set before or after binding.
 */
package com.zenviria.workshop.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.model.VipPlan;

import java.math.BigDecimal;
import java.util.List;

/**
 * The membership plans of the plan dialog; a tap on a plan hands it to the listener.
 */
public class VipPlanAdapter extends RecyclerView.Adapter<VipPlanAdapter.ViewHolder> {

    public interface OnPlanClickListener {
        void onPlanClick(VipPlan plan);
    }

    private final List<VipPlan> plans;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnPlanClickListener listener;

    public VipPlanAdapter(List<VipPlan> plans) {
        this.plans = plans;
    }

    public void setOnPlanClickListener(OnPlanClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_plan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every optional view below is set to both visible and gone in its branches, because
        // holders are reused and would otherwise keep a previous plan's state.
        VipPlan plan = plans.get(position);
        holder.name.setText(plan.getPlanName());
        holder.price.setText(holder.itemView.getContext().getString(R.string.vip_plan_price, money(plan.getPrice())));
        // Shown only when strictly higher. Price 19.9 with original 30 shows "30" struck through,
        // while equal prices hide it.
        if (plan.getOriginalPrice() > plan.getPrice()) {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(holder.itemView.getContext().getString(R.string.vip_plan_price, money(plan.getOriginalPrice())));
            holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.originalPrice.setVisibility(View.GONE);
        }
        // Zero or negative days hide the duration.
        if (plan.getDurationDays() > 0) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(holder.itemView.getContext().getString(R.string.vip_plan_duration, plan.getDurationDays()));
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        // Null and empty descriptions both hide the view.
        if (TextUtils.isEmpty(plan.getDescription())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(plan.getDescription());
        }
        // Captures this position's plan, so a click reports the plan bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlanClick(plan);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return plans == null ? 0 : plans.size();
    }

    /** 19.9 -> "19.9", 30.0 -> "30". */
    private static String money(double value) {
        // Going through String.valueOf gives the short decimal form. stripTrailingZeros alone
        // turns 30.0 into 3E+1, which toPlainString writes as 30. NaN or infinite prices make
        // BigDecimal throw NumberFormatException.
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * Looks up the five text views once per inflated row; these ids must exist in item_vip_plan.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView originalPrice;
        final TextView duration;
        final TextView description;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_plan_name);
            price = itemView.findViewById(R.id.tv_plan_price);
            originalPrice = itemView.findViewById(R.id.tv_plan_original_price);
            duration = itemView.findViewById(R.id.tv_plan_duration);
            description = itemView.findViewById(R.id.tv_plan_description);
        }
    }
}

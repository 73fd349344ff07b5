/*
 * Scrolling two-row grid of scenario cards from which the user picks exactly one. The list and the
 * selected id live in the outer view and are read directly by the inner adapter, which binds name,
 * range, first-letter icon and selected state for each card. A tap on a different card updates
 * selectedId, refreshes the old and new cards and reports the id to the listener; setSelectedId
 * does the same from code but refreshes every row.
 */
package com.zenviria.workshop.newui.laboratory.device.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;

public class ScenarioSelectionView extends RecyclerView {

    private List<ScenarioItem> scenarios = new ArrayList<>();
    /**
     * -1 means nothing is selected yet; setScenarios uses that value to pick a default.
     */
    private int selectedId = -1;
    private OnScenarioSelectedListener listener;
    private ScenarioAdapter adapter;

    public interface OnScenarioSelectedListener {
        void onScenarioSelected(int id);
    }

    public ScenarioSelectionView(Context context) {
        this(context, null);
    }

    public ScenarioSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScenarioSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With HORIZONTAL orientation the span count of 2 means two rows that scroll sideways.
        setLayoutManager(new GridLayoutManager(context, 2, HORIZONTAL, false));
        adapter = new ScenarioAdapter();
        setAdapter(adapter);
    }
    
    public void setScenarios(List<ScenarioItem> items) {
        // The given list itself is kept, not a copy, so it must be non-null and later changes to
        // it appear on the next rebind.
        this.scenarios = items;
        // The first item becomes selected only when no selection exists, so a reload keeps an
        // earlier choice.
        if (!items.isEmpty() && selectedId == -1) {
            selectedId = items.get(0).getId();
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Unlike a tap, this notifies the listener even when the id is unchanged, and the id is not
     * checked against the list.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onScenarioSelected(id);
        }
    }
    
    public void setOnScenarioSelectedListener(OnScenarioSelectedListener listener) {
        this.listener = listener;
    }
    
    public int getSelectedId() {
        return selectedId;
    }

    private class ScenarioAdapter extends RecyclerView.Adapter<ScenarioAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenario_selection, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ScenarioItem item = scenarios.get(position);
            holder.tvName.setText(item.getName());
            holder.tvRange.setText(item.getIdealRange());
            // The icon shows the first character of the name; a null or empty name leaves the icon
            // text as it is.
            if (item.getName() != null && !item.getName().isEmpty()) {
                holder.tvIcon.setText(item.getName().substring(0, 1));
            }
            
            // Set background color for icon
            GradientDrawable shape = (GradientDrawable) holder.tvIcon.getBackground().mutate();
            // mutate gives this row its own drawable copy, so setting the colour does not change
            // the background shared with other rows.
            shape.setColor(item.getColor());
            
            // Selection state
            boolean isSelected = item.getId() == selectedId;
            // The row and both labels are marked selected so that state-dependent styling can
            // reflect the choice.
            holder.itemView.setSelected(isSelected);
            holder.tvName.setSelected(isSelected);
            holder.tvRange.setSelected(isSelected);
            
            holder.itemView.setOnClickListener(v -> {
                // Taps on the card already selected do nothing; otherwise only the previous and
                // the tapped rows are rebound rather than the whole list.
                if (selectedId != item.getId()) {
                    int oldId = selectedId;
                    selectedId = item.getId();
                    notifyItemChanged(scenarios.indexOf(getItemById(oldId)));
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onScenarioSelected(selectedId);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return scenarios.size();
        }
        
        /**
         * Linear search by id; returns null when no item has that id.
         */
        private ScenarioItem getItemById(int id) {
            for (ScenarioItem item : scenarios) {
                if (item.getId() == id) return item;
            }
            return null;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvIcon;
            TextView tvName;
            TextView tvRange;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvIcon = itemView.findViewById(R.id.tv_icon);
                tvName = itemView.findViewById(R.id.tv_name);
                tvRange = itemView.findViewById(R.id.tv_range);
            }
        }
    }
}

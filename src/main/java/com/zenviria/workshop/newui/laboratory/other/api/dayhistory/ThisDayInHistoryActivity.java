/*
 * Lists today's historical events and opens a detail dialog for one of them. The activity observes
 * HistoryViewModel's list fields and copies each new list into mEvents for the adapter. On a tap
 * it asks the ViewModel for that event's detail, then shows the dialog that observes the detail
 * fields.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dayhistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.other.api.historyday.EventItemDetail;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/** 历史上的今天：列出今天这个日子发生过的事，点一条看详情。 */
public class ThisDayInHistoryActivity extends BaseActivity {

    private HistoryViewModel mViewModel;
    /**
     * Backing list read by EventAdapter. It is replaced only inside the events observer, which is
     * followed by notifyDataSetChanged.
     */
    private final List<EventItemDetail> mEvents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_day_in_history);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));

        View progress = findViewById(R.id.progress);
        TextView tvEmpty = findViewById(R.id.tvEmpty);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        EventAdapter adapter = new EventAdapter();
        recyclerView.setAdapter(adapter);

        // Scoped to this activity through ViewModelProvider(this).
        mViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        mViewModel.loading.observe(this, loading -> progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        mViewModel.events.observe(this, list -> {
            mEvents.clear();
            mEvents.addAll(list);
            adapter.notifyDataSetChanged();
            // Resets the text each time, because the error observer may have put a message into
            // the same view.
            tvEmpty.setText(R.string.this_day_in_history_empty);
            tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        });
        mViewModel.error.observe(this, message -> {
            tvEmpty.setText(message);
            tvEmpty.setVisibility(View.VISIBLE);
        });
        // Runs on every onCreate.
        mViewModel.loadTodayEvents();
    }

    private void onEventClick(EventItemDetail item) {
        // The load comes first because it clears the previous detail and error, so the dialog
        // never opens on the last entry's data.
        mViewModel.loadEventDetail(item.id);
        DialogUtils.showThisDayDetail(this, mViewModel);
    }

    private class EventAdapter extends RecyclerView.Adapter<EventAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvTitle;
            final TextView tvDate;

            Holder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDate = itemView.findViewById(R.id.tvDate);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_this_day_in_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EventItemDetail item = mEvents.get(position);
            holder.tvTitle.setText(item.title);
            holder.tvDate.setText(item.date);
            // The listener is set again on every bind, so a recycled row opens the item it now
            // shows.
            holder.itemView.setOnClickListener(v -> onEventClick(item));
        }

        @Override
        public int getItemCount() {
            return mEvents.size();
        }
    }
}

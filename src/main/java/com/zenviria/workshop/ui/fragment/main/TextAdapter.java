/*
 * Adapter for a list of strings in which every row shows the same name label next to one string
 * from the list. The constructor copies the strings, and setNullData empties the list and redraws
 * it.
 */
package com.zenviria.workshop.ui.fragment.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mData;

    private String mName;

    public TextAdapter(Context context, String name, List<String> datas) {
        this.mContext = context;
        this.mName = name;
        // Copies the input, so later changes to the caller's list do not reach the adapter; a null
        // or empty input gives no rows.
        mData = new ArrayList<>();
        if (null != datas && !datas.isEmpty()) {
            mData.addAll(datas);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_text_layout, parent, false);
        return new MyViewHolder(contentView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a MyViewHolder.
        MyViewHolder myHolder = (MyViewHolder) holder;
        final String string = mData.get(position);

        // mName is the same for every row; only the second text changes with the position.
        myHolder.mRole.setText(mName);
        myHolder.mTvPeopleName.setText(string);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mRole;
        private TextView mTvPeopleName;

        MyViewHolder(View view) {
            super(view);

            mRole = view.findViewById(R.id.mRole);
            mTvPeopleName = view.findViewById(R.id.mTvPeopleName);
        }
    }

    /**
     * Clears the rows and tells the RecyclerView to redraw them; after construction this is the
     * only method that changes mData.
     */
    public void setNullData() {
        mData.clear();
        notifyDataSetChanged();
    }
}

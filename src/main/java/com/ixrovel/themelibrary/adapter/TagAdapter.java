/*
 * Shows a list of TagItem names and highlights one of them through the row view's selected state.
 * A tap stores the row's current adapter position as the selection, rebinds every row so the
 * highlight moves, then passes the bound item to the listener. For example, with selectFirst true
 * and three tags, row 0 starts highlighted; tapping row 2 moves the highlight there and reports
 * item 2.
 */
package com.ixrovel.themelibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.music.R;
import com.ixrovel.themelibrary.OnTagClickListener;
import com.ixrovel.themelibrary.TagItem;

import java.util.List;

/**
 * A strip of tags; the tapped tag becomes the selected one and is handed to the listener.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private final OnTagClickListener listener;
    private final List<TagItem> items;
    /**
     * -1 means no tag is highlighted, because no row position equals it.
     */
    private int selectedPosition = -1;

    public TagAdapter(Context context, OnTagClickListener listener, List<TagItem> items, boolean selectFirst) {
        this.listener = listener;
        this.items = items;
        // The first tag is pre-selected only on request and only when there is one to select.
        if (selectFirst && !items.isEmpty()) {
            selectedPosition = 0;
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row rather than just the old and new ones, so the previous highlight is
        // cleared without tracking which row held it.
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, int position) {
        final TagItem item = items.get(position);
        holder.name.setText(item.name);
        // setSelected drives any selected-state drawable or colour in the item layout.
        holder.name.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time from the holder, not captured at bind time, so
                // it stays right after rows move.
                setSelectedPosition(holder.getAdapterPosition());
                // item is the one captured when this row was last bound.
                listener.onTagClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        TagViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tag_name);
        }
    }
}

/*
 * Binds a list of KeyValueModel rows, each row showing its key and its value in two TextViews.
 * Views are looked up once per holder and refilled on every bind.
 */
package com.ixrovel.themelibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.music.videoplayer.R;
import com.ixrovel.themelibrary.KeyValueModel;

import java.util.List;

/**
 * Rows of label and value for the file and folder details dialogs.
 */
public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.ViewHolder> {
    /**
     * The caller's list itself is kept, not a copy; later changes to it appear only after the
     * caller notifies the adapter.
     */
    private final List<KeyValueModel> items;

    public KeyValueAdapter(List<KeyValueModel> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's XML layout params apply, with attachToRoot false
        // because RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.key_value_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.keyText.setText(items.get(position).key);
        holder.valueText.setText(items.get(position).value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two TextViews so binding does not repeat findViewById for each position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView keyText;
        final TextView valueText;

        ViewHolder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.key_text);
            valueText = itemView.findViewById(R.id.value_text);
        }
    }
}

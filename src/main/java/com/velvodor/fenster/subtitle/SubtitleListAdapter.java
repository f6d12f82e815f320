/*
 * Shows search results as a single-choice list of radio buttons in a RecyclerView, with one row
 * per item labelled with its subtitle file name. selectedPosition holds the one checked row. A tap
 * updates it, rebinds the previously checked row so that row unchecks, and reports the new
 * position to the listener.
 */
package com.velvodor.fenster.subtitle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.velvodor.fenster.R;
import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.util.List;

public class SubtitleListAdapter extends RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder> {

    private final List<OpenSubtitleItem> subtitles;
    private final ItemCheckedListener itemCheckedListener;
    /**
     * The value -1 means no row is checked yet. bindHolder compares each row with this value, so
     * only the row at this position binds as checked.
     */
    private int selectedPosition = -1;

    public SubtitleListAdapter(List<OpenSubtitleItem> subtitles, ItemCheckedListener itemCheckedListener) {
        this.subtitles = subtitles;
        this.itemCheckedListener = itemCheckedListener;
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final SubtitleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    // create new views (invoked by the layout manager)
    public SubtitleViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_subtitleitem, parent, false);
        return new SubtitleViewHolder(itemView);
    }

    // replace the contents of a view (invoked by the layout manager)
    public void bindHolder(final SubtitleViewHolder holder, final int position) {
        holder.radioButton.setText(subtitles.get(position).getSubFileName());
        holder.radioButton.setChecked(selectedPosition == position);
        // If there is no listener, a click changes no selection state here.
        holder.radioButton.setOnClickListener(v -> {
            if (itemCheckedListener != null) {
                // For example, with row 2 checked and row 5 tapped, row 2 is rebound and unchecks,
                // while row 5 already shows as checked from the click. Tapping the row that is
                // already checked triggers no rebind.
                if (selectedPosition != position && selectedPosition != -1)
                    notifyItemChanged(selectedPosition);
                selectedPosition = position;
                itemCheckedListener.onItemChecked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    interface ItemCheckedListener {
        void onItemChecked(int position);
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton radioButton;

        public SubtitleViewHolder(View view) {
            super(view);
            // The root of the item layout must be a RadioButton, or this cast fails.
            radioButton = (RadioButton) view;
        }
    }
}

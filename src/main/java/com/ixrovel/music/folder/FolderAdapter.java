/*
 * Shows one row per folder in a RecyclerView with its name, its song count and a theme-dependent
 * folder icon. Rows reuse a song-item layout with its menu view hidden. Tapping a row passes its
 * position to an ItemClickListener, which maps it back to the list the adapter was built with.
 */
package com.ixrovel.music.folder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;

/**
 * Adapter listing media folders with their song counts
 */

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Used only to test whether the host activity is itself an ItemClickListener.
     */
    private Activity activity;
    /**
     * Held by reference; getItemCount treats null as an empty list.
     */
    private ArrayList<Folder> folders;
    private ItemClickListener listener;
    /**
     * Both branches of the constructor replace this value, so the drawable chosen there is the one
     * every row shows.
     */
    int iconRes = R.drawable.ic_ham_music_folder;



    public FolderAdapter(Activity activity,ItemClickListener listener, ArrayList<Folder> folders) {
        this.activity = activity;
        this.folders = folders;
        this.listener = listener;

        // The icon is chosen once per adapter, not per row: one drawable for night mode or a
        // gradient theme, the other for every other theme.
        if(ThemeUtils.isNightMode(activity.getApplicationContext())|| ThemeUtils.isGradientTheme(activity.getApplicationContext())) {
            iconRes = R.drawable.ic_ham_music_foldr_w;
        }
        else
        {
            iconRes =  R.drawable.ic_ham_music_foldr_b;
        }
    }

    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(FolderAdapter.FolderViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    /**
     * Hiding the menu here once per holder is enough because bindHolder never makes it visible
     * again.
     */
    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View convertView = inflater.inflate(R.layout.sdcardsongitem, parent, false);

        convertView.findViewById(R.id.menu).setVisibility(View.GONE);

        return new FolderViewHolder(convertView);
    }


    public void bindHolder(FolderViewHolder holder, int position) {

        try {
            holder.titleView.setText(folders.get(position).name);

            // Only counts above 1 take the plural, so 0 shows "0 Song", 1 shows "1 Song" and 3
            // shows "3 Songs".
            if (folders.get(position).count > 1) {
                holder.countView.setText(folders.get(position).count + " Songs");
            } else {
                holder.countView.setText(folders.get(position).count + " Song");
            }

            // A view keeps only its last click listener, so the bindClick call below replaces this
            // one and the constructor's listener receives the taps.
            if(activity instanceof ItemClickListener){
                holder.bindClick(position, (ItemClickListener) activity);
            }
            holder.bindClick(position,listener);

            holder.iconView.setImageResource(iconRes);

        } catch (Exception e) {
        }

    }


    @Override
    public int getItemCount() {
        // Null folders give zero rows instead of a NullPointerException.
        return folders != null ? folders.size() : 0;
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView countView;
        ImageView menuView;

        public FolderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textViewItem);
            countView = (TextView) itemView.findViewById(R.id.textViewcount2);
            iconView =  itemView.findViewById(R.id.image);
            menuView =  itemView.findViewById(R.id.menu);

        }

        /**
         * The position is captured at bind time, and each rebind sets a fresh listener for the
         * row's new position.
         */
        public void bindClick(final int position, final ItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}

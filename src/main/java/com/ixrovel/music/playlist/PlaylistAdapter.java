/*
 * Binds a list of playlists to rows that show only the playlist name, for a picking screen, with
 * each row's menu button hidden. Views are inflated from addto_list_item_playlist, and each bind
 * attaches a click handler that reports the row position to the activity when it implements
 * ItemClickListener.
 */
package com.ixrovel.music.playlist;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.R;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private ArrayList<Playlist> playlists;
    private Activity activity;
    private ItemClickListener listener;

    /**
     * The list is stored by reference with no copy, so if the caller changes it, the adapter must
     * be notified of the change.
     */
    public PlaylistAdapter(Activity activity, ItemClickListener listener, ArrayList playlists) {
        this.activity = activity;
        this.playlists = playlists;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PlaylistViewHolder) holder, position);
    }

    public @NonNull PlaylistViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.addto_list_item_playlist, parent, false);
        // The menu button is hidden once per inflated view, so recycled holders keep it hidden.
        v.findViewById(R.id.menu).setVisibility(View.GONE);
        return new PlaylistViewHolder(v);
    }

    public void bindViewHolder(final PlaylistViewHolder holder, final int position) {
        //Playlist Holder
        holder.titleView.setText(playlists.get(position).name);
        // If the activity does not implement ItemClickListener, rows get no click handler at all.
        if (activity instanceof ItemClickListener) {
            // The handler captures the position being bound and is set again on each bind, so a
            // recycled row reports its current position.
            holder.setClickListener(position, (ItemClickListener) activity);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return playlists != null ? playlists.size() : 0;
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,subtitleView;
        ImageView menuButton;

        public PlaylistViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.line1);
            subtitleView = view.findViewById(R.id.line2);
            menuButton = view.findViewById(R.id.menu);
        }

        public void setClickListener(final int position, final ItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}

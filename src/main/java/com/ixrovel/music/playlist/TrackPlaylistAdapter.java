/*
 * Binds playlists to rows with a name, an icon and an overflow button, for PlaylistFragment. Row
 * taps go to the fragment as an ItemClickListener. The overflow button opens a popup whose actions
 * call the fragment's play, rename, shuffle, clearQueueAndShuffle or delete dialog method with the
 * playlist id. Ids above zero get menu_playlist; all others get menu_playlist_fav.
 */
package com.ixrovel.music.playlist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.R;
import com.ixrovel.music.fragments.PlaylistFragment;

import java.util.ArrayList;

public class TrackPlaylistAdapter extends RecyclerView.Adapter {

    private ArrayList<Playlist> playlists;
    private ItemClickListener listener;
    /**
     * showPopupMenu builds the popup from host.getActivity(), so the fragment must be attached
     * when a menu button is tapped.
     */
    private PlaylistFragment host = null;

    public TrackPlaylistAdapter(PlaylistFragment fragment, ItemClickListener listener, ArrayList playlists) {
        this.host = fragment;
        this.playlists = playlists;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TrackViewHolder) holder, position);
    }

    public @NonNull TrackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_list_item_playlist, parent, false);

        return new TrackViewHolder(v);
    }

    public void bindViewHolder(final TrackViewHolder holder, final int position) {
        //Playlist Holder
        holder.titleView.setText(playlists.get(position).name);
        // Because host is passed where an ItemClickListener is expected, PlaylistFragment must
        // implement that interface, so this test only rejects a null host.
        if (host instanceof ItemClickListener) {
            holder.setClickListener(position, host);
        }

        // Ids -2 and -3, RecentlyPlayed and TopTracks in PlaylistUtils.PlaylistType, get the
        // trending icon. Every other id, including -1 for LastAdded, gets the library icon.
        if (playlists.get(position).id == -2) {
            holder.iconView.setImageResource(R.drawable.ic_ham_trending_h);
        }
        else if (playlists.get(position).id == -3) {
            holder.iconView.setImageResource(R.drawable.ic_ham_trending_h);
        }
        else {
            holder.iconView.setImageResource(R.drawable.ic_library_music_h);
        }

        // The overflow handler is replaced on each bind and reads the id and name at the bound
        // position when tapped.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.menuButton,playlists.get(position).id,playlists.get(position).name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,subtitleView;
        ImageView menuButton;
        ImageView iconView;

        public TrackViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.line1);
            subtitleView = view.findViewById(R.id.line2);
            menuButton = view.findViewById(R.id.menu);
            iconView = view.findViewById(R.id.play_indicator);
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


    void showPopupMenu(View view, final long playlistId, String playlistName) {
        // inflate menu
        PopupMenu popup = new PopupMenu(host.getActivity(), view);
        // For example, id 12 gets menu_playlist, while -1 or 0 gets menu_playlist_fav.
        if (playlistId>0) {
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_playlist, popup.getMenu());
        }
        else {
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_playlist_fav, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                // Each action passes only the captured playlistId to the host fragment. Any other
                // item falls through and still returns true, which consumes the click.
                if (id == R.id.action_play) {
                    host.playPlaylist(playlistId);
                }
                else if (id == R.id.action_rname) {
                    host.renamePlaylist(playlistId);
                }
                else if (id == R.id.action_shuffle) {
                    host.shufflePlaylist(playlistId);
                }
                else if (id == R.id.action_partial_shuffle) {
                    host.clearQueueAndShuffle(playlistId);
                }
                else if (id == R.id.action_delete) {
                    host.showDeleteDialog(playlistId);
                }
                return true;
            }
        });
        popup.show();
    }
}

/*
 * Binds a list of Album objects to grid cells, each showing the bucket name, the item count in
 * parentheses and a Glide-loaded thumbnail of the album's path. A tap on either the cell or its
 * thumbnail goes to the OnAlbumClickListener. The listener is also cast to an activity to get the
 * inflater and the placeholder colour. setAlbums replaces the whole list and redraws every cell.
 */
package com.ixrovel.photosgallery.photolist;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.model.Album;
import com.ixrovel.photosgallery.model.GlideApp;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that shows each album with its thumbnail, name and item count.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Not final because setAlbums swaps in a new list.
     */
    private List<Album> albums;
    /**
     * Must be an AppCompatActivity as well as a listener: both onCreateViewHolder and
     * onBindViewHolder cast it, and a non-activity listener makes those casts throw.
     */
    private final AlbumFragment.OnAlbumClickListener listener;

    public AlbumAdapter(final List<Album> albums, final AlbumFragment.OnAlbumClickListener listener) {
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from((AppCompatActivity)listener).inflate(R.layout.fragment_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder,final int position) {
        // Stored on the holder so the click handlers report the album bound at click time, not one
        // captured by position when the handler was made.
        holder.album = albums.get(position);
        holder.albumName.setText(albums.get(position).getBucketName());
        // Shown as, for example, "(42)" for an album with 42 images.
        holder.albumCount.setText("("+albums.get(position).getCount()+")");

        // thumbnail(0.6f) first shows a copy at 60% size while the full image loads; the
        // placeholder colour fills the cell until then.
        GlideApp
                .with(holder.thumbnail.getContext())
                .asBitmap()
                .thumbnail(0.6f)
                .load(albums.get(position).getPath())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .applyDontAnimate()
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .override(holder.view.getWidth(), holder.view.getHeight())
                .placeholder(new ColorDrawable(((Activity)listener).getResources().getColor(R.color.image_placeholder)))
                .into(holder.thumbnail);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClick(holder.album);
                }
            }
        });

        // The thumbnail gets its own handler reporting the same album, so a tap on the image also
        // counts as a tap on the album.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClick(holder.album);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Replaces the list reference and redraws every cell, with no per-item change tracking.
     */
    public void setAlbums(List<Album> albums) {
        this.albums =albums;
        notifyDataSetChanged();
    }

    /**
     * Looks up the three child views once per inflated view, so binding does not repeat
     * findViewById.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public final View view;

        public final TextView albumName;
        public final TextView albumCount;
        public final ImageView thumbnail;
        public  Album album;

        public AlbumViewHolder(View view) {
            super(view);
            this.view = view;
            albumName =(TextView) view.findViewById(R.id.albumName);
            albumCount =(TextView) view.findViewById(R.id.albumCount);
            thumbnail=(ImageView) view.findViewById(R.id.imageViewPhoto);
        }

    }
}

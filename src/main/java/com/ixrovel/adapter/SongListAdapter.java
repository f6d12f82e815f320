/*
 * Shows a draggable song list from a media-store cursor, with title, artist, duration, album art
 * and an animated equalizer icon on the row that is playing. When playingFromQueue is true, the
 * playing row is the one whose cursor position equals the queue position. Otherwise it is the row
 * whose audio id equals the service's current audio id, unless ignoreCurrent is set. Column
 * indices are cached in the constructor and again after each swapCursor. Drag starts and ends,
 * moves and dismissals are passed to the MusicItemListener, while the adapter itself only notifies
 * RecyclerView and leaves the cursor unchanged.
 */
package com.ixrovel.adapter;

import android.app.Activity;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.listeners.MusicItemListener;
import com.ixrovel.music.R;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.touch.ItemTouchListener;
import com.ixrovel.touch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends CursorRecyclerAdapter implements ItemTouchListener {
    private final MusicItemListener dragListener;
    boolean ignoreCurrent;
    Cursor initialCursor;
    private Activity activity;
    private final RequestOptions artOptions;

    private int artistColumn;
    private int titleColumn;
    private int durationColumn;
    private int idColumn;

    private AlphabetIndexer alphabetIndexer;
    private final List<String> sectionNames = new ArrayList<String>();

    boolean playingFromQueue = true;

    /**
     * This builder is shared by every bind and cleared at the start of each one, so binding must
     * stay on a single thread.
     */
    private final StringBuilder artistBuilder = new StringBuilder();

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // Holders arrive as RecyclerView.ViewHolder because the superclass is used raw. The cast
        // holds because onCreateViewHolder only creates SongViewHolder.
        bindSongViewHolder((SongViewHolder) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongViewHolder(viewGroup, i);
    }

    public SongListAdapter(Activity activity, Cursor cursor, MusicItemListener dragListener) {
        super(cursor);
        this.dragListener = dragListener;
        this.activity = activity;
        // The superclass constructor does not go through swapCursor, so the indices for the first
        // cursor are cached explicitly here.
        cacheColumnIndices(cursor);
        initialCursor = cursor;

        artOptions = new RequestOptions();
        artOptions.placeholder(R.drawable.ic_placeholder_small)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);

    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_track_list_item, parent, false);
        return new SongViewHolder(view);
    }

    public void bindSongViewHolder(final SongViewHolder holder, Cursor cursor) {
        // Copying into the holder's buffer avoids creating a new String for each bind.
        cursor.copyStringToBuffer(titleColumn, holder.titleBuffer);

        holder.titleView.setText(holder.titleBuffer.data, 0, holder.titleBuffer.sizeCopied);

        // Milliseconds are truncated to whole seconds. For example, 215000 ms gives 215, and 999
        // ms gives 0, which shows a blank duration.
        final int secs = cursor.getInt(durationColumn) / 1000;
        if (secs == 0) {
            holder.durationView.setText("");
        } else {
            holder.durationView.setText(MusicUtils.formatDuration(activity, secs));
        }

        final StringBuilder builder = artistBuilder;
        builder.delete(0, builder.length());

        String name = cursor.getString(artistColumn);
        // Both a null artist and MediaStore.UNKNOWN_STRING are displayed as "Unknown".
        if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
            builder.append("Unknown");
        } else {
            builder.append(name);
        }

        int len = builder.length();
        // The char array grows only when an artist name exceeds its length, which starts at 200.
        if (holder.artistChars.length < len) {
            holder.artistChars = new char[len];
        }
        builder.getChars(0, len, holder.artistChars, 0);
        holder.artistView.setText(holder.artistChars, 0, len);
        holder.artistView.setVisibility(View.VISIBLE);


        final ImageView playIndicator = holder.playIndicator;
        // The value stays -1 when there is no service or when the call throws, and -1 matches no
        // cursor position.
        long playingId = -1;
        if (MusicUtils.playbackService != null) {
            try {
                if (playingFromQueue) {
                    playingId = MusicUtils.playbackService.getQueuePosition();
                } else {
                    playingId = MusicUtils.playbackService.getAudioId();
                }
            } catch (Exception ignored) {

            }
        }
        if (dragListener instanceof ItemClickListener) {
            // Clicks are only wired when the listener is also an ItemClickListener. The position
            // is read at click time, since a move only notifies and does not rebind.
            holder.bindClick((ItemClickListener) dragListener);
        }

        // Pressing the handle starts a drag and releasing it ends one. Returning false lets the
        // touch continue to other handlers. The listener is replaced on each bind.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    dragListener.onEndDrag(holder);
                }
                return false;
            }
        });

        // For example, with playingFromQueue true and queue position 3, only the row at cursor
        // position 3 shows the equalizer.
        if ((playingFromQueue && cursor.getPosition() == playingId) || (!playingFromQueue && !ignoreCurrent &&
                cursor.getLong(idColumn) == playingId)) {
            playIndicator.setBackgroundResource(R.drawable.ic_equalizer_white_36dp);
            playIndicator.setVisibility(View.VISIBLE);
            try {
                // The animation is started from a Runnable posted to the view. If the background
                // is not an AnimationDrawable, the exception is swallowed and the icon stays
                // still.
                final AnimationDrawable background = (AnimationDrawable) playIndicator.getBackground();
                playIndicator.post(new Runnable() {
                    @Override
                    public void run() {
                        if (background != null)
                            background.start();
                    }
                });
            } catch (Exception ignored) {

            }
        } else {
            // Rows that are not playing must hide the icon, because a recycled holder may still
            // show it.
            playIndicator.setVisibility(View.GONE);
        }
        // The audio id is read as an int to build the album-art URI.
        loadArt(cursor.getInt(idColumn), holder);
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener is told first so it can update its data. The cursor itself is not changed
        // by this method.
        dragListener.onItemRemoved(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        dragListener.onItemMoved(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true accepts every move the touch helper proposes.
        return true;
    }

    /**
     * A ViewHolder for the song list
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView playIndicator;
        ImageView dragHandle;
        ImageView albumArt;
        public View foregroundView;

        CharArrayBuffer titleBuffer;
        char[] artistChars;

        public SongViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.line1);
            artistView = (TextView) v.findViewById(R.id.line2);
            durationView = (TextView) v.findViewById(R.id.duration);
            playIndicator = (ImageView) v.findViewById(R.id.play_indicator);
            dragHandle = (ImageView) v.findViewById(R.id.dragImage);
            albumArt = (ImageView) v.findViewById(R.id.image);

            // These are starting capacities: the artist array grows in bindSongViewHolder when a
            // name is longer.
            titleBuffer = new CharArrayBuffer(100);
            artistChars = new char[100 * 2];
            foregroundView = v.findViewById(R.id.viewforground);
        }

        public void bindClick(final ItemClickListener dragListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects moves made after
                    // the bind.
                    dragListener.onItemClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void onItemSelected() {
            // The row turns light grey while it is dragged or swiped, and onItemClear resets it to
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);
        // A null cursor leaves the previously cached indices in place.
        cacheColumnIndices(cursor);
        return oldCursor;
    }

    private void cacheColumnIndices(Cursor c) {
        if (c != null) {
            titleColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            artistColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            durationColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            try {
                // Playlist-member cursors expose AUDIO_ID. Other cursors fall back to _ID, because
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
                idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException ex) {
                idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            if (alphabetIndexer != null) {
                alphabetIndexer.setCursor(c);
            }
        }
    }

    private void loadArt(int audioId, SongViewHolder holder) {

        // This uses the same media-store album-art URI form as the pager adapter, keyed by audio
        // id.
        Uri uri = Uri.parse("content://media/external/audio/media/" + audioId + "/albumart");

        if (uri != null) {

            Glide.with(activity).asBitmap().load(uri).apply(artOptions)
                    .into(holder.albumArt);
        } else {
            holder.albumArt.setImageResource(0);
        }

    }

}

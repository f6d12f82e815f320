/*
 * Drives the now-playing screen from MusicUtils.playbackService, which may be null, so each path
 * that uses the service checks it first. A receiver registered in onResume and unregistered in
 * onPause refreshes the labels on every play-state or metadata broadcast and rebuilds the queue
 * list on metadata changes. A handler runnable polls duration and position into the seek bar every
 * 500 ms. The queue list is a cursor built in queue order, so the adapter positions of taps, moves
 * and swipes are passed to the service unchanged.
 */
package com.ixrovel.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrovel.adapter.AlbumArtPagerAdapter;
import com.ixrovel.adapter.SongListAdapter;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.listeners.MusicItemListener;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.equalizer.EqualizerListener;
import com.ixrovel.music.genre.GenreFragment;
import com.ixrovel.slidinguppanel.SlidingUpPanelLayout;
import com.ixrovel.utils.QueueOrderCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Now playing: the queue's art pager, the song's title and artist, a seek bar, previous, play or
 * pause, next, shuffle, repeat and the equalizer; the queue itself lies in the sliding panel,
 * where songs are tapped, dragged into place or swiped away.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, MusicItemListener,
        ItemClickListener, SeekBar.OnSeekBarChangeListener {

    /** Implemented by the host. */
    public interface PlayerListener extends GenreFragment.OnGenreSelectedListener {
    }

    public SlidingUpPanelLayout slidingPanel;
    private ViewPager artPager;
    private AlbumArtPagerAdapter artAdapter;
    private SongListAdapter queueAdapter;
    private ItemTouchHelper touchHelper;
    private TextView titleView, artistView, queueHeader, playLabel;
    private ImageView playButton, shuffleButton, repeatButton;
    private SeekBar seekBar;
    /**
     * Bound to the looper of the thread that constructs the fragment, so progressUpdater runs on
     * that thread.
     */
    private final Handler handler = new Handler();

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            MediaPlaybackService service = MusicUtils.playbackService;
            if (service != null) {
                // Max is reset on every tick, so a track change updates the seek range within half
                // a second.
                seekBar.setMax((int) service.duration());
                seekBar.setProgress((int) service.position());
            }
            // Reposts itself even while the service is null, so polling continues until onPause
            // removes the callback.
            handler.postDelayed(this, 500);
        }
    };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A metadata change can mean a new track or queue, so the art and the queue list are
            // rebuilt. Every received action also refreshes the labels.
            if (MediaPlaybackService.META_CHANGED.equals(intent.getAction())) {
                refreshQueue();
            }
            updateViews();
        }
    };

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        slidingPanel = rootView.findViewById(R.id.sliding_layout);
        artPager = rootView.findViewById(R.id.art_pager);
        titleView = rootView.findViewById(R.id.track_title);
        artistView = rootView.findViewById(R.id.track_artist);
        queueHeader = rootView.findViewById(R.id.queue_header);
        playButton = rootView.findViewById(R.id.play_pause);
        playLabel = rootView.findViewById(R.id.play_pause_label);
        shuffleButton = rootView.findViewById(R.id.shuffle);
        repeatButton = rootView.findViewById(R.id.repeat);
        seekBar = rootView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // One listener serves all six buttons, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.play_pause, R.id.previous, R.id.next, R.id.shuffle, R.id.repeat, R.id.equalizer}) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        artAdapter = new AlbumArtPagerAdapter(getActivity());
        artPager.setAdapter(artAdapter);

        RecyclerView queueList = rootView.findViewById(R.id.queue_list);
        queueList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Filled with the queue as it is at creation. Later changes arrive through refreshQueue.
        queueAdapter = new SongListAdapter(getActivity(), queueCursor(), this);
        queueList.setAdapter(queueAdapter);
        // Vertical drags reorder rows, and a swipe in either horizontal direction removes one.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean isLongPressDragEnabled() {
                // A long press starts no drag. Drags begin only when onStartDrag hands a holder to
                // the helper.
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The adapter's boolean tells the helper whether the move was accepted.
                return queueAdapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                queueAdapter.onItemDismiss(holder.getAdapterPosition());
            }
        });
        touchHelper.attachToRecyclerView(queueList);
        // Fills the labels right away instead of waiting for the first broadcast.
        updateViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for both metadata and play-state changes, and each of them triggers updateViews.
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        getActivity().registerReceiver(statusReceiver, filter);
        // Runs the updater on the next loop pass, after which it keeps reposting itself.
        handler.post(progressUpdater);
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(statusReceiver);
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onClick(View v) {
        MediaPlaybackService service = MusicUtils.playbackService;
        int id = v.getId();
        // Handled before the service check, so the equalizer opens even without a service. The
        // host activity must implement OnEqualizerRequestListener, or the cast throws
        // ClassCastException.
        if (id == R.id.equalizer) {
            ((EqualizerListener.OnEqualizerRequestListener) getActivity()).openEqualizer();
            return;
        }
        if (service == null) return;
        if (id == R.id.play_pause) {
            if (service.isPlaying()) service.pause();
            else service.play();
        } else if (id == R.id.previous) {
            service.prev();
        } else if (id == R.id.next) {
            service.next();
        } else if (id == R.id.shuffle) {
            // Any mode other than SHUFFLE_NONE switches to SHUFFLE_NONE, and SHUFFLE_NONE switches
            // to SHUFFLE_NORMAL.
            service.setShuffleMode(service.getShuffleMode() == MediaPlaybackService.SHUFFLE_NONE
                    ? MediaPlaybackService.SHUFFLE_NORMAL : MediaPlaybackService.SHUFFLE_NONE);
        } else if (id == R.id.repeat) {
            // Cycles the mode through 0, 1 and 2. For example, mode 2 gives (2 + 1) % 3 = 0.
            service.setRepeatMode((service.getRepeatMode() + 1) % 3);
        }
        // Refreshes at once instead of waiting for the service's broadcast.
        updateViews();
    }

    private void updateViews() {
        MediaPlaybackService service = MusicUtils.playbackService;
        // titleView is null until onCreateView has run, so an earlier call does nothing.
        if (service == null || titleView == null) return;
        titleView.setText(service.getTrackName());
        artistView.setText(service.getArtistName());
        playButton.setImageResource(service.isPlaying() ? R.drawable.ic_music_pause : R.drawable.ic_music_play);
        playLabel.setText(service.isPlaying() ? R.string.music_pause : R.string.music_play);
        shuffleButton.setActivated(service.getShuffleMode() != MediaPlaybackService.SHUFFLE_NONE);
        repeatButton.setActivated(service.getRepeatMode() != MediaPlaybackService.REPEAT_NONE);
        repeatButton.setImageResource(service.getRepeatMode() == MediaPlaybackService.REPEAT_CURRENT
                ? R.drawable.ic_music_repeat_one : R.drawable.ic_music_repeat);
        // The header shows a 1-based position: queue position 2 in a queue of 10 shows 3 and 10.
        queueHeader.setText(getString(R.string.queue_header, service.getQueuePosition() + 1, service.getQueue().length));
        // Jumps without animation, and only when the pager is off the current track. A negative
        // queue position leaves the pager where it is.
        if (artPager.getCurrentItem() != service.getQueuePosition() && service.getQueuePosition() >= 0) {
            artPager.setCurrentItem(service.getQueuePosition(), false);
        }
    }

    private void refreshQueue() {
        artAdapter.refresh();
        queueAdapter.changeCursor(queueCursor());
    }

    /** The queue's songs in queue order, so a row position is the queue position. */
    private Cursor queueCursor() {
        // The query below and the rows built from it share this column order.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        QueueCursor result = new QueueCursor(columns);
        MediaPlaybackService service = MusicUtils.playbackService;
        // With no service, the cursor has the columns but no rows.
        if (service == null) return result;
        long[] queue = service.getQueue();
        // Every media store song is read once and indexed by id, so each queue entry costs one map
        // lookup.
        Map<Long, Object[]> rows = new HashMap<>();
        Cursor c = MusicUtils.query(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                rows.put(c.getLong(0), new Object[]{c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)});
            }
            c.close();
        }
        // Walking the queue rather than the query gives queue order. A song that appears twice in
        // the queue yields two rows, and a queue id with no media store row adds no row.
        for (long id : queue) {
            Object[] row = rows.get(id);
            if (row != null) result.addRow(row);
        }
        return result;
    }

    /**
     * A MatrixCursor tagged with QueueOrderCursor. It adds no members of its own.
     */
    private static class QueueCursor extends MatrixCursor implements QueueOrderCursor {
        QueueCursor(String[] columns) {
            super(columns);
        }
    }

    @Override
    public void onItemClick(int position) {
        if (MusicUtils.playbackService != null) {
            // The row position is passed to the service unchanged as a queue position.
            MusicUtils.playbackService.setQueuePosition(position);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Hands the holder to the touch helper, because long-press dragging is turned off.
        touchHelper.startDrag(holder);
    }

    @Override
    public void onEndDrag(RecyclerView.ViewHolder holder) {
        // Rebuilds the list from the service's queue, so the rows show the order the service
        // actually holds after the moves.
        refreshQueue();
    }

    @Override
    public void onItemRemoved(int position) {
        if (MusicUtils.playbackService != null) {
            // The swiped row's position is passed as the queue index to remove.
            MusicUtils.playbackService.removeQueueItem(position);
        }
    }

    @Override
    public void onItemMoved(int from, int to) {
        if (MusicUtils.playbackService != null) {
            // Each step of a drag is forwarded as a single move of one queue item.
            MusicUtils.playbackService.moveQueueItem(from, to);
        }
    }

    /**
     * Left empty, so nothing seeks while the thumb is being dragged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, on release. The progress is in the service's own units, because the updater
        // sets it from position() and duration().
        if (MusicUtils.playbackService != null) {
            MusicUtils.playbackService.seek(seekBar.getProgress());
        }
    }
}

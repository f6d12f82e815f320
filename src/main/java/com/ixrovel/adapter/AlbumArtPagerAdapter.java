/*
 * Builds one ViewPager page per entry in the playback service's queue, each showing that song's
 * album art through Glide, with a play overlay on the pages that are not the current queue
 * position. Tapping the art on such a page moves playback to that queue position and calls
 * notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, every page is then
 * rebuilt against the new position. refresh and reloadAlbumIds re-read the queue, and refresh does
 * so only when the service exists.
 */
package com.ixrovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovel.music.R;
import com.ixrovel.music.MusicUtils;

public class AlbumArtPagerAdapter extends PagerAdapter {

    private final RequestOptions requestOptions;
    long[] songIds;
    LayoutInflater inflater;
    private Activity activity;

    public AlbumArtPagerAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The queue is captured once here, so later queue changes appear only after refresh or
        // reloadAlbumIds.
        songIds = MusicUtils.playbackService.getQueue();

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_placeholder_big)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
    }

    @Override
    public int getCount() {
        return songIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which is exactly what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.pager_item, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView5);
        final ImageView playView = (ImageView) view.findViewById(R.id.play);

        // Art loads only while the activity is not finishing. position indexes songIds directly
        // and stays below getCount, which is songIds.length.
        if (songIds != null ) {
            if (songIds != null && songIds.length > 0
                    && activity != null && !activity.isFinishing()) {
                loadAlbumArt(songIds[position], imageView);
            }
        }
        else {
            imageView.setImageResource(R.drawable.ic_placeholder_big);
        }

        // With no service, or on the current queue position, the overlay is a transparent colour,
        // so only the other pages show the play icon.
        if (MusicUtils.playbackService != null) {
            if(position != MusicUtils.playbackService.getQueuePosition()) {
                playView.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
            }
            else
            {
                playView.setImageResource(android.R.color.transparent);
            }
        }
        else
        {
            playView.setImageResource(android.R.color.transparent);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebuilds the pages shown, since getItemPosition answers
                // POSITION_NONE; the tapped page's overlay is also cleared directly.
                if(MusicUtils.playbackService != null && position != MusicUtils.playbackService.getQueuePosition()) {
                    MusicUtils.playbackService.setQueuePosition(position);
                    notifyDataSetChanged();

                    if(playView!=null)
                        playView.setImageResource(android.R.color.transparent);
                }
            }
        });

        // The page must be attached here; destroyItem removes the same view that this method
        // returns.
        container.addView(view);

        return view;
    }

    private void loadAlbumArt(long songId, ImageView imageView) {
        Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");

        // thumbnail(0.5f) requests a half-size version alongside the full load, and the shared
        // requestOptions supply the placeholder and the RGB_565 decoding.
        Glide.with(activity).asBitmap().thumbnail(0.5f).load(uri)
                .apply(requestOptions).into(imageView);

    }

    public void refresh()
    {
        if(MusicUtils.playbackService != null) {

            songIds = MusicUtils.playbackService.getQueue();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on each
        // notifyDataSetChanged, so the overlays follow the new queue position.
        return POSITION_NONE;
    }

    public void reloadAlbumIds() {
        // Unlike refresh, this method does not check whether the service is null.
        songIds = MusicUtils.playbackService.getQueue();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}

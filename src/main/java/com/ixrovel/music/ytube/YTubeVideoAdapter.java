/*
 * Binds YouTube Video objects to rows with a thumbnail, title, channel name and view and like
 * counts. The list is the caller's own, so the rows show whatever the caller has added once it
 * notifies the adapter. Thumbnails load through Glide scoped to the activity. A row tap starts
 * YPlayerActivity with the video id in the "VIDEO_CODE" extra.
 */
package com.ixrovel.music.ytube;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.ixrovel.music.videoplayer.R;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

/**
 * Rows of trending videos: thumbnail, title, channel and counts. A tap plays the video in
 * YPlayerActivity.
 */
public class YTubeVideoAdapter extends RecyclerView.Adapter<YTubeVideoAdapter.ViewHolder> {

    /**
     * Used both to scope Glide loads and to start the player activity.
     */
    private final Activity mActivity;
    private final List<Video> mVideos;

    public YTubeVideoAdapter(Activity activity, List<Video> videos) {
        mActivity = activity;
        mVideos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ytube_video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener created below can read the video of this bind.
        final Video video = mVideos.get(position);
        VideoSnippet snippet = video.getSnippet();
        holder.title.setText(snippet.getTitle());
        holder.channel.setText(snippet.getChannelTitle());
        // Counts are written only when the response included statistics.
        if (video.getStatistics() != null) {
            holder.counts.setText(ThemeUtils.formatCount(video.getStatistics().getViewCount()) + " views • "
                    + ThemeUtils.formatCount(video.getStatistics().getLikeCount()) + " likes");
        }
        // Only the medium-size thumbnail is loaded, and only when the snippet has one.
        if (snippet.getThumbnails() != null && snippet.getThumbnails().getMedium() != null) {
            Glide.with(mActivity).load(snippet.getThumbnails().getMedium().getUrl()).into(holder.thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, YPlayerActivity.class);
                intent.putExtra("VIDEO_CODE", video.getId());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView channel;
        final TextView counts;

        ViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.title);
            channel = (TextView) view.findViewById(R.id.channel);
            counts = (TextView) view.findViewById(R.id.counts);
        }
    }
}

/*
 * Shows a list of video files in a RecyclerView, one row or grid cell per entry with its title,
 * detailed duration and a thumbnail that Glide loads from the file path. Each view holder passes a
 * tap on its root view to the shared click listener as the item's adapter position. setVideoFiles
 * can swap the list at any time and redraws everything, and a null list shows no items.
 */
package com.velvodor.fenster.exoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvodor.fenster.R;
import com.velvodor.fenster.model.VideoFileInfo;

import java.io.File;
import java.util.List;

/**
 * The adapter has one view type, so every holder created here is a VideoFileViewHolder and the
 * cast in onBindViewHolder holds.
 */
public class VideoFileAdapter extends RecyclerView.Adapter {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoViewHolder((VideoFileViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent,viewType);
    }


    /**
     * Non-static inner class, so it can read the adapter's spanCount and listener fields.
     */
    public class VideoFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        ImageView thumbnail;
        TextView titleView;
        TextView durationView;
        public final View rootView;
        public VideoFileInfo videoFile;

        public VideoFileViewHolder(View view) {
            super(view);
            rootView = view;
            thumbnail = rootView.findViewById(R.id.thumbnailimageView1);

            // In a multi-column grid the thumbnail gets a 3:4 height

            if(spanCount>1) {
                // ImageView.getMaxWidth exists only from API 16, so older devices keep the
                // layout's own height. A max width of 300 px gives 300 * 4 / 3 = 400 px, and
                // multiplying before dividing keeps integer precision.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    thumbnail.getLayoutParams().height =
                            thumbnail.getMaxWidth() * 4 / 3;
                }
            }
            durationView =  rootView.findViewById(R.id.duration);
            titleView =  rootView.findViewById(R.id.title);
            rootView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Only the root view has this holder as its click listener, so only taps on the whole
            // row count.
            if(view.getId() == rootView.getId())
            {
                if(listener!=null) {
                    // getAdapterPosition gives the position at click time, which can differ from
                    // the one used at bind time if the data changed in between.
                    listener.onItemClick(this.getAdapterPosition());
                }
            }

        }


    }


    private List<VideoFileInfo> videoFiles;
    /**
     * Must be an Activity, because loadThumbnail casts it to one so that Glide has a lifecycle.
     */
    private final OnItemClickListener listener;
    /**
     * Number of grid columns; above 1, each new holder resizes its thumbnail.
     */
    private int spanCount;
    private int selectedPosition =-1;

    public VideoFileAdapter(List<VideoFileInfo> items, OnItemClickListener listener,int spanCount) {
        this.videoFiles = items;
        this.listener = listener;
        this.spanCount=spanCount;
    }


    public VideoFileViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_video_player_item, parent, false);
        return new VideoFileViewHolder(view);
    }


    public void bindVideoViewHolder(VideoFileViewHolder holder, int position) {
        // The holder keeps its entry so that code holding the holder can reach the bound file.
        holder.videoFile = videoFiles.get(position);
        holder.titleView.setText(videoFiles.get(position).file_name);
        holder.durationView.setText(videoFiles.get(position).getFile_duration_inDetail());
        loadThumbnail(holder,position);

    }

    /**
     * Loads only when the list, the entry and its path are all non-null.
     */
    private void loadThumbnail(VideoFileViewHolder holder,int postion)
    {
        if(videoFiles !=null) {
            if (videoFiles.get(postion) != null) {
                if (videoFiles.get(postion).file_path != null) {
                    Glide.with((Activity) listener)
                            .load(Uri.fromFile
                                    (new File(videoFiles.get(postion).file_path))).into(holder.thumbnail);
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videoFiles !=null?videoFiles.size():0;
    }

    public void setVideoFiles(List<VideoFileInfo> videoFiles) {
        this.videoFiles = videoFiles;
        // Redraws every item, since no finer change is reported.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int p) {

        selectedPosition=p;
    }
}

/*
 * Feeds a list of video file records into a RecyclerView. Each row shows the file name, a detailed
 * duration string and a Glide thumbnail loaded from the file path. A tap on the row reports its
 * adapter position to the click listener. The listener is also cast to Activity for Glide, so it
 * has to be an Activity.
 */
package com.velvodor.fenster.play;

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

public class VideoAdapter extends
        RecyclerView.Adapter {

	private List<VideoFileInfo> videos;
	private final FensterVideoFragment.OnVideoClickListener listener;
	/**
	 * Column count of the list's layout; each holder reads it to decide the thumbnail height.
	 */
	private int gridColumns = 0;
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    // The cast holds because onCreateViewHolder only creates VideoViewHolder instances.
	    bindViewHolder((VideoViewHolder) holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    return createVideoViewHolder(parent, viewType);
	}
	 

	public VideoAdapter(List<VideoFileInfo> videos, FensterVideoFragment.OnVideoClickListener listener, int gridColumns) {
		this.videos = videos;
		this.listener = listener;
		
		this.gridColumns = gridColumns;
	}


	public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_player_item, parent, false);
        return new VideoViewHolder(v);
	}


	public void bindViewHolder(VideoViewHolder holder, final int position) {
		holder.videoInfo = videos.get(position);
		holder.title.setText(videos.get(position).file_name);
		// The detailed duration text goes into the creationtime view.
		holder.creationTime.setText(videos.get(position).getFile_duration_inDetail());

		// Glide is tied to the listener cast to Activity; a listener that is not an Activity
		// throws ClassCastException here.
		Glide.with((Activity)listener)
				.load(Uri.fromFile(new File(videos.get(position).file_path)))
				.into(holder.thumbnail);
	}
	

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return videos != null ? videos.size() : 0;
	}

	/**
	 * Declared as an inner, non-static class so it can read the adapter's gridColumns and
	 * listener.
	 */
	public class VideoViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

		public final View root;
		public VideoFileInfo videoInfo;
		ImageView thumbnail;
		TextView title;
		TextView duration;
		TextView fileSize;
		TextView creationTime;

		
		public VideoViewHolder(View view) {
			super(view);
			root = view;
			thumbnail = (ImageView) root.findViewById(R.id.thumbnailimageView1);
			// In a grid with more than one column on API 16 and above, the height is set to four
			// thirds of the thumbnail's max width: a max width of 300 gives 400.
			if(gridColumns > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                thumbnail.getLayoutParams().height = (4 * thumbnail.getMaxWidth()) / 3;
            }
			duration = (TextView) root.findViewById(R.id.duration);
			title = (TextView) root.findViewById(R.id.title);
			fileSize = (TextView) root.findViewById(R.id.byfileSize);
			creationTime = (TextView) root.findViewById(R.id.creationtime);
			root.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only a click on the row root is reported.
			if (v.getId() == root.getId()) {
				if (null != listener) {
					// Notify the listener that an item has been selected.
					listener.onVideoClick(getAdapterPosition());
				}
			}
		}
	}

}

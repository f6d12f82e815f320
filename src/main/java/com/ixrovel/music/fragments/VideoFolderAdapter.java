/*
 * Feeds a RecyclerView with a list of video folders, optionally preceded by one "recently played"
 * header row built from the last-played queue stored in MyApplication. When a last-played video is
 * set, adapter position 0 is the header and each folder row sits one position lower, so binding,
 * the popup menu and removal all shift indexes by one. The constructor casts the listener to
 * Activity, and that activity is used to inflate rows, launch the player and the delete and
 * duplicate screens, and show dialogs. The folder list and the header are replaced through
 * updateFolders and updateHeader, and each of them triggers a full refresh.
 */
package com.ixrovel.music.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.FileUtils;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.music.dialogs.DialogHelper;
import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.music.fragments.VideoFolderFragment.FolderClickListener;
import com.ixrovel.music.videoplayer.DeleteVideoFileProgress;
import com.ixrovel.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Folder rows in display order. A null list makes getItemCount return 0.
     */
    private List<VideoFolderinfo> folders;
    private final FolderClickListener listener;
    /**
     * Queue model behind the header. It is set or cleared together with lastPlayedVideo.
     */
    private LastPlayedVideoModel lastPlayedModel;
    private Activity activity;
    /**
     * Glide options with a placeholder shown in the header thumbnail until the frame loads.
     */
    private RequestOptions requestOptions;
    /**
     * The queue entry at the model's saved position. A non-null value is what adds the header row
     * and shifts every folder index by one.
     */
    private VideoFileInfo lastPlayedVideo;

    public VideoFolderAdapter(ArrayList<VideoFolderinfo> folders, FolderClickListener listener) {
        this.folders = folders;
        this.listener = listener;
        // Throws ClassCastException if the listener is not an Activity.
        activity = (Activity) listener;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.video_placeholder);
        // Runs before the first layout, so the initial item count already includes the header.
        loadLastPlayed();
    }

    /**
     * Takes the entry at the saved position only when the queue is non-empty and the position is
     * below its size. For example, a queue of 3 with saved position 3 leaves both fields null, so
     * no header is shown. Other failures, such as a negative index, are caught and logged, and the
     * header stays unset.
     */
    private void loadLastPlayed() {
        try {
            LastPlayedVideoModel lastPlayedVideoModel = MyApplication.getLastPlayedVideo();
            if (lastPlayedVideoModel != null) {
                List<VideoFileInfo> videoFileInfoList = lastPlayedVideoModel.getQueue_list();
                int pos = lastPlayedVideoModel.getPosition();
                if (videoFileInfoList != null && videoFileInfoList.size() > 0 && pos < videoFileInfoList.size()) {
                    lastPlayedVideo = videoFileInfoList.get(lastPlayedVideoModel.getPosition());
                    lastPlayedModel = lastPlayedVideoModel;
                }
            }
        } catch (ClassCastException e) {
            Crashlytics.logException(new Throwable(" Class cast Header not added in folder fragment", e));

        } catch (Exception e) {
            Crashlytics.logException(new Throwable(" Header not added in folder fragment", e));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View type 0 inflates the header. Type 1 and any other value inflate a folder row.
        if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.folder_item_view, parent, false);
            viewHolder = new FolderViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.video_now_playing, parent, false);
            viewHolder = new RecentHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.folder_item_view, parent, false);
            viewHolder = new FolderViewHolder(view);
        }

        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {

            // MINUS ONE HERE FOR HEADER
            if (lastPlayedVideo != null)
                position = position - 1;
            final FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            // With a header, adapter position 3 reads folders index 2.
            folderViewHolder.folder = folders.get(position);
            folderViewHolder.countView.setText(folders.get(position).fileCount + " " + "Video(s)");
            folderViewHolder.nameView.setText(folders.get(position).folderName);
            // The click reads holder.folder when the click happens, not at bind time, so a
            // recycled holder reports the folder it currently shows.
            folderViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFolderSelected(folderViewHolder.folder);
                    }
                }
            });

        } else if (holder instanceof RecentHeaderViewHolder) {
            // Only adapter position 0 can be the header, so any other position bound to this
            // holder is left untouched.
            if (position != 0) {
                return;
            }
            final RecentHeaderViewHolder recentHeaderViewHolder = (RecentHeaderViewHolder) holder;
            recentHeaderViewHolder.titleView.setText(lastPlayedVideo.file_name);
            recentHeaderViewHolder.durationView.setText(lastPlayedVideo.getFile_duration_inDetail());
            recentHeaderViewHolder.labelView.setText(R.string.recent_played);

            // The bar shows only when a resume point is recorded. Its visibility is set explicitly
            // both ways because recycled views keep their old state.
            if (lastPlayedVideo.lastPlayedDuration > 0) {
                if (recentHeaderViewHolder.progressBar.getVisibility() == View.GONE)
                    recentHeaderViewHolder.progressBar.setVisibility(View.VISIBLE);

                // The progress is lastPlayedDuration divided by 1000 and is drawn against
                // getFileDuration as the max. For example, 45000 gives a progress of 45.
                int duration = (int) (lastPlayedVideo.lastPlayedDuration / 1000L);
                recentHeaderViewHolder.progressBar.setMax((int) lastPlayedVideo.getFileDuration());
                recentHeaderViewHolder.progressBar.setProgress(duration);
            } else
            if (recentHeaderViewHolder.progressBar.getVisibility() == View.VISIBLE){
                recentHeaderViewHolder.progressBar.setVisibility(View.GONE);
            }

            // Counts the full stored queue. Entries whose files are gone are only filtered out
            // when the header is clicked.
            recentHeaderViewHolder.queueCountView.setText(lastPlayedModel.getQueue_list().size() + " video(s) in queue");

            Glide.with((Activity)listener).load(Uri.fromFile(new File(lastPlayedVideo.file_path))).apply(requestOptions).into(recentHeaderViewHolder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 folders plus a header gives 6 rows.
        if (folders != null)
            return lastPlayedVideo != null ? folders.size() + 1 : folders.size();
        else
            return 0;
    }

    /**
     * Replaces the list reference and redraws everything. The header state is kept.
     */
    void updateFolders(ArrayList<VideoFolderinfo> newFolders) {
        folders = newFolders;
        notifyDataSetChanged();
    }

    /**
     * Takes an index into folders, not an adapter position. The bounds check ignores out-of-range
     * calls.
     */
    void removeItem(int position) {
        try {
            if (folders != null && position < folders.size()) {
                folders.remove(position);
                // The header row sits above the folders.
                if (lastPlayedVideo != null)
                    position = position + 1;
                // With a header, removing folder 2 notifies adapter position 3. The range change
                // then rebinds the rows after it so they pick up their new indexes.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, folders.size());
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Failed in updateAfterDeleteItem", e));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both header fields must be set, and only row 0 can be the header.
        return ((lastPlayedModel != null && lastPlayedVideo != null) && isHeaderPosition(position)) ? 0 : 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * A null argument is ignored. A valid saved position selects that entry. An out-of-range
     * position falls back to the first entry and rewrites the passed model's position to 0; for
     * example, a queue of 2 with position 5 shows entry 0. A null or empty queue removes the
     * header.
     */
    public void updateHeader(LastPlayedVideoModel lastPlayedVideoModel) {
        try {
            if (lastPlayedVideoModel != null) {
                int pos = lastPlayedVideoModel.getPosition();
                List<VideoFileInfo> videoFileInfoList = lastPlayedVideoModel.getQueue_list();

                if (videoFileInfoList != null && videoFileInfoList.size() > 0 &&
                        pos < videoFileInfoList.size()) {
                    lastPlayedVideo = videoFileInfoList.get(pos);
                    lastPlayedModel = lastPlayedVideoModel;
                } else if (videoFileInfoList != null && videoFileInfoList.size() > 0) {
                    lastPlayedVideo = videoFileInfoList.get(0);
                    lastPlayedModel = lastPlayedVideoModel;
                    lastPlayedVideoModel.setPosition(0);
                } else {
                    lastPlayedVideo = null;
                    lastPlayedModel = null;
                }

                // A full refresh is needed because adding or removing the header shifts every
                // folder row.
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("updateHeaderValue ", e));
        }
    }

    /**
     * Folder row. The holder handles its own menu button clicks, while row clicks are wired in
     * onBindViewHolder.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View root;
        final TextView countView;
        final TextView nameView;
        final ImageView menuButton;
        final ImageView thumbnailView;
        /**
         * Reassigned on every bind, so it always matches the row's current folder.
         */
        VideoFolderinfo folder;

        public FolderViewHolder(View v) {
            super(v);
            root = v;
            countView = v.findViewById(R.id.video_file_count);
            nameView = v.findViewById(R.id.video_file_name);
            menuButton = v.findViewById(R.id.folder_menu_button);
            thumbnailView = v.findViewById(R.id.image);
            menuButton.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while an update is pending, so such clicks are
            // dropped. Otherwise the header offset is removed to get a folder index.
            final int position = getAdapterPosition();
            if (position >= 0 && view.getId() == menuButton.getId()) {
                if (lastPlayedVideo != null) {
                    showPopupMenu(view, position - 1);
                } else {
                    showPopupMenu(view, position);
                }
            }
        }
    }

    /**
     * Takes a folder index. Each action checks it against the current list again, because folders
     * may have been replaced or shortened while the menu was open.
     */
    private void showPopupMenu(View view, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video_folder_options, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    if (folders != null && position < folders.size()) {
                        showDeleteDialog((AppCompatActivity) listener, folders.get(position), position);
                    } else {
                        // A stale index only logs for the delete action. Info and duplicate ignore
                        // it silently.
                        Crashlytics.logException(new Throwable(" Index Out of bond in adapter"));
                    }
                } else if (item.getItemId() == R.id.action_info) {
                    if (folders != null && position < folders.size()) {
                        DialogHelper.showFolderInfo((AppCompatActivity) listener, folders.get(position));
                    }
                } else if (item.getItemId() == R.id.action_duplicate) {
                    if (folders != null && position < folders.size()) {
                        openDuplicateVideos(folders.get(position).folderPath);
                    }
                }
                return false;
            }
        });
        popup.show();
    }


    /**
     * Header row. A click anywhere on it resumes the stored queue in the player.
     */
    private class RecentHeaderViewHolder extends RecyclerView.ViewHolder {
        final View root;
        ImageView playButton;
        ImageView thumbnail;
        TextView durationView, titleView, labelView, queueCountView;
        ProgressBar progressBar;

        RecentHeaderViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            playButton = root.findViewById(R.id.play);
            thumbnail = root.findViewById(R.id.video_thumbnail);
            durationView = root.findViewById(R.id.video_duration);
            titleView = root.findViewById(R.id.title);
            labelView = root.findViewById(R.id.header_label);
            queueCountView = root.findViewById(R.id.queue_size);
            progressBar = root.findViewById(R.id.progress_bar);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isActivity = (listener instanceof Activity);
                    try {
                        if (isActivity) {
                            // Deleted files are dropped before playback. The list goes to the
                            // player through ExoPlayerDataHolder, while the position and resume
                            // duration travel as intent extras.
                            final List<VideoFileInfo> queue_list = FileUtils.filterDeletedItemFromList(lastPlayedModel.getQueue_list());
                            if (queue_list != null && queue_list.size() > 0) {
                                Intent i = new Intent(((Context) listener), ExoVideoPlayerActivity.class);
                                ExoPlayerDataHolder.setVideoList(queue_list);
                                i.putExtra("POS", lastPlayedModel.getPosition());
                                i.putExtra("DURATION", lastPlayedModel.getDuration());
                                ((Activity) listener).startActivity(i);
                            } else {
                                // An empty filtered queue means every queued file is gone, so the
                                // user is told instead of opening an empty player.
                                if (listener instanceof Activity) {
                                    Toast.makeText(((Context) listener), "Sorry! seems that you have deleted Video(s) from list", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            });
        }
    }

    /**
     * After confirmation this starts DeleteVideoFileProgress for result with request code 2000,
     * passing the folder path, bucket id and folder index. The result returns to the listener
     * activity's onActivityResult, which can then call removeItem with that index. The negative
     * callback is empty.
     */
    private void showDeleteDialog(Activity activity, final VideoFolderinfo folderinfo, final int position) {
        new MaterialDialog.Builder
                (activity).title(R.string.delete_title).content(R.string.delete_body).
                positiveText(R.string.delete_confirm_text).theme(Theme.LIGHT).negativeText(R.string.cancel).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent deleteIntent = new Intent(((Context) listener), DeleteVideoFileProgress.class);
                        deleteIntent.putExtra("PATH", folderinfo.folderPath);
                        deleteIntent.putExtra("BUCKET_ID", folderinfo.bucket_id);
                        deleteIntent.putExtra("POS", position);
                        ((Activity) listener).startActivityForResult(deleteIntent, 2000);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).show();
    }

    /**
     * Opens the duplicate-video screen for one folder with FILTER 0, expecting a result under
     * request code 199. The zoom transition replaces the default activity animation.
     */
    private void openDuplicateVideos(String path) {
        if (listener != null && listener instanceof Activity) {
            Intent i = new Intent((Activity) listener, DitinctVideoActivity.class);
            i.putExtra("Path", path);
            i.putExtra("FILTER", 0);
            i.putExtra("Title", "Duplicate Video(s)");
            ((Activity) listener).startActivityForResult(i, 199);
            ((Activity) listener).overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
        }
    }
}

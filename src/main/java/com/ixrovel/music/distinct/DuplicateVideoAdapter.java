/*
 * Binds duplicate-video entries to RecyclerView rows and carries out the per-row actions. Rows
 * come from displayedVideos, while allVideos is the full loaded list that is searched for the
 * copies of a row when it is deleted. A row tap reports the entry and asks the listener to play
 * the whole displayed list from that row. The overflow menu opens either a file-info dialog or a
 * delete confirmation, and its keep-one checkbox decides whether one copy survives. The listener
 * is cast to Activity for Glide and the dialogs, so it must be one.
 */
package com.ixrovel.music.distinct;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.dialogs.DialogHelper;
import com.ixrovel.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DuplicateVideoAdapter extends RecyclerView.Adapter<DuplicateVideoAdapter.VideoViewHolder> {

    /**
     * Holds whatever list setVideos last received, by reference, so the fragment that passed its
     * own list shares it and sees removals made here.
     */
    private List<VideoFileInfo> displayedVideos;
    /**
     * Never shown; it is only searched by hashCode in deleteDuplicates to collect every copy of a
     * row.
     */
    private List<VideoFileInfo> allVideos;

    private int columnCount;
    private final DuplicateVideoFragment.OnVideoInteractionListener listener;

    public DuplicateVideoAdapter(List<VideoFileInfo> allVideos, List<VideoFileInfo> displayedVideos, DuplicateVideoFragment.OnVideoInteractionListener listener, int columnCount) {
        this.displayedVideos = displayedVideos;
        this.allVideos = allVideos;
        this.listener = listener;
        this.columnCount = columnCount;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // A column count of 1 uses the single-row layout, and any other value uses the grid item
        // layout.
        if (columnCount == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.from_saved_status_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_status_layout, parent, false);
        }

        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {

        // The bound entry is kept in the holder so that a tap can report it without looking up the
        // position again.
        holder.video = displayedVideos.get(position);
        holder.titleText.setText(displayedVideos.get(position).file_name);
        holder.durationText.setText(""+displayedVideos.get(position).getFile_duration_inDetail());
        // The count is the same value the delete logic tests, so a row showing "3 File(s)" is
        // treated as having copies.
        holder.countText.setText(displayedVideos.get(position).getCount()+" File(s)");
        holder.sizeText.setText(displayedVideos.get(position).getStringSizeLengthFile());

        // The thumbnail is loaded by Glide from the local file path, tied to the listener cast to
        // Activity.
        Glide.with((Activity) listener)
                .load(Uri.fromFile(new File(displayedVideos.get(position).file_path)))
                .into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return displayedVideos != null ? displayedVideos.size() : 0;
    }

    /**
     * Swaps in the row list by reference and redraws every row.
     */
    public void setVideos(List<VideoFileInfo> videos) {
        this.displayedVideos = videos;
        notifyDataSetChanged();
    }

    public void setAllVideos(List<VideoFileInfo> videos) {
        this.allVideos = videos;
        notifyDataSetChanged();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public VideoFileInfo video;

        ImageButton menuButton;
        ImageView thumbnail;
        TextView durationText;
        TextView titleText;
        TextView sizeText;
        TextView countText;
        public final View rootView;


        public VideoViewHolder(View rView) {
            super(rView);
            rootView = rView;
            menuButton = rootView.findViewById(R.id.menu_overflow);
            thumbnail = rootView.findViewById(R.id.thumbnail);

            // Grid cells get a 3:4 thumbnail, so a max width of 300 px gives a height of 400 px.
            // getMaxWidth exists only from Jelly Bean on, and older versions keep the layout's
            // height.
            if (columnCount > 1) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int height = (thumbnail.getMaxWidth() * 4) / 3;
                    thumbnail.getLayoutParams().height = height;
                }
            }

            durationText = rootView.findViewById(R.id.duration_text);
            titleText = rootView.findViewById(R.id.title);
            sizeText = rootView.findViewById(R.id.textSize);
            countText = rootView.findViewById(R.id.textCount);

            rootView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            // The overflow button and the row share this handler, so the view id decides which
            // action runs.
            if (v.getId() == menuButton.getId()) {
                showPopupMenu(v, getAdapterPosition());
            }

            if (v.getId() == rootView.getId()) {

                if (listener != null) {
                    listener.onVideoSelected(video);
                    // getAdapterPosition is read at tap time, so playback starts from the tapped
                    // entry within the displayed list.
                    listener.onPlayVideos(displayedVideos, getAdapterPosition());
                }
            }
        }
    }


    /**
     * The position is captured when the menu opens and is used again when an item is picked.
     */
    private void showPopupMenu(View view, final int position) {

        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.duplicate_video_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.action_delete) {
                    confirmDelete((AppCompatActivity)listener, displayedVideos.get(position), position);
                } else if (item.getItemId() == R.id.action_info) {
                    DialogHelper.showFileInfo((AppCompatActivity)listener, displayedVideos.get(position));
                }

                // Returning false reports the menu click to PopupMenu as unhandled.
                return false;
            }
        });

        popup.show();
    }

    /**
     * The keep-one checkbox starts checked, so confirming without touching it keeps one copy.
     */
    private void confirmDelete(final Activity activity, final VideoFileInfo video, final int position){
        new MaterialDialog.Builder(activity)
                .title(R.string.duplicate_files_title)
                .theme(Theme.LIGHT)
                .content(R.string.duplicate_files_delete_msg)
                .checkBoxPromptRes(R.string.keep_one_file, true, null)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteDuplicates(dialog.isPromptCheckBoxChecked(), video, position);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();

    }

    /**
     * Copies are every item in allVideos whose hashCode equals the row's, so VideoFileInfo's
     * hashCode decides what counts as a copy, and the first match in allVideos order is the one
     * kept. For example, count 3 with keepOne deletes matches 1 and 2, sets the row's count to 1
     * and keeps the row. Without keepOne, all three files are deleted and the row is removed
     * whatever delete() returns.
     */
    private void deleteDuplicates(boolean keepOne, VideoFileInfo duplicateFile, int position){

        List<VideoFileInfo> duplicateFiles = new ArrayList<>();

        if(duplicateFile.getCount() > 1 && allVideos != null){

            for (VideoFileInfo f : allVideos){
                if(f.hashCode() == duplicateFile.hashCode()){
                    duplicateFiles.add(f);
                }
            }

            if (keepOne){

                for (int i = 0 ; i < duplicateFiles.size() ; i++){
                    if(i != 0){
                        File file = new File(duplicateFiles.get(i).file_path);
                        file.delete();
                    }
                }

                //update count for remaining duplicate file
                displayedVideos.get(position).setCount(1);
                notifyItemChanged(position);
                notifyItemRangeChanged(position,displayedVideos.size());

            } else {
                for (int i = 0 ; i < duplicateFiles.size() ; i++){
                    File file = new File(duplicateFiles.get(i).file_path);
                    file.delete();
                }
                // When the fragment shares this list, the removal changes its list as well; the
                // range notification rebinds the rows that moved up.
                displayedVideos.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,displayedVideos.size());
            }

        } else if (!keepOne) {
            File file = new File(duplicateFile.file_path);
            if(file.delete()){
                displayedVideos.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,displayedVideos.size());
            }
        }
    }
}

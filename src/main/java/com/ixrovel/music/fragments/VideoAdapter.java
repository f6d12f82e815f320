/*
 * Shows a list of video file records as list or grid rows in a RecyclerView, with a Glide
 * thumbnail and the name, duration, date and size of each video. The span count picks the row
 * layout. Three values set from outside decide how each row is drawn and what a tap does: a
 * selection-mode flag, a checkbox-visibility flag and a shared SparseBooleanArray of selected
 * positions. The view holder sends clicks either to the selection listener or to the action
 * listener. The action listener is also cast to Context, Activity and AppCompatActivity for Glide,
 * dialogs and sharing. Each row's popup menu offers delete, details and share; delete may ask for
 * confirmation first, then removes the record from the list and notifies the adapter.
 */
package com.ixrovel.music.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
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
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.dialogs.DialogHelper;
import com.ixrovel.music.video.VideoDiffCallback;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ViewActionListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.ixrovel.music.videoplayer.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * Recyclerview Adapter class for video Adapter.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * The shown list. updateList and deleteVideo change this object in place; it is replaced only
     * when updateList's diff throws.
     */
    private List<VideoFileInfo> videoList;
    /**
     * Receives select and play requests from row taps.
     */
    private final VideoListFragment.OnVideoActionListener actionListener;
    private RequestOptions requestOptions;
    /**
     * Receives long presses, checkbox toggles, and taps made while selectionMode is on.
     */
    ViewActionListener selectionListener;
    /**
     * When true, delete from the popup menu asks for confirmation first. It is read from
     * preferences in the constructor and rewritten when the dialog closes.
     */
    private boolean showDeleteDialog = true;

    //Span Count
    private int spanCount = 1;


    /**
     * Selected positions owned by the caller and only read during binding. While this is null, a
     * recycled row keeps the checked state and background it last had.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Set only when the action listener is an AppCompatActivity, otherwise null; scanMediaFile and
     * the fallback inflater check for null.
     */
    AppCompatActivity activity = null;
    /**
     * Shows the CheckView on each row; like selectionMode, it only affects rows bound after it
     * changes.
     */
    private boolean checkboxesVisible = false;
    /**
     * When on, hides the menu buttons and sends taps to the selection listener instead of starting
     * playback.
     */
    private boolean selectionMode=false;

    /**
     * @param videoList  array list
     * @param actionListener call back
     */
    public VideoAdapter(List<VideoFileInfo> videoList,ViewActionListener listener, VideoListFragment.OnVideoActionListener actionListener,int spanCount) {

        this.videoList = videoList;
        this.actionListener = actionListener;
        this.selectionListener=listener;
        this.spanCount = spanCount;
        // The stored value becomes showDeleteDialog directly, so true means ask. It defaults to
        // true, so the dialog appears until the user ticks its checkbox.
        showDeleteDialog = PreferenceUtils.getBooleanWithDefault((Context) actionListener,"DELETE_DIALOG_NOT_SHOW", true);
        // Must run before updateBackgroundColors and the colour lookup below, since both read
        // activity.
        resolveActivity();

        requestOptions = new RequestOptions();
        // Shown in each thumbnail view until Glide delivers the image.
        requestOptions.placeholder(R.drawable.video_placeholder);
        updateBackgroundColors();
        transparentColor = activity.getResources().getColor(R.color.transparent);

    }

    /**
     * Picks the highlight for selected rows. Day themes use light gray, or a semi-transparent
     * colour when the gradient theme is on; night mode uses its own checked colour.
     */
    private void updateBackgroundColors() {
        if (!ThemeUtils.isNightMode(activity)) {
            selectedColor = activity.getResources().getColor(R.color.material_gray_200);

            if (ThemeUtils.isGradientTheme(activity)) {
                selectedColor = activity.getResources().getColor(R.color.semi_transparent_c);
            }
        } else {
            selectedColor = activity.getResources().getColor(R.color.night_mode_bg_checkednav);

        }
    }

    private void resolveActivity() {
        if (actionListener != null) {
            // Any other kind of listener leaves activity null.
            if (actionListener instanceof AppCompatActivity) {
                activity = (AppCompatActivity) actionListener;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the list row and any other type the grid row. If inflating with the
        // parent's context throws, the error is logged to Crashlytics and inflation is retried
        // with the activity as context.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == 0) {
            try {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_item, parent, false);
                holder = new VideoViewHolder(view);
            } catch (Exception e) {
                Crashlytics.log("Video Adapter Failed");
                Crashlytics.logException(e);

                if(activity!=null) {
                    view = LayoutInflater.from(activity)
                            .inflate(R.layout.video_item, parent, false);
                    holder = new VideoViewHolder(view);
                }else{
                    holder = new VideoViewHolder(view);
                }

            }

        } else {

            try {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_item_grid, parent, false);
                holder = new VideoViewHolder(view);
            } catch (Exception e) {
                Crashlytics.log("Video GRID Failed");
                Crashlytics.logException(e);
                if(activity!=null) {
                    view = LayoutInflater.from(activity)
                            .inflate(R.layout.video_item_grid, parent, false);
                    holder = new VideoViewHolder(view);
                }else{
                    Crashlytics.log("Video GRID Adapter Now Working fine");
                    holder = new VideoViewHolder(view);
                }

            }
        }




        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // A span count of 1 or less gives type 0 (list). For example, a span count of 3 gives type
        // 1 (grid).
        if (spanCount <= 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {

        if (mHolder instanceof VideoViewHolder) {
            VideoViewHolder holder = (VideoViewHolder) mHolder;
            // Kept on the holder so click handlers can hand this same record to onVideoSelected.
            holder.videoInfo = videoList.get(position);
            holder.titleText.setText(holder.videoInfo.file_name);
            holder.durationText.setText(holder.videoInfo.getFile_duration_inDetail());
            // These labels are literal English text, not string resources.
            holder.dateText.setText("Modified: " + holder.videoInfo.getCreatedDateFormat());
            holder.sizeText.setText("Size " + holder.videoInfo.getStringSizeLengthFile());

            // Requests a bitmap from a file URI. thumbnail(0.5F) shows a half-resolution version
            // first, and fadeInListener fades in the delivered image.
            if (videoList != null && videoList.get(position) != null && videoList.get(position).file_path != null) {

                 Glide.with((Activity)actionListener)
                        .asBitmap().load(Uri.fromFile(new File(videoList.get(position).file_path))).thumbnail(0.5F).apply(requestOptions).transition(GenericTransitionOptions.with(fadeInListener)).into(holder.thumbnailImage);

            }

            // Visibility is only changed when it differs from the wanted state.
            if (checkboxesVisible) {
                if (holder.checkView.getVisibility() == View.GONE) {
                    holder.checkView.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.checkView.getVisibility() == View.VISIBLE) {
                    holder.checkView.setVisibility(View.GONE);
                }
            }

            if (selectionMode) {
                holder.menuButton.setVisibility(View.GONE);
            } else {
                holder.menuButton.setVisibility(View.VISIBLE);
            }

            // The row's highlight and checkbox both follow the caller's selection array at this
            // position.
            if (selectedItems != null) {
                setCheckedState(selectedItems.get(position), holder.checkView);

                if (selectedItems.get(position))
                    holder.itemView.setBackgroundColor(selectedColor);
                else
                    holder.itemView.setBackgroundColor(transparentColor);

            }


        }


    }

    /**
     * Filled in by updateBackgroundColors.
     */
    int selectedColor = 0;

    /**
     * Set once in the constructor.
     */
    int transparentColor = 0;

    /**
     * Each time Glide delivers an image, the target is set fully transparent and its alpha is
     * animated to 1 over 500 ms.
     */
    ViewPropertyTransition.Animator fadeInListener = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View target) {

            target.setAlpha(0);
            ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
            anim.setDuration(500);
            anim.start();


        }

    };

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videoList != null ? videoList.size() : 0;
    }

    /**
     * Section name shown by the fast scroller: the first letter of the file name.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        // An out-of-range position or an empty name, where substring throws, falls through to the
        // empty section. For example, "Beach.mp4" gives "B".
        try {
            String str = videoList.get(position).file_name;
            return str != null ? str.substring(0, 1) : "";


        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Replaces the contents with animated row updates. On any exception it switches to the new
     * list object and redraws every row.
     */
    public void updateList(LinkedList<VideoFileInfo> newVideoList) {

        try {
            DiffUtil.DiffResult myResult;
            // The diff must be computed before clear(), because the callback is given
            // this.videoList itself and would otherwise compare against the new contents.
            myResult = DiffUtil.calculateDiff(new VideoDiffCallback(this.videoList, newVideoList));
            this.videoList.clear();
            this.videoList.addAll(newVideoList);
            myResult.dispatchUpdatesTo(VideoAdapter.this);
        } catch (Exception e) {
            Crashlytics.log("VideoDiffCallBack Failed");
            Crashlytics.logException(e);
            this.videoList = newVideoList;

            notifyDataSetChanged();
        }

    }

    /**
     * Holds one row's views and routes its clicks. The item view, menu button and thumbnail share
     * onClick, which tells them apart by view id; long presses and checkbox taps go straight to
     * the selection listener.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public final View itemView;
        TextView titleText, durationText,sizeText,dateText;
        ImageView thumbnailImage;
        public CheckView checkView;
        ProgressBar progressBar;
        public VideoFileInfo videoInfo;
        ImageView menuButton;


        public VideoViewHolder(View view) {
            super(view);

            this.itemView = view;

            menuButton = this.itemView.findViewById(R.id.menu_button);
            thumbnailImage = this.itemView.findViewById(R.id.thumbnail);
            // In grid mode the thumbnail height is set to 4/3 of its max width, so a max width of
            // 300 gives a height of 400. getMaxWidth needs API 16, hence the version check.
            if( spanCount > 1 &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                thumbnailImage.getLayoutParams().height = thumbnailImage.getMaxWidth() * 4 / 3;
            }

            durationText = this.itemView.findViewById(R.id.duration_text);
            titleText = this.itemView.findViewById(R.id.title);
            sizeText = this.itemView.findViewById(R.id.size_text);
            dateText = this.itemView.findViewById(R.id.date_text);
            progressBar = this.itemView.findViewById(R.id.progressBar);
            checkView = this.itemView.findViewById(R.id.album_art_checked);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            menuButton.setOnClickListener(this);
            thumbnailImage.setOnClickListener(this);


            // Reports the whole row view, not the thumbnail, and returns true so no click follows
            // the long press.
            thumbnailImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (selectionListener != null) {
                        selectionListener.onViewAction(itemView, getAdapterPosition());
                    }


                    return true;
                }
            });


            // Passes the checkbox's current selected state with the position; the listener decides
            // the new state.
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (selectionListener != null) {
                        selectionListener.onToggle(checkView.isSelected(), getAdapterPosition());
                    }

                }
            });



        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition returns -1 while a layout change is pending, and such clicks are
            // ignored.
            final int position = getAdapterPosition();

            if (position >= 0) {

                if (view.getId() == menuButton.getId()) {

                    if (videoList != null && position < videoList.size()) {
                        showPopupMenu(view, position);
                    }

                }

                if (view.getId() == itemView.getId()) {

                    // Outside selection mode, the tap reports the bound record, then plays a copy
                    // of the whole list from the tapped index. Later edits to videoList do not
                    // change that queue.
                    if(selectionListener!=null && selectionMode){
                        selectionListener.onPositionSelected(getAdapterPosition());
                    }else if (actionListener != null) {
                        actionListener.onVideoSelected(videoInfo);
                        actionListener.onPlayVideos(new LinkedList<>(videoList), position);
                    }

                }


                if (view.getId() == thumbnailImage.getId()) {

                    // Unlike the row branch, the thumbnail branch also checks the position against
                    // the list size.
                    if (actionListener != null && videoList != null && position < videoList.size()) {

                        if(selectionListener!=null && selectionMode){
                            selectionListener.onPositionSelected(getAdapterPosition());
                        }else{
                            actionListener.onVideoSelected(videoInfo);
                            actionListener.onPlayVideos(new LinkedList<>(videoList), position);
                        }

                    }
                }
            }

        }


        @Override
        public boolean onLongClick(View v) {

            // Returns true so the long press is consumed and no click is delivered after it.
            if (selectionListener != null) {
                selectionListener.onViewAction(v, getAdapterPosition());
            }

            return true;
        }
    }


    /**
     * Only stores the value. getItemViewType and new holders read it, so existing rows change only
     * when they are rebound or recreated.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * The position is captured when the menu opens. Each action checks it against the list size
     * again because the list may have shrunk while the menu was open.
     */
    private void showPopupMenu(View view, final int position) {

        try {
            //creating a popup menu
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.video_popup_menu, popup.getMenu());
            //adding click listener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {


                    // Depending on showDeleteDialog, delete either opens the confirmation dialog
                    // or deletes at once.
                    if (item.getItemId() == R.id.action_delete) {
                        if (showDeleteDialog) {
                            if (position > -1 && videoList != null && position < videoList.size()) {
                                showDeleteDialog((AppCompatActivity) actionListener, videoList.get(position), position);
                            }
                        } else {
                            if (position > -1 && videoList != null && position < videoList.size()) {
                                deleteVideo(videoList.get(position), position);
                            }
                        }

                    } else if (item.getItemId() == R.id.action_detail && position < videoList.size()) {
                        DialogHelper.showFileInfo((AppCompatActivity) actionListener, videoList.get(position));
                    } else if (item.getItemId() == R.id.action_share && position < videoList.size()) {
                        shareVideo((AppCompatActivity) actionListener, videoList.get(position));
                    }


                    // Returns false, so the item click is not reported as handled.
                    return false;
                }
            });
            //displaying the popup
            popup.show();


        } catch (Exception esd) {
            // Only the exception message is logged.
            Crashlytics.log("CUSTOM ERROR = " + esd.getMessage());

        }

    }

    public void shareVideo(final Activity context, VideoFileInfo info) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");

        try {

            // From Nougat on, a content URI from FileProvider under this authority is shared.
            // Earlier versions share a plain file URI. Any failure, including having no matching
            // app, ends in a toast.
            if (ThemeUtils.isFileProviderNeeded()) {
                // The read grant lets the chosen app open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.ixrovel.music.videoplayer.provider", new File(info.file_path)));
                context.startActivity(Intent.createChooser(shareIntent, "Share video"));
            }else{
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(info.file_path)));
                context.startActivity(Intent.createChooser(shareIntent, "Share video"));
            }




        } catch (Exception e) {
            Toast.makeText(context, "Error in sharing!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Both buttons save the checkbox. The stored value is its negation, so ticking it stores
     * false, and later deletes skip this dialog. The null argument means no listener is attached
     * to the checkbox.
     */
    private void showDeleteDialog(final Activity context, final VideoFileInfo info, final int position) {

        new MaterialDialog.Builder(context)
                .title(R.string.confirm_delete_)
                .theme(Theme.LIGHT)
                .content(R.string.note_delete_playlist)
                .positiveText(R.string.delete)
                .checkBoxPromptRes(R.string.update_not_show, false, null)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletes before the preference is saved.
                        deleteVideo(info, position);
                        showDeleteDialog = !dialog.isPromptCheckBoxChecked();
                        PreferenceUtils.putBoolean(context,"DELETE_DIALOG_NOT_SHOW",!dialog.isPromptCheckBoxChecked());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PreferenceUtils.putBoolean(context,"DELETE_DIALOG_NOT_SHOW",!dialog.isPromptCheckBoxChecked());
                        showDeleteDialog = !dialog.isPromptCheckBoxChecked();
                    }
                })
                .show();



    }

    /**
     * Records with a row id above 0 are deleted through MediaFileUtils; others are deleted as a
     * plain file by path. The record is then removed from the list and the adapter is notified.
     */
    public void deleteVideo(VideoFileInfo info, int position) {

        if (info == null) {
            return;
        }
        long rowID = info.getRow_ID();

        // Returns before any deletion or list change when the activity is not alive.
        if (!ThemeUtils.isActivityAlive(activity)) {
            return;
        }

        if (rowID > 0) {
            MediaFileUtils.deleteVideo(activity, rowID);

        } else {
            if (info.file_path != null) {

                deleteFile(info.file_path);

            }
        }


        // The position must still match the record. Removing position 2 from 5 items then notifies
        // a removal at 2 and a range change from 2 over the 4 remaining items, so later rows
        // rebind with their new positions.
        videoList.remove(position);
        // The fragment is told only when the selection listener is a VideoListFragment.
        if (selectionListener instanceof VideoListFragment) ((VideoListFragment) selectionListener).onVideoDeleted(info);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, videoList.size());
    }


    /**
     * Returns the result of File.delete. A null path or an exception returns false.
     */
    public boolean deleteFile(String path) {

        try {
            if (path != null) {
                File file = new File(path);
                return file.delete();
            }
        } catch (Exception ve) {
            Crashlytics.logException(new Throwable( "Issue in FIle Deletion", ve));
        }

        return false;


    }

    /**
     * Deletes the file, then asks the media scanner to rescan its path. The rescan is requested
     * whatever delete returned.
     */
    public void deleteFilePermanently(String path) {

        try {
            if (path != null) {
                File file = new File(path);
                file.delete();
                scanMediaFile(file);

            }
        } catch (Exception ve) {
            Crashlytics.logException(new Throwable("deletefilePermanantly failed" , ve));
        }


    }

    /**
     * Deletes the same way as deleteVideo but leaves the list and the adapter untouched. It uses
     * the application context, and any exception is logged.
     */
    public void deleteVideoPermanently(VideoFileInfo info) {

        try {

            if (!ThemeUtils.isActivityAlive(activity)) {
                return;
            }


            long rowid = info.row_ID;

            if (rowid > 0) {
                MediaFileUtils.deleteVideo(activity.getApplicationContext(), rowid);

            } else {

                deleteFilePermanently(info.file_path);
            }


        } catch (Exception ve) {
            Crashlytics.logException(new Throwable( "deletefilePermanantly failed",ve));
        }


    }


    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI; when activity is null, nothing
     * is sent.
     */
    private void scanMediaFile(final File file) {
        try {
            if (activity != null)
                activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            Log.e("ERROR ON DELETING", e.toString());
        }
    }

    /**
     * Defers to the base adapter, which returns NO_ID for every position.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }



    /**
     * Like the other setters below, this only stores the value; rows change on their next bind,
     * and the adapter does not notify itself.
     */
    public void setCheckboxesVisible(boolean checkboxesVisible) {
        this.checkboxesVisible = checkboxesVisible;
    }

    /**
     * The array is kept by reference, so the caller's later edits show on the next bind.
     */
    public void setSelectedItems(SparseBooleanArray selectedItems) {
        this.selectedItems = selectedItems;
    }


    /**
     * Sets the CheckView to exactly the selection value, clearing it on recycled rows that were
     * checked before.
     */
    private void setCheckedState(boolean value, CheckView checkView) {
        if (value) {
            checkView.setChecked(true);
        } else {
            checkView.setChecked(false);
        }
    }

    /**
     * Read both by binding, for menu visibility, and by click handling, for routing.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}

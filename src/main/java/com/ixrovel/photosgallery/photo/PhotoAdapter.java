/*
 * Binds a list of MediaStoreData entries to grid cells. Each file path is loaded as a bitmap
 * through Glide with a half-size thumbnail, a fade-in transition and a placeholder chosen once
 * from the media type. setItems replaces the list and rebinds every cell. A tap on a cell passes
 * the whole list and the tapped position to the click listener, and getSectionName gives the fast
 * scroller the first character of each path.
 */
package com.ixrovel.photosgallery.photo;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.themelibrary.ThemeUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Built once in the constructor and applied to every bind, so all cells share one placeholder
     * setting.
     */
    private final RequestOptions requestOptions;
    private boolean placeholderShown = false;
    private PhotoListFragment.OnItemClickListener clickListener;
    private List<MediaStoreData> mediaItems;
    private Activity activity;
    private FILE_MIME_TYPE mediaType;

    public PhotoAdapter(Activity activity, PhotoListFragment.OnItemClickListener clickListener, List<MediaStoreData> mediaItems, FILE_MIME_TYPE mediaType) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.mediaItems = mediaItems;
        this.mediaType = mediaType;

        //Instantiate the request options of glide
        requestOptions = new RequestOptions();

        //Apply the placeholder to the images being loaded
        applyPlaceholder();
    }

    /**
     * Depending on the intialized mediaType, the correct placeholder to be used in the Glide.apply is set
     */
    private void applyPlaceholder() {
        // A null mediaType falls through to the else branch, as do VIDEO and AUDIO, so each of
        // these gets the video placeholder.
        if (mediaType != null && mediaType == FILE_MIME_TYPE.IMAGE) {
            requestOptions.placeholder(0);
        } else {
            requestOptions.placeholder(R.drawable.video_placeholder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_fragment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates PhotoViewHolder, so this test matches every holder this
        // adapter makes.
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            // asBitmap comes before load so the request produces a Bitmap. The stored path becomes
            // a file Uri, the half-size thumbnail may appear first, and the shared placeholder
            // options are merged in before the fade-in transition.
            Glide.with(activity)
                    .asBitmap()
                    .load(Uri.fromFile(new File(mediaItems.get(position).path)))
                    .thumbnail(0.5f)
                    .apply(requestOptions)
                    .transition(GenericTransitionOptions.with(ThemeUtils.fadeInAnim))
                    .into(photoViewHolder.photoView);
            // The icon is shown but never hidden again here; because one adapter has a single
            // mediaType, a recycled holder never needs it hidden.
            if (mediaType == FILE_MIME_TYPE.VIDEO && photoViewHolder.videoIcon.getVisibility() == View.GONE) {
                photoViewHolder.videoIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0 items.
        return mediaItems != null && mediaItems.size() > 0 ? mediaItems.size() : 0;
    }

    /**
     * Returns the text to be displayed in the FastScroller
     */
    @NonNull
    @Override
    public String getSectionName(int pos) {
        // An empty path makes substring throw, and a null list makes get throw; both are caught
        // and return an empty section name. An absolute path such as /storage/a.jpg gives "/".
        try {
            //Get the first character
            String nameInitial = mediaItems.get(pos).path;
            if (nameInitial != null) {
                nameInitial = nameInitial.substring(0, 1);
                return nameInitial;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Updates the items in the recyclerView
     */
    public void setItems(List<MediaStoreData> mediaItems) {
        this.mediaItems = mediaItems;
        // Rebinds every visible cell, because the adapter does not report which items changed.
        notifyDataSetChanged();
    }

    /**
     * The ViewHolder for each of the photos displayed
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoView;
        private final CheckView checkView;
        private final View rootView;
        private final ImageView videoIcon;

        PhotoViewHolder(View view) {
            super(view);
            rootView = view;

            //Initialize the views
            photoView = view.findViewById(R.id.imageViewPhoto);
            checkView = view.findViewById(R.id.item_check_view);
            videoIcon = view.findViewById(R.id.imagevideo);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the list to be an ArrayList. getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1) when the holder has no current position, and
                    // that value is passed to the listener as is.
                    clickListener.onItemClick((ArrayList) mediaItems, getAdapterPosition());
                }
            });
        }
    }
}

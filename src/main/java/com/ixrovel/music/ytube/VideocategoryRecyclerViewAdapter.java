/*
 * Binds a list of YouTube video categories to rows that show each category's title. The list is
 * held by reference, so changes made by its owner appear once the owner notifies the adapter. Each
 * bound holder keeps its category, and the row's click handler passes that category to the
 * fragment's listener.
 */
package com.ixrovel.music.ytube;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.services.youtube.model.VideoCategory;
import com.ixrovel.music.videoplayer.R;

import java.util.List;

/**
 * One row per video category showing its title; a tap hands the category to the listener.
 */
public class VideocategoryRecyclerViewAdapter extends RecyclerView.Adapter<VideocategoryRecyclerViewAdapter.ViewHolder> {

    private final List<VideoCategory> mValues;
    private final VideoCategoryFragment.OnListFragmentInteractionListener mListener;

    public VideocategoryRecyclerViewAdapter(List<VideoCategory> items, VideoCategoryFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_videocategory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The category is stored on the holder so the click handler, created on each bind, reports
        // the item the row holds at click time.
        holder.mItem = mValues.get(position);
        holder.mTitleView.setText(holder.mItem.getSnippet().getTitle());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, in which case taps are ignored.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        /**
         * Set on each bind, and null until the holder is first bound.
         */
        public VideoCategory mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.category_title);
        }
    }
}

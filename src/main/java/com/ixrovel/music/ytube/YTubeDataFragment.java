/*
 * Lists YouTube videos in pages and loads more as the list is scrolled. onCreateView builds the
 * list, an OAuth2 credential for the stored account and the stored category, then requests the
 * first page. Each request runs through MakeRequestTask, which reports back through onDataFetched
 * or errorOnDataFetched. mVideos is shared with the adapter and mNextPageToken holds where the
 * next page starts. mLoading stops the scroll handler from starting a request while one is in
 * flight, and updateDataWithCategory empties the list and starts again from the first page.
 */
package com.ixrovel.music.ytube;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.ixrovel.music.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the most popular videos of the device's region, page by page, for the stored category.
 * The next page loads when the list is scrolled to its end; a row opens YPlayerActivity.
 */
public class YTubeDataFragment extends Fragment implements FetchDataListener {

    private OnFragmentInteractionListener mListener;
    private GoogleAccountCredential mCredential;
    /**
     * This is the same list object given to YTubeVideoAdapter. Here it is only appended to or
     * cleared, each time followed by notifyDataSetChanged.
     */
    private final List<Video> mVideos = new ArrayList<>();
    private YTubeVideoAdapter mAdapter;
    private View mProgress;
    private TextView mEmptyView;
    private String mCategory = "";
    /**
     * Null before the first page arrives and after the last page, whose response carries no next
     * token. In both cases the scroll handler loads nothing more.
     */
    private String mNextPageToken;
    private boolean mLoading;

    public static YTubeDataFragment newInstance(String param1, String param2) {
        return new YTubeDataFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ytube_data, container, false);
        mProgress = view.findViewById(R.id.progress);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        view.findViewById(R.id.all_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.video_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new YTubeVideoAdapter(getActivity(), mVideos);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // onScrolled fires many times per fling, so mLoading prevents repeat requests. The
                // load starts once the last item is visible; with 25 videos that is when position
                // 24 shows.
                if (!mLoading && mNextPageToken != null
                        && layoutManager.findLastVisibleItemPosition() >= mVideos.size() - 1) {
                    loadPage(mNextPageToken);
                }
            }
        });

        // The credential and category must be set before loadPage, which passes both to the
        // request task.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(YTubeConstant.SCOPES))
                .setBackOff(new ExponentialBackOff());
        mCredential.setSelectedAccountName(YoutubeAPIMethods.getUserAccountName(getActivity().getApplicationContext()));
        mCategory = YoutubeAPIMethods.getVideocategory(getActivity());
        loadPage("");
        return view;
    }

    /**
     * "" asks for the first page; any other token asks for the page it names.
     */
    private void loadPage(String pageToken) {
        mLoading = true;
        mProgress.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        new MakeRequestTask(getActivity(), this, mCredential, pageToken, mCategory).execute();
    }

    /**
     * Reloads the list from its first page for the given category id ("" for all categories).
     */
    public void updateDataWithCategory(String categoryId) {
        mCategory = categoryId;
        mVideos.clear();
        // Clearing the token stops the scroll handler from asking for a further page of the
        // previous category.
        mNextPageToken = null;
        mAdapter.notifyDataSetChanged();
        loadPage("");
    }

    @Override
    public void onDataFetched(VideoListResponse result) {
        // mLoading is cleared before the isAdded check, so a reply arriving after the fragment
        // left its activity still lets later scrolls load.
        mLoading = false;
        // Once the fragment is detached its views may be gone, so the result is dropped.
        if (!isAdded()) return;
        mProgress.setVisibility(View.GONE);
        mNextPageToken = result.getNextPageToken();
        // New items are appended, so earlier pages stay in place as the list grows.
        mVideos.addAll(result.getItems());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorOnDataFetched() {
        mLoading = false;
        if (!isAdded()) return;
        mProgress.setVisibility(View.GONE);
        // The empty message appears only when no video is listed; a failed later page leaves the
        // loaded videos visible.
        if (mVideos.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or onAttach throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Asks the host to show the full category list.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}

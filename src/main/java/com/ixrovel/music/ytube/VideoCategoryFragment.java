/*
 * Shows the YouTube video categories in a RecyclerView, as a list or as a grid depending on a
 * column-count argument. When the activity is created, it builds an OAuth credential with the
 * read-only YouTube scope and the saved account name, shows a cancellable progress dialog, and
 * starts LoadCategoryData. That task fetches the categories through
 * YoutubeAPIMethods.getVideoCategoryByRegion. When it finishes, the dialog is dismissed, and a
 * returned item list is bound to an adapter that forwards taps to the host's listener. The host
 * activity must implement OnListFragmentInteractionListener, and the reference to it is cleared on
 * detach.
 */
package com.ixrovel.music.ytube;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.ixrovel.themelibrary.ui.AppProgressDialog;
import com.ixrovel.music.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment representing a list of video categories.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideoCategoryFragment extends Fragment {

    /**
     * The credential asks only for the read-only YouTube scope.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube.readonly"};
    private RecyclerView recyclerView;
    private VideocategoryRecyclerViewAdapter videoCategoryAdapter;
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * With no argument, the count stays 1, which gives a single-column linear list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private GoogleAccountCredential mCredential;
    private AppProgressDialog mProgressDialog;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoCategoryFragment() {
    }

    @SuppressWarnings("unused")
    public static VideoCategoryFragment newInstance(int columnCount) {
        VideoCategoryFragment fragment = new VideoCategoryFragment();
        // The column count travels in the arguments Bundle, so it survives when the fragment
        // manager recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 for a missing key, and onCreateView treats 0 the same as 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videocategory_list, container, false);

        // Set the layout manager
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            // A count of 1 or less gives a linear list. Larger values give a grid with that many
            // spans, so newInstance(3) lays categories out three per row.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

        }

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Throwing here makes attaching to a host without the interface fail at once, instead
            // of failing later when an item is tapped.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so an adapter built after this point receives a null listener.
        mListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the application context and the read-only scope, with an ExponentialBackOff
        // attached to the credential.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());

        // The account name is set before the task starts, so the category request is authorized as
        // that account.
        mCredential.setSelectedAccountName(YoutubeAPIMethods.getUserAccountName(getActivity().getApplicationContext()));

        mProgressDialog = new AppProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before the task starts. Because it is cancellable, the user can
        // dismiss it, but that does not stop the task.
        mProgressDialog.show();
        new LoadCategoryData(mCredential).execute();

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(VideoCategory item);
    }


    /**
     * As an inner class, the task reads the fragment's recyclerView and mListener at the moment it
     * finishes.
     */
    private class LoadCategoryData extends AsyncTask<Void, Void, VideoCategoryListResponse> {



        private YouTube youTube;

        /**
         * Builds its own client with the same application name and root URL that MakeRequestTask
         * uses.
         */
        LoadCategoryData(GoogleAccountCredential credential) {

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            youTube = new YouTube.Builder(transport, jsonFactory, credential).setApplicationName("example-mediaplayer").setRootUrl(YTubeConstant.getRootUrl()).build();

        }

        @Override
        protected VideoCategoryListResponse doInBackground(Void... voids) {
            // The region argument passed here is null.
            return YoutubeAPIMethods.getVideoCategoryByRegion(youTube, null);

        }

        @Override
        protected void onPostExecute(VideoCategoryListResponse videoCategory) {
            super.onPostExecute(videoCategory);

            // The dialog is dismissed before the result is checked, so it closes on failure as
            // well as on success.
            dismissProgressWheel();

            // A null response or a null item list leaves the RecyclerView without an adapter, so
            // nothing is shown.
            if (videoCategory!=null && videoCategory.getItems() !=null)
            {

                List<VideoCategory> videoCategoryList=videoCategory.getItems();
                // The full item list goes to the adapter together with the current listener.
                videoCategoryAdapter = new VideocategoryRecyclerViewAdapter(videoCategoryList, mListener);
                recyclerView.setAdapter(videoCategoryAdapter);
            }


        }

        /**
         * Keeps only items for which getSnippet().getAssignable() is true, in their original order. The input list must
         * not be null.
         */
        private List<VideoCategory> filterVideoCategory(List<VideoCategory> videoCategoryList) {

            List<VideoCategory> fillerVideoCategory = new ArrayList<VideoCategory>();

            for (int i = 0; i < videoCategoryList.size(); i++) {
                if (videoCategoryList.get(i).getSnippet().getAssignable()) {
                    fillerVideoCategory.add(videoCategoryList.get(i));
                }
            }
            return fillerVideoCategory;

        }
    }

    private void dismissProgressWheel() {
        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing
        // instead. Both paths dismiss the dialog only while its activity is alive and the dialog
        // is showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed() && mProgressDialog !=null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } else if (getActivity() != null && !getActivity().isFinishing() && mProgressDialog!=null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}

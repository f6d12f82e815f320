package com.ixrovel.photosgallery.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.ui.SpacingItemDecoration;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A fragment representing a list of Items.
 */
public class PhotoListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<MediaStoreData>>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the media type read in onCreate.
     */
    private static final String ARG_MEDIA_TYPE = "param1";

    /**
     * 0 lists images, 2 lists audio, and any other value lists videos, as onCreateLoader decides.
     * It stays 0 when no arguments were set.
     */
    private int mediaType;
    private List<MediaStoreData> mediaItems;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same id is used in every call. initLoader reuses an existing loader with that id instead
     * of creating a new one; a refresh restarts it.
     */
    private int loaderId = 123456;
    /**
     * Set by onRefresh and cleared by showPhotos once the swipe spinner is stopped.
     */
    private boolean refreshing = false;
    private AppProgressDialog loadingDialog;
    private FILE_MIME_TYPE fileMimeType;
    private View rootView;
    private OnItemClickListener listener;

    public PhotoListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mediaType the type of media to list.
     * @return A new instance of fragment PhotoListFragment.
     */
    public static PhotoListFragment newInstance(int mediaType) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MEDIA_TYPE, mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loading starts here only when the storage permissions are held. Otherwise they are requested
     * with request code 120, and nothing loads until a later call starts the loader.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {
            // Any dialog still showing is dismissed before the field is replaced, so the old one
            // is not left open with no reference to it.
            if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null) {
                loadingDialog.dismiss();
            }
            loadingDialog  = new AppProgressDialog(getActivity());
            loadingDialog.show();
            /* Starts the Loader */
            getLoaderManager().initLoader(loaderId, null, this);
            setHasOptionsMenu(true);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
        }
    }

    /**
     * Without arguments, mediaType keeps its default of 0, so images are listed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType = getArguments().getInt(ARG_MEDIA_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_photo_list, container, false);

        recyclerView = rootView.findViewById(R.id.list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnCreateContextMenuListener(this);
        // Touches are dropped while another window covers the list.
        recyclerView.setFilterTouchesWhenObscured(true);
        // Tells RecyclerView that adapter content changes never resize the list itself.
        recyclerView.setHasFixedSize(true);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.photo_grid_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

        return rootView;
    }


    /**
     * Called when the user swipes to refresh
     */
    @Override
    public void onRefresh() {
        // The flag tells showPhotos to stop the swipe spinner once the data arrives.
        refreshing = true;
        loadPhotos();
    }

    /**
     * Loads the media displayed, or asks for the storage permission
     */
    private void loadPhotos() {
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {
            /* Restarts the Loader, so the media is read again rather than the last list redelivered */
            getLoaderManager().restartLoader(loaderId, null, this);
            setHasOptionsMenu(true);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
        }
    }


    /**
     * Only request code 201 with RESULT_OK re-checks permissions and starts loading. Every other
     * result goes straight to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {
                    if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog  = new AppProgressDialog(getActivity());
                    loadingDialog.show();
                    /* Starts the Loader */
                    getLoaderManager().initLoader(loaderId, null, this);
                    setHasOptionsMenu(true);
                } else {
                    EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnItemClickListener, otherwise attaching throws a
        // RuntimeException. The adapter relies on this listener for every item click.
        if (context instanceof OnItemClickListener) {
            listener = (OnItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the old host.
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.hidden_menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item repeats the permission check and loader start used by swipe-to-refresh.
        // The event still goes on to super.
        if (item.getItemId() == R.id.action_refresh) {
            loadPhotos();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int id, Bundle args) {
        /* Loads media from the shared store in the background */
        MediaStoreLoader fileLoader;
        // Records fileMimeType here, because showPhotos later uses it to pick the adapter's media
        // type and the grid column count.
        if (mediaType == 0) {
            /* Loads images in the MediaStore */
            fileMimeType =  FILE_MIME_TYPE.IMAGE;
            fileLoader = new MediaStoreLoader(getActivity(), null, false, true, FILE_MIME_TYPE.IMAGE);
        } else if (mediaType == 2) {
            /* Loads audios in the MediaStore */
            fileMimeType =  FILE_MIME_TYPE.AUDIO;
            fileLoader = new MediaStoreLoader(getActivity(), null, false, true, FILE_MIME_TYPE.AUDIO);
        } else {
            /* Loads videos in the MediaStore */
            fileMimeType =  FILE_MIME_TYPE.VIDEO;
            fileLoader = new MediaStoreLoader(getActivity(), null, false, true, FILE_MIME_TYPE.VIDEO);
        }
        return fileLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        showPhotos(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<MediaStoreData>> loader) {
        //Do nothing
    }

    /**
     * Displays the photos in a recycler view
     */
    public void showPhotos(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        // The dialog is dismissed only while the host activity is still alive.
        if (ThemeUtils.isActivityAlive(getActivity()) && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Null or empty data leaves the current adapter and grid untouched. The spinner below is
        // still stopped.
        if (data != null && data.size() > 0) {
            // The adapter gets its own copy of the list rather than the loader's list.
            mediaItems = new ArrayList<>();
            mediaItems.addAll(data);

            /* Instantiates the custom Adapter */
            PhotoAdapter photoAdapter = new PhotoAdapter(getActivity(), listener, mediaItems, fileMimeType);
            // Videos use a 2-column grid and every other type uses 3 columns.
            if (fileMimeType == FILE_MIME_TYPE.VIDEO) {
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(getContext(), 2));
            } else {
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(getContext(), 3));
            }
            recyclerView.setAdapter(photoAdapter);
            photoAdapter.setItems(mediaItems);
        }

        // The spinner is reset only when a swipe refresh started this load.
        if (refreshing && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            refreshing = false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnItemClickListener {
        /**
         * Receives the adapter's full list and the tapped adapter position.
         */
        void onItemClick(ArrayList<MediaStoreData> mediaItems, int position);
    }
}

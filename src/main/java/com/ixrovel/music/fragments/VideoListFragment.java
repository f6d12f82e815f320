/*
 * Shows the device's video files as a list or grid in a fast-scroll RecyclerView, with search,
 * sorting, multi-select play and delete, pull-to-refresh and a switch between list and grid
 * layouts. Videos come from one of two sources chosen by isFiltered: a VideoFilesLoader task for a
 * path, which answers through onVideoFilesLoaded, or a LoaderManager loader over bucket ids, which
 * answers through onLoadFinished and showVideos. Both result paths sort by the saved sort code,
 * hand the list to the adapter and store it as videoList and originalList, which search, sort,
 * selection and delete then work on. The host must implement OnVideoActionListener (checked in
 * onAttach), the adapter exists only after onCreateView, and onActivityCreated creates the
 * selection map and starts the first load once storage permission is held.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.loader.VideoFileLoader;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.music.interfaces.VideoFilesListener;
import com.ixrovel.music.sort.AnalyticsHelper;
import com.ixrovel.music.sort.CreatedTimeComparator;
import com.ixrovel.music.sort.DurationComparator;
import com.ixrovel.music.sort.FileNameComparator;
import com.ixrovel.music.sort.FileSizeComparator;
import com.ixrovel.music.sort.SpacingItemDecoration;
import com.ixrovel.music.tasks.VideoFilesLoader;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.RateUsDialog;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ViewActionListener;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.ui.AppProgressDialog;
import com.ixrovel.utils.CommonUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.ixrovel.music.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;


/**
 * The fragment receives its own callbacks: loader results, swipe-to-refresh, the multi-select
 * action mode, search text, file-loader results, row actions from the adapter, and permission
 * results.
 */
public class VideoListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener,
        ActionMode.Callback, SearchView.OnQueryTextListener,VideoFilesListener, ViewActionListener, EasyPermissions.PermissionCallbacks {
    /**
     * One fixed id, so loadVideos can find the loader it created earlier and restart it instead of
     * creating a second one.
     */
    private int loaderId = 1234;
    /**
     * The host activity, set in onAttach and cleared in onDetach; it receives the playlist built
     * from the selected rows.
     */
    private OnVideoActionListener listener;

    /**
     * Taken from the arguments; when true it makes isFiltered true, so loading goes through the
     * LoaderManager path.
     */
    private boolean allVideos;
    private String path = "";
    /**
     * 1 gives a vertical list and 2 or more a grid with that many spans; a saved preference
     * overrides the argument in onCreate.
     */
    private int columnCount = 1;
    private View rootView;
    /**
     * The list the adapter currently shows, after any search or sort; positions stored in
     * selectedItems index into this list.
     */
    private LinkedList<VideoFileInfo> videoList = new LinkedList<>();
    /**
     * The base list that search filters and falls back to; each load replaces it, and after a load
     * it is the same instance as videoList.
     */
    private LinkedList<VideoFileInfo> originalList = new LinkedList<>();
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a refresh starts and cleared when results arrive, so the swipe spinner is stopped
     * only for refreshes.
     */
    private boolean refreshing;
    private VideoAdapter adapter;
    private FastScrollRecyclerView recyclerView;

    /**
     * True when all videos or a bucket were requested; it picks loadVideos over the
     * VideoFilesLoader task in every load path.
     */
    public boolean isFiltered = false;
    /**
     * Either null or a one-element array holding the bucket id from the arguments; it is passed to
     * VideoFileLoader.
     */
    private String[] bucketIds = null;
    /**
     * Default icons are the white variants; applyIconTheme swaps both to the grey variants on
     * light themes.
     */
    private int listIconRes = R.drawable.ic_view_list_white_24dp;
    private int gridIconRes = R.drawable.ic_grid_on_white_18dp;


    public VideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the arguments under the bundle keys that onCreate reads back; a null bucketId leaves
     * bucketIds null, so the bucket alone does not make the list filtered.
     */
    public static VideoListFragment newInstance(int columnCount, String path, String bucketId, boolean allVideos) {
        VideoListFragment fragment = new VideoListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("column-count", columnCount);
        bundle.putBoolean("ALL_VIDEOS", allVideos);
        bundle.putString("BUCKET_ID", bucketId);
        bundle.putString("PATH", path);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A stored value of 0 means no preference has been saved, so the argument is kept; for
            // example an argument of 1 with a saved 2 gives a two-column grid.
            columnCount = getArguments().getInt("column-count");
            int c_count=PreferenceUtils.getInt(getContext(),"LIST_COLUMN_COUNT");
            if(c_count!=0)
            {
                columnCount=c_count;
            }

            path = getArguments().getString("PATH");
            String ids = getArguments().getString("BUCKET_ID");
            // The single bucket id is wrapped in an array because VideoFileLoader takes an array
            // of ids.
            if (ids != null) {
                bucketIds = new String[1];
                bucketIds[0] = ids;
            }
            allVideos = getArguments().getBoolean("ALL_VIDEOS");

            // Either condition sends every later load through the LoaderManager; otherwise the
            // VideoFilesLoader task scans the given path.
            if (allVideos)
                isFiltered = true;
            else if (bucketIds != null)
                isFiltered = true;
        }


    }

    private void applyIconTheme() {
        // Grey icons are used only when night mode is off and the current theme index is not
        // listed in ThemeUtils.themeIds.
        if (!ThemeUtils.isNightMode(getContext())
                && !ThemeUtils.containsInt(ThemeUtils.themeIds, ThemeUtils.getThemeIndex(getActivity()))) {
            listIconRes = R.drawable.ic_view_list_grey_900_24dp;
            gridIconRes = R.drawable.ic_grid_on_grey_900_18dp;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Ending the action mode here triggers onDestroyActionMode, which clears the selection and
        // hides the checkboxes before the fragment is stopped.
        if (actionMode != null) {
            actionMode.finish();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("Configuration changes", "" + newConfig.orientation);
        // Only grid layouts react to rotation: portrait uses 2 spans and landscape 4, while a list
        // layout (columnCount 1) is left as it is.
        if (columnCount > 1) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = 2;
            } else {
                columnCount = 4;
            }
            // A new layout manager is needed for the span change, and the adapter is reattached so
            // its rows are rebound with the new span count.
            if (adapter != null) {
                adapter.setSpanCount(columnCount);
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(getActivity(), columnCount));
                recyclerView.setAdapter(adapter);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

        // Set the adapter
        View view = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = rootView.findViewById(R.id.videolistpullToRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Needs rootView, which is assigned just above, to find the empty-state views.
        setupEmptyView();
        // The recycler view and adapter are set up only when the list view is a
        // FastScrollRecyclerView; otherwise both fields stay null.
        if (view instanceof FastScrollRecyclerView) {
            Context context = rootView.getContext();
            recyclerView = (FastScrollRecyclerView) view;
            recyclerView.setOnCreateContextMenuListener(this);
            recyclerView.setFilterTouchesWhenObscured(true);
            ((RecyclerView)view).setHasFixedSize(true);
            // Under 2 columns a linear list is used; portrait grids use the saved column count,
            // and landscape grids always use 4 spans.
            if (columnCount < 2) {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(context, columnCount));
            } else {
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(context, 4));
            }

            recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.video_item_spacing)));

            // onAttach runs before this, so listener is already set; the adapter starts with the
            // current videoList and later loads pass new lists through updateList.
            adapter = new VideoAdapter(videoList, this, listener, columnCount);
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Runs only while the activity is alive and the fragment is added. The first call creates the
     * loader; later calls restart it, so a refresh queries again instead of getting the cached
     * result.
     */
    private void loadVideos() {
        if (this.isActivityAlive() && this.isAdded()) {
            Loader liveTaskLoader = getLoaderManager().getLoader(loaderId);
            if (liveTaskLoader == null) {
                getLoaderManager().initLoader(loaderId, null, this);
            } else {
                getLoaderManager().restartLoader(loaderId, null, this);
            }
        }
    }

    /**
     * Returns true when the activity can still be used. isDestroyed needs API 17, so older devices
     * check isFinishing.
     */
    private boolean isActivityAlive() {
        boolean alive = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (this.getActivity() != null && !this.getActivity().isDestroyed()) {
                alive = true;
            }
        } else {
            if (this.getActivity() != null && !this.getActivity().isFinishing()) {
                alive = true;
            }
        }
        return alive;
    }

    private void setupEmptyView() {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.txt_empty_textView);
            // The empty state always shows the same text and image, whatever the reason the list
            // is empty.
            textView.setText("No video in SD card.");

            ImageView imageView = (ImageView) rootView.findViewById(R.id.image_Empty);
            imageView.setImageResource(R.drawable.empty_video);

            View yt_go=rootView.findViewById(R.id.yt_go_more);


            // The empty state's button opens YTubeDataActivity and logs an analytics event naming
            // that entry point.
            yt_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click can arrive after the fragment has left its activity, so it is
                    // ignored then.
                    if(getActivity()==null || getActivity().isFinishing() || !isAdded())
                        return;

                    Intent intent=new Intent(getActivity(),YTubeDataActivity.class);
                    startActivity(intent);
                    AnalyticsHelper.logEvent(getContext(),"TR_FROM_BLANK","TRENDING");

                }
            });
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnVideoActionListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnVideoActionListener) {
            listener = (OnVideoActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering happens only as the
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Filtering starts at three characters: "ab" shows originalList, "abc" keeps only names
        // containing "abc", ignoring case. Any exception falls back to the full list and is
        // reported to Crashlytics.
        if (newText != null && newText.length() > 2) {

            try {
                videoList = filterVideos(originalList, newText);
            } catch (Exception e) {
                videoList = originalList;
                Crashlytics.logException(new Throwable("On Query text  ", e));
            }

        } else
            videoList = originalList;

        // The adapter receives a copy, so later sorts that replace videoList do not change a list
        // the adapter already holds.
        adapter.updateList(getVideosCopy());
        return false;
    }

    @Override
    public void onRefresh() {
        // A swipe refresh uses the same source choice as the first load; the spinner is stopped
        // when the results arrive.
        refreshing = true;
        if (!isFiltered)
            new VideoFilesLoader(this, path, allVideos, false).execute();
        else
            loadVideos();
    }


    @Override
    public Loader<List<VideoFileInfo>> onCreateLoader(int id, Bundle args) {
        // Creates the loader that queries the videos in the chosen buckets; bucketIds is null when
        // no bucket was given.
        return new VideoFileLoader(getActivity(), bucketIds);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked casts, since the callbacks are declared with raw types; the loader created
        // above yields a list of VideoFileInfo.
        showVideos((Loader<List<VideoFileInfo>>) loader, (List<VideoFileInfo>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * A non-empty result is copied, sorted by the saved sort code and shown; a null or empty
     * result, or a missing adapter or detached fragment, shows the empty view and logs NO_VIDEOS.
     * Either way the progress dialog is dismissed and any refresh spinner stopped.
     */
    public void showVideos(Loader<List<VideoFileInfo>> loader, List<VideoFileInfo> videos) {
        if (videos != null && videos.size() > 0 && adapter != null && this.isAdded()) {
            videoList = new LinkedList<>();
            videoList.addAll(videos);
            sortVideos(videoList);
            adapter.updateList(videoList);
            // After this both fields reference the same list, until a search or sort assigns a new
            // list to videoList.
            originalList = videoList;
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Crashlytics.logException(new Throwable("NO_VIDEOS"));
        }
        // originalList can be null only if a result left it null; the empty view is then shown
        // whatever the branch above did.
        if (originalList == null && this.isAdded()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        dismissProgressDialog();
        if (refreshing && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            refreshing = false;
        }
    }

    /**
     * Holds the one dialog shown while loading, so the result handlers can find it and dismiss it.
     */
    private AppProgressDialog progressDialog;

    /**
     * A dialog is created only while none is showing, so repeated calls never stack dialogs.
     * Cancelling by touch lets the user dismiss it during a long scan.
     */
    private void showProgressDialog() {
        // The same API 17 split as isActivityAlive: newer devices check isDestroyed, older ones
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed() && (progressDialog == null || !progressDialog.isShowing()) && isAdded()) {
                progressDialog = new AppProgressDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && (progressDialog == null || !progressDialog.isShowing())&&  isAdded()) {
                progressDialog = new AppProgressDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing while the activity is alive and the fragment added;
     * any exception is logged to Crashlytics instead of propagating.
     */
    private void dismissProgressDialog() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (getActivity() != null && !getActivity().isDestroyed() && progressDialog != null && progressDialog.isShowing() &&  isAdded()) {
                    progressDialog.dismiss();
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing() &&   isAdded()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Crashlytics.log(e.toString());
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once permission is granted, the first load runs the same way as in onActivityCreated.
        showProgressDialog();
        if (!isFiltered)
            new VideoFilesLoader(this, path, allVideos, false).execute();
        else
            loadVideos();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions makes it call onPermissionsGranted or onPermissionsDenied
        // for request code 120.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Non-null exactly while multi-select is active; the row callbacks use it as the flag for
     * whether taps select rows.
     */
    private ActionMode actionMode;

    @Override
    public void onViewAction(View view, int position) {
        // The first row action starts multi-select, turns on checkboxes and selects that row;
        // further actions while the mode is active are ignored here.
        if(actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            adapter.setSelectionMode(true);
            adapter.setCheckboxesVisible(true);
            selectItem(position);
        }
    }

    @Override
    public void onPositionSelected(int position) {
        // Taps toggle a row's selection only during multi-select; otherwise this callback does
        // nothing.
        if(actionMode != null && selectedItems != null) {
            if(!selectedItems.get(position)) {
                selectItem(position);
            } else {
                deselectItem(position);
            }
        }

    }

    @Override
    public void onToggle(boolean isChecked, int position) {
        // Relies on selectedItems, which exists only after onActivityCreated.
        if(!selectedItems.get(position)) {
            selectItem(position);
        } else{
            deselectItem(position);
        }
    }

    /**
     * A row deleted from its popup menu leaves the lists search and sort start from.
     */
    public void onVideoDeleted(VideoFileInfo video) {
        // When both fields are the same list after a load, the second remove finds nothing left to
        // remove.
        videoList.remove(video);
        originalList.remove(video);
    }

    /**
     * Implemented by the host activity; onPlayVideos receives the playlist and the index to start
     * from.
     */
    public interface OnVideoActionListener {
        void onVideoSelected(VideoFileInfo video);

        void onPlayVideos(List<VideoFileInfo> videoList, int index);
    }

    @Override
    public void onVideoFilesLoaded(List<VideoFileInfo> videos) {
        // The cast requires the task to deliver a LinkedList. A null result leaves videoList null,
        // which getVideosCopy and the sort cases handle by doing nothing.
        videoList = (LinkedList<VideoFileInfo>)videos;
        // Unlike showVideos, an empty but non-null list goes through this branch, so the recycler
        // view stays visible with no rows.
        if (videoList != null && adapter != null && this.isAdded()) {
            sortVideos(videoList);
            adapter.updateList(videoList);
            originalList = videoList;
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
        if (originalList == null && this.isAdded()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The same checks as dismissProgressDialog, but without its try/catch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed() && progressDialog != null && progressDialog.isShowing() && this.isAdded()) {
                progressDialog.dismiss();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing() && this.isAdded()) {
                progressDialog.dismiss();
            }
        }
        if (refreshing && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            refreshing = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selection map is created here, after onCreateView, so every row callback that comes
        // later finds an empty map.
        selectedItems = new SparseBooleanArray();

        AnalyticsHelper.logScreen(getActivity(), "VIDEO_LIST_SCREEN");


        // Loading needs storage permission; without it the permission is requested with code 120,
        // and onPermissionsGranted starts the load instead.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {
            showProgressDialog();
            if (!isFiltered)
                new VideoFilesLoader(this, path, allVideos, false).execute();
            else
                loadVideos();
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
        }
        // The icon choice is made before the options menu is requested, so onCreateOptionsMenu
        // uses the right colour.
        applyIconTheme();
        setHasOptionsMenu(true);

        if(isActivityAlive()) {
            RateUsDialog.maybeShow(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_video_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem listIcon = menu.findItem(R.id.action_list);
        // The local variable shadows the field and reads the saved preference: 2 shows the list
        // icon to offer a switch to a list, while 1 or an unset 0 shows the grid icon.
        int columnCount = PreferenceUtils.getInt(getContext(), "LIST_COLUMN_COUNT");
        if (columnCount == 2)
            listIcon.setIcon(ContextCompat.getDrawable(getContext(), listIconRes));
        else listIcon.setIcon(ContextCompat.getDrawable(getContext(), gridIconRes));

        MenuItem sortMenu = menu.findItem(R.id.action_sort_by);
        // The saved sort code is used directly as the submenu position; an unset preference gives
        // 0, which checks the first item.
        int sortBy = PreferenceUtils.getInt(getContext(), "VIDEO_SORT_BY");
        if (sortMenu != null && sortMenu.getSubMenu() != null)
            sortMenu.getSubMenu().getItem(sortBy).setChecked(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Repeated each time the menu is prepared, so the check mark follows a sort chosen in
        // onOptionsItemSelected.
        int sortBy = PreferenceUtils.getInt(getContext(), "VIDEO_SORT_BY");
        MenuItem sortMenu = menu.findItem(R.id.action_sort_by);
        if (sortMenu != null && sortMenu.getSubMenu() != null)
            sortMenu.getSubMenu().getItem(sortBy).setChecked(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort cases work on this copy and then install it as videoList, so originalList, the
        // search base, keeps its own order.
        LinkedList<VideoFileInfo> currentVideos = getVideosCopy();

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_list:
                // Toggles layout by the saved preference: 2 switches to a list and saves 1;
                // anything else, including an unset 0, switches to a two-column grid and saves 2.
                // invalidateOptionsMenu rebuilds the menu so the icon flips.
                int columnCount = PreferenceUtils.getInt(getContext(), "LIST_COLUMN_COUNT");
                if (columnCount == 2) {
                    if (adapter != null) {
                        this.columnCount = 1;
                        adapter.setSpanCount(this.columnCount);
                        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        item.setChecked(true);
                        recyclerView.setAdapter(adapter);
                        PreferenceUtils.putInt(getContext(), "LIST_COLUMN_COUNT", 1);
                        showSnackbar("Default view is list view");
                        getActivity().invalidateOptionsMenu();

                    }
                } else {
                    if (adapter != null) {
                        this.columnCount = 2;
                        adapter.setSpanCount(this.columnCount);
                        recyclerView.setLayoutManager(new WrappableGridLayoutManager(getActivity(), this.columnCount));
                        item.setChecked(true);
                        recyclerView.setAdapter(adapter);
                        PreferenceUtils.putInt(getContext(), "LIST_COLUMN_COUNT", 2);
                        showSnackbar("Default view is grid view");
                        getActivity().invalidateOptionsMenu();
                    }


                }

                return true;
            case R.id.action_search:
                // Opening search snapshots the list currently shown, so the search filters within
                // it and clearing the text restores it.
                originalList = getVideosCopy();
                break;
            case R.id.action_refresh:
                // A manual refresh shows the progress dialog as well as flagging the refresh, so
                // the result handlers dismiss both.
                showProgressDialog();
                refreshing = true;
                if (!isFiltered)
                    new VideoFilesLoader(this, path, allVideos, false).execute();
                else
                    loadVideos();
                break;

            // Each sort case saves a code that sortVideos maps back on the next load: 0 oldest
            // first, 1 newest, 2 shortest, 3 longest, 4 name Z-A, 5 name A-Z, 6 smallest, 7
            // largest.
            case R.id.action_sort_name_az:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new FileNameComparator());
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 5);
                }
                break;
            case R.id.action_sort_name_za:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new FileNameComparator());
                    // Descending orders are made by sorting ascending and then reversing the list.
                    Collections.reverse(currentVideos);
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 4);
                }
                break;
            case R.id.action_sort_by_created_oldest:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new CreatedTimeComparator());
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 0);
                }
                break;
            case R.id.action_sort_by_created_newest:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new CreatedTimeComparator());
                    Collections.reverse(currentVideos);
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 1);
                }
                break;
            case R.id.action_sort_by_length_asc:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new DurationComparator());
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 2);
                }
                break;
            case R.id.action_sort_by_length_desc:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new DurationComparator());
                    Collections.reverse(currentVideos);
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 3);
                }
                break;
            case R.id.action_sort_by_file_size_asc:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new FileSizeComparator());
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 6);
                }
                break;
            case R.id.action_sort_by_file_size_desc:
                if (currentVideos != null) {
                    Collections.sort(currentVideos, new FileSizeComparator());
                    Collections.reverse(currentVideos);
                    adapter.updateList(videoList = currentVideos);
                    item.setChecked(true);
                    PreferenceUtils.putInt(getContext(), "VIDEO_SORT_BY", 7);
                }
                break;
            case R.id.selectall:
                if (currentVideos != null) {
                    // Select-all starts multi-select and marks every row at once.
                    startSelectionMode();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Turns the saved sort code into an order on the given list in place; an unset preference (0)
     * or an unknown code sorts by created time, oldest first.
     */
    private void sortVideos(LinkedList<VideoFileInfo> currentVideos) {
        switch (PreferenceUtils.getInt(getContext(), "VIDEO_SORT_BY")) {

            case 0:
                Collections.sort(currentVideos, new CreatedTimeComparator());
                break;
            case 1:
                Collections.sort(currentVideos, new CreatedTimeComparator());
                Collections.reverse(currentVideos);
                break;
            case 2:
                Collections.sort(currentVideos, new DurationComparator());
                break;
            case 3:
                Collections.sort(currentVideos, new DurationComparator());
                Collections.reverse(currentVideos);
                break;
            case 4:
                Collections.sort(currentVideos, new FileNameComparator());
                Collections.reverse(currentVideos);
                break;
            case 5:
                Collections.sort(currentVideos, new FileNameComparator());
                break;
            case 6:
                Collections.sort(currentVideos, new FileSizeComparator());
                break;
            case 7:
                Collections.sort(currentVideos, new FileSizeComparator());
                Collections.reverse(currentVideos);
                break;
            default:
                Collections.sort(currentVideos, new CreatedTimeComparator());
        }
    }


    /**
     * Unlike onViewAction, this does not check for an active action mode before starting one, and
     * it selects every row instead of one.
     */
    private void startSelectionMode() {
        actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(this);
        adapter.setSelectionMode(true);
        adapter.setCheckboxesVisible(true);
        selectAll();
    }


    /**
     * Keeps videos whose file_name contains the text, ignoring case; for example "Cat" matches
     * "my_cat.mp4". Returns null when the list is null or the text is empty.
     */
    private LinkedList<VideoFileInfo> filterVideos(LinkedList<VideoFileInfo> videos, String s) {
        LinkedList<VideoFileInfo> filtered = null;

        if (videos != null && !CommonUtils.isNullOrEmpty(s)) {
            filtered = new LinkedList<>();

            for (VideoFileInfo video : videos) {
                String vName = video.file_name;
                if (vName.toLowerCase().contains(s.toLowerCase()))
                    filtered.add(video);
            }
        }
        return filtered;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A new list, so callers can sort or change it without reordering the list the adapter shows;
     * a null videoList gives null.
     */
    public LinkedList<VideoFileInfo> getVideosCopy() {
        return videoList != null ? new LinkedList<>(videoList) : null;
    }

    private void showSnackbar(String message) {
        try {
            // The snackbar is anchored on the layout view with id rootView; any failure while
            // building or styling it is swallowed, so the message is simply not shown.
            Snackbar snack = Snackbar.make(rootView.findViewById(R.id.rootView).findViewById(R.id.rootView), message, Snackbar.LENGTH_SHORT);
            View view = snack.getView();
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(getResources().getColor(R.color.textcolormain));


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (getActivity() != null && !getActivity().isDestroyed() && ThemeUtils.isNightMode(getActivity())) {
                    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.semi_transparent));
                    tv.setTextColor(getResources().getColor(R.color.video_snackbar_text));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.semi_transparent));
                    tv.setTextColor(getResources().getColor(R.color.video_snackbar_text));
                }
            } else {
                // Devices below API 17 use the night-mode default background instead of the
                // semi-transparent one.
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_bg_default));
                tv.setTextColor(getResources().getColor(R.color.video_snackbar_text));
            }
            snack.setActionTextColor(getResources().getColor(R.color.nit_common_color));
            snack.show();

        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The multi-select bar gets its own menu, which includes play and delete.
        mode.getMenuInflater().inflate(R.menu.action_video_multiselect, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int i = item.getItemId();
        // Delete only opens a confirmation dialog; the rows are removed when it is confirmed.
        if (i == R.id.action_delete) {
            deleteSelected();
        }
        if (i == R.id.action_play) {
            playSelected();
        }
        return false;
    }

    private void playSelected() {

        // SparseBooleanArray keeps its keys in ascending order, so the playlist follows list
        // order: selecting row 5 and then row 2 plays row 2 first. Playback starts at index 0.
        if (selectedItems != null && selectedItems.size() > 0) {

            LinkedList<VideoFileInfo> playList = new LinkedList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                playList.add(videoList.get(selectedItems.keyAt(i)));
            }
            listener.onPlayVideos(playList, 0);
            if(actionMode != null){
                actionMode.finish();
            }

        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, by the back button or a finish call, so the selection is
        // always cleared.
        resetSelectionMode();
    }

    private void resetSelectionMode(){
        actionMode = null;
        adapter.setSelectionMode(false);
        adapter.setCheckboxesVisible(false);
        clearSelection();
        // Clearing the pool drops recycled rows still showing checkboxes, so none reappear after
        // selection ends.
        recyclerView.getRecycledViewPool().clear();

    }

    private SparseBooleanArray selectedItems;

    private void deleteSelected() {
        if(selectedItems != null && selectedItems.size() > 0) {
            // The dialog needs a live activity; without one the delete request is dropped.
            if (ThemeUtils.isActivityAlive(getActivity()))
                showDeleteConfirmDialog(getActivity());
        }
    }

    /**
     * Marks the position, sets the title such as "3 selected" and rebinds every row so the
     * checkboxes match the map.
     */
    public void selectItem(int initialPos) {
        if (selectedItems != null) {
            selectedItems.put(initialPos, true);
        }

        int selectedCount = getSelectedCount();
        String title = selectedCount + " selected";
        if(actionMode != null)
            actionMode.setTitle(title);
        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Marks positions 0 through size minus 1; for 3 videos that puts keys 0, 1 and 2 and sets the
     * title to "3 selected".
     */
    public void selectAll() {
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (selectedItems != null) {
                    selectedItems.put(i, true);
                }
            }
            int selectedCount = getSelectedCount();
            String title = selectedCount + " selected";
            if(actionMode != null)
                actionMode.setTitle(title);
            if (adapter != null) {
                adapter.setSelectedItems(selectedItems);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The map size equals the selected count, because deselection deletes keys rather than storing
     * false.
     */
    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    public void deselectItem(int initialPos) {
        // Deleting the key instead of storing false keeps size() equal to the number of selected
        // rows, which the title, playlist and delete rely on.
        if (selectedItems.get(initialPos, false)) {
            selectedItems.delete(initialPos);
        }
        int selectedCount = getSelectedCount();
        String title = selectedCount + " selected";
        if(actionMode != null)
            actionMode.setTitle(title);
        adapter.setSelectedItems(selectedItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks before deleting and names how many files are selected; cancelling does nothing and
     * leaves the selection as it is.
     */
    private void showDeleteConfirmDialog(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title("Delete " + selectedItems.size() + " file(s)?")
                .theme(Theme.LIGHT)
                .content(R.string.delete_dialog_warning)
                .positiveText(R.string.video_delete_positive)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (selectedItems != null && selectedItems.size() > 0) {

                            ArrayList<Integer> deletePositions = new ArrayList<>();
                            // The count is saved for the toast, because finishing the action mode
                            // below clears selectedItems.
                            int selItemsSize = selectedItems.size();
                            for (int i = 0; i < selectedItems.size(); i++) {
                                deletePositions.add(selectedItems.keyAt(i));
                            }

                            // Sort positions desc
                            int count = deletePositions.size();
                            // Positions are removed from the highest down, so earlier removals do
                            // not shift later ones: with rows 1 and 3, removing 3 first leaves row
                            // 1 where it was, while removing 1 first would move the old row 3 to
                            // position 2.
                            Collections.sort(deletePositions);
                            Collections.reverse(deletePositions);

                            for (int i = 0; i < count; i++) {
                                // The file is deleted through the adapter before the row leaves
                                // videoList; the removed object is then also taken out of
                                // originalList so search cannot bring it back.
                                adapter.deleteVideoPermanently(videoList.get(deletePositions.get(i)));
                                originalList.remove(videoList.remove((int) deletePositions.get(i)));
                            }
                            if(actionMode != null)
                                actionMode.finish();

                            // The adapter gets the shortened videoList after the action mode has
                            // reset its selection state.
                            adapter.updateList(videoList);

                            Toast.makeText(getContext(), selItemsSize + " video(s) have been deleted successfully.", Toast.LENGTH_SHORT).show();

                        }

                    }
                })

                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }
}

/*
 * Lists video folders found by a VideoFolderLoader in a RecyclerView, with a progress dialog,
 * pull-to-refresh, a menu refresh and an empty view that links to a trending screen. Storage
 * permission gates every load. onActivityCreated either starts loading or asks for permission with
 * request code 120, and loadData carries @AfterPermissionGranted(120) so EasyPermissions reruns it
 * once permission is granted. loadData starts or restarts loader 12345, whose result reaches
 * showFolders; that method swaps the folder list, toggles the empty view and ends the dialog and
 * the refresh spinner. While the fragment is resumed, a broadcast receiver refreshes the adapter's
 * last-played header.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.music.sort.AnalyticsHelper;
import com.ixrovel.music.video.VideoFolderLoader;
import com.ixrovel.music.videoplayer.VideoPlayerHelper;
import com.ixrovel.music.videoplayer.VideoPlayerSettings;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.AppProgressDialog;
import com.ixrovel.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VideoFolderFragment extends Fragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener,
		EasyPermissions.PermissionCallbacks
{

	/*Listener*/
	private FolderClickListener listener;

    /**
     * Created in onCreateView only when the list view is a RecyclerView, so callers check it for
     * null. It receives the listener set in onAttach, which runs before onCreateView.
     */
    private VideoFolderAdapter adapter;

    /**
     * Holds the most recently shown dialog; showProgress replaces it only when it is null or no
     * longer showing, so repeated calls do not stack dialogs.
     */
    private AppProgressDialog progressDialog;

    /**
     * Set by swipe and menu refresh; showFolders clears it when it stops the swipe spinner.
     */
    private boolean isRefreshing;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Replaced in onCreate by the column-count argument, which reads as 0 when arguments exist but
     * lack that key.
     */
    private int columnCount = 1;

    /**
     * Passed to the adapter when it is created; showFolders swaps in a new list for each non-null
     * result and pushes it with updateFolders.
     */
    ArrayList<VideoFolderinfo> folders = new ArrayList<>();

    private RecyclerView recyclerView;

    private String path = "";

    private boolean pendingFirstLoad = true;

    private View emptyView;

    private View rootView;

    /**
     * A fixed id lets loadData find an existing loader and restart it instead of creating a second
     * one.
     */
    private int loaderId = 12345;

    @Override
	public void onLoadFinished(Loader loader, Object data)
	{
		// The raw LoaderCallbacks type delivers untyped arguments; onCreateLoader returns a
		// VideoFolderLoader, so the casts expect a list of VideoFolderinfo.
		showFolders((Loader<List<VideoFolderinfo>>) loader, (List<VideoFolderinfo>) data);
	}


    /*Broadcast*/
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (adapter != null)
            {
                // Runs for the update-header broadcast registered in onResume and redraws the
                // header with the last played video.
                adapter.updateHeader(MyApplication.getLastPlayedVideo());
            }
        }
    };

	/*Folder fragment listener*/
	public interface FolderClickListener
	{
		void  onFolderSelected(VideoFolderinfo videoFolderinfo);
	}

	public VideoFolderFragment() {
	}

	/**
	 * Column count and path travel in the arguments Bundle, which the framework keeps when it
	 * recreates the fragment; onCreate reads them back.
	 */
	public static VideoFolderFragment newInstance(int columnCount, String path) {
		VideoFolderFragment fragment = new VideoFolderFragment();
		Bundle args = new Bundle();
		args.putInt("column-count", columnCount);
		args.putString("PATH", path);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			columnCount = getArguments().getInt("column-count");
			path = (getArguments().getString("PATH"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_videofolder_list, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.videofolderpullToRefresh);
        // A pull gesture calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);

        emptyView = rootView.findViewById(R.id.empty_view);

        View view = rootView.findViewById(R.id.list);

        // Set the adapter
        if (view instanceof RecyclerView)
        {
            Context context = rootView.getContext();
            recyclerView = (RecyclerView) view;

            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));

            // The adapter gets the current folders list and the host listener; later results reach
            // it through updateFolders rather than this reference.
            adapter = new VideoFolderAdapter(folders, listener);


            recyclerView.setAdapter(adapter);

            setupEmptyView();
        }
		return rootView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Attaching to a host that does not implement FolderClickListener throws, so the listener
		// handed to the adapter is non-null.
		if (context instanceof FolderClickListener)
		{
			listener = (FolderClickListener) context;
		}
		else
		{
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
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Closes any dialog still open from an earlier pass before deciding whether to load.
		dismissProgress();

		if(EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions))
		{
			// The dialog is shown before the load starts; showFolders dismisses it when results
			// arrive.
			showProgress();
			//Load data from provider
			loadData();

			setHasOptionsMenu(true);

			VideoPlayerHelper.logNavigation(getActivity(), "HOME", "FOLDER");

			AnalyticsHelper.logScreen(getActivity(),"FOLDER_SCREEN");
		}
		else
		{
			// Request code 120 matches the @AfterPermissionGranted(120) on loadData, so a grant
			// reruns the load.
			EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal),
					120,
                    PermissionUtils.storageAllPermissions);
		}
	}


    @Override
    public void onRefresh()
    {
        // Swipe refresh skips the progress dialog because the swipe spinner is already showing;
        // showFolders turns the spinner off.
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        Log.d("Permission",perms.toString());
        // Only the menu and the navigation log happen here; the data load itself reruns through
        // the annotated loadData.
        setHasOptionsMenu(true);
        VideoPlayerHelper.logNavigation(getActivity(), "HOME", "FOLDER");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // A denial is only logged; no load runs, and the list keeps whatever it showed.
        Log.d("Permission",perms.toString());
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
	    // Activity.isDestroyed exists from API 17, so older versions fall back to isFinishing.
	    // Either way, the menu is inflated through the activity's inflater only while the activity
	    // is alive.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
		    if (getActivity() != null && !getActivity().isDestroyed())
		    {
			    getActivity().getMenuInflater().inflate(R.menu.videofolderfragment, menu);
		    }
	    }
	    else
	    {
		    if (getActivity() != null && !getActivity().isFinishing())
		    {
			    getActivity().getMenuInflater().inflate(R.menu.videofolderfragment, menu);
		    }
	    }


	    super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId()) {
            case R.id.settings: {
                VideoPlayerSettings.show(getActivity());
                return true;
            }
            case R.id.refresh:
            {
                // Menu refresh, unlike swipe refresh, also shows the progress dialog; isRefreshing
                // still lets showFolders reset the swipe spinner.
                isRefreshing = true;
                showProgress();
                loadData();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Checks permission again because the EasyPermissions rerun and both refresh paths call it.
     * Returns silently when the activity is gone or the fragment is not added.
     */
    @AfterPermissionGranted(120)
    private void loadData()
    {
	    if(EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions))
	    {
		    if (!isActivityAlive())
		    {
			    return;
		    }

		    if (!isAdded())
		    {
			    return;
		    }

            // initLoader alone would hand back an existing loader's cached result, so an existing
            // loader is restarted to force a fresh scan; the first call creates it.
            Loader loader = getLoaderManager().getLoader(loaderId);
            if (loader == null)
		    {
                getLoaderManager().initLoader(loaderId, null, this);
		    }
		    else
		    {
                getLoaderManager().restartLoader(loaderId, null, this);
		    }
	    }
        else
        {
            // Without permission, a refresh asks again under the same request code 120.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal),
                    120,
                    PermissionUtils.storageAllPermissions);
        }

    }


    private boolean isActivityAlive()
    {
        // Uses the same API 17 split as the menu code: destroyed on newer versions, finishing on
        // older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return !(getActivity() == null || getActivity().isDestroyed());
        }

        return !(getActivity() == null || getActivity().isFinishing());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 2000 with RESULT_OK carries the row to drop in the POS extra. The row is removed
		// from the adapter at once, then the loader reloads the full list.
		if(requestCode==2000 && resultCode == Activity.RESULT_OK){

			int position = data.getIntExtra("POS",-1);

			if(adapter!=null)
			{
                adapter.removeItem(position);
            }
            loadData();
        }

		super.onActivityResult(requestCode, resultCode, data);
	}


    @Override
    public void onResume()
    {
        super.onResume();
        // The header is refreshed on every resume so that a video played while paused shows. The
        // receiver is then registered until onPause.
        if (adapter != null && ThemeUtils.isActivityAlive(getActivity()))
        {
            adapter.updateHeader(MyApplication.getLastPlayedVideo());
            getActivity().registerReceiver(updateReceiver, new IntentFilter("com.videoplayer.rox.updateheader"));

        }

    }


    @Override
    public void onPause() {

        if (updateReceiver != null && getActivity() != null) {
            // Unregisters the receiver that onResume registered.
            getActivity().unregisterReceiver(updateReceiver);
        }
        super.onPause();
    }


    @Override
	public Loader<List<VideoFolderinfo>> onCreateLoader(int id, Bundle args)
{
		// Ignores id and args; every load builds a VideoFolderLoader on the current context.
		return new VideoFolderLoader(getContext());
	}

	/**
	 * A null result keeps the previous list. For example, three folders make the list visible and
	 * hand all three to the adapter, while an empty result, a missing adapter or a detached
	 * fragment shows the empty view instead.
	 */
	public void showFolders(Loader<List<VideoFolderinfo>> loader, List<VideoFolderinfo> data)
	{
        dismissProgress();

		if(data!=null)
		{
			folders = new ArrayList<>();
			folders.addAll(data);
		}

		if(folders!=null && folders.size()>0 && adapter!=null && isAdded())
		{
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.updateFolders(folders);
            adapter.updateHeader(MyApplication.getLastPlayedVideo());

		}
		else
		{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Each empty outcome is recorded as a non-fatal Crashlytics report tagged
            // NO_VIDEOS_FOLDER.
            Crashlytics.logException(new Throwable("NO_VIDEOS_FOLDER"));


            ImageView v =  (ImageView) rootView.findViewById(R.id.no_internet_image);
            v.setImageResource(R.drawable.empty_folder);
		}

        if(isRefreshing)
        {
            // The flag clears only when a swipe layout exists to stop, so without one it stays
            // set.
            if (swipeRefresh != null)
            {
                swipeRefresh.setRefreshing(false);
                isRefreshing = false;
            }
        }





	}


    /**
     * Skips when the activity is gone and dismisses only while the fragment is added. The two
     * branches differ only in the API 17 isDestroyed versus isFinishing check.
     */
    private void dismissProgress()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {

            if (getActivity() == null || getActivity().isDestroyed())
            {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing())
            {
                if (isAdded())
                {
                    progressDialog.dismiss();
                }

            }
        }
        else
        {
            if (getActivity() == null || getActivity().isFinishing())
            {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing())
            {
                if (isAdded())
                {
                    progressDialog.dismiss();
                }

            }
        }

    }

    /**
     * Creates a fresh dialog each time rather than reusing the old one, behind the same API 17
     * liveness split.
     */
    private void showProgress()
	{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {

            if (getActivity() == null || getActivity().isDestroyed())
            {
                return;
            }

            // A dialog is created only when none is showing yet. Back or a touch outside can cancel
            // it.
            if ((progressDialog == null || !progressDialog.isShowing()) && isAdded())
            {
                progressDialog = new AppProgressDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }
        else
        {
            if (getActivity() == null || getActivity().isFinishing())
            {
                return;
            }
            if ((progressDialog == null || !progressDialog.isShowing()) && isAdded())
            {
                progressDialog = new AppProgressDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

	}

	/**
	 * Nothing is released here, so the adapter keeps showing the last delivered folders.
	 */
	@Override
	public void onLoaderReset(Loader loader)
	{
	}



    /**
     * Fills the shared empty layout with folder-specific text and an image, and wires its trending
     * button.
     */
    private void setupEmptyView()
    {
        if (rootView != null)
        {
            TextView emptyText = (TextView) rootView.findViewById(R.id.tx_no_item);
            emptyText.setText("No Video folder.");

            ImageView v = (ImageView) rootView.findViewById(R.id.no_internet_image);
            v.setImageResource(R.drawable.empty_folder);

            View trend_btn = rootView.findViewById(R.id.trending_button);
            trend_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // The click can arrive after the fragment has left its activity, in which case
                    // it does nothing.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    {
                        return;
                    }
                    Intent i = new Intent(getActivity(), YTubeDataActivity.class);
                    startActivity(i);
                    // The event is logged after the trending screen has been started.
                    AnalyticsHelper.logEvent(getContext(), "TR_FROM_BLANK", "TRENDING");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // rerun the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

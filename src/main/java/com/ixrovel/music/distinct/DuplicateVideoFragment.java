/*
 * Loads the video files for a path in the background, keeps only the entries reported as
 * duplicates, and shows them in a grid with search and a delete-all action. onActivityCreated
 * shows a progress dialog and starts VideoFilesLoader. onVideoFilesLoaded then takes the list,
 * derives the duplicate subset, hands both lists to the adapter, switches between the list and the
 * empty view, and dismisses the dialog. Search narrows the duplicate subset by file name. The
 * delete-all menu action works on whatever list is currently displayed and then closes the
 * activity. onAttach requires the host context to implement OnVideoInteractionListener.
 */
package com.ixrovel.music.distinct;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.interfaces.VideoFilesListener;
import com.ixrovel.music.sort.AnalyticsHelper;
import com.ixrovel.music.sort.SpacingItemDecoration;
import com.ixrovel.music.tasks.VideoFilesLoader;
import com.ixrovel.themelibrary.ui.AppProgressDialog;
import com.ixrovel.music.videoplayer.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DuplicateVideoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, VideoFilesListener {


    /**
     * Defaults to 2 and is replaced by the column-count argument; it sets both the grid span and
     * the adapter's choice of layout.
     */
    private int columnCount = 2;

    private OnVideoInteractionListener listener;

    private RecyclerView recyclerView;

    private View emptyView;

    /**
     * After a load or a search this is the same list object the adapter holds, so a removal made
     * on either side affects both.
     */
    private List<VideoFileInfo> displayedVideos = new LinkedList<>();

    /**
     * The full loaded list, handed to the adapter and to deleteFiles so that every copy of an
     * entry can be found.
     */
    private List<VideoFileInfo> allVideos = new LinkedList<>();

    /**
     * The duplicate subset of the last load, which a search filters.
     */
    private List<VideoFileInfo> duplicateVideos = new LinkedList<>();

    private DuplicateVideoAdapter adapter;
    private String path = "";
    private boolean showAllVideos;

    private AppProgressDialog progressDialog;


    /**
     * The values go into the arguments bundle, which survives recreation, and onCreate reads them
     * back.
     */
    public static DuplicateVideoFragment newInstance(int columnCount, String path, boolean showAll) {
        DuplicateVideoFragment fragment = new DuplicateVideoFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putBoolean("ALL_VIDEOS", showAll);
        args.putString("PATH", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            path = getArguments().getString("PATH");
            showAllVideos = getArguments().getBoolean("ALL_VIDEOS");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_status_list_layout, container, false);
        // Set the adapter
        View v = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.emptyMessage);
        if (v instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) v;
            // The span count equals columnCount, so newInstance(2, ...) gives two columns.
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));

            // listener is already set here because onAttach runs before onCreateView, and the
            // adapter keeps its own reference to it.
            adapter = new DuplicateVideoAdapter(allVideos,displayedVideos, listener, columnCount);

            //Adding Decoration
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.card_margin);
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

            recyclerView.setAdapter(adapter);
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface throws here at attach time, before any row
        // can be tapped.
        if (context instanceof OnVideoInteractionListener) {
            listener = (OnVideoInteractionListener) context;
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

        return false;

    }

    /**
     * Only text longer than two characters filters. Null or shorter text shows duplicateVideos again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // Filtering always starts from duplicateVideos: "abc" keeps the names containing abc in
        // any case, and cutting it back to "ab" restores the whole subset.
        if(newText!=null && newText.length()>2)
            displayedVideos = filterVideos(duplicateVideos, newText);
        else
            displayedVideos = duplicateVideos;
        adapter.setVideos(displayedVideos);
        return false;
    }

    @Override
    public void onRefresh() {

        // A swipe reloads with the same path and flags as the first load, but shows no progress
        // dialog.
        new VideoFilesLoader(this,path,showAllVideos,true).execute();
    }

    @Override
    public void onVideoFilesLoaded(List<VideoFileInfo> videos) {

        // allVideos becomes the loader's list, and the next line points displayedVideos and
        // duplicateVideos at the one subset that RootHelper.getDuplicate returns.
        displayedVideos = videos;
        allVideos = displayedVideos;

        displayedVideos = duplicateVideos = RootHelper.getDuplicate(displayedVideos);

        if (displayedVideos != null && displayedVideos.size() > 0) {
            adapter.setVideos(displayedVideos);
            adapter.setAllVideos(allVideos);

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // With no duplicates the loaded list is emptied, so the size check below shows the
            // empty view.
            allVideos.clear();
        }

        if (allVideos == null || allVideos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // Activity.isDestroyed exists only from API 17 on, so older versions check isFinishing
        // before dismissing the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity()!=null && !getActivity().isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else if (getActivity()!=null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is shown before the load starts and dismissed in onVideoFilesLoaded. It is
        // cancelable so the user can close it during a slow load.
        progressDialog = new AppProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        new VideoFilesLoader(this,path,showAllVideos,true).execute();

        // This makes onCreateOptionsMenu add the menu that holds the delete-all action.
        setHasOptionsMenu(true);
        AnalyticsHelper.logScreen(getActivity(),"DUPLICATE_VIDEO_LIST_SCREEN");
    }


    public interface OnVideoInteractionListener {
        void onVideoSelected(VideoFileInfo item);
        void onPlayVideos(List<VideoFileInfo> items, int position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_duplicate, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClickHandled = false;
        if(item.getItemId() == R.id.action_delete){
            confirmDelete();
            isClickHandled = true;
        }else {
            isClickHandled = super.onOptionsItemSelected(item);
        }
        return isClickHandled;
    }

    /**
     * Matches a case-insensitive substring of file_name and fills a new list, so the source list
     * is left unchanged.
     */
    private List<VideoFileInfo> filterVideos(List<VideoFileInfo> videos, String filter) {

        List<VideoFileInfo> filteredVideos = new LinkedList<>();

        for (VideoFileInfo video : videos) {
            if (video.file_name.toLowerCase().contains(filter.toLowerCase()))
                filteredVideos.add(video);
        }

        return filteredVideos;
    }

    /**
     * Works on displayedVideos rather than on the videos argument, so after a search only the
     * matching entries are deleted; every entry gets the same keep-one choice, the adapter is
     * refreshed once, and the activity then finishes.
     */
    private void showDeleteDialog(final Activity activity, final List<VideoFileInfo> videos){
        new MaterialDialog.Builder(activity)
                .title(R.string.duplicate_files_title)
                .theme(Theme.LIGHT)
                .content(R.string.all_duplicate_files_delete_msg)
                .checkBoxPromptRes(R.string.keep_one_file_each, true, null)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // walk backwards so removing an entry does not skip the next one
                        for(int i = displayedVideos.size() - 1 ; i >= 0 ; i--){
                            deleteFiles(allVideos, dialog.isPromptCheckBoxChecked() ,displayedVideos.get(i), i);
                        }

                        adapter.setVideos(displayedVideos);
                        Toast.makeText(getActivity(), "Duplicate video(s) have been deleted successfully.",Toast.LENGTH_LONG).show();
                        getActivity().finish();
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
     * An entry with count above 1 treats every item in allFiles with an equal hashCode as a copy.
     * With keepOne, the first match in allFiles order survives; for example, three matches delete
     * indices 1 and 2 and set the count to 1. Without keepOne, all matches are deleted and the row
     * is removed whatever delete() returns. A single entry is kept with keepOne, else removed only if its delete succeeds.
     */
    private void deleteFiles(List<VideoFileInfo> allFiles, boolean keepOne, VideoFileInfo duplicateFile, int position){
        List<VideoFileInfo> duplicateFiles = new LinkedList<>();

        // The same rules as the adapter's deleteDuplicates, except that the copies are searched in
        // the list passed in.
        if(duplicateFile.getCount() > 1 && allFiles != null){

            for (VideoFileInfo f : allFiles){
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
                // Only the keep-one branch notifies the adapter; a removal waits for the caller's
                // setVideos after the whole loop.
                adapter.notifyDataSetChanged();

            } else {
                for (int i = 0 ; i < duplicateFiles.size() ; i++){
                    File file = new File(duplicateFiles.get(i).file_path);
                    file.delete();
                }
                displayedVideos.remove(position);
            }

        } else if (!keepOne) {
            File file = new File(duplicateFile.file_path);
            if(file.delete())
                displayedVideos.remove(position);
        }
    }

    /**
     * With a null or empty list the menu action does nothing and shows no dialog.
     */
    public void confirmDelete(){
        if(displayedVideos != null && displayedVideos.size() > 0)
            showDeleteDialog(getActivity(), displayedVideos);
    }
}

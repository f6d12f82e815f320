/*
 * Loads photos through a media-store loader and shows them as a sectioned three-column grid, and
 * lets the user select photos for sharing or deletion through a contextual action mode. Arguments
 * read in onCreate pick the bucket and the duplicate-filter mode. onActivityCreated starts the
 * loader once storage permissions are held, or asks for them and starts it in
 * onPermissionsGranted. Each result passes through showPhotos, which builds a fresh adapter, and
 * groupPhotosIntoSections fills it with PhotoSection objects. Selection lives in two places: a
 * fragment-wide set of adapter positions that feeds the title count, and each section's own set of
 * in-section indices that share and delete read.
 */
package com.ixrovel.photosgallery.photolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.DeletePhotosListener;
import com.ixrovel.photosgallery.DeletePhotosTask;
import com.ixrovel.photosgallery.FullScreenPhotos;
import com.ixrovel.photosgallery.PhotoAlbumDetailActivity;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.model.GlideApp;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.photosgallery.ui.GridSpacingItemDecoration;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnPhotoListInteractionListener}
 * interface.
 */
public class PhotoListFragment extends Fragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback, DeletePhotosListener, EasyPermissions.PermissionCallbacks {

    /**
     * Assigned only when the inflated root is itself a RecyclerView; showPhotos replaces its
     * layout manager and adapter on every non-empty load.
     */
    private RecyclerView recyclerView;
    /**
     * Defaults to 2 and is overwritten from the arguments. It only decides whether onCreateView
     * sets a linear layout manager or adds grid spacing; the grid installed in showPhotos always
     * has 3 spans.
     */
    private int columnCount = 2;
    /**
     * Rebuilt on each non-empty load. Sections are keyed by their title, and getSectionPosition on
     * that key turns an in-section index into an adapter position.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    private List<MediaStoreData> photos;

    private ActionMode actionMode;
    private boolean inSelectionMode = false;
    /**
     * Holds keys computed as section start plus in-section index, e.g. start 10 and photo index 2
     * give key 12. Its size is the count in the action mode title. It is created in showPhotos, so
     * it stays null until the first non-empty load.
     */
    private SparseBooleanArray selectedPositions;

    /**
     * Set true when onActivityResult restarts the load and reset to false once showPhotos has
     * built the grid.
     */
    private boolean reloadPending = false;

    private View rootView;
    /**
     * A one-element array built from the bucket_id argument, or null when that argument is
     * missing; onCreateLoader then passes null to the loader.
     */
    private String[] bucketIds;
    /**
     * Every start of a load first dismisses any dialog still showing and then creates a new one,
     * so only the newest dialog stays on screen.
     */
    private AppProgressDialog loadingDialog;
    /**
     * Passed to the loader and also used to choose the grouping rule in groupPhotosIntoSections.
     */
    boolean filterDuplicates = true;


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are implemented with raw types, so the result arrives as Object and is
        // cast to the list type without a check.
        showPhotos(loader, (List<MediaStoreData>) data);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PhotoListFragment() {
    }

    /**
     * The keys written here must match the ones read in onCreate. bucketId may be null, which
     * makes the loader cover no single bucket.
     */
    public static PhotoListFragment newInstance(int columnCount, String bucketId, boolean mFilterDuplicates) {
        PhotoListFragment fragment = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("bucket_id", bucketId);
        args.putBoolean("ARG_COLUMN_FILTER_DUPLICTE", mFilterDuplicates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay in place: 2 columns, no bucket, filtering on. With
        // arguments but no filter key, getBoolean returns false.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            String bucketId = getArguments().getString("bucket_id");
            if(bucketId != null) {
                this.bucketIds = new String[] { bucketId };
            }
            filterDuplicates =  getArguments().getBoolean("ARG_COLUMN_FILTER_DUPLICTE");
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Permission gate: the grid loads only with every storage permission. Otherwise request
        // code 120 goes out, and onRequestPermissionsResult later routes the answer to
        // onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {
            if(loadingDialog!=null && loadingDialog.isShowing() && getActivity()!=null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new AppProgressDialog(getActivity());
            loadingDialog.show();
            // initLoader reuses a loader that already has this id instead of creating a second
            // one.
            getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
            setHasOptionsMenu(true);
        } else {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.read_extrenal),
                    120, PermissionUtils.storageAllPermissions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.photo_fragment_item_list, container, false);
        // The layout's root is expected to be the RecyclerView itself; any other root leaves
        // recyclerView null.
        if (rootView instanceof RecyclerView) {
            Context context = rootView.getContext();

            recyclerView = (RecyclerView) rootView;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                // The 3 here must match the span count of the layout manager that showPhotos
                // installs, or the spacing would not line up with the columns.
                int spanCount = 3;
                int spacing = getResources().getDimensionPixelSize(R.dimen.photo_grid_spacing);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The camera item is reported as handled; every other item falls through to the
        // superclass.
        if (id == R.id.action_camera) {
            if (getActivity() != null && !getActivity().isFinishing()) {
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface declares no methods, so this check only forces the host activity to
        // implement it.
        if (!(context instanceof OnPhotoListInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnPhotoListInteractionListener {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int id, Bundle args) {
        // A null or empty bucket array both result in a loader built with null buckets.
        return bucketIds != null && bucketIds.length > 0
                ? new MediaStoreLoader(getActivity(), bucketIds, filterDuplicates)
                : new MediaStoreLoader(getActivity(), null, filterDuplicates);
    }

    public void showPhotos(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        // The dialog is dismissed before the data is checked, so a null or empty result also ends
        // the spinner. In that case the previous grid, if any, stays as it was.
        dismissLoadingDialog();

        if (data != null) {
            try {
                if (data.size() > 0) {
                    photos = data;
                    sectionAdapter = new SectionedRecyclerViewAdapter();
                    // A new adapter and a new selection set for each load, so selections from an
                    // earlier result do not carry over.
                    selectedPositions = new SparseBooleanArray();

                    WrappableGridLayoutManager gridLayoutManager = new WrappableGridLayoutManager(getActivity(), 3);
                    // Headers span the full width and photos take one column each. A section of 4
                    // photos shows a full-width header, then a row of 3 and a row of 1. Any
                    // failure in the lookup falls back to one column.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                // Section headers take the whole row
                                switch (sectionAdapter.getSectionItemViewType(position)) {
                                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                                        return 3;
                                    default:
                                        return 1;
                                }
                            } catch (Exception e) {
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);


                    recyclerView.setAdapter(sectionAdapter);
                    this.photos = data;
                    groupPhotosIntoSections(photos);
                    reloadPending = false;

                    if (getActivity() != null && rootView != null) {
                        showLongPressHint(rootView);
                    }
                }
            } catch (Exception e) {
                // Any failure while building the grid is logged to Crashlytics rather than thrown,
                // which can leave a partly filled grid.
                Crashlytics.logException(new Throwable("Issue Exception in All Photo Load finish",e));
            }
        }
    }

    private void dismissLoadingDialog() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
        // isFinishing instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void groupPhotosIntoSections(List<MediaStoreData> photos) {

        // A LinkedHashMap keeps the sections in the loader's order of first appearance.
        Map<String, List<MediaStoreData>> photosByBucketId = new LinkedHashMap<>();
        if (filterDuplicates) {
            // Photos with equal hash codes are grouped; only groups with more than one photo are shown
            for (int i = 0; i < photos.size(); i++) {
                // The key is the decimal string of hashCode(). For photos A, B and C where A and C
                // share a hash code, the map holds [A, C] and [B].
                if (!photosByBucketId.containsKey("" + photos.get(i).hashCode())) {
                    List<MediaStoreData> photoList = new ArrayList<>();
                    photoList.add(photos.get(i));
                    photosByBucketId.put("" + photos.get(i).hashCode(), photoList);
                } else {
                    photosByBucketId.get("" + photos.get(i).hashCode()).add(photos.get(i));
                }

            }

            Log.d("Map Size", "" + photosByBucketId.size());
            for (Map.Entry<String, List<MediaStoreData>> entry : photosByBucketId.entrySet()) {
                List<MediaStoreData> photoList = entry.getValue();
                // Groups of one are dropped, so in the A, B, C example only [A, C] gets a section
                // and B does not appear at all.
                if (photoList != null && photoList.size() > 1) {

                    // The first photo's file name is the title and the section tag, or its whole
                    // path when an earlier group already has that name. The bucket name is used
                    // only when that photo's path is null.
                    String fname = getFileName(photoList.get(0).path);
                    // Example: if the first photos of two groups are /a/IMG.jpg and /b/IMG.jpg,
                    // the sections are titled IMG.jpg and /b/IMG.jpg.
                    if (fname != null && sectionAdapter.getSectionsMap().containsKey(fname)) {
                        fname = photoList.get(0).path;
                    }
                    if (fname != null) {
                        PhotoSection section = new PhotoSection(fname, photoList);
                        sectionAdapter.addSection(fname, section);
                    } else {
                        PhotoSection section = new PhotoSection(photoList.get(0).bucketName, photoList);
                        sectionAdapter.addSection(photoList.get(0).bucketName, section);
                    }
                }

            }
        } else {

            // Without filtering, every photo is shown and grouped by bucket name; the bucket name
            // serves as both the section title and the adapter tag.
            for (int i = 0; i < photos.size(); i++) {
                if (!photosByBucketId.containsKey(photos.get(i).bucketName)) {
                    List<MediaStoreData> photoList = new ArrayList<>();
                    photoList.add(photos.get(i));
                    photosByBucketId.put(photos.get(i).bucketName, photoList);
                } else {
                    photosByBucketId.get(photos.get(i).bucketName).add(photos.get(i));
                }

            }

            for (Map.Entry<String, List<MediaStoreData>> entry : photosByBucketId.entrySet()) {
                String bucketId = entry.getKey();
                List<MediaStoreData> photoList = entry.getValue();
                PhotoSection section = new PhotoSection(bucketId, photoList);
                sectionAdapter.addSection(bucketId, section);
            }
        }
    }

    /**
     * Returns the last path segment through File.getName, or null for a null path, which makes the
     * caller fall back to the bucket name.
     */
    private String getFileName(String path) {
        String fname = null;
        if (path != null) {
            fname = new File(path).getName();
        }
        return fname;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Inflates the delete and share actions; returning true lets the action mode start.
        inflater.inflate(R.menu.list_multielect_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu unchanged on each refresh.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        final int itemId = item.getItemId();
        // Both handlers finish the action mode themselves.
        if (itemId == R.id.action_delete) {
            deleteSelected();
        } else if (itemId == R.id.action_share) {
            shareSelected();
        }
        return false;
    }

    /**
     * Reads only the per-section sets. Paths are collected in section order and, within a section,
     * in ascending index order, because SparseBooleanArray keeps its keys sorted. Each section's
     * set is emptied as soon as it has been read.
     */
    private void shareSelected() {
        LinkedHashMap<String, Section> currentSections = sectionAdapter.getSectionsMap();
        ArrayList<String> mShareImages = new ArrayList<>();
        for (Map.Entry<String, Section> entry : currentSections.entrySet()) {
            PhotoSection photoSection = (PhotoSection) entry.getValue();

            if (photoSection.selectedItems != null && photoSection.selectedItems.size() > 0) {
                for (int i = 0; i < photoSection.selectedItems.size(); i++) {
                    // Only keys are read. Code in this section only ever stores true or deletes an
                    // entry, so every key marks a selected photo.
                    mShareImages.add(photoSection.getItems().get(photoSection.selectedItems.keyAt(i)).path);
                }
                photoSection.selectedItems.clear();
            }

        }
        if (actionMode != null) {
            actionMode.finish();
        }
        if ((mShareImages != null) && (mShareImages.size() > 0)) {
            try {
                // A failure while sharing shows a toast and is logged instead of being thrown.
                MediaFileUtils.shareImages(getActivity(), mShareImages);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Protected photos! can't share", Toast.LENGTH_LONG).show();
                Crashlytics.logException(new Throwable("Error in Muiltiple image sharrig", e));
            }
        } else {
            if(ThemeUtils.isActivityAlive(getActivity())) {
                Toast.makeText(getActivity(), "Seems that No item is selected to share", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * For each section with a selection, builds a copy of its photos without the selected ones,
     * collects their row ids for the delete task, and swaps the copy in with setItems. Sections
     * are trimmed in memory here, no matter how the task ends.
     */
    private void deleteSelected() {
        ArrayList<Long> mSelectedIds = new ArrayList<>();
        LinkedHashMap<String, Section> currentSections = sectionAdapter.getSectionsMap();
        for (Map.Entry<String, Section> entry : currentSections.entrySet()) {
            PhotoSection photoSection = (PhotoSection) entry.getValue();

            if (photoSection.selectedItems != null && photoSection.selectedItems.size() > 0) {
                List<MediaStoreData> updatedPhotos = new ArrayList<>();
                updatedPhotos.addAll(photoSection.getItems());
                ArrayList<Integer> positions = new ArrayList<>();
                for (int i = 0; i < photoSection.selectedItems.size(); i++) {
                    positions.add(photoSection.selectedItems.keyAt(i));
                }

                // Remove from the highest position down so earlier indices stay valid
                Collections.sort(positions);
                // Example: with [a,b,c,d,e] and indices 1 and 3 selected, removing 3 and then 1
                // leaves [a,c,e]. Removing them in ascending order would drop b, shift the list,
                // and then remove e instead of d.
                Collections.reverse(positions);
                for (int i = 0; i < positions.size(); i++) {
                    try {
                        // Row ids are read from the section's original list, which does not change
                        // during this loop, while removals apply only to the copy.
                        mSelectedIds.add(photoSection.getItems().get(positions.get(i).intValue()).rowId);
                        updatedPhotos.remove(positions.get(i).intValue());
                    } catch (Exception e) {
                        Log.d("Position Exception", e.toString());
                    }
                }

                photoSection.selectedItems.clear();
                photoSection.setItems(updatedPhotos);
            }

        }

        // The delete task starts only when at least one id was collected and the activity is not
        // finishing.
        if (mSelectedIds != null
                && mSelectedIds.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
            new DeletePhotosTask(getActivity(), this, mSelectedIds).execute();
        }
        if (actionMode != null) {
            actionMode.finish();
        }

        removeEmptySections();
    }

    /**
     * Drops every section whose list has become empty. It walks a reversed copy of the keys, so
     * removing a section does not disturb the iteration. Removal uses sectionTitle as the tag,
     * which works because every section is added with its title as its key.
     */
    private void removeEmptySections() {
        if (sectionAdapter != null) {
            try {
                LinkedHashMap<String, Section> currentSections = sectionAdapter.getSectionsMap();
                ArrayList<String> categoryList = new ArrayList<>(currentSections.keySet());
                Collections.reverse(categoryList);
                for (int i = 0; i < categoryList.size(); i++) {
                    PhotoSection photoSection = (PhotoSection) currentSections.get(categoryList.get(i));
                    if ((photoSection.items != null) && (photoSection.items.size() < 1)) {
                        sectionAdapter.removeSection(photoSection.sectionTitle);
                    }
                }
                if (recyclerView != null) {
                    // Emptying the recycled pool together with a full notify makes every visible
                    // row bind again against the reduced sections.
                    recyclerView.getRecycledViewPool().clear();
                }
                // Any exception here is swallowed, so a failure leaves the grid as it was before
                // the call.
                sectionAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving selection mode clears the fragment-wide set and every section's set, also of
        // sections that are off screen and not bound again before the next selection mode.
        actionMode = null;
        inSelectionMode = false;
        clearSelection();
        for (Section section : sectionAdapter.getSectionsMap().values()) {
            ((PhotoSection) section).selectedItems.clear();
        }

        // Dropping the recycled pool and notifying the whole adapter makes every row bind again,
        // so check views are hidden now that inSelectionMode is false.
        recyclerView.getRecycledViewPool().clear();
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one fragment-wide position and refreshes the action mode title with the new count.
     */
    private void selectPosition(int position) {
        Log.d("Position ", "" + position);
        toggleItem(position);
        String title = "Selected " + getSelectedCount();
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    /**
     * Only ever removes the position and never adds it, so header deselection uses it. It then
     * refreshes that single row.
     */
    public void onPhotoToggled(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        }
        String title = "Selected " + getSelectedCount();
        if (actionMode != null) {
            actionMode.setTitle(title);
        }

        if (sectionAdapter != null) {
            recyclerView.getRecycledViewPool().clear();
            sectionAdapter.notifyItemChanged(position);

        }
    }

    /**
     * put is idempotent, so selecting an already selected position does not raise the count. It
     * expects an active action mode and an existing selection set.
     */
    public void selectItem(int position) {
        selectedPositions.put(position, true);
        String title = "Selected " + getSelectedCount();
        actionMode.setTitle(title);
        sectionAdapter.notifyDataSetChanged();
    }


    /**
     * Flips one position in the fragment-wide set and notifies the whole adapter.
     */
    public void toggleItem(int position) {

        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        sectionAdapter.notifyDataSetChanged();
    }


    public void clearSelection() {
        // The null checks let onPause call this before any load has created the set or the
        // adapter.
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Counts entries in the fragment-wide set only; the sections' own sets are not consulted.
     */
    public int getSelectedCount() {
        return selectedPositions.size();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any selection, so the grid comes back without checks or an
        // action mode.
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode=null;
        inSelectionMode=false;
        clearSelection();
        if(sectionAdapter!=null){
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delete-task callback. It marks the album detail host as having lost photos and shows a
     * toast, after the same per-API check that the activity is still alive as in
     * dismissLoadingDialog.
     */
    @Override
    public void showDeleteSuccessToast() {
        Activity activity = getActivity();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity != null && !activity.isDestroyed()) {
                if (activity instanceof PhotoAlbumDetailActivity) {
                    ((PhotoAlbumDetailActivity) activity).photosDeleted = true;
                }
                Toast.makeText(activity, "File(s) have been deleted successfully.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (activity != null && !activity.isFinishing()) {
                if (activity instanceof PhotoAlbumDetailActivity) {
                    ((PhotoAlbumDetailActivity) activity).photosDeleted = true;
                }
                Toast.makeText(activity, "File(s) have been deleted successfully.", Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Runs the same start-up as onActivityCreated once the request is granted; the request
        // code is not checked.
        if(loadingDialog!=null && loadingDialog.isShowing() && getActivity()!=null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new AppProgressDialog(getActivity());
        loadingDialog.show();
        getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial that is not permanent does nothing further, so the grid stays empty until the
        // fragment is created again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Gotta ask for perm's if permanently denied
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void setCheckState(boolean checked, CheckView checkView) {
        if (checked) {
            checkView.setChecked(true);
        } else {
            checkView.setChecked(false);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 2001 with RESULT_OK the load is started again behind a fresh dialog, but
        // only while the activity is not finishing.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            if(loadingDialog!=null && loadingDialog.isShowing() && getActivity()!=null) {
                loadingDialog.dismiss();
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                loadingDialog = new AppProgressDialog(getActivity());
                loadingDialog.show();
                getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);

                reloadPending = true;
            }
        }

        // For request 201 with RESULT_OK the existing sections are only rebound, without any
        // reload.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            if (sectionAdapter != null) {
                sectionAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Holds one photo cell: the image, the whole row for click handling, and the selection check
     * mark.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final View rootView;
        private final CheckView checkView;

        PhotoViewHolder(View view) {
            super(view);
            rootView = view;
            imageView = view.findViewById(R.id.imageViewPhoto);
            checkView = view.findViewById(R.id.item_check_view);
        }
    }

    /**
     * Holds a section header: its title and a check mark that selects or deselects the whole
     * section.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final CheckView checkView;

        SectionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.sectionTextView);
            checkView = view.findViewById(R.id.check_view);
        }
    }

    /**
     * One group of photos. sectionTitle doubles as the adapter tag, items can be replaced through
     * setItems, and selectedItems maps in-section indices to true for the photos picked in this
     * section.
     */
    private class PhotoSection extends StatelessSection {

        String sectionTitle;
        List<MediaStoreData> items;

        SparseBooleanArray selectedItems = new SparseBooleanArray();

        PhotoSection(String title, List<MediaStoreData> list) {
            super(new SectionParameters.Builder(R.layout.photos_fragment_item)
                    .headerResourceId(R.layout.section_item)
                    .build());
            this.sectionTitle = title;
            this.items = list;
        }

        @Override
        public int getContentItemsTotal() {
            // Reads the current list, so after setItems the adapter sees the new size on its next
            // notify.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            // Section-local selections are also dropped here, at bind time, once no action mode
            // is active.
            clearSelectionIfInactive();

            // thumbnail(0.6f) first shows a version at 60% of the requested size while the full
            // image loads, and every image is cached on disk.
            GlideApp.with(PhotoListFragment.this)
                    .asBitmap()
                    .thumbnail(0.6f)
                    .load(items.get(position).path)
                    .applyDontTransform()
                    .skipMemoryCache(false)
                    .transition(GenericTransitionOptions.with(ThemeUtils.fadeInAnim))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(new ColorDrawable(PhotoListFragment.this.getActivity().getResources().getColor(R.color.image_placeholder)))
                    .into(photoViewHolder.imageView);

            // Check marks are visible only during selection mode. Recycled holders can arrive in
            // either state, so both branches are needed.
            if (inSelectionMode) {
                if (photoViewHolder.checkView.getVisibility() == View.GONE) {
                    photoViewHolder.checkView.setVisibility(View.VISIBLE);
                }
            } else {
                if (photoViewHolder.checkView.getVisibility() == View.VISIBLE) {
                    photoViewHolder.checkView.setVisibility(View.GONE);
                }
            }

            // SparseBooleanArray.get returns false for an index that is missing, so unselected
            // photos show unchecked.
            setCheckState(selectedItems.get(position), photoViewHolder.checkView);

            photoViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionMode != null) {
                        // In action mode a tap updates both sets: the fragment-wide one at section
                        // start plus index, and the section's own at the plain index.
                        int actualPosition = sectionAdapter.getSectionPosition(sectionTitle) + position;
                        selectPosition(actualPosition);
                        toggleItemSelected(position);
                    } else {
                        // Outside action mode a tap opens the full-screen viewer on this section's
                        // photos, starting at the tapped one.
                        FullScreenPhotos.launch(getActivity(), FullScreenPhotos.class, items, position);
                    }
                }
            });

            photoViewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false while already in action mode leaves the press to the normal
                    // click handling.
                    if (actionMode != null) {
                        return false;
                    }

                    // Start the CAB using the ActionMode.Callback defined above
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(PhotoListFragment.this);
                    // Both sets are empty here, because onDestroyActionMode cleared them, so the
                    // toggles below select the long-pressed photo.
                    inSelectionMode = true;
                    photoViewHolder.checkView.setSelected(true);
                    photoViewHolder.checkView.setChecked(true);

                    int actualPosition = sectionAdapter.getSectionPosition(sectionTitle) + position;
                    selectPosition(actualPosition);
                    toggleItemSelected(position);
                    return true;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            clearSelectionIfInactive();
            sectionHolder.titleView.setText(this.sectionTitle);

            if (inSelectionMode) {
                if (sectionHolder.checkView.getVisibility() == View.GONE) {
                    sectionHolder.checkView.setVisibility(View.VISIBLE);
                }
            } else {
                if (sectionHolder.checkView.getVisibility() == View.VISIBLE) {
                    sectionHolder.checkView.setVisibility(View.GONE);
                }
            }

            sectionHolder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header check view's selected flag marks whether the whole section is
                    // selected. Deselecting removes every index of the section from both sets;
                    // selecting adds them all.
                    if (sectionHolder.checkView.isSelected()) {
                        sectionHolder.checkView.setChecked(false);
                        sectionHolder.checkView.setSelected(false);
                        for (int i = 0; i < items.size(); i++) {
                            selectedItems.delete(i);
                            int pos = sectionAdapter.getSectionPosition(sectionTitle) + i;
                            onPhotoToggled(pos);

                        }

                        sectionAdapter.notifyDataSetChanged();
                    } else {
                        sectionHolder.checkView.setChecked(true);
                        sectionHolder.checkView.setSelected(true);
                        for (int i = 0; i < items.size(); i++) {
                            selectedItems.put(i, true);
                            int pos = sectionAdapter.getSectionPosition(sectionTitle) + i;
                            selectItem(pos);
                        }

                        sectionAdapter.notifyDataSetChanged();
                    }
                }
            });

            sectionHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside action mode a tap on the title opens the viewer at the section's
                    // first photo instead of selecting.
                    if (actionMode != null) {

                        if (sectionHolder.checkView.isSelected()) {
                            sectionHolder.checkView.setChecked(false);
                            sectionHolder.checkView.setSelected(false);
                            for (int i = 0; i < items.size(); i++) {
                                selectedItems.delete(i);
                                int pos = sectionAdapter.getSectionPosition(sectionTitle) + i;
                                onPhotoToggled(pos);
                            }

                            sectionAdapter.notifyDataSetChanged();
                        } else {
                            sectionHolder.checkView.setChecked(true);
                            sectionHolder.checkView.setSelected(true);
                            for (int i = 0; i < items.size(); i++) {
                                selectedItems.put(i, true);
                                int pos = sectionAdapter.getSectionPosition(sectionTitle) + i;
                                selectItem(pos);
                            }

                            sectionAdapter.notifyDataSetChanged();
                        }
                    } else {
                        FullScreenPhotos.launch(getActivity(), FullScreenPhotos.class, items, 0);
                    }
                }
            });
        }

        /**
         * Flips one in-section index and then notifies the whole adapter so the check marks
         * redraw.
         */
        private void toggleItemSelected(int position) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            } else {
                selectedItems.put(position, true);
            }
            sectionAdapter.notifyDataSetChanged();
        }

        private void clearSelectionIfInactive() {
            // Runs on every bind, so a section's leftover selection is cleared only when one of
            // its rows is next shown.
            if (actionMode == null && selectedItems != null && selectedItems.size() > 0) {
                selectedItems.clear();
            }
        }

        public List<MediaStoreData> getItems() {
            return items;
        }

        /**
         * deleteSelected uses this to swap in the list without the deleted photos; the notify
         * makes the grid drop them.
         */
        public void setItems(List<MediaStoreData> items) {
            this.items = items;
            if (sectionAdapter != null) {
                sectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a short hint on the list view. From API 17 the colours follow night mode; older
     * versions always use the dark scheme. Any failure, such as a missing view, is swallowed and
     * no hint appears.
     */
    private void showLongPressHint(View view) {
        try {
            View coordinatorLayoutView = view.findViewById(R.id.list);
            Snackbar snackbar = Snackbar.make(coordinatorLayoutView, "Long press to delete the photo!", Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.textcolormain));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (getActivity() != null && !getActivity().isDestroyed() && ThemeUtils.isNightMode(getActivity())) {
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_bg_default));
                    textView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    textView.setTextColor(getResources().getColor(R.color.material_gray_900));
                }
            } else {
                snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_bg_default));
                textView.setTextColor(getResources().getColor(R.color.white));
            }

            snackbar.setActionTextColor(getResources().getColor(R.color.nit_common_color));
            snackbar.show();
        } catch (Exception e) {

        }
    }
}

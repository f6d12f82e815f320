/*
 * Lists the device's image folders as albums. A CursorLoader queries MediaStore for images grouped
 * by bucket, and each row becomes an Album handed to AlbumAdapter. Loading starts from
 * onActivityCreated once storage permission is held, from onPermissionsGranted after the user
 * grants it, or from onActivityResult for request 3456 with RESULT_OK. Each of those shows a
 * progress dialog, which updateAlbums dismisses. The host activity must implement
 * OnAlbumClickListener, which onAttach checks, and that listener is passed on to the adapter.
 */
package com.ixrovel.photosgallery.photolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.model.Album;
import com.ixrovel.photosgallery.ui.GridSpacingItemDecoration;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnAlbumClickListener}
 * interface.
 */
public class AlbumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,EasyPermissions.PermissionCallbacks{

    /**
     * "count()" is an aggregate that only makes sense with the GROUP BY carried in the selection;
     * readAlbums looks it up by this exact name.
     */
    private final static String[] projection = new String[]{
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            "count()"
    };

    /**
     * Defaults to 3. It is replaced by the "column-count" argument in onCreate and set to 2 or 4
     * on orientation change.
     */
    private int columnCount = 3;
    private boolean loading=false;

    private OnAlbumClickListener listener;
    private AlbumAdapter adapter;
    private AppProgressDialog progressDialog;
    private RecyclerView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlbumFragment() {
    }

    /**
     * Stores the count under the same "column-count" key that onCreate reads back.
     */
    public static AlbumFragment newInstance(int columnCount) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    /**
     * Portrait gives 2 columns and any other orientation gives 4. If albums are already loaded, a
     * new grid manager is installed and the adapter re-attached so the grid reflows.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 2;
        } else  {
            columnCount = 4;
        }

        // A non-null adapter implies recyclerView was set, since updateAlbums attaches the adapter
        // to it.
        if (adapter != null) {

            recyclerView.setLayoutManager(new WrappableGridLayoutManager(getActivity(),columnCount));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // recyclerView is assigned only when the inflated root is a RecyclerView; updateAlbums
        // depends on it being set.
        View view = inflater.inflate(R.layout.album_fragment_item_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            // One column or fewer gives a plain vertical list without the spacing decoration.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
                recyclerView.setLayoutManager(gridLayoutManager);
                int spanCount = 2;
                int spacing = getResources().getDimensionPixelSize(R.dimen.spacing16);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAlbumClickListener) {
            listener = (OnAlbumClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With permission, loading starts at once; otherwise permission is requested with code 120
        // and the answer arrives through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {

            {
                // Any dialog still showing, for instance from an earlier start, is dismissed
                // before a new one replaces the reference, so none is left on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (getActivity() != null)
                        progressDialog.dismiss();
                }

                progressDialog = new AppProgressDialog(getActivity());
                progressDialog.show();
                // initLoader reuses an existing loader with id 0 and hands back its last cursor
                // instead of creating a new query.
                getLoaderManager().initLoader(0,null,this);
                setHasOptionsMenu(true);
            }
        }
        else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120,PermissionUtils.storageAllPermissions);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * The provider wraps the selection in parentheses, so the query becomes "WHERE (1) GROUP BY
     * 1,(2) ORDER BY MAX(datetaken) DESC". That groups by the first two projection columns, bucket
     * id and bucket name, and puts the album with the newest photo first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection closes the WHERE clause early to group rows per bucket, so each album yields one row with its image count
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "1) GROUP BY 1,(2",null, "MAX(datetaken) DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        updateAlbums(loader,data);
    }

    /**
     * The dialog is dismissed even when the cursor is null. The first delivery creates and
     * attaches the adapter; later deliveries only replace its list.
     */
    public void updateAlbums(Loader<Cursor> loader, Cursor data) {
        dismissProgress();
        if(data!=null)
        {
            if(adapter==null)
            {
                ArrayList<Album> albums = readAlbums(data);
                adapter = new AlbumAdapter(albums,listener);
                recyclerView.setAdapter(adapter);
            }else if(adapter!=null)
            {
                ArrayList<Album> albums = readAlbums(data);
                adapter.setAlbums(albums);
                loading = false;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Walks the cursor from its first row, one Album per bucket row; an empty or null cursor gives
     * an empty list. The cursor is not closed because CursorLoader owns it.
     */
    private ArrayList<Album> readAlbums(Cursor data) {
        ArrayList<Album> albums = new ArrayList<>();
        if(data!=null&&data.moveToFirst())
        {
            do{
                Album album = new Album();

                album.setBucketId(data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                album.setBucketName(data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                album.setPath(data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                album.setDateTaken(data.getString(data.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                // Read as an int and stored as a string, so the adapter can put it straight into
                // "(n)".
                album.setCount(""+data.getInt(data.getColumnIndex("count()")));
                albums.add(album);
            }while (data.moveToNext());
        }
        return albums;
    }




    /**
     * Repeats the start path of onActivityCreated once the user has granted storage access.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (getActivity() != null)
                progressDialog.dismiss();
        }
        progressDialog = new AppProgressDialog(getActivity());
        progressDialog.show();
        getLoaderManager().initLoader(0,null,this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog; a plain denial does nothing
        // further.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions turn the raw result into the onPermissionsGranted or
        // onPermissionsDenied calls.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Like the activity version, but it also checks getActivity(), which is null once the fragment
     * is detached.
     */
    private void dismissProgress() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(getActivity()!=null &&!getActivity().isDestroyed())
            {
                if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            }
        }
        else
        {
            if(getActivity()!=null &&!getActivity().isFinishing())
            {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 3456 with RESULT_OK triggers a reload; every other result just passes
        // through to super.
        if (requestCode == 3456) {
            if (resultCode == Activity.RESULT_OK)
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (getActivity() != null)
                        progressDialog.dismiss();
                }

                // A new dialog is shown only while the host activity is alive and not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog = new AppProgressDialog(getActivity());

                    progressDialog.show();
                    getLoaderManager().initLoader(0,null,this);
                }

            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * action_camera is reported as handled so it is not passed on; every other item goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;


     if (item.getItemId() == R.id.action_camera) {

            if (getActivity() != null && !getActivity().isFinishing())
            {
            }
            isHandled = true;
        }

        if (!isHandled) {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnAlbumClickListener {
        /**
         * Receives the Album bound to the tapped cell, as stored on its view holder.
         */
        void onAlbumClick(Album album);
    }
}

/*
 * Lists the device's audio folders and reports the one the user taps to the hosting activity. Once
 * the activity exists, it starts a FolderLoader, which queries the MediaStore in the background
 * for audio files grouped by parent folder. Each finished load puts a new FolderAdapter over the
 * result into the RecyclerView and keeps the same list for click lookups. A tapped position comes
 * back through onItemClick, which reads that folder's name and path and hands them to the
 * FolderOpenListener captured in onAttach. The host must implement that interface or attaching
 * fails.
 */
package com.ixrovel.music.folder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.music.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FolderOpenListener} interface
 * to handle interaction events.
 * Use the {@link FolderListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FolderListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Folder>>, ItemClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment has no host.
     */
    private FolderOpenListener listener;

    private RecyclerView recyclerView;

    private View rootView;

    /**
     * Identifies this fragment's loader within its LoaderManager, so a later initLoader with the
     * same id reconnects instead of creating a second loader.
     */
    private int loaderId = 1246;

    /**
     * The same list instance the current adapter shows, so adapter positions index into it
     * directly.
     */
    private ArrayList<Folder> folders;
    public FolderListFragment() {
        // Required empty public constructor
    }

    public static FolderListFragment newInstance() {

        Bundle args = new Bundle();

        FolderListFragment fragment = new FolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // onActivityCreated runs after onCreateView, so recyclerView already exists when
        // onLoadFinished sets an adapter.
        startLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_audio_folder, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewplaylist);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.list_item_devider).sizeResId(R.dimen.divider).marginResId(R.dimen.image_h_w,R.dimen.image_text_gap).build());
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FolderOpenListener) {
            listener = (FolderOpenListener) context;
        } else {
            // Failing here makes a host without FolderOpenListener break as soon as the fragment
            // attaches rather than on the first tap.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    // Loader Functions
    private void startLoader() {

        Loader supportLoader = getLoaderManager().getLoader(loaderId);

        if (supportLoader == null) {
            // initLoader reuses an existing loader with this id and its last result, or calls
            // onCreateLoader to build one.
            getLoaderManager().initLoader(loaderId, null, this);
        } else {
            getLoaderManager().initLoader(loaderId, null, this);
        }

    }

    @Override
    public Loader<ArrayList<Folder>> onCreateLoader(int id, Bundle args) {
        return new FolderLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Folder>> loader, ArrayList<Folder> data) {
        onFoldersLoaded(loader, data);
    }

    public void onFoldersLoaded(Loader<ArrayList<Folder>> loader, ArrayList<Folder> folders) {
        // A null result leaves the previous adapter and list in place.
        if (folders != null) {

            this.folders = folders;

            // A new adapter is built for each result, so the list it shows and this.folders stay
            // the same object and clicked positions match.
            FolderAdapter adapter = new FolderAdapter(getActivity(),this,folders);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Folder>> loader) {
    }

    @Override
    public void onItemClick(int position) {

        // Guards against taps arriving after onDetach or before any load has finished.
        if(listener != null && folders != null){
            listener.openFolder(folders.get(position).name,folders.get(position).path);
        }

    }

    public interface FolderOpenListener {
        void openFolder(String name, String path);
    }

}

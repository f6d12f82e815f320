/*
 * Shows how much device storage is used and offers rows that open screens for duplicate files and
 * hidden files. onCreateView inflates the layout and wires one click handler per row.
 * onActivityCreated then fills the usage bar and texts from StorageUtils. Duplicate rows start
 * DitinctVideoActivity with the external storage root, a filter number and a title. Hidden-file
 * rows start HiddenFileActivity with a type number and a title. The host activity must implement
 * StorageListener or attaching throws.
 */
package com.ixrovel.music.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.music.videoplayer.HiddenFileActivity;
import com.ixrovel.themelibrary.StorageUtils;
import com.ixrovel.music.videoplayer.R;

import java.io.File;

public class StorageFragment extends Fragment {

    /**
     * Bound in bindViews from rootView; these view fields stay null until onCreateView has run.
     */
    private TextView usedText;
    private TextView totalText;
    private ProgressBar progressBar;
    /**
     * Held only between onAttach and onDetach; null otherwise.
     */
    private StorageFragment.StorageListener listener;
    private View rootView;

    public StorageFragment() {
        // Required empty public constructor
    }

    public static StorageFragment newInstance() {

        Bundle args = new Bundle();

        StorageFragment fragment = new StorageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_storage, container, false);
        // Must run after rootView is assigned, since every lookup goes through it, and before
        // onActivityCreated writes into the views it binds.
        bindViews();
        return rootView;
    }

    private void bindViews() {

        usedText = rootView.findViewById(R.id.used_text);
        totalText = rootView.findViewById(R.id.total_text);
        progressBar = rootView.findViewById(R.id.memory_progress_bar);

        rootView.findViewById(R.id.relativelayoutduplicatevideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Here 0 for the VIDEO TYPE
                openDuplicates(0);
            }
        });

        rootView.findViewById(R.id.relativelayoutduplicatephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Here 1 for the IMAGE TYPE
                openDuplicates(1);
            }
        });

        // Hidden-file type numbers differ from the duplicate filter numbers: video is 1 here but 0
        // for duplicates, and image is 0 here but 1 there.
        rootView.findViewById(R.id.relative_hidden_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHiddenFiles(1);
            }
        });

        rootView.findViewById(R.id.relative_hidden_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHiddenFiles(0);
            }
        });

        rootView.findViewById(R.id.relative_hidden_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHiddenFiles(2);
            }
        });

    }


    /**
     * The type is passed on unchanged as the TYPE extra. The click handlers use 1 for the video
     * row, 0 for the image row and 2 for the audio row.
     */
    private void openHiddenFiles(int type){
        Intent intent = new Intent(getActivity(), HiddenFileActivity.class);
        intent.putExtra("TYPE", type);

        // Any type other than 0 or 2 falls through to the videos title, so the video row's 1 lands
        // in the else branch.
        if(type == 0){
            intent.putExtra("TITLE_NAME", "Hidden photos");
        }
        else if(type == 2){
            intent.putExtra("TITLE_NAME", "Hidden audio");
        }
        else{
            intent.putExtra("TITLE_NAME", "Hidden videos");
        }
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showStorageUsage();
    }

    private void showStorageUsage() {

        // Usage is shown only from API 18 on; on older versions the whole storage card is hidden
        // instead of showing empty values.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            long availableBytes = StorageUtils.getAvailableBytes();

            long totalBytes = StorageUtils.getTotalBytes();


            // The bar counts in kibibytes so byte totals fit in an int. For 64 GiB total
            // (68,719,476,736 bytes) the max becomes 67,108,864. With 16 GiB free, the used 48 GiB
            // gives a progress of 50,331,648, three quarters of the bar.
            progressBar.setMax((int) (totalBytes / 1024));
            progressBar.setProgress((int) ((totalBytes - availableBytes) / 1024));

            // Uses the same total-minus-available difference as the bar, so the text and the bar
            // agree.
            usedText.setText(StorageUtils.formatSize(totalBytes - availableBytes)+" Used");
            totalText.setText(StorageUtils.formatSize(totalBytes)+" total-Internal usable space");

        }
        else
        {
            rootView.findViewById(R.id.cardViewStorage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host without StorageListener break at attach time.
        if (context instanceof StorageFragment.StorageListener) {
            listener = (StorageFragment.StorageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void openDuplicates(int fileType)
    {
        // The duplicate search always starts from the primary external storage root, whichever
        // file type is asked for.
        File filePath = Environment.getExternalStorageDirectory();

        Intent intent =new Intent(getActivity(),DitinctVideoActivity.class);
        intent.putExtra("Path",filePath.getPath());

        intent.putExtra("FILTER",fileType);

        // Only 0 counts as video; every other filter value, including 1, gets the image title.
        if(fileType == 0) {
            intent.putExtra("Title", "Duplicate Video(s)");
        }
        else
        {
            //IMAGE TYPE
            intent.putExtra("Title", "Duplicate Image(s)");
        }
        startActivity(intent);
        // Called right after startActivity so this zoom transition replaces the default animation
        // for the launch.
        getActivity().overridePendingTransition(R.anim.zoom_in_activity,R.anim.scale_to_center);
    }

    public interface StorageListener {

    }

}

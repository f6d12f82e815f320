/*
 * Runs as a background task that lists the direct entries of one folder accepted by
 * VideoFileFilter and hands their absolute paths to the DeleteListener on the main thread.
 * Subfolders are not searched.
 */
package com.ixrovel.music.tasks;

import android.os.AsyncTask;

import com.ixrovel.music.interfaces.DeleteListener;
import com.ixrovel.photosgallery.photo.VideoFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paths of the videos in a folder off the main thread, for deletion.
 */
public class PathsToDeleteLoader extends AsyncTask<Void, Void, List<String>> {
    private final DeleteListener listener;
    private final String folderPath;

    public PathsToDeleteLoader(DeleteListener listener, String folderPath) {
        this.listener = listener;
        this.folderPath = folderPath;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> paths = new ArrayList<>();
        // A null folder path and a null listFiles result both give an empty list, so the listener
        // gets a non-null list either way.
        File[] files = folderPath == null ? null : new File(folderPath).listFiles(new VideoFileFilter());
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    @Override
    protected void onPostExecute(List<String> paths) {
        // onPostExecute runs on the main thread, so the listener can touch views directly.
        listener.onPathsFetched(paths);
    }
}

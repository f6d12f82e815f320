/*
 * Loads video file entries from RootHelper on a background thread and hands them to a
 * VideoFilesListener on the main thread. deviceWide chooses between the device-wide listing and a
 * listing of the single folder folderPath, and includeHidden is passed to either one. Any
 * exception ends with the listener receiving null.
 */
package com.ixrovel.music.tasks;

import android.os.AsyncTask;

import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.interfaces.VideoFilesListener;

import java.util.LinkedList;
import java.util.List;

public class VideoFilesLoader extends AsyncTask<Void, Void, List<VideoFileInfo>>
{
    private VideoFilesListener listener;
    /**
     * Starts as an empty list and is replaced by the RootHelper result.
     */
    List<VideoFileInfo> videoFiles = new LinkedList<>();
    private String folderPath;
    private boolean deviceWide;
    private boolean includeHidden;

    public VideoFilesLoader(VideoFilesListener listener, String folderPath, boolean deviceWide, boolean includeHidden)
    {
        this.folderPath = folderPath;
        this.deviceWide = deviceWide;
        this.includeHidden = includeHidden;
        this.listener = listener;
    }

    @Override
    protected List<VideoFileInfo> doInBackground(Void... voids)
    {
        try {

            if (deviceWide) {
                // The arguments 1, true and false are the same for both RootHelper calls; only the
                // method differs.
                videoFiles = RootHelper.getVideoFilesList(folderPath, 1, true, false, includeHidden);
            } else {
                videoFiles = RootHelper.getVideoFilesListFromFolder(folderPath, 1, true, false, includeHidden);
            }
            return videoFiles;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<VideoFileInfo> videos) {
        // onPostExecute runs on the main thread, so the listener is called there and may update
        // views.
        deliverResult(videos);
    }

    protected void deliverResult(List<VideoFileInfo> videos)
    {
        super.onPostExecute(videos);
        listener.onVideoFilesLoaded(videos);
    }
}

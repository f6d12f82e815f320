package com.velvodor.fenster.subtitle;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.util.ArrayList;

/**
 * Hands the service's results back to the listener on the handler's thread; a failed search
 * arrives as an empty list, a failed download as a null Uri.
 */
public class SubtitleResultReceiver extends ResultReceiver {
    static final int RESULT_FOUND = 1;
    static final int RESULT_DOWNLOADED = 2;
    static final String KEY_RESULTS = "RESULTS";
    static final String KEY_URI = "URI";

    private final SubtitleResultListener listener;

    public SubtitleResultReceiver(SubtitleResultListener listener, Handler handler) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == RESULT_FOUND) {
            ArrayList<OpenSubtitleItem> results = resultData.getParcelableArrayList(KEY_RESULTS);
            listener.onSubtitlesFound(results != null ? results : new ArrayList<OpenSubtitleItem>());
        } else if (resultCode == RESULT_DOWNLOADED) {
            listener.onSubtitleDownloaded((Uri) resultData.getParcelable(KEY_URI));
        }
    }
}

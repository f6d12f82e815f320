/*
 * Runs OpenSubtitles library work on the IntentService worker thread, one intent at a time.
 * startSearch and startDownload pack their arguments and the result receiver into an intent.
 * onHandleIntent picks a branch by action and answers each of the two actions through that
 * receiver, with the found items or the Uri of the saved file.
 */
package com.velvodor.fenster.subtitle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;
import com.masterwok.opensubtitlesandroid.services.OpenSubtitlesService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Searches and downloads subtitles off the main thread; results go back through the receiver.
 */
public class SubtitleIntentService extends IntentService {
    private static final String ACTION_SEARCH = "com.velvodor.fenster.subtitle.SEARCH";
    private static final String ACTION_DOWNLOAD = "com.velvodor.fenster.subtitle.DOWNLOAD";
    private static final String USER_AGENT = "TemporaryUserAgent";

    public SubtitleIntentService() {
        super("SubtitleIntentService");
    }

    public static void startSearch(Context context, String url, SubtitleResultReceiver receiver) {
        Intent intent = new Intent(context, SubtitleIntentService.class);
        intent.setAction(ACTION_SEARCH);
        intent.putExtra("URL", url);
        // ResultReceiver is Parcelable, so it can travel as an extra and be read back in
        // onHandleIntent.
        intent.putExtra("RECEIVER", receiver);
        context.startService(intent);
    }

    public static void startDownload(Context context, String mediaPath, SubtitleResultReceiver receiver, OpenSubtitleItem item) {
        Intent intent = new Intent(context, SubtitleIntentService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("MEDIA_PATH", mediaPath);
        intent.putExtra("ITEM", item);
        intent.putExtra("RECEIVER", receiver);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent when the system restarts the service.
        if (intent == null) return;
        SubtitleResultReceiver receiver = intent.getParcelableExtra("RECEIVER");
        Bundle bundle = new Bundle();
        if (ACTION_SEARCH.equals(intent.getAction())) {
            ArrayList<OpenSubtitleItem> results = new ArrayList<>();
            try {
                OpenSubtitleItem[] items = new OpenSubtitlesService().search(USER_AGENT, intent.getStringExtra("URL"));
                // A null result from the search leaves the list empty.
                if (items != null) results.addAll(Arrays.asList(items));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putParcelableArrayList(SubtitleResultReceiver.KEY_RESULTS, results);
            receiver.send(SubtitleResultReceiver.RESULT_FOUND, bundle);
        } else if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            // The subtitle is saved beside the video under the video's name, e.g. /a/film.mp4 -> /a/film.srt
            Uri uri = null;
            try {
                File media = new File(intent.getStringExtra("MEDIA_PATH"));
                String name = media.getName();
                // dot > 0 keeps a name that starts with its only dot whole, e.g. .clip ->
                // .clip.srt, while film.mp4 -> film.srt.
                int dot = name.lastIndexOf('.');
                File target = new File(media.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".srt");
                uri = Uri.fromFile(target);
                new OpenSubtitlesService().downloadSubtitle(this, (OpenSubtitleItem) intent.getParcelableExtra("ITEM"), uri);
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so that a failure reports null even when the target Uri was already
                // built.
                uri = null;
            }
            bundle.putParcelable(SubtitleResultReceiver.KEY_URI, uri);
            // Sent after either outcome, so the caller always hears back about a download.
            receiver.send(SubtitleResultReceiver.RESULT_DOWNLOADED, bundle);
        }
    }
}

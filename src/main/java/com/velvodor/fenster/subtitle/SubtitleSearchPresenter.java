/*
 * Runs the subtitle search flow for one media path. The query dialog feeds onSearchQuery, which
 * shows a progress dialog and starts SubtitleIntentService with an English-language search URL.
 * Results return through a SubtitleResultReceiver to onSubtitlesFound, which closes the progress
 * dialog and shows the list. Choosing an item starts a download, and the path of the resulting Uri
 * goes to the SubtitleQueryListener.
 */
package com.velvodor.fenster.subtitle;

import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.velvodor.fenster.R;
import com.velvodor.fenster.helper.FensterHelper;
import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;
import com.ixrovel.themelibrary.ui.AppProgressDialog;

import java.util.ArrayList;

public class SubtitleSearchPresenter implements SubtitleResultListener, SubtitleListDialogFragment.SubtitleSelectedListener, SubtitleSearchListener {

    private final String mediaPath;
    private final AppCompatActivity activity;
    SubtitleQueryListener queryListener;
    AppProgressDialog progressDialog;

    public SubtitleSearchPresenter(AppCompatActivity host, String mediaPath, SubtitleQueryListener queryListener) {
        this.activity = host;
        this.mediaPath = mediaPath;
        this.queryListener = queryListener;
    }

    public void showSearchDialog(String defaultQuery) {
        SubtitleDialogs.showSearchDialog(activity, this, defaultQuery);
    }

    @Override
    public void onSubtitleDownloaded(Uri uri) {
        // A null Uri is dropped silently, and the query listener is never called.
        if (uri != null)
            queryListener.onSubtitleReady(uri.getPath());
    }

    @Override
    public void onSubtitlesFound(ArrayList<OpenSubtitleItem> results) {
        // Only the latest progress dialog is referenced here, because each search replaces the
        // field.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        SubtitleDialogs.showSubtitleResults(activity.getSupportFragmentManager(), results, activity, this);
    }

    @Override
    public void onSearchQuery(String query) {
        // A null or empty query gets a toast. A query made only of spaces passes this check and
        // reaches the URL builder trimmed to empty.
        if (!TextUtils.isEmpty(query)) {
            progressDialog = new AppProgressDialog(activity);
            progressDialog.setMessage("Searching Subtitles");
            progressDialog.show();
            String url = new com.masterwok.opensubtitlesandroid.OpenSubtitlesUrlBuilder()
                    .query(query.trim())
                    .subLanguageId("eng").build();
            SubtitleIntentService.startSearch(activity, url, new SubtitleResultReceiver(this, new Handler()));
        } else {
            FensterHelper.showToast(activity, R.string.subtitle_query_error);
        }
    }

    @Override
    public void onSubtitleSelected(OpenSubtitleItem item) {
        SubtitleIntentService.startDownload(activity, mediaPath, new SubtitleResultReceiver(this, new Handler()), item);
    }

    public interface SubtitleQueryListener {
        void onSubtitleReady(String path);
    }
}

// Stand-in for opensubtitles-android's OpenSubtitlesUrlBuilder (com.masterwok): builds a search URL in the OpenSubtitles REST form.
package com.masterwok.opensubtitlesandroid;

import android.net.Uri;

import java.util.Locale;

public class OpenSubtitlesUrlBuilder {

    static final String BASE_URL = "https://rest.opensubtitles.org/search";

    private String query;
    private String subLanguageId;

    public OpenSubtitlesUrlBuilder query(String query) {
        this.query = query;
        return this;
    }

    public OpenSubtitlesUrlBuilder subLanguageId(String subLanguageId) {
        this.subLanguageId = subLanguageId;
        return this;
    }

    /** e.g. https://rest.opensubtitles.org/search/query-the%20movie/sublanguageid-eng */
    public String build() {
        StringBuilder url = new StringBuilder(BASE_URL);
        if (query != null) {
            url.append("/query-").append(Uri.encode(query.toLowerCase(Locale.US)));
        }
        if (subLanguageId != null) {
            url.append("/sublanguageid-").append(Uri.encode(subLanguageId));
        }
        return url.toString();
    }
}

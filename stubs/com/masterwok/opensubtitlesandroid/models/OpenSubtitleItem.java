// Stand-in for opensubtitles-android's OpenSubtitleItem (com.masterwok): one subtitle file found by a search.
package com.masterwok.opensubtitlesandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the file name, download link and language id; the library's item carries many more of
 * the fields an OpenSubtitles search returns.
 */
public class OpenSubtitleItem implements Parcelable {

    private final String subFileName;
    private final String subDownloadLink;
    private final String subLanguageId;

    public OpenSubtitleItem(String subFileName, String subDownloadLink, String subLanguageId) {
        this.subFileName = subFileName;
        this.subDownloadLink = subDownloadLink;
        this.subLanguageId = subLanguageId;
    }

    public String getSubFileName() {
        return subFileName;
    }

    public String getSubDownloadLink() {
        return subDownloadLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subFileName);
        dest.writeString(subDownloadLink);
        dest.writeString(subLanguageId);
    }

    public static final Creator<OpenSubtitleItem> CREATOR = new Creator<OpenSubtitleItem>() {
        @Override
        public OpenSubtitleItem createFromParcel(Parcel in) {
            return new OpenSubtitleItem(in.readString(), in.readString(), in.readString());
        }

        @Override
        public OpenSubtitleItem[] newArray(int size) {
            return new OpenSubtitleItem[size];
        }
    };

    @Override
    public String toString() {
        return subFileName;
    }
}

/*
 * Gson-mapped page information from a YouTube list response: total and per-page result counts and
 * the tokens for the next and previous pages.
 */
package com.ixrovel.music.ytube.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YPageInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("totalResults") public int totalResults;

    @SerializedName("resultsPerPage") public int resultsPerPage;

    @SerializedName("nextPageToken") public String nextPageToken;

    @SerializedName("prevPageToken") public String prevPageToken;
}

/*
 * Serializable holder for a list of API Video objects and their page info, read and written by
 * Gson under the names videolist and pageinfo.
 */
package com.ixrovel.music.ytube.model;

import com.google.api.services.youtube.model.Video;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YTubeDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("videolist")
    public List<Video> videoList;


    @SerializedName("pageinfo") public YPageInfoModel pageInfoModel;


}

/*
 * One-shot handoff of a Video list through an enum singleton. setData stores the list, hasData
 * checks for it, and getData returns it and clears the slot, so a second getData returns null.
 */
package com.ixrovel.music.ytube;

import com.google.api.services.youtube.model.Video;

import java.util.List;

public enum yTubeDataHolder {
	INSTANCE;

	private List<Video> mObjectList;

	public static List<Video> getData() {
		List<Video> list = yTubeDataHolder.INSTANCE.mObjectList;
		yTubeDataHolder.INSTANCE.mObjectList = null;
		return list;
	}
	
	public static boolean hasData() {
		return (yTubeDataHolder.INSTANCE.mObjectList != null);
	}

	public static void setData(List<Video> list) {
		yTubeDataHolder.INSTANCE.mObjectList = list;
	}
}

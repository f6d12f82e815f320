package com.ixrovel.music.ytube;

import com.google.api.a.a.a.l;

import java.util.List;

/**
 * Single-instance holder that passes a list between screens in memory, not through intent extras.
 */
public enum yTubeDataHolder {
	INSTANCE;

	private List<l> mObjectList;

	/**
	 * Hands the list over once. The field is cleared, so a second call returns null until setData
	 * runs again.
	 */
	public static List<l> getData() {
		List<l> list = yTubeDataHolder.INSTANCE.mObjectList;
		yTubeDataHolder.INSTANCE.mObjectList = null;
		return list;
	}
	
	public static boolean hasData() {
		return (yTubeDataHolder.INSTANCE.mObjectList != null);
	}

	public static void setData(List<l> list) {
		yTubeDataHolder.INSTANCE.mObjectList = list;
	}
}

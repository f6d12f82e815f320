/*
 * Gives DiffUtil two video lists so an adapter can apply only the changed rows. Identity and
 * content are checked separately. A row that keeps its path but changes its name, size string or
 * duration is reported as changed rather than removed and inserted.
 */
package com.ixrovel.music.video;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

/**
 * Rows are the same file when the paths match, and unchanged when name, size and duration match.
 */
public class VideoDiffCallback extends DiffUtil.Callback {
    private final List<VideoFileInfo> oldList;
    private final List<VideoFileInfo> newList;

    /**
     * Both lists are held as given, so neither should change until the diff has been computed.
     */
    public VideoDiffCallback(List<VideoFileInfo> oldList, List<VideoFileInfo> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // TextUtils.equals counts two null paths as equal, so path-less rows all match one
        // another.
        return TextUtils.equals(oldList.get(oldItemPosition).file_path, newList.get(newItemPosition).file_path);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        VideoFileInfo oldItem = oldList.get(oldItemPosition);
        VideoFileInfo newItem = newList.get(newItemPosition);
        // The size is compared through the string from getStringSizeLengthFile, so two sizes with
        // the same string count as unchanged.
        return TextUtils.equals(oldItem.file_name, newItem.file_name)
                && TextUtils.equals(oldItem.getStringSizeLengthFile(), newItem.getStringSizeLengthFile())
                && oldItem.getFileDuration() == newItem.getFileDuration();
    }
}

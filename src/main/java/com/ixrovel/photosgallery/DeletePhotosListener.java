/*
 * Callback that DeletePhotosTask invokes on the UI thread once deletion finishes.
 */
package com.ixrovel.photosgallery;

public interface DeletePhotosListener {
    void showDeleteSuccessToast();
}

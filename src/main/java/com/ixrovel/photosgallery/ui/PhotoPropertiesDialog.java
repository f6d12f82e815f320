/*
 * Shows a light-themed dialog that lists a media item's file name, formatted size and full path as
 * key/value rows. The static method builds the three rows from the item's path and size and hands
 * them to a KeyValueAdapter. It then builds and shows the dialog at once, and the OK button's
 * callback is empty.
 */
package com.ixrovel.photosgallery.ui;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.ixrovel.themelibrary.KeyValueModel;
import com.ixrovel.themelibrary.adapter.KeyValueAdapter;

import java.io.File;
import java.util.ArrayList;

public class PhotoPropertiesDialog {

    public static void showProperties(Activity activity, MediaStoreData data) {

        // The file name is the last component of the stored path, taken by File.getName without
        // touching the disk, so it works even if the file is gone.
        File file = new File(data.path);
        ArrayList<KeyValueModel> list = new ArrayList<>();
        list.add(new KeyValueModel("File name", file.getName()));
        // formatFileSize returns an empty string for sizes below 1 byte or from 1024 GB up, so
        // this row can show a blank value.
        list.add(new KeyValueModel("File size", "" + MediaFileUtils.formatFileSize(data.size)));
        list.add(new KeyValueModel("Location", data.path));

        new MaterialDialog.Builder(activity)
                .title("Properties")
                .theme(Theme.LIGHT)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {}
                })
                .adapter(new KeyValueAdapter(list), null)
                .build()
                .show();
    }

}

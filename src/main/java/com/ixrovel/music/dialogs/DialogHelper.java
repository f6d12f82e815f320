/*
 * Static helpers that open the language and theme screens and show Material dialogs. The two info
 * dialogs build a list of KeyValueModel rows and render it through KeyValueAdapter in a
 * light-themed dialog with an OK button. The update dialog links to an update page and records its
 * checkbox in preferences. No state is kept between calls; each helper needs a live Activity to
 * start screens or attach the dialog.
 */
package com.ixrovel.music.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.music.LanguageSettingsScreen;
import com.ixrovel.music.utils.FileSizeUtils;
import com.ixrovel.music.sort.UriHelper;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.KeyValueModel;
import com.ixrovel.themelibrary.ThemeActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.adapter.KeyValueAdapter;
import com.ixrovel.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;

public class DialogHelper {


    /**
     * from is sent as the RESTART extra for LanguageSettingsScreen to read, and the custom
     * transition is applied right after startActivity so it replaces the default animation.
     */
    public static void openLanguageSettings(Activity context,String from) {
        Intent intent = new Intent(context, LanguageSettingsScreen.class);
        intent.putExtra("RESTART", from);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
    }

    public static void showFileInfo(final Activity activity, VideoFileInfo fileInfo) {

        ArrayList<KeyValueModel> keyValueModelList = new ArrayList<>();
        // Row order here is the order shown in the dialog; the labels are fixed English text, not
        // string resources.
        keyValueModelList.add(new KeyValueModel("File name", fileInfo.file_name));
        // Concatenating with an empty string turns the duration value into text whatever its type.
        keyValueModelList.add(new KeyValueModel("Duration", ""+fileInfo.getFile_duration()));
        keyValueModelList.add(new KeyValueModel("File size", ""+fileInfo.getStringSizeLengthFile()));
        keyValueModelList.add(new KeyValueModel("Location", fileInfo.file_path));
        keyValueModelList.add(new KeyValueModel("Date", fileInfo.getCreatedDateFormat()));

        new MaterialDialog.Builder(activity)
                .title(R.string.info_dialog_title)
                .theme(Theme.LIGHT)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })

                .adapter(new KeyValueAdapter(keyValueModelList), null)
                .build()
                .show();
    }


    public static void showFolderInfo(final Activity activity, VideoFolderinfo folderInfo) {

        ArrayList<KeyValueModel> keyValueModelList = new ArrayList<>();
        keyValueModelList.add(new KeyValueModel("Folder", folderInfo.folderName));
        // The folder size is computed on the calling thread before the dialog is built.
        long size = FileSizeUtils.getFolderSize(new File(folderInfo.folderPath));
        keyValueModelList.add(new KeyValueModel("Size", ""+FileSizeUtils.formatSize(size)));
        keyValueModelList.add(new KeyValueModel("Location", folderInfo.folderPath));
        keyValueModelList.add(new KeyValueModel("Modified", folderInfo.getCreatedDateFormat()));

        new MaterialDialog.Builder(activity)
                .title(R.string.info_dialog_title)
                .positiveText(R.string.ok)
                .theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })

                .adapter(new KeyValueAdapter(keyValueModelList), null)
                .build()
                .show();
    }




    public static void showUpdateDialog(final Activity activity, boolean isAppUpdate) {
        // The defaults serve the general update prompt; isAppUpdate swaps in the update button
        // label and the check_update message.
        int buttonPositive = R.string.yes;
        int contentMesage = R.string.update_dialog_content;
        if(isAppUpdate){
            buttonPositive = R.string.update_button;
            contentMesage = R.string.check_update;
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.update_dialog_title)
                .content(contentMesage)
                .theme(Theme.LIGHT)
                .checkBoxPromptRes(R.string.update_not_show, false, null)
                .positiveText(buttonPositive).negativeText(R.string.later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UriHelper.openUpdatePage(activity);
                        // Stores the inverse of the checkbox, so an unchecked box saves true and a
                        // checked box saves false; the negative button writes the same value, so
                        // either choice records it.
                        PreferenceUtils.putBoolean(activity,"UPDATE_DIALOG_NOT_SHOW",!dialog.isPromptCheckBoxChecked());
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Dismisses explicitly before the preference is written.
                dialog.dismiss();
                PreferenceUtils.putBoolean(activity,"UPDATE_DIALOG_NOT_SHOW",!dialog.isPromptCheckBoxChecked());
            }
        })
                .show();
    }


    public static void openThemeChooser(Activity context) {

        Intent intent = new Intent(context, ThemeActivity.class);
        // ThemeUtils.defaultThemeIndex is used as the request code, so the caller's
        // onActivityResult receives that number when ThemeActivity returns.
        context.startActivityForResult(intent, ThemeUtils.defaultThemeIndex);
        context.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
    }


}

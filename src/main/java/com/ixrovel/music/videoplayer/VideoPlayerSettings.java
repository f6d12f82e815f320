/*
 * Shows a light-themed two-item checklist. The first row maps to the AUTO_PLAY preference, which
 * defaults to true, and the second maps to LoopSettings. The initial checks come from the stored
 * values. Changes are written back only when OK is pressed, so cancel or dismiss leaves both
 * settings as they were.
 */
package com.ixrovel.music.videoplayer;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.velvodor.fenster.prefrences.LoopSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player settings dialog: auto play the next video (AUTO_PLAY) and loop (LOOP_FLAG).
 */
public class VideoPlayerSettings {

    public static void show(final Activity activity) {
        List<Integer> checked = new ArrayList<>();
        // Index 0 is auto play and index 1 is loop. This order must match the items list below and
        // the indices read in onPositive.
        if (PreferenceUtils.getBooleanWithDefault(activity, "AUTO_PLAY", true)) {
            checked.add(0);
        }
        if (LoopSettings.isLoopEnabled(activity)) {
            checked.add(1);
        }
        new MaterialDialog.Builder(activity)
                .title("Player settings")
                .theme(Theme.LIGHT)
                .items("Auto play next video", "Loop video")
                .itemsCallbackMultiChoice(checked.toArray(new Integer[0]), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Returning true accepts every toggle. The selection is read when OK is
                        // pressed, not saved here.
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The indices are Integer objects, so contains(0) boxes 0 and matches by
                        // value. An empty selection turns both settings off.
                        List<Integer> selected = Arrays.asList(dialog.getSelectedIndices());
                        PreferenceUtils.putBoolean(activity, "AUTO_PLAY", selected.contains(0));
                        LoopSettings.setLoopEnabled(activity, selected.contains(1));
                    }
                })
                .show();
    }
}

/*
 * Builds the two user-facing steps of a subtitle search: a query dialog whose text goes to a
 * SubtitleSearchListener, and a results step that either shows a toast when nothing was found or
 * hands the list to a new SubtitleListDialogFragment. Both methods are static and keep no state,
 * so each call inflates fresh views.
 */
package com.velvodor.fenster.subtitle;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velvodor.fenster.R;
import com.velvodor.fenster.helper.FensterHelper;
import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.util.List;

public class SubtitleDialogs {


    public static void showSearchDialog(Context context, final SubtitleSearchListener listener, String movieTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.search_subtitle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.search_subtitle_layout, null);
        builder.setView(view);
        EditText editText = view.findViewById(R.id.et_search_subtitle);
        CheckBox checkBox = view.findViewById(R.id.cb_use_title);
        // Ticking the box fills the field with the movie title, and unticking clears it
        // completely, so text typed earlier is lost either way.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
                editText.setText(movieTitle);
            else
                editText.setText("");
        });
        // The query is passed on untrimmed and possibly empty, so the listener must decide whether
        // it is usable.
        builder.setPositiveButton("Search", (dialogInterface, i) -> {
            String queryText = editText.getText().toString();
            listener.onSearchQuery(queryText);
        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            dialogInterface.cancel();
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.subtitle_dialog_bg);
        dialog.show();
    }

    public static void showSubtitleResults(FragmentManager fragmentManager, List<OpenSubtitleItem> subs, final Context context, SubtitleListDialogFragment.SubtitleSelectedListener subtitleSelectedListener) {
        // A null list and an empty list are handled the same way: a toast is shown and no fragment
        // is created.
        if (subs == null || subs.size() <= 0) {
            FensterHelper.showToast(context, R.string.subtitle_not_found_error);
            return;
        }
        // show subtitle list
        SubtitleListDialogFragment fragment = new SubtitleListDialogFragment();
        fragment.showSubtitleList(fragmentManager, subs, subtitleSelectedListener);
    }
}

/*
 * Shows search results in a dialog with a single-choice list and a Download button, then passes
 * the chosen item to a SubtitleSelectedListener. Callers must use showSubtitleList, which stores
 * the list and the listener before showing. The adapter reports checks through onItemChecked,
 * which records the index and enables the button, and pressing the button hands
 * subtitles.get(selectedIndex) to the listener.
 */
package com.velvodor.fenster.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.velvodor.fenster.R;
import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.util.List;

public class SubtitleListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, SubtitleListAdapter.ItemCheckedListener {

    private List<OpenSubtitleItem> subtitles;
    private SubtitleSelectedListener selectionListener;
    /**
     * This stays at -1 until the adapter reports a checked row. The Download button stays disabled
     * until then, so onClick never reads -1 through the button.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the results and the listener were not kept, so the list closes.
        if (subtitles == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_subtitleitem_list, null);
        // If the root of the layout is not a RecyclerView, no adapter is set and the list stays
        // empty.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new SubtitleListAdapter(subtitles, this));
        }
        builder.setView(view);
        builder.setTitle(R.string.select_subtitle);
        builder.setPositiveButton(R.string.download, this);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.subtitle_dialog_bg);
        // The button is disabled in the show listener because AlertDialog buttons do not exist
        // before the dialog is shown. onItemChecked enables it again.
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
        });
        return dialog;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemChecked(int position) {
        selectedIndex = position;
        // The dialog is the AlertDialog built in onCreateDialog, so this cast holds while the
        // fragment is showing it.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
            OpenSubtitleItem subtitle = subtitles.get(selectedIndex);
            selectionListener.onSubtitleSelected(subtitle);
        }
    }

    public void showSubtitleList(FragmentManager manager, List<OpenSubtitleItem> items, SubtitleSelectedListener listener) {
        // A destroyed manager cannot take a fragment, so the method returns before storing the
        // list or the listener.
        if (manager.isDestroyed()) return;
        selectionListener = listener;
        subtitles = items;
        try {
            // The fixed tag stops a second list from opening while one is attached. In that case
            // this new instance gets its fields set but is never shown.
            if (manager.findFragmentByTag("SubtitleListFragment") == null) {
                super.show(manager, "SubtitleListFragment");
            }
        } catch (Exception e) {
            Log.d("SubtitleListFragment", "showDialog : exception ::" + e);
        }
    }

    public interface SubtitleSelectedListener {
        void onSubtitleSelected(OpenSubtitleItem item);
    }
}

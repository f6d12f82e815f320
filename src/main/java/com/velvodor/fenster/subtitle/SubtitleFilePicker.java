/*
 * Shows a dialog for browsing readable folders from a start path and picking a file ending in .srt
 * or .sub, matched case-insensitively. loadDirectory fills one ListView with an optional "Folder
 * Up" row, then the sorted folder names, then the sorted subtitle names, and records the directory
 * in currentDirectory. A tap resolves the tapped name against that directory and either descends
 * into a folder or passes the file to the listener and closes the dialog. The constructor loads
 * the start directory before show is called.
 */
package com.velvodor.fenster.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvodor.fenster.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubtitleFilePicker {

    private final Activity activity;
    private FileSelectedListener fileSelectedListener;
    /**
     * The filter below tests exactly the first two entries against the lowercased file name.
     */
    private String[] subtitleExtensions = {".srt", ".sub"};
    private ListView listView;
    private Dialog dialog;

    private ArrayAdapter adapter;
    private File currentDirectory;


    public interface FileSelectedListener {
        void onFileSelected(File file);
    }

    public SubtitleFilePicker(Activity context, String start_path) {
        this.activity = context;
        dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.subtitle_offline_layout, null);
        listView = view.findViewById(R.id.listview);

        // Rows hold names, not files, and resolveEntry rebuilds the File from currentDirectory, so
        // the list contents and currentDirectory must stay in step.
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> {
            File selected = resolveEntry((String) listView.getItemAtPosition(position));
            if (selected.isDirectory()) {
                loadDirectory(selected);
            } else {
                if (fileSelectedListener != null) fileSelectedListener.onFileSelected(selected);
                // The dialog closes after a file is picked even when no listener was set.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.subtitle_dialog_bg);
        loadDirectory(new File(start_path));
    }

    public SubtitleFilePicker setFileSelectedListener(FileSelectedListener fileSelectedListener) {
        this.fileSelectedListener = fileSelectedListener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void loadDirectory(File directory) {
        // A path that is missing, unreadable or not a directory is ignored, and currentDirectory,
        // the title and the list keep their previous state. If this happens on the constructor's
        // first call, the list is left with no adapter.
        if (directory.exists() && directory.canRead() && directory.isDirectory()) {
            this.currentDirectory = directory;
            final File[] folders = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && pathname.canRead();
                }
            });

            final File[] subs = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory() || !pathname.canRead()) return false;
                    if (subtitleExtensions == null) return true;
                    else {
                        String fileName = pathname.getName().toLowerCase();
                        if (fileName.endsWith(subtitleExtensions[0]) || fileName.endsWith(subtitleExtensions[1]))
                            return true;
                        else return false;
                    }
                }
            });

            List<String> names = new ArrayList<>();
            // A filesystem root has no parent, so it gets no "Folder Up" row.
            if (directory.getParentFile() != null) {
                names.add("Folder Up");
            }

            if (folders != null && folders.length > 0) {
                // File ordering compares path names, which within one directory gives name order;
                // folders are always listed before subtitle files.
                Arrays.sort(folders);
                for (File folder : folders) {
                    names.add(folder.getName());
                }
            }

            if (subs != null && subs.length > 0) {
                Arrays.sort(subs);
                for (File subtitle : subs) {
                    names.add(subtitle.getName());
                }
            }
            dialog.setTitle(currentDirectory.getPath());
            // The adapter is created on the first successful load and reused afterwards. Later
            // loads replace its items instead of setting a new adapter.
            if (listView.getAdapter() == null) {
                adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, names) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final View view = super.getView(position, convertView, parent);
                        TextView textView = ((TextView) view);
                        textView.setSingleLine(true);
                        return view;
                    }
                };
                listView.setAdapter(adapter);
            } else {
                adapter.clear();
                adapter.addAll(names);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private File resolveEntry(String entry) {
        // The parent row is recognised by its label alone; every other name resolves inside
        // currentDirectory.
        if (entry.equals("Folder Up"))
            return currentDirectory.getParentFile();
        else return new File(currentDirectory, entry);
    }
}

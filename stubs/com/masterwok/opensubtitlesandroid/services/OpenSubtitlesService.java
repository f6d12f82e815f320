// Stand-in for opensubtitles-android's OpenSubtitlesService (com.masterwok): answers search and download from a local folder instead of the online service.
package com.masterwok.opensubtitlesandroid.services;

import android.content.Context;
import android.net.Uri;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The folder is named by the system property {@code opensubtitles.dir}. Subtitle files (.srt, .sub,
 * .ssa, .ass, .vtt) directly in it count for every language; files in a subfolder named by a
 * language id (e.g. eng/, fre/) count only for that language. A file matches a query when every
 * word of the query occurs in its name (case ignored, any non-letter/digit separates words).
 */
public class OpenSubtitlesService {

    public static final String FOLDER_PROPERTY = "opensubtitles.dir";

    private static final List<String> EXTENSIONS = Arrays.asList("srt", "sub", "ssa", "ass", "vtt");

    /** Searches for the query and sublanguageid that the URL carries (see OpenSubtitlesUrlBuilder). */
    public OpenSubtitleItem[] search(String userAgent, String url) throws IOException {
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder == null || !new File(folder).isDirectory()) {
            throw new FileNotFoundException("No subtitle folder: set the system property " + FOLDER_PROPERTY);
        }
        String query = "";
        String language = null;
        for (String segment : Uri.parse(url).getPathSegments()) {
            if (segment.startsWith("query-")) {
                query = segment.substring("query-".length());
            } else if (segment.startsWith("sublanguageid-")) {
                language = segment.substring("sublanguageid-".length());
            }
        }
        String[] words = words(query);
        List<OpenSubtitleItem> results = new ArrayList<>();
        File root = new File(folder);
        collect(root, null, words, results);
        File[] children = root.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && (language == null || child.getName().equalsIgnoreCase(language))) {
                    collect(child, child.getName(), words, results);
                }
            }
        }
        return results.toArray(new OpenSubtitleItem[0]);
    }

    private static void collect(File dir, String language, String[] words, List<OpenSubtitleItem> results) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (!file.isFile() || dot < 0 || !EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
                continue;
            }
            List<String> nameWords = Arrays.asList(words(name.substring(0, dot)));
            if (words.length > 0 && nameWords.containsAll(Arrays.asList(words))) {
                results.add(new OpenSubtitleItem(name, Uri.fromFile(file).toString(), language));
            }
        }
    }

    private static String[] words(String text) {
        String trimmed = text.toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split(" ");
    }

    /** Copies the item's subtitle file to the destination. */
    public void downloadSubtitle(Context context, OpenSubtitleItem item, Uri destination) throws IOException {
        InputStream in = new FileInputStream(new File(Uri.parse(item.getSubDownloadLink()).getPath()));
        try {
            OutputStream out = context.getContentResolver().openOutputStream(destination);
            if (out == null) {
                throw new FileNotFoundException("Cannot write " + destination);
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

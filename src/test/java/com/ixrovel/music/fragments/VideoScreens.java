/*
 * The wait helpers mix real sleeps with idling the Robolectric main looper, since background
 * loaders post their results from real threads. Each gives up after a bounded number of rounds
 * instead of failing. rows and texts read what a RecyclerView currently shows, and clickPopupItem
 * finds an open popup's list through the window manager's root views, reached by reflection.
 */
package com.ixrovel.music.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the video screen tests: media files, waiting for loaders, rows and popup menus. */
public final class VideoScreens {

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private VideoScreens() {
    }

    /**
     * Creates missing parent folders, writes size zero bytes (replacing any existing file) and
     * returns the file.
     */
    public static File video(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** Runs the main looper until done holds (loaders and AsyncTasks work on real threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 10 ms, about 3 s. An exception from done ends the wait and
        // propagates to the caller.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle delivers anything posted in the last round, even when done was already
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the list under root shows count rows (background loaders need real time). */
    public static RecyclerView rows(View root, int listId, int count) throws InterruptedException {
        RecyclerView list = null;
        // Stops as soon as the adapter shows exactly count rows. If the list never appears, list
        // stays null and the measure call below throws a NullPointerException.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = root.findViewById(listId);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count) {
                break;
            }
            Thread.sleep(10);
        }
        // EXACTLY specs of 1000 by 4000 px force a full layout, so every row fitting in that
        // height gets a child view for texts to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Walks the attached children in layout order, not adapter positions, and adds null for a row
     * that has no view with textId.
     */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** Taps the item of the support PopupMenu showing now (its list sits in the newest window). */
    public static void clickPopupItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        // WindowManagerGlobal keeps the root view of each added window in mViews; the last entry
        // is the most recently added, which is taken to be the popup.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(VideoScreens.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> windows = ReflectionHelpers.getField(global, "mViews");
        // If no ListView is found, menu is null and the loop throws a NullPointerException.
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks with a freshly built row view, passing the index as both position and id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    /**
     * Depth-first, visiting children in index order; returns the first ListView found, or null
     * when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

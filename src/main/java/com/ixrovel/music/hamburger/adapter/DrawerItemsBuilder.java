/*
 * Builds the drawer's DrawerItem list from a string array of titles and a matching icon table, one
 * item per title in array order. A negative remote trending limit selects the alt titles and alt
 * icons; night mode or the gradient theme selects the dark icons. Index i of the title array is
 * also the key for checked, disabled and notification-count lookups.
 */
package com.ixrovel.music.hamburger.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;

import com.ixrovel.music.videoplayer.R;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerItemsBuilder {

    public static List<DrawerItem> buildItems(Context context, List<Integer> checkedIndexes, SparseIntArray notificationCounts, List<Integer> disabledIndexes) {
        List<DrawerItem> items = new ArrayList<>();

        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        long trendingMaxResult = RemoteConfigHelper.getTrendingMaxResult((Activity) context);

        int[] choosenArray = DrawerIconIds.iconsDefault;

        if(ThemeUtils.isNightMode(context) || (ThemeUtils.isGradientTheme(context)))
            choosenArray = DrawerIconIds.iconsDefaultDark;

        String[] menuItems ;
        if(trendingMaxResult < 0)
        {
            choosenArray = DrawerIconIds.iconsAlt;

            if(ThemeUtils.isNightMode(context)|| (ThemeUtils.isGradientTheme(context)))
                choosenArray = DrawerIconIds.iconsAltDark;

            // alternative menu titles
            menuItems = context.getResources().getStringArray(R.array.drawer_menu_items_alt);
        }
        else {
              // default menu titles
              menuItems = context.getResources().getStringArray(R.array.drawer_menu_items);
            }

        for (int i=0; i<menuItems.length; i++) {
            String menuItem = menuItems[i];

            int notificationCount = -1;
            if (notificationCounts != null) {
                // Missing counts, and a null map, give -1.
                notificationCount = notificationCounts.get(i, -1);
            }

            boolean choosen = false;
            if (checkedIndexes != null) {
                choosen = checkedIndexes.contains(i);
            }

            boolean disabled = false;
            if (disabledIndexes != null) {
                disabled = disabledIndexes.contains(i);
            }

            // choosenArray needs at least as many icons as there are titles, else
            // ArrayIndexOutOfBoundsException; disabled is passed inverted.
            items.add(new DrawerItem(menuItem, choosenArray[i], choosen, notificationCount, !disabled));
        }

        return items;
    }

}

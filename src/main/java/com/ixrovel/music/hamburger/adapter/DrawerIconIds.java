/*
 * Holds parallel tables of drawer icon resources, one entry per menu row in row order.
 * DrawerItemsBuilder picks one of the four unselected tables by menu variant and theme, and
 * DrawerAdapter picks a selected table by list size for checked rows. Every table must therefore
 * keep the same row order as its menu's string array. The default tables have 13 rows with
 * trending at index 2; the alt tables drop it and have 12, so every later row shifts down by one.
 */
package com.ixrovel.music.hamburger.adapter;

import com.ixrovel.music.videoplayer.R;

public class DrawerIconIds {

    /**
     * Light-theme icons for the default menu; a 0 entry has no drawable, and DrawerAdapter hides
     * the icon for an item whose iconRes is 0.
     */
    public static int[] iconsDefault = {
            R.drawable.ic_nav_video_folder,
            R.drawable.ic_nav_all_videos,
            R.drawable.ic_nav_trending,
            R.drawable.ic_nav_music_library,
            R.drawable.ic_nav_music_folder,
            R.drawable.ic_nav_photo_album,
            R.drawable.ic_nav_photos,
            R.drawable.ic_nav_duplicate,
            0,
            R.drawable.ic_nav_theme,
            R.drawable.ic_nav_share,
            R.drawable.ic_nav_legal,
            R.drawable.ic_nav_legal
    };

    /**
     * Same rows as iconsDefault with dark variants, chosen in night mode or with the gradient
     * theme.
     */
    public static int[] iconsDefaultDark = {
            R.drawable.ic_nav_video_folder_dark,
            R.drawable.ic_nav_all_videos_dark,
            R.drawable.ic_nav_trending_dark,
            R.drawable.ic_nav_music_library_dark,
            R.drawable.ic_nav_music_folder_dark,
            R.drawable.ic_nav_photo_album_dark,
            R.drawable.ic_nav_photos_dark,
            R.drawable.ic_nav_duplicate_dark,
            0,
            R.drawable.ic_nav_theme_dark,
            R.drawable.ic_nav_share_dark,
            R.drawable.ic_nav_legal_dark,
            R.drawable.ic_nav_legal_dark
    };

    /**
     * Indexed by adapter position for the default menu; iconsAltSelected serves the other one.
     */
    public static int[] iconsSelected = {
            R.drawable.ic_nav_video_folder_selected,
            R.drawable.ic_nav_all_videos_selected,
            R.drawable.ic_nav_trending_selected,
            R.drawable.ic_nav_music_library_selected,
            R.drawable.ic_nav_music_folder_selected,
            R.drawable.ic_nav_photo_album_selected,
            R.drawable.ic_nav_photos_selected,
            R.drawable.ic_nav_duplicate_selected,
            0,
            R.drawable.ic_nav_theme,
            R.drawable.ic_nav_share,
            R.drawable.ic_nav_legal,
            R.drawable.ic_nav_legal
    };

    /**
     * For example, the music library icon sits at index 3 in iconsDefault but at index 2 here.
     */
    public static int[] iconsAlt = {
            R.drawable.ic_nav_video_folder,
            R.drawable.ic_nav_all_videos,
            R.drawable.ic_nav_music_library,
            R.drawable.ic_nav_music_folder,
            R.drawable.ic_nav_photo_album,
            R.drawable.ic_nav_photos,
            R.drawable.ic_nav_duplicate,
            0,
            R.drawable.ic_nav_theme,
            R.drawable.ic_nav_share,
            R.drawable.ic_nav_legal,
            R.drawable.ic_nav_legal
    };

    /**
     * Dark counterpart of iconsAlt, row for row, used in night mode or the gradient theme when the
     * alt menu is shown.
     */
    public static int[] iconsAltDark = {
            R.drawable.ic_nav_video_folder_dark,
            R.drawable.ic_nav_all_videos_dark,
            R.drawable.ic_nav_music_library_dark,
            R.drawable.ic_nav_music_folder_dark,
            R.drawable.ic_nav_photo_album_dark,
            R.drawable.ic_nav_photos_dark,
            R.drawable.ic_nav_duplicate_dark,
            0,
            R.drawable.ic_nav_theme_dark,
            R.drawable.ic_nav_share_dark,
            R.drawable.ic_nav_legal_dark,
            R.drawable.ic_nav_legal_dark
    };

    /**
     * iconsSelected for the alternative menu (trending hidden).
     */
    public static int[] iconsAltSelected = {
            R.drawable.ic_nav_video_folder_selected,
            R.drawable.ic_nav_all_videos_selected,
            R.drawable.ic_nav_music_library_selected,
            R.drawable.ic_nav_music_folder_selected,
            R.drawable.ic_nav_photo_album_selected,
            R.drawable.ic_nav_photos_selected,
            R.drawable.ic_nav_duplicate_selected,
            0,
            R.drawable.ic_nav_theme,
            R.drawable.ic_nav_share,
            R.drawable.ic_nav_legal,
            R.drawable.ic_nav_legal
    };
}

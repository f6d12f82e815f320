package com.ixrovel.music.hamburger.adapter;

/**
 * Parallel arrays of drawable ids, indexed by menu position. A 0 entry means no icon, and the
 * adapter hides the icon view for it. Each dark or selected array must keep the same positions as
 * its counterpart.
 */
public class DrawerIconIds {

    public static int[] iconsDefault = {
            2131231012,
            2131231168,
            2131231036,
            2131231060,
            2131231022,
            2131231026,
            2131231024,
            2131231009,
            0,
            2131231033,
            2131231030,
            2131231015,
            2131231015
    };

    public static int[] iconsDefaultDark = {
            2131231014,
            2131231170,
            2131231038,
            2131231063,
            2131231023,
            2131231028,
            2131231029,
            2131231011,
            0,
            2131231035,
            2131231032,
            2131231017,
            2131231017
    };

    /**
     * Indexed by adapter position for the default menu; iconsAltSelected serves the other one.
     */
    public static int[] iconsSelected = {
            2131231013,
            2131231169,
            2131231037,
            2131231062,
            2131231021,
            2131231027,
            2131231025,
            2131231010,
            0,
            2131231033,
            2131231030,
            2131231015,
            2131231015
    };

    public static int[] iconsAlt = {
            2131231012,
            2131231168,
            2131231060,
            2131231022,
            2131231026,
            2131231024,
            2131231009,
            0,
            2131231033,
            2131231030,
            2131231015,
            2131231015
    };

    public static int[] iconsAltDark = {
            2131231014,
            2131231170,
            2131231063,
            2131231023,
            2131231028,
            2131231029,
            2131231011,
            0,
            2131231035,
            2131231032,
            2131231017,
            2131231017
    };

    /**
     * iconsSelected for the alternative menu (trending hidden).
     */
    public static int[] iconsAltSelected = {
            2131231013,
            2131231169,
            2131231062,
            2131231021,
            2131231027,
            2131231025,
            2131231010,
            0,
            2131231033,
            2131231030,
            2131231015,
            2131231015
    };
}

package com.ixrovel.music.hamburger.adapter;

/**
 * One drawer row: its title and icon, whether it is a category header, and its check state.
 */
public class DrawerItem {

    public String title;
    public int iconRes;
    public boolean isCategory;
    public int notificationCount;
    public boolean enabled;
    public boolean isChecked;

    public DrawerItem(String title, int iconRes, boolean isCategory, int notificationCount, boolean enabled) {
        this.title = title;
        this.iconRes = iconRes;
        this.isCategory = isCategory;
        this.notificationCount = notificationCount;
        this.enabled = enabled;
    }
}

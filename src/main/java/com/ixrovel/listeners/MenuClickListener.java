package com.ixrovel.listeners;

/**
 * Told which song a row menu acted on; type 2 means the ringtone waits for the write-settings permission.
 */
public interface MenuClickListener {
    void onMenuItemClickListener(long id, int type);
}

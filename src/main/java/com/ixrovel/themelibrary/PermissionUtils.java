/*
 * Checks runtime permissions against a Context held in a static field, which init must set first.
 * The arrays group the storage and settings permission names for callers.
 */
package com.ixrovel.themelibrary;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    private static Context context;

    public static String[] settingsPermissions ={permission. WRITE_SETTINGS,};

    public static String[] storagePermissions ={permission. WRITE_EXTERNAL_STORAGE,};

    /**
     * Holds the read and write storage permissions together so they can be checked or requested as
     * one set.
     */
    public static String[] storageAllPermissions ={permission. READ_EXTERNAL_STORAGE,permission. WRITE_EXTERNAL_STORAGE,};

    /**
     * Each call replaces the stored context, so the latest one is used for every later check.
     */
    public static void init(Context contect){
        context = contect;
    }

    /**
     * ContextCompat answers on every API level. Before init it returns false.
     */
    public static boolean hasPermission(String key) {
        if(context == null)return false;
        return ContextCompat.checkSelfPermission(context, key)
                == PackageManager.PERMISSION_GRANTED;
    }
}

package com.ixrovel.themelibrary;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    private static Context context;

    public static String[] settingsPermissions ={permission. WRITE_SETTINGS,};

    public static String[] storagePermissions ={permission. WRITE_EXTERNAL_STORAGE,};

    public static String[] storageAllPermissions ={permission. READ_EXTERNAL_STORAGE,permission. WRITE_EXTERNAL_STORAGE,};

    /**
     * Must be called before hasPermission. The context is held statically until replaced.
     */
    public static void init(Context contect){
        context = contect;
    }

    /**
     * Context.checkSelfPermission exists only from API 23. Before init it returns false.
     */
    @TargetApi(23)
    public static boolean hasPermission(String key) {
        if(context == null)return false;
        return context.checkSelfPermission(key)
                == PackageManager.PERMISSION_GRANTED;
    }
}

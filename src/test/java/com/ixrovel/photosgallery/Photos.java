package com.ixrovel.photosgallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.devicehost.media.MediaStoreStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test fixtures: small real JPEG files on external storage, scanned by the MediaStore stand-in. */
public final class Photos {

    private Photos() {
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a w x h JPEG at root/relativePath with the given modification time. */
    public static File jpeg(String relativePath, int w, int h, int color, long lastModified) throws IOException {
        File file = new File(root(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(lastModified);
        return file;
    }

    public static File jpeg(String relativePath) throws IOException {
        return jpeg(relativePath, 40, 30, Color.RED, System.currentTimeMillis());
    }

    /**
     * Grants storage access and lets the MediaStore stand-in scan external storage, under which the
     * public folders (Download etc.) lie, as on a device.
     */
    public static void scan() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(root().toPath());
        // FileProvider keeps the roots it resolved in a static cache, which outlives a test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(app, root());
    }

    /** Runs the main looper until the condition holds (loaders work on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}

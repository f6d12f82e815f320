// Registers the MediaStore stand-in (authority "media") with Robolectric's content resolver, for the tests and the start command.
package com.devicehost.media;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

public final class MediaStoreStandIn {

    private MediaStoreStandIn() {
    }

    /**
     * Scans {@code dir} (null: the system property media.scan.dir, else external storage) and
     * answers content://media/... from then on. Call it again after Robolectric resets, i.e. in
     * each test.
     */
    public static MediaStoreProvider install(Context context, File dir) {
        MediaStoreProvider provider = new MediaStoreProvider(dir);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider.attachInfo(context.getApplicationContext(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        // FileProvider keeps each authority's roots for the whole process, while Robolectric gives
        // every test a new external storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return provider;
    }
}

/*
 * Checks Glide's setup in one test: GlideApp.with returns an AppRequestManager whose builders are
 * AppRequestBuilder. Glide's private memoryCache field is read by reflection to check the module's
 * cache limit.
 */
package com.ixrovel.photosgallery.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Glide is set up by the hand-written generated module and the manifest's AppGlideModule. */
@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {

    @Test
    public void withGivesAnAppRequestManagerAndTheModuleSetsTheMemoryCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppRequestManager requests = GlideApp.with(context);
        assertTrue(requests.asBitmap().load("x.jpg") instanceof AppRequestBuilder);

        Field field = Glide.class.getDeclaredField("memoryCache");
        field.setAccessible(true);
        // 20 * 1024 * 1024 is 20,971,520 bytes.
        assertEquals(20 * 1024 * 1024, ((MemoryCache) field.get(Glide.get(context))).getMaxSize());
    }
}

package com.ixrovel.themelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The one "com.music.rockes" store that first-run routing, HOME and night mode rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceUtilsTest {

    @Test
    public void absentKeysReadAsTheirDefaultsAndWritesAreSeenAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PreferenceUtils.getString(context, "HOME"));
        assertTrue(PreferenceUtils.getBooleanWithDefault(context, "AUTO_PLAY", true));
        assertFalse(PreferenceUtils.getBoolean(context, "NIGHT_MODE"));

        PreferenceUtils.putString(context, "HOME", "Photos");
        PreferenceUtils.putBoolean(context, "NIGHT_MODE", true);
        assertEquals("Photos", PreferenceUtils.getString(context, "HOME"));
        assertTrue(context.getSharedPreferences("com.music.rockes", 0).getBoolean("NIGHT_MODE", false));
    }
}

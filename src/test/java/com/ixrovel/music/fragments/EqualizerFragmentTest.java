/*
 * Binds the equalizer screen to a playback service built by Robolectric and checks that saved bass
 * boost and virtualizer strengths are applied, that the 50 Hz bar spans the band level range and
 * is stored in EqualizerSettings, and that the on switch drives the service's Equalizer and is
 * restored, on and off, when a new screen is shown.
 */
package com.ixrovel.music.fragments;

import android.app.Application;
import android.content.ComponentName;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;

import com.ixrovel.music.EqualizerSettings;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.utils.Constants;
import com.ixrovel.utils.EqualizerProvider;
import com.ixrovel.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer binds to the playback service, applies every band and the saved dials, and restores on and off. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {

    @After
    public void tearDown() {
        MusicUtils.playbackService = null;
    }

    @Test
    public void bandsApplyAndOffIsRestored() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Registers the service's binder for its component, so a bindService call from the screen
        // connects to this same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));

        // Strengths are saved before the screen is shown because it reads them while setting up
        // its effects.
        PreferenceHelper.saveInt(app, Constants.bassBoostStrengthKey, 400);
        PreferenceHelper.saveInt(app, Constants.virtualizerStrengthKey, 600);
        MusicHost host = MusicHost.show(EqualizerFragment.newInstance());
        Object screen = host.current();
        // The effects are private fields read by reflection under these names, so renaming them
        // breaks this test.
        assertEquals(400, ((BassBoost) ReflectionHelpers.getField(screen, "bassBoost")).getRoundedStrength());
        assertEquals(600, ((Virtualizer) ReflectionHelpers.getField(screen, "virtualizer")).getRoundedStrength());
        Equalizer equalizer = EqualizerProvider.getEqualizer(service.getMediaPlayer());
        short[] range = equalizer.getBandLevelRange();
        SeekBar band50Hz = host.findViewById(R.id.equalizer50Hz);
        // The bar spans the width of the range: for -1500 to 1500 its max is 3000, and full
        // progress maps to the top level, 1500.
        assertEquals(range[1] - range[0], band50Hz.getMax());
        band50Hz.setProgress(band50Hz.getMax());
        assertEquals(range[1], equalizer.getBandLevel((short) 0));
        assertEquals(band50Hz.getMax(), EqualizerSettings.getInstance().band50Hz);

        SwitchCompat enabled = host.findViewById(R.id.checkBoxCustomized);
        assertFalse("off until switched on", enabled.isChecked());
        enabled.setChecked(true);
        assertTrue(equalizer.getEnabled());
        // A new screen reads back the stored switch state; the checks still use the Equalizer
        // taken from the service's player.
        enabled = MusicHost.show(EqualizerFragment.newInstance()).findViewById(R.id.checkBoxCustomized);
        assertTrue(enabled.isChecked());

        enabled.setChecked(false);
        assertFalse(equalizer.getEnabled());
        // Off is kept too: a new screen shows the switch off and leaves the equalizer disabled.
        enabled = MusicHost.show(EqualizerFragment.newInstance()).findViewById(R.id.checkBoxCustomized);
        assertFalse(enabled.isChecked());
        assertFalse(equalizer.getEnabled());
    }
}

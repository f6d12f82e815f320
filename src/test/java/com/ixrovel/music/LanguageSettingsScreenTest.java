/*
 * Drives the language picker through one Robolectric test: it opens the screen, checks the list
 * rows, taps the Spanish row, then checks the stored preference, the application resource locale,
 * the restart intent and the tick shown when the screen is built a second time. The row helper
 * builds each row view straight from the list's adapter, so rows can be read without the list
 * laying them out.
 */
package com.ixrovel.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovel.music.videoplayer.R;
import com.ixrovel.themelibrary.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Language screen: a pick is stored, applied to the resources, and the app starts again from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsScreenTest {

    private static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter bind a new row each call, so rows read from
        // the second screen show the state it loaded, not views left from the first screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndTheAppRestarts() {
        // The screen is built from an explicit intent carrying a RESTART extra rather than from
        // Robolectric's default launch intent.
        Intent start = new Intent().putExtra("RESTART", "");
        LanguageSettingsScreen screen = Robolectric.buildActivity(LanguageSettingsScreen.class,
                start.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LanguageSettingsScreen.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.language_list);
        assertEquals(8, list.getAdapter().getCount());
        View spanish = row(list, 2);
        assertEquals("Español (Spanish)", ((TextView) spanish.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) spanish.findViewById(R.id.flag)).getDrawable());

        // Position and id are both 2, the Spanish row, so the click listener gets the same index
        // whichever of the two it reads.
        list.performItemClick(spanish, 2, 2);
        assertEquals("es", PreferenceUtils.getString(screen, "APP_LANGAUGE"));
        assertEquals("es", screen.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals("Idioma", screen.getApplicationContext().getString(R.string.language_title));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ixrovel.music.videoplayer.Splash", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());

        // A second screen built without the extra reads the stored choice back: row 2 ticked and
        // row 0 not shows that the saved pick, not a default, drives the check icon.
        LanguageSettingsScreen again = Robolectric.buildActivity(LanguageSettingsScreen.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.language_list);
        assertEquals(View.VISIBLE, row(list2, 2).findViewById(R.id.check_icon).getVisibility());
        assertEquals(View.GONE, row(list2, 0).findViewById(R.id.check_icon).getVisibility());
    }
}

/*
 * Checks that a theme picked in ThemeActivity's grids is written to preferences and worn by the
 * next ThemeActivity. A pick on the flat page (pager index 0) stores its position under THEME and
 * clears NIGHT_MODE and GRADIANT_THEME. A pick on the gradient page (index 1) stores the position
 * plus 25 and sets GRADIANT_THEME. The chooser then returns RESULT_OK and finishes. A second
 * activity built afterwards is read for its colorPrimary and for which grid cell shows check_icon.
 */
package com.ixrovel.themelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import com.ixrovel.music.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Theme chooser: a pick is stored and the next screen that calls applyTheme wears it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true the attribute resolves through references to its final colour, so
        // value.data holds the ARGB int compared in the tests.
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static GridView grid(ThemeActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Switching without smooth scrolling and then idling the looper lets the pager attach that
        // page's fragment before its view is read. The fragment manager's list index is used as
        // the page number.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        View pageView = activity.getSupportFragmentManager().getFragments().get(page).getView();
        GridView grid = (GridView) pageView.findViewById(R.id.themecolor);
        // The grid creates its cell views only when laid out, so an exact 1080 by 1920 pass is
        // forced. Without it, getChildAt returns null and the clicks and check-mark reads below
        // would fail.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void flatPickIsStoredAndAppliedToTheNextScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Night mode is on before the first screen, so its starting colour is the night one, not
        // the flat pick checked later.
        PreferenceUtils.putBoolean(context, "NIGHT_MODE", true);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(Color.parseColor("#212121"), colorPrimary(activity));

        GridView grid = grid(activity, 0);
        // The click passes the child view, position 3 and id 3, as a tap on the fourth cell would.
        grid.performItemClick(grid.getChildAt(3), 3, 3);

        assertEquals(3, PreferenceUtils.getInt(context, "THEME"));
        assertFalse(PreferenceUtils.getBoolean(context, "NIGHT_MODE"));
        assertFalse(PreferenceUtils.getBoolean(context, "GRADIANT_THEME"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        ThemeActivity next = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The next screen's primary colour must equal entry 3 of ThemeUtils.themeColors, the same
        // index that was stored.
        assertEquals(Color.parseColor(ThemeUtils.themeColors[3]), colorPrimary(next));
        assertEquals(View.VISIBLE, grid(next, 0).getChildAt(3).findViewById(R.id.check_icon).getVisibility());
    }

    @Test
    public void gradientPickIsStoredAsPositionPlus25AndItsCellIsChecked() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = grid(activity, 1);
        // Position 4 on the gradient page: 4 + 25 gives the stored 29.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(29, PreferenceUtils.getInt(context, "THEME"));
        assertTrue(PreferenceUtils.getBoolean(context, "GRADIANT_THEME"));

        ThemeActivity next = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(Color.parseColor("#1d2b64"), colorPrimary(next));
        GridView gradients = grid(next, 1);
        // Only cell 4 of the gradient page may show its check mark; below, every flat cell must
        // stay unchecked.
        for (int i = 0; i < gradients.getChildCount(); i++) {
            assertEquals("cell " + i, i == 4 ? View.VISIBLE : View.INVISIBLE,
                    gradients.getChildAt(i).findViewById(R.id.check_icon).getVisibility());
        }
        GridView flat = grid(next, 0);
        for (int i = 0; i < flat.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, flat.getChildAt(i).findViewById(R.id.check_icon).getVisibility());
        }
    }
}

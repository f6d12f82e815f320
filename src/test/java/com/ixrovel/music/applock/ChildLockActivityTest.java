/*
 * Checks the pattern lock: with no saved pattern, the first pattern drawn is stored, a different
 * pattern then opens nothing, and the stored one opens BaseActivity. The draw helper turns grid
 * cells into one touch gesture on the lock view.
 */
package com.ixrovel.music.applock;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.PatternLockView;
import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.music.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildLockActivityTest {

    @Test
    public void firstPatternIsSavedAndOnlyTheSamePatternUnlocks() {
        // savedPattern is static, so it is cleared first to start from a first use whatever
        // earlier tests left behind.
        ChildLockActivity.savedPattern = null;
        ChildLockActivity activity = Robolectric.buildActivity(ChildLockActivity.class).setup().get();
        PatternLockView view = activity.findViewById(R.id.patternView);

        // The top row, left to right: dots (0,0), (0,1), (0,2).
        draw(view, 0, 0, 0, 1, 0, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A diagonal, which differs from the saved row.
        draw(view, 0, 0, 1, 1, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        draw(view, 0, 0, 0, 1, 0, 2);
        assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drags a finger through the dots given as row, column pairs of the 3x3 grid. */
    private static void draw(View view, int... rowColumn) {
        // Cell sizes come from the laid-out view, so setup must have measured it before drawing;
        // all events share one timestamp.
        float cellW = view.getWidth() / 3f, cellH = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < rowColumn.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each touch lands on a cell centre: column 2 in a 300 px wide view gives x = 2.5 *
            // 100 = 250.
            float x = (rowColumn[i + 1] + 0.5f) * cellW, y = (rowColumn[i] + 0.5f) * cellH;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // After the last pair an UP ends the gesture, which completes the pattern.
            if (i == rowColumn.length - 2) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}

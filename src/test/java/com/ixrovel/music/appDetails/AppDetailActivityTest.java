/*
 * Checks the intro pager: the next button steps through its four pages with the circle indicator
 * following and opens BaseActivity only from the last page, while skip opens BaseActivity straight
 * from the first page. Both tests check that the intro finishes itself once it has started the
 * main screen.
 */
package com.ixrovel.music.appDetails;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.music.videoplayer.R;
import com.ixrovel.music.view.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Test
    public void nextPagesThroughTheFourIntroPagesThenOpensTheMainScreen() {
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        CirclePageIndicator indicator = activity.findViewById(R.id.pageIndicator);
        assertEquals(4, pager.getAdapter().getCount());
        // Child 0 is the first page; its heading reads Videos.
        assertEquals("Videos", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_heading)).getText().toString());

        // Clicks one to three move to pages 1, 2 and 3 with nothing started; the fourth click,
        // made on page 3, is the one that leaves.
        for (int page = 1; page < 4; page++) {
            activity.findViewById(R.id.nextButton).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, indicator.getCurrentPage());
            // getNextStartedActivity takes the intent off Robolectric's queue, so null here means
            // this click started no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipOpensTheMainScreenFromTheFirstPage() {
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        activity.findViewById(R.id.skipText).performClick();
        assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

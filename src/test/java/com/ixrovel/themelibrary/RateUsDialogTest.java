/*
 * Checks when RateUsDialog.maybeShow puts up its prompt and what its buttons do to later calls.
 * Each test builds a bare Activity. The call count lives in preferences under RATE_US_CALL_COUNT,
 * so two tests seed it with 6 to make their next call the seventh. The dialog appears only after
 * posted work runs, so each check advances the main looper's clock by 1.6 s before reading
 * ShadowDialog.getLatestDialog, which stays null until a dialog has been shown.
 */
package com.ixrovel.themelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ixrovel.music.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Rate-us prompt: shown on the 7th call (then every 7th), feedback opens the form and ends the prompts. */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    /**
     * Advancing 1600 ms of the main looper's clock lets a delayed show run, so a null result means
     * no prompt has been put up yet.
     */
    private static Dialog callAndWait(Activity activity) {
        RateUsDialog.maybeShow(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void seventhCallPromptsAndFeedbackOpensTheFormOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls one to six must leave getLatestDialog null.
        for (int i = 1; i < 7; i++) {
            assertNull("call " + i, callAndWait(activity));
        }
        Dialog dialog = callAndWait(activity);
        assertTrue(dialog.isShowing());

        // The negative button is the feedback path: it must close the dialog and start
        // FeedbackActivity with CF set to RATE_US.
        dialog.findViewById(R.id.rating_negative_button).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("RATE_US", started.getStringExtra("CF"));

        // Calls 8 to 14 include the fourteenth, the next multiple of 7. After one idle,
        // getLatestDialog still returns the same object, which shows that feedback ended the
        // prompts.
        for (int i = 8; i <= 14; i++) {
            RateUsDialog.maybeShow(activity);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithNoAppForTheStoreLinkClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, starting an activity that nothing resolves throws instead of
        // being recorded. The rate button therefore finds no app for its link, and the dialog must
        // still close.
        shadowOf(activity.getApplication()).checkActivities(true);
        PreferenceUtils.putInt(activity, "RATE_US_CALL_COUNT", 6);
        Dialog dialog = callAndWait(activity);
        dialog.findViewById(R.id.rating_positive_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterKeepsPromptingAtTheNextThreshold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceUtils.putInt(activity, "RATE_US_CALL_COUNT", 6);
        Dialog first = callAndWait(activity);
        first.findViewById(R.id.rating_dismiss_button).performClick();
        // Six calls, 8 through 13, so the callAndWait below is the fourteenth.
        for (int i = 8; i < 14; i++) {
            RateUsDialog.maybeShow(activity);
        }
        Dialog second = callAndWait(activity);
        // A new dialog object proves that later kept counting rather than ending the prompts.
        assertTrue(second != first && second.isShowing());
    }
}

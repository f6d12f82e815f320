/*
 * Checks where Splash navigates: the first launch starts AppDetailActivity and finishes itself,
 * and a later launch starts BaseActivity. Both launches run in order within one test, so the
 * second sees whatever state the first left behind. spin lets the logo animation and the
 * navigation posted after it run before the started activity is read.
 */
package com.ixrovel.music.videoplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixrovel.music.appDetails.AppDetailActivity;
import com.ixrovel.music.hamburger.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstRunOpensTheIntroAndLaterRunsTheMainScreen() {
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        spin(first);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        Splash later = Robolectric.buildActivity(Splash.class).setup().get();
        spin(later);
        assertEquals(BaseActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the logo's half turn run frame by frame, then the posted navigation. */
    private static void spin(Splash splash) {
        View decor = splash.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so each draw covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten steps of 100 ms, one second in all, each followed by a draw so frame-driven
        // animation advances; the final 100 ms lets the posted navigation run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(new Canvas(bitmap));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

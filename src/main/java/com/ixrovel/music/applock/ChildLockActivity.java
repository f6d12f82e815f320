/*
 * Gates entry to BaseActivity behind a 3 by 3 pattern lock. The first pattern completed while
 * savedPattern is null is stored and the grid is cleared; each later completion is compared with
 * it as a string and, on a match, BaseActivity opens and this activity finishes. Because
 * savedPattern is static, the stored pattern lasts for the process, not for one activity instance.
 * The two Rx subscriptions and the listener's other callbacks only write to the log.
 */
package com.ixrovel.music.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent;
import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.music.videoplayer.R;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ChildLockActivity extends AppCompatActivity {



    private PatternLockView patternView;
    private String currentPattern;
    /**
     * Static and shared by all instances; null means no pattern has been recorded yet, which makes
     * the next completed pattern the one that is stored.
     */
    static String savedPattern =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to run before setContentView, which is why the window is set up
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_child_lock);
        patternView = findViewById(R.id.patternView);
        // A dot count of 3 gives a 3 by 3 grid, so patterns are built from 9 dots.
        patternView.setDotCount(3);
        patternView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.check_lock_size));
        patternView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.check_lock_selected_size));
        patternView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.check_lock_path_size));
        patternView.setAspectRatioEnabled(true);
        patternView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        // CORRECT mode draws the path in the color set by setCorrectStateColor below.
        patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternView.setDotAnimationDuration(150);
        patternView.setPathEndAnimationDuration(100);
        patternView.setCorrectStateColor(ResourceUtils.getColor(this,R.color.theme1_primary));
        patternView.setInStealthMode(false);
        patternView.setTactileFeedbackEnabled(true);
        patternView.setInputEnabled(true);
        // This listener, not the Rx streams, decides what a finished pattern does.
        patternView.addPatternLockListener(patternListener);

        // Both subscriptions only log events; they have no effect on unlocking.
        RxPatternLockView.patternComplete(patternView)
                .subscribe(new Consumer<PatternLockCompleteEvent>() {
                    @Override
                    public void accept(PatternLockCompleteEvent event) {
                        Log.d(getClass().getName(), "Complete: " + event.getPattern().toString());
                    }

                });

        RxPatternLockView.patternChanges(patternView)
                .subscribe(new Consumer<PatternLockCompoundEvent>() {
                    @Override
                    public void accept(PatternLockCompoundEvent event) {
                        if (event.getEventType() == PatternLockCompoundEvent.PATTERN_STARTED) {
                            Log.d(getClass().getName(), "Pattern drawing started");
                        } else if (event.getEventType() == PatternLockCompoundEvent.PATTERN_PROGRESS) {
                            Log.d(getClass().getName(), "Pattern progress: " +
                                    PatternLockUtils.patternToString(patternView, event.getPattern()));
                        } else if (event.getEventType() == PatternLockCompoundEvent.PATTERN_COMPLETE) {
                            Log.d(getClass().getName(), "Pattern complete: " +
                                    PatternLockUtils.patternToString(patternView, event.getPattern()));
                        } else if (event.getEventType() == PatternLockCompoundEvent.PATTERN_CLEARED) {
                            Log.d(getClass().getName(), "Pattern has been cleared");
                        }
                    }

                });

    }
    /**
     * A field initializer runs before onCreate, so the listener already exists when onCreate
     * registers it.
     */
    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern progress: " +
                    PatternLockUtils.patternToString(patternView, pattern));
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern complete: " +
                    PatternLockUtils.patternToString(patternView, pattern));

            if (savedPattern != null) {

                // Uses the same PatternLockUtils string form as when the pattern was stored, so
                // equal strings mean the same dots in the same order.
                currentPattern = PatternLockUtils.patternToString(patternView, pattern);

                // A mismatch takes no action in this method.
                if (savedPattern.equals(currentPattern)) {
                    Intent i = new Intent(ChildLockActivity.this, BaseActivity.class);
                    startActivity(i);
                    finish();
                }

            } else {
                // First completion: the pattern is stored and the grid cleared, so the next
                // drawing is the one checked against it.
                savedPattern = PatternLockUtils.patternToString(patternView, pattern);
                patternView.clearPattern();
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };
}

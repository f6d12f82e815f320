/*
 * Plays a logo rotation and then routes the user: the first launch goes to AppDetailActivity,
 * later launches go to BaseActivity. A 500 ms half-turn runs on the logo; its end callback calls
 * navigateNext, which posts a 50 ms delayed start of the next screen and then finishes the splash.
 * The "APP_DETAIL_SHOWN" preference is the only state carried between launches.
 */
package com.ixrovel.music.videoplayer;

import com.ixrovel.themelibrary.PreferenceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ixrovel.music.appDetails.AppDetailActivity;
import com.ixrovel.music.hamburger.BaseActivity;

public class Splash extends AppCompatActivity {

    static {
        // Static initializer that turns on compat vector loading from resources for the whole
        // process when this class loads, before any layout here is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Turns the logo from 180 to 360 degrees around its own centre, with the pivot at 0.5 of
        // its width and height.
        RotateAnimation anim = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);

        ImageView imageView = (ImageView) findViewById(R.id.Logo);
        imageView.startAnimation(anim);

        // Attaching the listener after startAnimation still works because the animation is only
        // stepped when the view next draws, after onCreate returns.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navigateNext();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    private void navigateNext() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent;

                boolean isShown = PreferenceUtils.getBooleanWithDefault(Splash.this, "APP_DETAIL_SHOWN", false);

                if (isShown) {
                    intent = new Intent(Splash.this, BaseActivity.class);
                } else {
                    // The flag is written before the detail screen starts, so that screen appears
                    // once even if the user leaves it early.
                    PreferenceUtils.putBoolean(Splash.this, "APP_DETAIL_SHOWN", true);
                    intent = new Intent(Splash.this, AppDetailActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 50);


    }


}

/*
 * Loads the fade_in animation resource; AnimationUtils builds a new Animation on each call.
 */
package com.ixrovel.utils;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrovel.music.R;

public class FadeInAnimations {

    public static Animation getFadeInAnimation(Activity activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.fade_in);
    }
}

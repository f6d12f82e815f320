// Written by hand in the form of the GlideApp Glide's annotation processor generates.
package com.ixrovel.photosgallery.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideApp {

    private GlideApp() {
    }

    /**
     * The cast throws ClassCastException unless Glide.with returns an AppRequestManager for this
     * context.
     */
    public static AppRequestManager with(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager with(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }
}

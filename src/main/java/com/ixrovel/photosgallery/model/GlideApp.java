// Written by hand in the form of the GlideApp Glide's annotation processor generates.
package com.ixrovel.photosgallery.model;

import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideApp {

    private GlideApp() {
    }

    public static AppRequestManager with(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }
}

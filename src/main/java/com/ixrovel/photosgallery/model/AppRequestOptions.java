/*
 * Narrows Glide's RequestOptions so that each chained option call returns AppRequestOptions
 * instead of the base type. Every override passes its arguments unchanged to the superclass method
 * and casts the result; nothing is stored or computed here. AppRequestBuilder and
 * AppRequestManager use this type to keep their options in the app type. Because the class and
 * every override are final, no subclass can change this behaviour.
 */
package com.ixrovel.photosgallery.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Because the class is final, the instanceof AppRequestOptions tests in AppRequestBuilder and
 * AppRequestManager can only match objects of exactly this class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    public final AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The annotation limits the value to 0.0 through 1.0; for example, 0.5f asks for half the
        // target size. Like every cast below, this one requires the superclass to return an object
        // of this class.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public final AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult
    public final AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    public final AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    public final AppRequestOptions placeholder(@Nullable Drawable placeholder) {
        return (AppRequestOptions) super.placeholder(placeholder);
    }

    @Override
    @CheckResult
    public final AppRequestOptions placeholder(@DrawableRes int resourceId) {
        // A resource id is forwarded unchanged, including 0, which PhotoAdapter passes for images
        // on its plain RequestOptions.
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    public final AppRequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    @CheckResult
    public final AppRequestOptions override(int width, int height) {
        // Width and height go to the superclass as given, with no check or adjustment here.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    public final AppRequestOptions signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes Glide treat the same model
        // as a separate cache entry.
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    public final AppRequestOptions clone() {
        // The copy can be changed without touching this object; the cast relies on the superclass
        // copy keeping the runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    public final <T> AppRequestOptions set(@NonNull Option<T> symbol, @NonNull T value) {
        // The shared type parameter T makes the compiler reject a value whose type does not match
        // the option.
        return (AppRequestOptions) super.set(symbol, value);
    }

    @Override
    @CheckResult
    public final AppRequestOptions decode(@NonNull Class<?> clazz) {
        // The class passed in sets the resource type used for decoding and is forwarded unchanged.
        return (AppRequestOptions) super.decode(clazz);
    }

    @Override
    @CheckResult
    public final AppRequestOptions format(@NonNull DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @Override
    @CheckResult
    public final AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    public final AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    public final AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    public final AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted here, as the parameter type shows.
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    public final AppRequestOptions apply(@NonNull RequestOptions other) {
        // AppRequestBuilder and AppRequestManager call this on a fresh AppRequestOptions to copy a
        // plain RequestOptions into the app type; settings in other are merged into this object.
        return (AppRequestOptions) super.apply(other);
    }

    /**
     * Unlike the other overrides, lock() and autoClone() carry no CheckResult annotation, so lint will not
     * flag a call whose result is ignored.
     */
    @Override
    public final AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    @Override
    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
}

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
 * Each override narrows an inherited return type to AppRequestOptions so chained calls need no
 * casts. Each cast throws ClassCastException if the superclass hands back an object that is not an
 * AppRequestOptions.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    public final AppRequestOptions a(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    @CheckResult
    public final AppRequestOptions b(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.b(diskCacheStrategy);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@NonNull Priority priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@Nullable Drawable placeholder) {
        return (AppRequestOptions) super.a(placeholder);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    @Override
    @CheckResult
    public final AppRequestOptions b(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    @CheckResult
    public final AppRequestOptions b(@NonNull Key key) {
        return (AppRequestOptions) super.b(key);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }

    @Override
    @CheckResult
    public final <T> AppRequestOptions a(@NonNull Option<T> symbol, @NonNull T value) {
        return (AppRequestOptions) super.a(symbol, value);
    }

    @Override
    @CheckResult
    public final AppRequestOptions b(@NonNull Class<?> clazz) {
        return (AppRequestOptions) super.b(clazz);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@NonNull DecodeFormat format) {
        return (AppRequestOptions) super.a(format);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    @CheckResult
    public final AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    @CheckResult
    public final AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    @CheckResult
    public final AppRequestOptions f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    @CheckResult
    public final AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    @CheckResult
    public final AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    @CheckResult
    public final AppRequestOptions a(@NonNull RequestOptions other) {
        return (AppRequestOptions) super.a(other);
    }

    /**
     * Unlike the other overrides, i() and j() carry no CheckResult annotation, so lint will not
     * flag a call whose result is ignored.
     */
    @Override
    public final AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public final AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }

    /**
     * Object.clone is answered by returning a(). The declared type stays Object, so callers must
     * cast the result.
     */
    @Override
    @CheckResult
    public Object clone() {
        return a();
    }
}

package com.ixrovel.photosgallery.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Builder subclass whose option methods always leave an AppRequestOptions in b, so later calls can
 * take the instanceof branch without copying.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only classes in this package, such as AppRequestManager, can create
     * builders.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // If b is already an AppRequestOptions, the change is applied to it directly. Otherwise
        // the existing b is passed into a new AppRequestOptions first, so the setting is added on
        // top of it. Every method below follows this same pattern.
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).b(strategy);
        } else {
            b = new AppRequestOptions().a(b).b(strategy);
        }
        // Returns this builder after b has been replaced, so the change stays even when a caller
        // ignores the result.
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@Nullable Drawable placeholder) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).a(placeholder);
        } else {
            b = new AppRequestOptions().a(b).a(placeholder);
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).b(skipMemoryCache);
        } else {
            b = new AppRequestOptions().a(b).b(skipMemoryCache);
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).a(width, height);
        } else {
            b = new AppRequestOptions().a(b).a(width, height);
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> applyDontAnimate() {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).d();
        } else {
            b = new AppRequestOptions().a(b).d();
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> applyDontTransform() {
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).e();
        } else {
            b = new AppRequestOptions().a(b).e();
        }
        return this;
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull RequestOptions requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.a(string);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.a(uri);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> b() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * clone returns the same call as b() above, cast to this builder type.
     */
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }
}

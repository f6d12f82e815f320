/*
 * Extends Glide's request builder so that its option setters and inherited chain methods return
 * AppRequestBuilder rather than the base builder type. The setters copy or update the builder's
 * options as AppRequestOptions, store the result in requestOptions and return the same builder.
 * The inherited apply, transition, thumbnail, load and clone methods only narrow the return type
 * by casting what the superclass returns. AppRequestManager creates these builders through its as
 * method.
 */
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
 * Builder subclass whose option methods always leave an AppRequestOptions in requestOptions, so later calls can
 * take the instanceof branch without copying.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so these builders can only be made from this package, as
     * AppRequestManager.as does, and every argument goes unchanged to Glide's constructor.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // If requestOptions is already an AppRequestOptions, the change is applied to it directly. Otherwise
        // the existing requestOptions is passed into a new AppRequestOptions first, so the setting is added on
        // top of it. Every method below follows this same pattern.
        if (getMutableOptions() instanceof AppRequestOptions) {
            // Whatever object the AppRequestOptions setter returns becomes the builder's current
            // options, so a later setter reads the updated object.
            requestOptions = ((AppRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            // apply copies the current settings into the fresh object before the strategy is set,
            // so a placeholder chosen earlier, for example, is kept alongside the new disk cache
            // strategy.
            requestOptions = new AppRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
        }
        // Returns this builder after requestOptions has been replaced, so the change stays even when a caller
        // ignores the result.
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@Nullable Drawable placeholder) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            // A null drawable is forwarded as is, because the parameter is marked Nullable.
            requestOptions = ((AppRequestOptions) getMutableOptions()).placeholder(placeholder);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).placeholder(placeholder);
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).skipMemoryCache(skipMemoryCache);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).skipMemoryCache(skipMemoryCache);
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            // Both sizes reach the options unchanged, with no range check here; override(200, 200)
            // asks for a 200 by 200 pixel result.
            requestOptions = ((AppRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> applyDontAnimate() {
        if (getMutableOptions() instanceof AppRequestOptions) {
            // dontAnimate is called on the options object, not on the builder, so the change goes
            // through the same store-and-return path as the other setters.
            requestOptions = ((AppRequestOptions) getMutableOptions()).dontAnimate();
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).dontAnimate();
        }
        return this;
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> applyDontTransform() {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        // Options passed here are merged by the superclass; the cast only narrows the type and
        // throws ClassCastException if the superclass returns a builder of another class.
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // With 0.5f, as PhotoAdapter passes, a second request loads the same model at half the
        // target size and can be shown while the full request is still loading.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // The three load overloads differ only in the model type forwarded to the superclass;
        // String and Uri reach the typed overloads, and Object takes any other model.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // Callers can copy a configured builder and change the copy on its own; the cast depends
        // on the superclass copy keeping this runtime class.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}

/*
 * Makes Glide's request manager hand out AppRequestBuilder objects and keep its default options as
 * AppRequestOptions. Builders are created in the overridden as method. asBitmap, asDrawable and
 * the load overloads cast whatever the superclass returns. setRequestOptions wraps any plain
 * RequestOptions before passing it on.
 */
package com.ixrovel.photosgallery.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager subclass that hands out AppRequestBuilder instances, so GlideApp callers get
 * the typed builder methods.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The casts in asBitmap(), asDrawable() and the load(...) overloads below hold only if the superclass builds its
     * builders through this method.
     */
    @Override
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Each new builder gets this manager together with its glide and context fields, so the
        // requests it starts belong to this manager.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
        // The cast only narrows the return type, so callers can keep chaining with
        // AppRequestManager methods.
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The resource type in the generic parameter comes from the superclass call; the cast
        // changes only the builder class seen by callers.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        // String, Uri and Object models all produce a Drawable builder, as the return types of
        // these three overloads show.
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already AppRequestOptions are stored as they are; any other options are
        // copied into a new AppRequestOptions through apply, so the stored defaults have the app
        // type in both cases.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }
}

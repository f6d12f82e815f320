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
 * RequestManager subclass that hands out AppRequestBuilder instances, so GlideHelper callers get
 * the typed builder methods.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The casts in f(), g() and the a(...) overloads below hold only if the superclass builds its
     * builders through this method.
     */
    @Override
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public AppRequestManager b(RequestOptions requestOptions) {
        return (AppRequestManager) super.b(requestOptions);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Bitmap> f() {
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> g() {
        return (AppRequestBuilder<Drawable>) super.g();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> a(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> a(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.a(uri);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> a(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.a(model);
    }

    /**
     * Options that are not already AppRequestOptions are passed into a new AppRequestOptions. The
     * superclass therefore always receives that subtype.
     */
    @Override
    protected void a(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().a(requestOptions));
        }
    }
}

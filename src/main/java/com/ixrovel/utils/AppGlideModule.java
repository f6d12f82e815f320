/*
 * Glide module that sizes the image caches: a 100 MB disk cache in the app's internal cache
 * directory and a 20 MB in-memory LRU cache. It registers no extra components.
 */
package com.ixrovel.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

public class AppGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 1024 * 1024 * 100));
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(20 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}

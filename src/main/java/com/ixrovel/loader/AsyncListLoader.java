/*
 * Caches each delivered result so a restarted loader hands it back at once. It reloads when
 * content changed or nothing is cached yet, cancels the load on stop, and forgets the cache on
 * reset.
 */
package com.ixrovel.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its last result and loads on start when it has none.
 */
public abstract class AsyncListLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    public AsyncListLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // A reset loader drops results entirely; a stopped one keeps the result in the cache
        // without delivering it.
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // takeContentChanged also clears the changed flag, so one content change causes one
        // reload.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}

/*
 * Wraps an AsyncTask so that a subclass implements only plain doInBackground and onPostExecute
 * methods. execute builds a new AsyncTask on every call and runs it on the shared thread pool, so
 * several tasks can run at once. The result of doInBackground is passed unchanged to
 * onPostExecute.
 */
package com.ixrovel.utils;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on it.
 */
public abstract class BackgroundTask {

    /**
     * An InterruptedException thrown here is logged under getLogTag and turns into a null result
     * for onPostExecute.
     */
    protected abstract Object doInBackground() throws InterruptedException;

    /**
     * Does nothing by default, so subclasses that need no result handling can skip it.
     */
    protected void onPostExecute(Object result) {
    }

    protected abstract String getLogTag();

    public void execute() {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queueing behind each other on
        // AsyncTask's serial default.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // The qualified call is needed because the anonymous class has its own
                    // doInBackground with the same name.
                    return BackgroundTask.this.doInBackground();
                } catch (InterruptedException e) {
                    Log.w(getLogTag(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

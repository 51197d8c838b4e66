/*
 * Base AsyncTask that keeps a Context for background work and, back on the main thread, passes the
 * result to an optional ResultCallback.
 */
package app.fragment;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A task that keeps the application context for its background work and hands its result to the
 * callback, when there is one.
 */
public abstract class ContextAsyncTask<P, R> extends AsyncTask<P, Void, R> {

    public final Context context;
    public final ResultCallback<R> callback;

    public ContextAsyncTask(Context context, ResultCallback<R> callback) {
        // Only the application context is stored, so a task that outlives its activity doesn't
        // hold on to that activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onPostExecute(R result) {
        // With a null callback the finished result is simply dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}

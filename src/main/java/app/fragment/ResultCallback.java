/*
 * Declares the single callback ContextAsyncTask calls with its finished result.
 */
package app.fragment;

/**
 * Receives the result of a background task on the main thread.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}

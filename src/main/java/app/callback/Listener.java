/*
 * Callback type with one no-argument completion method and no result value.
 */
package app.callback;

/**
 * Listener notified when an operation completes.
 */
public interface Listener {

    void onComplete();
}

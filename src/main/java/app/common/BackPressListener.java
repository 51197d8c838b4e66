/*
 * Single-method callback for back presses that returns a boolean result.
 */
package app.common;

public interface BackPressListener {
    public boolean onBackPressed();
}

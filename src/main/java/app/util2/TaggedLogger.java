/*
 * Writes error messages to Android's Log under the tag fixed at construction.
 */
package app.util2;

import android.util.Log;

public final class TaggedLogger {
    public final String tag;

    public final void error(String message) {
        Log.e(tag, message);
    }

    public TaggedLogger(String tag) {
        super();
        this.tag = tag;
    }

}

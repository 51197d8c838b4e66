/*
 * Narrows AsyncTask to a parameter type and a result type, with no progress updates.
 */
package app.render3;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}

/*
 * Callback interface through which an InputStream is handed over when it is ready.
 */
package app.callback2;

import java.io.InputStream;

public interface InputStreamCallback {

  void onStreamReady(InputStream stream);

}

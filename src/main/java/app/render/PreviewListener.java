/*
 * Callback through which a preview loading fragment is handed to its listener.
 */
package app.render;

import agi.app.preview.PreviewLoadingFragment;

public interface PreviewListener {
   void attachFragment(PreviewLoadingFragment fragment);
}

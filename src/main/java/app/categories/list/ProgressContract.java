/*
 * Shows or hides a progress bar. The bar may be null, and both methods then do nothing.
 */
package app.categories.list;

import android.view.View;
import android.widget.ProgressBar;

public interface ProgressContract {
    void show();
    void hide();

    class ProgressIndicator implements ProgressContract {
        private final ProgressBar bar;

        public ProgressIndicator(ProgressBar bar) {
            this.bar = bar;
        }

        public void hide() {
            if ( bar!= null ) {
                bar.setVisibility(View.GONE);
            }
        }

        public void show() {
            if ( bar != null ) {
                bar.setVisibility(View.VISIBLE);
            }
        }
    }
}

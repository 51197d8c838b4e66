/*
 * Makes a text field's keyboard action button start a search. It sets the IME action to Send and
 * calls the listener only for that action.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchActionBinder {

    public interface SearchListener {

        void onSearch();
    }

    public void bindSearchAction(final TextView view, final SearchListener listener) {

        view.setImeOptions(EditorInfo.IME_ACTION_SEND);

        view.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                // Returning true marks the Send action as handled. Any other action id returns
                // false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    listener.onSearch();
                    return true;
                }

                return false;
            }
        });
    }
}

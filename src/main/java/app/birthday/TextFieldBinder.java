/*
 * Shows text in a TextView only when SettingsReader reports the setting enabled and hides the view
 * otherwise; a null view is ignored.
 */
package app.birthday;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.settings.SettingsReader;

public class TextFieldBinder {
    public Context context;

    public TextFieldBinder(Context context) {
        this.context = context;
    }

    public void showText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        SettingsReader settings = new SettingsReader(this.context);
        if (settings.isEnabled()) {
            // String.valueOf shows a null text as the word null.
            textView.setText(String.valueOf(text));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}

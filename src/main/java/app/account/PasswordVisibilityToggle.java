/*
 * Switches a password field between masked and visible text, using the toggle label's own text as
 * the record of the current state.
 */
package app.account;

import agi.app.R;

import android.content.res.Resources;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

public class PasswordVisibilityToggle {

    public final Resources resources;
    public final String showLabel;
    public final String hideLabel;

    public PasswordVisibilityToggle(final Resources resources) {
        this.resources = resources;
        this.showLabel = resources.getString(R.string.account_password_show);
        this.hideLabel = this.resources.getString(R.string.account_password_hide);
    }

    /**
     * If the label matches the show text, ignoring case, the field turns visible and the label
     * reads hide. Any other label text, including an unexpected one, masks the field and sets the
     * label back to show.
     */
    public void toggle(TextView toggleText, EditText editText) {
        CharSequence text = toggleText.getText();

        if (this.showLabel.equalsIgnoreCase(text.toString())) {
            editText.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggleText.setText(this.hideLabel);
        }
        else {
            editText.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            toggleText.setText(this.showLabel);
        }
    }
}

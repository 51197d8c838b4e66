package app.dialog;

import agi.app.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * A simple message dialog with a set of the title, message and the dismiss button.
 */
public class SimpleMessageDialog extends Dialog implements View.OnClickListener {
    public boolean removeOnClick;
    public int dialogId;
    public Button okButton;
    public TextView bodyView;

    /**
     * Creates a SimpleMessageDialog instance.
     * 
     * @param context The context.
     * @param title The title text.
     * @param header The header text.
     * @param body The body text. Can be null to hide the body view.
     * @param buttonText The button text.
     */
    public SimpleMessageDialog(Context context, String title, String header, String body, String buttonText) {
        super(context, R.style.DefaultDialog);
        // Must run before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_simple_message);
        // Width and height wrap the content instead of using the theme's default window size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        okButton = (Button) findViewById(R.id.msgButton);
        okButton.setText(buttonText);
        okButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.msgTitle)).setText(title);
        ((TextView) findViewById(R.id.msgHeader)).setText(header);
        bodyView = (TextView) findViewById(R.id.msgBody);

        // Goes through setBody so that a null body hides the view from the start.
        setBody(body);
    }

    /**
     * Changes the body content.
     * 
     * Whether the receiving dialog instance is displayed or not, the change will take
     * effect.
     * 
     * @param body The body text. A null body hides the body view.
     */
    public void setBody(String body) {
        if (body == null) {
            bodyView.setVisibility(View.GONE);
        }
        else {
            bodyView.setText(body);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the dialog to be removed or dismissed by the user. If the dialog is removed
     * then the dialog instance won't be ready for showing again with
     * Activity.showDialog(int).
     * 
     * @param removeOnClick Whether to remove when clicked.
     * @param dialogId The dialog id, which the app that created the dialog knows.
     */
    public void configureRemoval(boolean removeOnClick, int dialogId) {
        // Read only on the OK click. dialogId must match the id that the owner activity used when
        // it created the dialog.
        this.removeOnClick = removeOnClick;
        this.dialogId = dialogId;

    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // removeDialog needs an owner activity. Without one, or when removal is off, the
            // dialog is only dismissed and can be shown again.
            if (removeOnClick && getOwnerActivity() != null) {
                getOwnerActivity().removeDialog(dialogId);
            }
            else {
                this.dismiss();
            }
        }
    }

}

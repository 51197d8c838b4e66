/*
 * Shows a single notification in the inherited web view. On create it sets the title from the
 * intent. When the network is available it deletes the notification from the push inbox by the id
 * extra. Otherwise it hides the web view and shows an error dialog. When a page finishes loading,
 * the web view background becomes transparent and any shown message dialog is dismissed.
 */
package agi.app.push;

import agi.app.R;
import agi.app.dialog.MessageDialogFragment;
import app.webview.WebPageListener;
import agi.app.webview.WebViewActivity;
import agi.push.PushClient;
import app.push.PushClientFactory;
import app.util2.NetworkUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class NotificationActivity extends WebViewActivity implements WebPageListener {

    /**
     * Create the error dialog.
     *
     * @return the error dialog as a Dialog object.
     */
    public final Dialog createErrorDialog() {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_dialog_title_error_generic)
                .setMessage(R.string.alert_dialog_msg_error)
                .setPositiveButton(R.string.agi_app_alert_dialog_ok, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Mark the selected Notification as read.
     */
    public final void markNotificationRead() {
        // The id comes from the extra that the news list puts into the launching intent.
        String notificationId = getIntent().getStringExtra("agi.app.extras.notification_id");
        PushClient pushClient = PushClientFactory.getPushClient(this.getApplication());
        pushClient.getPushStatus().deleteMessage(notificationId);
    }

    public final void handleNotificationIntent() {
        Intent intent = getIntent();
        setTitleFromIntent(intent);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // The page is hidden offline, so only the error dialog remains visible.
            webView.setVisibility(View.GONE);
            createErrorDialog().show();
        } else {
            markNotificationRead();
        }
    }

    @Override
    public void onPageFinished(final String url) {
        // Colour 0 is fully transparent.
        webView.setBackgroundColor(0);
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotificationIntent();
    }
}

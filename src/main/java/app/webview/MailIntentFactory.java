/*
 * Turns a mailto URL into a send intent carrying its recipient, body, subject and cc. The intent
 * is typed text/html and wrapped in a chooser titled "Send with: ", so the user picks the mail
 * app.
 */
package app.webview;

import android.content.Intent;
import android.net.MailTo;

/**
 * Factory class to build mailto: intents
 */
public class MailIntentFactory {

    public Intent createMailIntent(String url) {
        MailTo parsed = MailTo.parse(url);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { parsed.getTo() });
        emailIntent.putExtra(Intent.EXTRA_TEXT, parsed.getBody());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, parsed.getSubject());
        emailIntent.putExtra(Intent.EXTRA_CC, parsed.getCc());
        emailIntent.setType("text/html");

        return Intent.createChooser(emailIntent, "Send with: ");
    }
}

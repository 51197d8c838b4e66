/*
 * Wraps a text view holding comma-separated recipient addresses, plus an optional header view, to
 * read the addresses back as a list and to add to them. Reads strip every space from the text
 * before splitting on commas and dropping empty entries.
 */
package app.delivery;

import android.widget.TextView;

import java.util.ArrayList;

public class RecipientsField {
    public final TextView headerView;
    public final TextView recipientsView;

    public RecipientsField(TextView headerView, TextView recipientsView) {
        this.headerView = headerView;
        this.recipientsView = recipientsView;
    }

    public RecipientsField(TextView recipientsView) {
        this(null, recipientsView);
    }

    /**
     * Splits recipients into a String list of address, could be phone numbers, emails..etc
     */
    public static String[] splitRecipients(String recipients, String delimiter) {
        String[] split = recipients.split(delimiter);
        ArrayList<String> addresses = new ArrayList<String>();
        for (String address : split) {
            address = address.trim();
            if (address.length() < 1) {
                // Skip empty entries
                continue;
            }
            addresses.add(address);
        }

        return addresses.toArray(new String[addresses.size()]);
    }

    public void append(String address) {
        setText(withExisting(address));
    }

    public void setTextAndAppend(String message, String address) {
        // With a header view the address replaces the recipient text; without one it is appended.
        if (headerView != null) {
            headerView.setText(message);
            setText(address);
        } else {
            setText(withExisting(address));
        }
    }

    public final String withExisting(String address) {
        String existing = getText();
        // Only existing text longer than one character is joined with a comma; shorter text is
        // replaced by the address.
        if (existing.length() > 1) {
            return existing + "," + address;
        }
        return address;
    }

    public String getText() {
        String recipients = "";
        CharSequence currentText = recipientsView.getText();
        if (currentText != null) {
            recipients = currentText.toString().replace(" ", "");
        }
        return recipients;
    }

    public String[] getRecipients() {
        return splitRecipients(getText(), ",");
    }

    public void setText(String address) {
        recipientsView.setText(address);
    }
}

/*
 * Mailbox item for the inbox, with the content URI that the provider matches as code 1.
 */
package agi.apiclient.content;

import android.net.Uri;

public class InboxItem extends MailboxItem {

	public static final Uri INBOX_URI = Uri.parse( "content://agi.apiclient.content.mailbox/inbox");

	protected InboxItem() {
		super( new MailboxItemBuilder());
	}



}

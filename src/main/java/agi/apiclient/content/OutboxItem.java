/*
 * Mailbox item for the outbox, with the content URI that the provider matches as code 3.
 */
package agi.apiclient.content;

import android.net.Uri;

public class OutboxItem extends MailboxItem {

	public static final Uri OUTBOX_URI = Uri.parse( "content://agi.apiclient.content.mailbox/outbox");
	
	
	protected OutboxItem() {
		super( new MailboxItemBuilder());
	}

	
	
	
}

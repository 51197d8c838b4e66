/*
 * Callback handed the new item list whenever the mailbox items change.
 */
package app.outbox;

import agi.apiclient.content.MailboxItem;

import java.util.List;

public interface OutboxListener {
    void onItemsChanged(List<? extends MailboxItem> items);
}

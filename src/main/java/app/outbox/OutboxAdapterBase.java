/*
 * Declares what a RecyclerView adapter for mailbox items must add: replacing the whole item list
 * and removing a single item.
 */
package app.outbox;

import agi.apiclient.content.MailboxItem;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class OutboxAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract void setItems(List<? extends MailboxItem> items);

    public abstract void removeItem(MailboxItem toRemove);
}

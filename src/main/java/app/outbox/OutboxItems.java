/*
 * Returns the tail of a list from fromIndex as a view backed by that list; an index at or past the
 * end, such as 3 of 3, gives an empty list instead.
 */
package app.outbox;

import agi.apiclient.content.MailboxItem;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class OutboxItems {

    public static final List<MailboxItem> subListFrom(int fromIndex, List<? extends MailboxItem> allItems) {
        return fromIndex >= allItems.size() ? CollectionsKt.emptyList() : (List<MailboxItem>) allItems.subList(fromIndex, allItems.size());
    }

}

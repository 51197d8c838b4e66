/*
 * Pairs an outbox Action with the mailbox items it concerns, as a value with final fields,
 * field-based equality, hash and a readable string form.
 */
package app.outbox;

import agi.apiclient.content.MailboxItem;
import agi.app.outbox.Action;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class OutboxEvent {

    public final Action action;
    public final List<MailboxItem> mailboxItems;

    public OutboxEvent(Action action, List<? extends MailboxItem> mailboxItems) {
        this.action = action;
        // The wildcard list is cast, not copied, so later changes to the caller's list show
        // through this event.
        this.mailboxItems = (List<MailboxItem>) mailboxItems;
    }

    /**
     * An event that carries no items (will-load, load error).
     */
    public OutboxEvent(Action action) {
        this(action, CollectionsKt.emptyList());
    }

    public final Action getAction() {
        return action;
    }

    public final List<MailboxItem> getMailboxItems() {
        return mailboxItems;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OutboxEvent) {
                OutboxEvent outboxEvent = (OutboxEvent) obj;
                // Intrinsics.areEqual is a null-safe equals, so two events match by action and
                // list contents rather than by identity.
                if (Intrinsics.areEqual(action, outboxEvent.action) && Intrinsics.areEqual(mailboxItems, outboxEvent.mailboxItems)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Action action = this.action;
        // Worked example: an action hash of 5 and a list hash of 7 give 5*31+7 = 162; a null part
        // counts as 0.
        int hashCode = (action != null ? (action.hashCode() ) : 0) * 31;
        List<MailboxItem> mailboxItems = this.mailboxItems;
        return hashCode + (mailboxItems != null ? (mailboxItems.hashCode() ) : 0);
    }

    @Override
    public String toString() {
        return "OutboxEvent(action=" + action + ", mailboxItems=" + mailboxItems + ")";
    }
}

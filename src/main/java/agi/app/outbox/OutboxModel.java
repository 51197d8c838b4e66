/*
 * Caches the outbox's mailbox item lists by status and publishes OutboxEvents as loads progress.
 * requestItems is the entry point. It answers from the cache when a list is complete; otherwise it
 * calls load, which refreshes the session, publishes WILL_LOAD and then fetches the first page,
 * fetches the next page or reuses the cache. Fetch callbacks store results in itemsByStatus and
 * pass the items to an OutboxListener, which requestItems turns into DID_LOAD. A failed first
 * fetch publishes ERROR_LOAD instead.
 */
package agi.app.outbox;

import agi.apiclient.content.MailboxItem;
import agi.client.types.MailboxItemList;
import agi.client.types.outbox.Status;

import androidx.lifecycle.SavedStateHandle;

import app.client.ApiClient;
import app.outbox.OutboxEvent;
import app.outbox.OutboxListener;
import app.util2.Logger;
import app.viewmodel.LiveDataViewModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

// Keeps the outbox's mailbox items per status and publishes load events.
public final class OutboxModel extends LiveDataViewModel<OutboxEvent> {
    public final ApiClient client;
    public final Map<Status,MailboxItemList> itemsByStatus;

    public OutboxModel(ApiClient client, SavedStateHandle savedStateHandle ) {
        super(savedStateHandle);
        this.client = client;
        // The LinkedHashMap keeps SENT before FUTURE. A null value, or a key removed by clear,
        // means that status has not been fetched yet.
        itemsByStatus = new LinkedHashMap<>();
        itemsByStatus.put( Status.SENT, null );
        itemsByStatus.put( Status.FUTURE, null );
    }

    public final Map<Status,MailboxItemList> getItemsByStatus() { return itemsByStatus; }

    public final void load(OutboxListener listener, Status status, boolean loadMore ) {
        // When logged out, nothing is published and the listener is never called.
        if (client.isLoggedIn()) {
            client.refreshSession();
            publish(new OutboxEvent(Action.WILL_LOAD));

            // Example: the first request for SENT finds null and fetches. A later request with
            // loadMore true and more items pending loads the next page. Any other case hands the
            // cached items to the listener directly.
            if (itemsByStatus.get(status) == null) {
                fetchItems(listener, status);
            } else if (itemsByStatus.get(status) != null && itemsByStatus.get(status).hasMoreItems() && loadMore) {
                loadNextPage(listener, status);
            } else {
                listener.onItemsChanged(getItems(status));
            }
        }
    }

    public void clear() { itemsByStatus.clear(); }

    public final void requestItems(Status status, boolean loadMore) {
        MailboxItemList items = itemsByStatus.get(status);
        // A complete cached list short-circuits load, so it is published as DID_LOAD with no login
        // check, session refresh or WILL_LOAD event.
        if (items != null && !items.hasMoreItems()) {
            publish(new OutboxEvent(Action.DID_LOAD, getItems(status)));
        } else {
            load(new OutboxListener() {
                @Override
                public void onItemsChanged(final List<? extends MailboxItem> mailboxItemList) {
                    dispatch(OutboxModel.this, new OutboxEvent(Action.DID_LOAD, mailboxItemList));
                }
            }, status, loadMore );
        }
    }

    public final void fetchItems(OutboxListener listener, Status status) {
        client.fetchMailbox(new ApiClient.Callback<MailboxItemList>() {
            @Override
            public void onSuccess(final MailboxItemList items) {
                // Each successful fetch replaces the whole cached list for that status.
                itemsByStatus.put(status, items);
                listener.onItemsChanged(itemsOrEmpty(OutboxModel.this, status));
            }

            @Override
            public void onError(final int code, final String type, final String message) {
                Logger.warn(
                        String.format("%d: %s: %s", code, type, message)
                );
                // A failed first fetch never reaches the listener, so the request ends with
                // ERROR_LOAD and no DID_LOAD.
                dispatch(OutboxModel.this, new OutboxEvent(Action.ERROR_LOAD));
            }
        }, status);
    }

    public final void loadNextPage(OutboxListener listener, Status status) {
        MailboxItemList items = itemsByStatus.get(status);
        if (items != null) {
            // On both success and failure the listener receives the current cached items. A failed
            // page therefore still ends in DID_LOAD with what was already loaded.
            items.loadNextPage(new ApiClient.Callback<Void>() {
                @Override
                public void onSuccess(final Void Void) {
                    listener.onItemsChanged(itemsOrEmpty(OutboxModel.this, status));
                }

                @Override
                public void onError(final int code, final String type, final String message) {
                    Logger.warn(
                            String.format("%d: %s: %s", code, type, message)
                    );
                    listener.onItemsChanged(itemsOrEmpty(OutboxModel.this, status));
                }
            }, status);
        }
    }

    public static final void dispatch(OutboxModel outboxModel, OutboxEvent outboxEvent) {
        outboxModel.publish(outboxEvent);
    }

    public static final List<MailboxItem> itemsOrEmpty(OutboxModel outboxModel, Status status) {
        return outboxModel.getItems(status);
    }

    /**
     * Bit 2 of the mask resets loadMore to false. For example, a mask of 2 yields
     * requestItems(status, false), and a mask of 0 keeps the passed flag.
     */
    public static void requestItems$default(OutboxModel outboxModel, Status status, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = false;
        }
        outboxModel.requestItems(status, z);
    }

    /**
     * Copies the cached list through CollectionsKt.toList, so callers get a snapshot. A status
     * with no cached list yields an empty list rather than null.
     */
    public final List<MailboxItem> getItems( Status status ) {
        MailboxItemList sentItems = itemsByStatus.get(status);
        List<MailboxItem> list = sentItems != null ? CollectionsKt.toList(sentItems) : null;
        return list != null ? list : CollectionsKt.emptyList();
    }

}

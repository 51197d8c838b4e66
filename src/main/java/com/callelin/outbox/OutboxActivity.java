/*
 * Shows a paged list of mailbox items. onCreate builds the list with a fixed header and a hidden
 * loading footer, then fetchPage loads the first page. Later pages load as the user scrolls to the
 * bottom. The network callbacks, the scroll listener and the footer logic share items, adapter,
 * loading and footerText. setupViews must run before any fetch, because showLoading and
 * hideLoading touch loadingFooter. Once every page is in, a footer text that the adapter supplies
 * once is added below the rows.
 */
package com.callelin.outbox;

import agi.analytics.Event;
import agi.client.types.MailboxItemList;
import agi.client.types.outbox.Status;
import app.client.ApiClient;
import app.outbox.OutboxAdapter;
import app.outbox2.OutboxBaseActivity;

import com.callelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class OutboxActivity extends OutboxBaseActivity {

    public ListView listView;
    public View loadingFooter;
    public OutboxAdapter adapter;
    /**
     * Null until the first fetch succeeds; fetchPage uses that null to choose the first-page
     * request over loadNextPage.
     */
    public MailboxItemList items;

    /**
     * Starts true, so the scroll listener cannot start a page load before the first fetch has
     * completed; it is the guard against overlapping requests.
     */
    public boolean loading = true;
    /**
     * Empty means no text has arrived yet, and showFooterMessage adds nothing while it stays
     * empty.
     */
    public String footerText = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outbox_2);
        // Must come before fetchPage, whose showLoading sets visibility on the loadingFooter
        // created in setupViews.
        setupViews();
        fetchPage();

        lifecycle.trackScreen(this, Event.Screen.Outbox);
    }


    /**
     * Called by refreshList when the list is null or empty; it does nothing here, so loading stays
     * true and the loading bar stays visible.
     */
    public void onNoItems() {

    }

    public final void setupAdapter(MailboxItemList items) {
        this.items = items;

        final int layout = R.layout.row_outbox;
        adapter = new OutboxAdapter(this, layout, items, true, true, true, true);
        adapter.setListener(new OutboxAdapter.FooterListener() {
            @Override
            public void onFooterText(String text) {
                footerText = text;
                // The listener is dropped after its first call, so footerText is taken only once.
                adapter.setListener(null);
                showFooterMessage();
            }
        });
        // setupViews has already added the header and footer, ahead of setAdapter.
        listView.setAdapter(adapter);
    }


    public final void showFooterMessage() {
        // Both conditions must hold: text from the adapter and the last page loaded. It runs from
        // the listener and from every refreshList, so text that arrives while pages remain waits
        // in footerText until the final refresh.
        if (isAllLoaded() && !"".equals(footerText)) {
            LayoutInflater inflater = getLayoutInflater();
            TextView view = (TextView) inflater.inflate(
                    R.layout.row_outbox_footer, null);
            view.setText(footerText);
            listView.addFooterView(view);
            listView.setFooterDividersEnabled(true);
        }
    }

    public final void fetchPage() {
        // Without a login no request is made, and neither the loading bar nor the dialog is shown.
        if (!client.isLoggedIn()) {
            return;
        }

        showLoading();
        // refreshList and hideLoading remove this same dialog id, so both the success and the
        // error paths close it.
        showDialog(10001);

        if (items == null) {
            client.fetchMailbox(new ApiClient.Callback<MailboxItemList>() {
                @Override
                public void onError(final int code, final String status, String content) {
                    System.out.println(String.format("%d: %s: %s", code, status, content));
                    // Errors are only printed; items stays null, so the scroll listener cannot
                    // retry, because it requires a non-null list.
                    hideLoading();
                }

                @Override
                public void onSuccess(MailboxItemList items) {
                    setupAdapter(items);
                    refreshList();
                }
            });
        } else if (items.hasMoreItems()) {
            // The list extends itself in place, so success only needs a refresh; Status.SENT is
            // passed to the request.
            items.loadNextPage(new ApiClient.Callback<Void>() {
                @Override
                public void onError(int code, String status, String content) {
                    System.out.println(String.format("%d: %s: %s", code, status, content));
                    // hideLoading clears loading, so the next scroll to the bottom tries this page
                    // again.
                    hideLoading();
                }

                @Override
                public void onSuccess(Void unused) {
                    refreshList();
                }
            }, Status.SENT);
        }
    }

    public boolean isAllLoaded() {
        // False both before the first page arrives and while more pages remain.
        return items != null && !items.hasMoreItems();
    }

    public final void hideLoading() {
        // Also ends a failed fetch's dialog.
        removeDialog(10001);
        loading = false;
        loadingFooter.setVisibility(View.GONE);
    }

    public final void showLoading() {
        loading = true;
        loadingFooter.setVisibility(View.VISIBLE);
    }

    public final void setupViews() {
        listView = (ListView) findViewById(R.id.outboxListView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. 12 + 8 == 20. loading blocks a second
                // request while one runs, and the items checks stop it before the first page and
                // after the last.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && !loading
                        && items != null
                        && items.hasMoreItems()) {
                    fetchPage();
                }
            }
        });

        // List header
        LayoutInflater inflater = (LayoutInflater) getSystemService(OutboxActivity.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.row_outbox_header, null, false);
        listView.addHeaderView(header);

        // Footer holding the loading indicator
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(OutboxActivity.LAYOUT_INFLATER_SERVICE);
        View footer = inflater2.inflate(R.layout.row_outbox_loading_footer, null, false);
        // Only the bar inside the footer row is toggled; the row itself stays in the list.
        loadingFooter = footer.findViewById(R.id.outboxLoadingFooterBar);
        loadingFooter.setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setFooterDividersEnabled(false);
    }

    public final void refreshList() {
        // The dialog closes even when nothing came back.
        removeDialog(10001);
        if (items != null && !items.isEmpty()) {
            // Only a non-empty list clears loading, which lets scrolling load further pages.
            hideLoading();
            adapter.notifyDataSetChanged();
        } else {
            onNoItems();
        }

        showFooterMessage();
    }
}

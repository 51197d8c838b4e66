/*
 * Shows the outbox as a list. On attach it takes the host activity as its delegate. On each resume
 * it starts a mailbox fetch unless one is running or has already succeeded. loadItems calls
 * ApiClient.fetchMailbox only for a logged-in client. Its callback updates the loading and loaded
 * flags, installs an OutboxAdapter on success and reports to the delegate. The flags are shared by
 * onResume and the callback and keep repeated resumes from starting duplicate fetches.
 */
package agi.app.outbox;

import agi.app.R;
import agi.client.types.MailboxItemList;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import app.client.ApiClient;
import app.outbox.OutboxAdapter;

public class OutboxListFragment extends ListFragment {
    public interface OutboxListDelegate {
        void onLoadStarted();

        void onLoadingChanged(boolean loading);

        void onItemsLoaded();
        void onViewReady();
    }

    public Context context;
    public OutboxListDelegate delegate;
    public boolean loading;
    public boolean loaded;

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host activity that does not implement the delegate interface fails at attach time
            // with a ClassCastException naming the activity.
            delegate = (OutboxListDelegate) activity;
            context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OutboxListFragmentDelegate");
        }
        // Resetting both flags on every attach makes a reattached fragment fetch again on its next
        // resume.
        loading = false;
        loaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_outbox_list_placeholder_layout, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: on the first resume both flags are false, so a load starts. If the user is
        // logged out, loadItems returns false, the delegate hears onLoadingChanged(false), and the
        // next resume tries again.
        if (!loading && !loaded) {
            delegate.onLoadStarted();
            loading = loadItems(context);

            if (!loading) {
                loaded = false;
                delegate.onLoadingChanged(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewReady();
    }

    /**
     * Builds the list adapter over the fetched items, one row per item using the list item layout.
     */
    public ListAdapter createAdapter( MailboxItemList items ) {
        return new OutboxAdapter(context, R.layout.fragment_outbox_list_item_placeholder_layout,
                items, true, true, true, true );
    }

    /** Loads the mailbox list from the api. Requires login.
     * On success the list adapter is set.
     * */
    public final boolean loadItems( Context context ) {
        ApiClient apiClient = ApiClient.getInstance(context);
        // Returns false without issuing a request when logged out. True means a success or error
        // callback will arrive later.
        if (apiClient.isLoggedIn()) {
            apiClient.fetchMailbox(new ApiClient.Callback<MailboxItemList>() {
                @Override
                public void onSuccess(final MailboxItemList items) {
                    // Clearing loading and setting loaded here stops later resumes from
                    // refetching.
                    loading = false;
                    loaded = true;
                    setListAdapter(createAdapter(items));
                    delegate.onItemsLoaded();
                }

                @Override
                public void onError(final int code, final String type, final String message) {
                    // loaded stays false after an error, so the next resume retries the fetch.
                    loading = false;
                    loaded = false;
                    delegate.onLoadingChanged(false);
                }
            });
        } else {
            return false;
        }

        return true;
    }
}

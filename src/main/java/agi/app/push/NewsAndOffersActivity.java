/*
 * Lists the messages from the push inbox. onCreate picks the push client for the configured
 * provider, takes its inbox and then builds the list in setupList. A tap opens the notification
 * web view with the message id, its body as the URL and a title. A long-press remembers the
 * message and shows dialog 1, whose positive button marks that message read and removes it from
 * the adapter. The messages list and selectedMessage are the state shared between these handlers.
 */
package agi.app.push;

import app.analytics.AnalyticsTracker;
import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.AgiAppIntent;
import agi.app.R;
import app.news.NewsAdapter;
import app.push.Inbox;
import app.push.Message2;
import agi.push.PushClient;
import app.push.PushClientFactory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Activity that lets the user view and overview news
 */
public class NewsAndOffersActivity extends AGIActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * onItemClick indexes this list by row position, so it must stay in step with the adapter's
     * rows.
     */
    public List<Message2> messages;
    public NewsAdapter adapter;
    public Dialog dialog;
    public Inbox inbox;
    /**
     * Set by onItemLongClick and read later by the dialog's positive button.
     */
    public Message2 selectedMessage;
    public ListView listView;

    @Override
    public void onLifecycleAttached(AnalyticsTracker tracker) {
        tracker.trackScreen(this, Event.Screen.NewsAndOffers);
    }

    public final void setupList() {
        //Find the header title that is defined in the news_and_offers_view.xml layout file.
        View root = findViewById(R.id.news_offers_root);
        // The header is found by its tag, and when no such view exists the title is left as it is.
        TextView title = root.findViewWithTag("header_title");
        if (title != null) {
            title.setText(R.string.news_and_offers);
        }

        // The layout must contain a ListView with the platform list id.
        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Needs inbox to be set, which is why onCreate assigns it before calling setupList.
        messages = inbox.getMessages();
        adapter = new NewsAdapter(this, R.layout.news_and_offers_item, messages);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_and_offers_view);

        PushClient pushClient = PushClientFactory.selectPushClient(getApplication(),
                getString(R.string.config_default_push_provider));

        inbox = pushClient.getPushStatus();

        setupList();
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        switch (id) {
            // Id 1 matches showDialog(1) in onItemLongClick. The button reads selectedMessage at
            // click time, so a reused dialog acts on the latest long-pressed message.
            case 1:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.alert_dialog_delete_richpush_message)
                        .setPositiveButton(R.string.alert_dialog_push_opt_in, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                if (selectedMessage != null) {
                                    // The message is marked read and then removed from the
                                    // displayed rows.
                                    selectedMessage.markRead();
                                    adapter.remove(selectedMessage);
                                }
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_push_opt_out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .create();
                dialog = alertDialog;
                // Only the buttons or the back key close the dialog.
                alertDialog.setCanceledOnTouchOutside(false);
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        Intent launchURLIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_NOTIFICATIONS));
        // These extra keys are the ones the notification screen reads, and that screen uses the id
        // to delete the message.
        launchURLIntent.putExtra("agi.app.extras.notification_id", messages.get(pos).getId());
        launchURLIntent.putExtra("agi.app.extras.url", messages.get(pos).getBody());
        launchURLIntent.putExtra("agi.app.extras.extras.web_view_title", getResources().getString(R.string.news_and_offers));
        startActivity(launchURLIntent);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        selectedMessage = (Message2) adapterView.getItemAtPosition(pos);
        showDialog(1);
        // Returning true consumes the long-press, so the item's click does not also fire.
        return true;
    }
}

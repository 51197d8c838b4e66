/*
 * Sends the draft named in the launching intent as a share card, then hands the card's short
 * pickup link to the system chooser and closes. onCreate adds a headless CardSenderFragment, with
 * the signed-in user as sender and an empty recipient, and asks it to post the draft. The fragment
 * answers through onCardReady or onStatusError, and both of them finish the activity.
 */
package agi.app.send.share;

import agi.apiclient.content.ECard;
import agi.app.content.DraftDecorator;
import agi.app.send.CardSenderFragment;
import agi.client.types.User;
import agi.contacts.ContactRecord;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.client.ApiClient;

import com.callelin.R;
import com.callelin.send.ShareReceiver;

/**
 * The share delivery method (action send, SendOptionsActivity's share option): posts the draft
 * named by the launching intent as a shared card, from the signed-in user, then offers its
 * pickup link to the share sheet, which tells ShareReceiver the app the user chose.
 */
public class ShareActivity extends AppCompatActivity implements CardSenderFragment.OnStatusListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the added
        // fragment, and running this again would post the draft a second time.
        if (savedInstanceState == null) {
            // getCurrentUser returns the stored user without a request; user is dereferenced at
            // once, so the activity needs someone signed in.
            User user = ApiClient.getInstance(this).getCurrentUser();
            ContactRecord from = ContactRecord.create(user.getFullName(), null);
            from.email = user.getEmail();
            CardSenderFragment sender = CardSenderFragment.newInstance("share", from, new ContactRecord());
            // commitNow attaches the fragment at once, before postDraft is called on it.
            getSupportFragmentManager().beginTransaction().add(sender, "CardSenderFragment").commitNow();
            sender.postDraft(new DraftDecorator(getIntent()).getDraftId());
        }
    }

    @Override
    public void onCardReady(ECard card) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, card.getWebsitePickupUrlShort());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share. It is
        // mutable so the chooser can add the chosen component to the broadcast.
        PendingIntent chosen = PendingIntent.getBroadcast(this, 0, new Intent(this, ShareReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        startActivity(Intent.createChooser(share, null, chosen.getIntentSender()));
        // The chooser runs as its own activity, so this one can finish at once.
        finish();
    }

    @Override
    public void onStatusError(CardSenderFragment.Error error) {
        Toast.makeText(this, R.string.send_error_dialog_message, Toast.LENGTH_LONG).show();
        finish();
    }
}
